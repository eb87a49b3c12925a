import javax.microedition.lcdui.Canvas;

/**
 * Mode 3: shuffles the 54 cards, deals 17 to each seat and 3 aside, and runs the bidding from
 * playerIndex. A bid that is already set when the deal starts skips the bidding.
 */
public final class DealPanel extends GameElement {
    private int delay = 8;

    public DealPanel(GameState state, GameCanvas canvas, MessageBox mainBox, MessageBox infoBox, MessageBox statusBox, int imageId, int frame) {
        super(state, canvas, imageId, frame);
        state.playerIndex = (byte) ((state.playerIndex + 1) % 3);
        state.stage = 0;
        Card[] cards = state.cards;
        for (int i = 53; i > 0; i--) {
            int j = mainBox.randomInt(i + 1);
            Card card = cards[i];
            cards[i] = cards[j];
            cards[j] = card;
        }
        for (int i = 0; i < 51; i++) {
            state.hands[i % 3][i / 3] = cards[i];
            cards[i].yPos = 0;
        }
        for (int seat = 0; seat < 3; seat++) {
            state.handSizes[seat] = 17;
            sort(state.hands[seat], 17);
        }
    }

    static void sort(Card[] hand, int count) {
        for (int i = 1; i < count; i++) {
            for (int j = i; j > 0 && hand[j - 1].cardCode > hand[j].cardCode; j--) {
                Card card = hand[j];
                hand[j] = hand[j - 1];
                hand[j - 1] = card;
            }
        }
    }

    private int highestBid() {
        int highest = 0;
        for (int seat = 0; seat < 3; seat++) {
            highest = Math.max(highest, this.gameState.bidLevels[seat]);
        }
        return highest;
    }

    public final void update() {
        GameState state = this.gameState;
        if (this.delay > 0) {
            this.delay--;
            return;
        }
        int highest = this.highestBid();
        int seat = (state.playerIndex + state.stage) % 3;
        if (state.stage >= 3 || highest == 3 || (state.stage == 0 && highest > 0)) {
            this.finish(highest);
        } else if (seat != 0) {
            this.bid(seat, strength(state.hands[seat], state.handSizes[seat]));
        }
    }

    // Keys 1 to 3 bid when it is the player's turn, 0 passes; a bid that does not pass the highest is refused.
    public final void onKey(int key) {
        GameState state = this.gameState;
        if ((state.playerIndex + state.stage) % 3 == 0 && state.stage < 3 && key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM3
                && (key == Canvas.KEY_NUM0 || key - Canvas.KEY_NUM0 > this.highestBid())) {
            this.bid(0, key - Canvas.KEY_NUM0);
        }
    }

    private void bid(int seat, int points) {
        if (points > this.highestBid()) {
            this.gameState.bidLevels[seat] = (byte) points;
        }
        this.gameState.stage++;
        this.delay = 8;
    }

    // A computer seat bids by its hand: jokers, twos, aces and bombs make it strong.
    static int strength(Card[] hand, int count) {
        int[] counts = new int[15];
        int points = 0;
        for (int i = 0; i < count; i++) {
            int rank = hand[i].rank;
            counts[rank]++;
            points += rank == 14 ? 4 : rank == 13 ? 3 : rank == 12 ? 2 : rank == 11 ? 1 : 0;
        }
        for (int rank = 0; rank < 13; rank++) {
            points += counts[rank] == 4 ? 4 : 0;
        }
        return points >= 10 ? 3 : points >= 7 ? 2 : points >= 5 ? 1 : 0;
    }

    // The highest bidder takes the three aside and leads; with no bid the deal is void (playMode 3).
    private void finish(int highest) {
        GameState state = this.gameState;
        state.playMode = (byte) (highest == 0 ? 3 : 0);
        for (int seat = 0; seat < 3 && highest > 0; seat++) {
            if (state.bidLevels[seat] == highest) {
                state.landlord = (byte) seat;
                state.stake = (byte) highest;
                System.arraycopy(state.cards, 51, state.hands[seat], 17, 3);
                state.handSizes[seat] = 20;
                sort(state.hands[seat], 20);
            }
        }
        state.load(3);
    }

    public final void release() {
        this.gameState.bidLevels = new byte[3];
        this.gameState.dealPanel = null;
    }
}
