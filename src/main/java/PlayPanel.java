/*
 * Runs one hand of the card game for three seats: seat 0 takes keys through onKey, and seats 1 and
 * 2 are played by update. Each play is reduced to counts per rank 0..14, with 13 and 14 the two
 * jokers. classify packs these counts into one int, beats compares two such ints, and choose
 * searches a hand's counts for the computer's reply. play moves the raised cards of the seat on
 * turn into played, updates lastPlay, lastSeat and multiple, then passes the turn. When a hand
 * empties, finish scores the round.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Mode 4: the play, the landlord leading. A play is a combination of rank counts, valued as
 * kind << 16 | cards << 8 | key rank (-1: no combination); it must beat the last play unless
 * its seat leads. A bomb or the rocket doubles the stake.
 */
public final class PlayPanel extends GameElement {
    /**
     * The kinds are ordered so that BOMB and ROCKET rank above all others, which beats relies on.
     * Each PLANE kind sits five above its single-triple form, which classify uses.
     */
    static final int SINGLE = 1, PAIR = 2, TRIPLE = 3, TRIPLE_ONE = 4, TRIPLE_PAIR = 5, STRAIGHT = 6, PAIRS = 7,
            PLANE = 8, PLANE_ONES = 9, PLANE_PAIRS = 10, FOUR_TWO = 11, BOMB = 12, ROCKET = 13;
    // For each kind: the cards a rank of its run takes, and the cards of each added rank.
    private static final byte[] WIDTH = {0, 1, 2, 3, 3, 3, 1, 2, 3, 3, 3, 4, 4, 1};
    /**
     * Together these give a play's run length: TRIPLE_ONE takes 3 + 1 cards per rank, so "3334" (4
     * cards) is a run of 1 and "33344456" (8 cards) a run of 2.
     */
    private static final byte[] WING = {0, 0, 0, 0, 1, 2, 0, 0, 0, 1, 2, 1, 0, 0};
    private MessageBox statusBox;
    /**
     * The seat on turn, 0..2. finish sets it to -1, which stops both update and onKey.
     */
    public int turn;
    /**
     * The seat whose play is lastPlay. When the turn comes back to it, the other two seats have
     * passed.
     */
    public int lastSeat;
    /**
     * 0 means the seat on turn leads freely.
     */
    public int lastPlay = 0;
    /**
     * Doubled for each bomb or rocket; finish multiplies the stake by it.
     */
    public int multiple = 1;
    public int cursor = 0;
    public Card[][] played = new Card[3][20];
    /**
     * Each seat's cards from its last turn; a count of -1 marks that turn as a pass.
     */
    public int[] playedCount = new int[3];
    /**
     * Calls of update left before a computer seat acts; every play resets it to 8.
     */
    private int delay = 8;

    public PlayPanel(GameState state, GameCanvas canvas, MessageBox statusBox, MessageBox infoBox, MessageBox mainBox) {
        super(state, canvas, 51, 0);
        this.statusBox = statusBox;
        this.turn = state.landlord;
        this.lastSeat = state.landlord;
    }

    /**
     * width is the largest count of any rank, and run is how many ranks hold exactly that count.
     * low and high bound those ranks, with high as the key, and rest counts all other cards.
     * Example "33344456": width 3, run 2 (ranks 0 and 1), and rest 2 equals run, so the result is
     * PLANE_ONES, packed as 9 << 16 | 8 << 8 | 1. Empty counts have width 0 and give -1.
     */
    static int classify(int[] counts) {
        int cards = 0, width = 0, low = -1, high = -1, run = 0;
        for (int rank = 0; rank < 15; rank++) {
            cards += counts[rank];
            width = Math.max(width, counts[rank]);
        }
        for (int rank = 0; rank < 15; rank++) {
            if (counts[rank] == width && width > 0) {
                low = low < 0 ? rank : low;
                high = rank;
                run++;
            }
        }
        int rest = cards - width * run;
        // The ranks must be adjacent, and a run longer than one may not pass rank 11 (the ace), so
        // 2s and jokers never join a straight, a run of pairs or a plane.
        boolean inRow = high - low + 1 == run && (run == 1 || high <= 11);
        int kind = -1;
        if (cards == 2 && counts[13] == 1 && counts[14] == 1) {
            kind = ROCKET;
        } else if (width == 4 && run == 1) {
            // A four takes exactly two extra cards, whether singles or a pair.
            kind = rest == 0 ? BOMB : rest == 2 ? FOUR_TWO : -1;
        } else if (width == 3 && inRow) {
            int pairs = 0;
            for (int rank = 0; rank < 15; rank++) {
                pairs += counts[rank] == 2 ? 1 : 0;
            }
            // Pair wings must all be pairs: "3334445566" has two triples and exactly two pairs.
            kind = rest == 0 ? PLANE : rest == run ? PLANE_ONES : rest == 2 * run && pairs == run ? PLANE_PAIRS : -1;
            // A run of one triple maps PLANE, PLANE_ONES and PLANE_PAIRS back to TRIPLE,
            // TRIPLE_ONE and TRIPLE_PAIR.
            kind = run == 1 && kind > 0 ? kind - 5 : kind;
        } else if (width == 2 && inRow && rest == 0) {
            // Runs of pairs need at least three adjacent ranks, and straights need at least five.
            kind = run == 1 ? PAIR : run >= 3 ? PAIRS : -1;
        } else if (width == 1 && inRow) {
            kind = run == 1 ? SINGLE : run >= 5 ? STRAIGHT : -1;
        }
        return kind < 0 ? -1 : kind << 16 | cards << 8 | high;
    }

    static boolean beats(int play, int last) {
        // -1 returns false whether leading or following, and on a lead any valid play returns
        // true.
        if (play < 0 || last == 0) {
            return play > 0;
        }
        int kind = play >> 16, lastKind = last >> 16;
        if (kind == ROCKET || (kind == BOMB && lastKind < BOMB)) {
            return true;
        }
        // Otherwise the kind and the card count (bits 8..15) must match, and the key rank must be
        // higher. So "4" beats "3" (key 1 over 0), and two bombs compare by rank.
        return kind == lastKind && (play & 0xFF00) == (last & 0xFF00) && (play & 0xFF) > (last & 0xFF);
    }

    // The smallest play of the last play's kind that beats it, else a bomb, else the rocket; on a
    // lead, the lowest rank, a triple taking the lowest single along. null: pass.
    static int[] choose(int[] hand, int last) {
        int[] play = new int[15];
        if (last == 0) {
            int low = 0;
            while (hand[low] == 0) {
                low++;
            }
            play[low] = hand[low];
            // The triple's partner is the lowest rank holding exactly one card, or none if there
            // is no such rank. A lead needs at least one card in hand.
            for (int rank = 0; rank < 15 && hand[low] == 3; rank++) {
                if (hand[rank] == 1) {
                    play[rank] = 1;
                    break;
                }
            }
            return play;
        }
        int kind = last >> 16, key = last & 0xFF, width = WIDTH[kind];
        // The run length comes from the card count: "999K" is TRIPLE_ONE with 4 cards, and 4 / (3
        // + 1) = 1.
        int length = kind == FOUR_TWO ? 1 : (last >> 8 & 0xFF) / (width + WING[kind]);
        // Each candidate run starts where its top rank would be key + 1, then moves up. A one-rank
        // play may reach rank 14, while a longer run must end by rank 11. Nothing follows a
        // rocket, so kind ROCKET goes straight to the bomb search.
        for (int start = key - length + 2; kind < ROCKET && start + length <= (length == 1 ? 15 : 12); start++) {
            play = new int[15];
            // need is the number of wing ranks to add, e.g. (4 - 3) / 1 = 1 single for "999K".
            int need = WING[kind] == 0 ? 0 : ((last >> 8 & 0xFF) - width * length) / WING[kind];
            boolean fits = true;
            for (int rank = start; rank < start + length; rank++) {
                fits = fits && hand[rank] >= width;
                play[rank] = width;
            }
            // Wings take the lowest ranks outside the run that hold enough cards. With hand
            // "3557799JJJQ2222" after "999K", rank T has no cards, J fits, and rank 3 becomes its
            // single, giving "JJJ3".
            for (int rank = 0; rank < 15 && need > 0; rank++) {
                if (play[rank] == 0 && hand[rank] >= WING[kind]) {
                    play[rank] = WING[kind];
                    need--;
                }
            }
            // The beats check also drops a built play that classify reads as another kind or a
            // lower key.
            if (fits && need == 0 && beats(classify(play), last)) {
                return play;
            }
        }
        // Bomb search: each rank with four cards is tried from low to high, and at rank 14 the two
        // joker counts, so the rocket comes last. A rank without four builds empty counts, which
        // classify rejects. After "QQKKAA" the run loop never runs, since start 10 plus length 3
        // passes 12, so "2222" is returned.
        for (int rank = 0; rank < 15; rank++) {
            play = new int[15];
            play[rank] = hand[rank] == 4 ? 4 : 0;
            if (rank == 14) {
                play[13] = hand[13];
                play[14] = hand[14];
            }
            if (beats(classify(play), last)) {
                return play;
            }
        }
        return null;
    }

    private int[] counts(int seat, boolean raised) {
        int[] counts = new int[15];
        for (int i = 0; i < this.gameState.handSizes[seat]; i++) {
            Card card = this.gameState.hands[seat][i];
            // With raised true, only cards lifted off the row (yPos not 0) count, which is how
            // onKey reads the player's chosen play.
            counts[card.rank] += !raised || card.yPos != 0 ? 1 : 0;
        }
        return counts;
    }

    public final void update() {
        if (this.delay > 0) {
            this.delay--;
        } else if (this.turn > 0) {
            int[] play = choose(this.counts(this.turn, false), this.lastPlay);
            for (int i = 0; play != null && i < this.gameState.handSizes[this.turn]; i++) {
                Card card = this.gameState.hands[this.turn][i];
                // The test play[card.rank]-- > 0 reads the count before lowering it, so exactly
                // that many cards of each rank are raised and the rest lowered before play moves
                // them.
                card.yPos = play[card.rank]-- > 0 ? -10 : 0;
            }
            this.play(play != null);
        }
    }

    // Left and right move the cursor, up raises and down lowers its card, 5 or fire raises or
    // lowers it, the left soft key plays the raised cards, 0 passes.
    public final void onKey(int key) {
        Card[] hand = this.gameState.hands[0];
        int size = this.gameState.handSizes[0];
        if (this.turn != 0) {
            return;
        } else if (key == -3 || key == Canvas.KEY_NUM4) {
            this.cursor = (this.cursor + size - 1) % size;
        } else if (key == -4 || key == Canvas.KEY_NUM6) {
            this.cursor = (this.cursor + 1) % size;
        } else if (key == -1 || key == -2 || key == -5 || key == Canvas.KEY_NUM5) {
            // Key -1 always raises and -2 always lowers, while -5 and 5 toggle.
            hand[this.cursor].yPos = key == -1 || (key != -2 && hand[this.cursor].yPos == 0) ? -10 : 0;
        } else if (key == -6 || key == Canvas.KEY_NUM0) {
            // The left soft key is refused unless the raised cards beat lastPlay, and 0 is refused
            // on a lead, since a leading seat may not pass. Text 22 marks a refusal and 21 an
            // accepted move.
            if (key == -6 ? !beats(classify(this.counts(0, true)), this.lastPlay) : this.lastPlay == 0) {
                this.statusBox.showText((byte) 22, 0, -1);
                return;
            }
            this.statusBox.showText((byte) 21, 0, -1);
            this.play(key == -6);
        }
    }

    // The turn's raised cards go to the table (none: a pass); an empty hand ends the round.
    private void play(boolean cards) {
        GameState state = this.gameState;
        Card[] hand = state.hands[this.turn];
        int kept = 0;
        // When cards are played, the count starts at 0 and grows by the cards moved; -1 keeps a
        // pass visible as such.
        this.playedCount[this.turn] = cards ? 0 : -1;
        for (int i = 0; i < state.handSizes[this.turn]; i++) {
            if (cards && hand[i].yPos != 0) {
                hand[i].yPos = 0;
                this.played[this.turn][this.playedCount[this.turn]++] = hand[i];
            } else {
                hand[i].yPos = 0;
                // Cards not played are packed to the front in their order, so the hand stays in
                // slots 0..kept-1.
                hand[kept++] = hand[i];
            }
        }
        state.handSizes[this.turn] = (byte) kept;
        this.cursor = 0;
        this.delay = 8;
        if (cards) {
            int[] counts = new int[15];
            for (int i = 0; i < this.playedCount[this.turn]; i++) {
                counts[this.played[this.turn][i].rank]++;
            }
            this.lastPlay = classify(counts);
            this.lastSeat = this.turn;
            // Bombs and rockets double the multiple; the effect gets 1 for a bomb and 2 for the
            // rocket.
            if (this.lastPlay >> 16 >= BOMB) {
                this.multiple *= 2;
                Effects.trigger((byte) ((this.lastPlay >> 16) - BOMB + 1), (byte) -1, (byte) -1, (byte) -1, (byte) -1);
            }
        }
        if (kept == 0) {
            this.finish();
            return;
        }
        this.turn = (this.turn + 1) % 3;
        // Reaching the last player again means both others passed, so the lead opens with lastPlay
        // 0.
        if (this.turn == this.lastSeat) {
            this.lastPlay = 0;
        }
    }

    // The player's side wins or loses the bid times the doubling; the round is counted and saved.
    private void finish() {
        GameState state = this.gameState;
        // turn is the seat that emptied its hand. The player wins when that seat and the player
        // are both landlord or both not: landlord 0 with turn 2 gives false == true, a loss.
        boolean won = (this.turn == state.landlord) == (state.landlord == 0);
        // Example: a stake of 3 with one bomb (multiple 2) gives +6 or -6.
        state.lastPoints = (won ? 1 : -1) * state.stake * this.multiple;
        state.scoreA += state.lastPoints;
        state.round++;
        // Once set, showScroll stays true after later losses.
        state.showScroll = state.showScroll || won;
        state.saveRecords(true);
        this.turn = -1;
        state.load(11);
    }

    public final void release() {
        this.gameState.playPanel = null;
    }
}
