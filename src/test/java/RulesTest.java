/*
 * Checks the pure rules of PlayPanel without the emulator: classify on each kind and on near
 * misses, beats across kinds, lengths and bombs, and the computer's choose. Hands are written as
 * rank letters and turned into the 15 rank counts these methods take.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
    // Rank counts from rank letters: 3..9, T (10), J, Q, K, A, 2, s (small joker), b (big joker).
    private static int[] hand(String ranks) {
        int[] counts = new int[15];
        for (int i = 0; i < ranks.length(); i++) {
            counts["3456789TJQKA2sb".indexOf(ranks.charAt(i))]++;
        }
        return counts;
    }

    private static int kind(String ranks) {
        int value = PlayPanel.classify(hand(ranks));
        // Unpacks only the kind, so a test does not depend on the card count or key bits.
        return value < 0 ? -1 : value >> 16;
    }

    @Test
    public void eachCombinationIsKnownAndItsNearMissesAreNot() {
        // The valid plays follow the kind constants in order, SINGLE through ROCKET.
        String[] valid = {"3", "33", "333", "3334", "33344", "34567", "334455", "333444", "33344456", "3334445566",
                "333345", "3333", "sb"};
        int[] kinds = {PlayPanel.SINGLE, PlayPanel.PAIR, PlayPanel.TRIPLE, PlayPanel.TRIPLE_ONE, PlayPanel.TRIPLE_PAIR,
                PlayPanel.STRAIGHT, PlayPanel.PAIRS, PlayPanel.PLANE, PlayPanel.PLANE_ONES, PlayPanel.PLANE_PAIRS,
                PlayPanel.FOUR_TWO, PlayPanel.BOMB, PlayPanel.ROCKET};
        for (int i = 0; i < valid.length; i++) {
            assertEquals(valid[i], kinds[i], kind(valid[i]));
        }
        // Each invalid play misses by one rule: "3344" has too few pairs, "TJQKA2" and "JQKA2" run
        // into the 2, "3355" and "333555" are not adjacent, "3334446" lacks a wing, and "33334"
        // has only one extra card.
        String[] invalid = {"", "34", "3344", "33345", "3456", "TJQKA2", "3355", "3334446", "JQKA2" , "333555", "33334"};
        for (int i = 0; i < invalid.length; i++) {
            assertEquals(invalid[i], -1, kind(invalid[i]));
        }
    }

    @Test
    public void aPlayBeatsOnlyAHigherOneOfItsKindAndLength() {
        assertTrue(PlayPanel.beats(PlayPanel.classify(hand("4")), PlayPanel.classify(hand("3"))));
        assertFalse(PlayPanel.beats(PlayPanel.classify(hand("3")), PlayPanel.classify(hand("4"))));
        assertFalse(PlayPanel.beats(PlayPanel.classify(hand("44")), PlayPanel.classify(hand("3"))));
        // Both straights have key 5 but different card counts, so neither beats the other.
        assertFalse(PlayPanel.beats(PlayPanel.classify(hand("45678")), PlayPanel.classify(hand("345678"))));
        // "44456" is a triple with two different singles, which classify reads as -1, so it cannot
        // beat.
        assertFalse(PlayPanel.beats(PlayPanel.classify(hand("44456")), PlayPanel.classify(hand("33322"))));
        assertTrue(PlayPanel.beats(PlayPanel.classify(hand("3")), 0));
        assertFalse(PlayPanel.beats(-1, 0));
    }

    @Test
    public void aBombBeatsAllButAHigherBombAndTheRocketBeatsAll() {
        int bomb = PlayPanel.classify(hand("4444"));
        int rocket = PlayPanel.classify(hand("sb"));
        assertTrue(PlayPanel.beats(bomb, PlayPanel.classify(hand("2222s"))));
        // The twelve-card straight ends at the ace, rank 11, so it is valid, and a bomb still
        // beats it.
        assertTrue(PlayPanel.beats(bomb, PlayPanel.classify(hand("3456789TJQKA"))));
        assertFalse(PlayPanel.beats(PlayPanel.classify(hand("3333")), bomb));
        // Two bombs compare by key: rank 12 beats rank 1.
        assertTrue(PlayPanel.beats(PlayPanel.classify(hand("2222")), bomb));
        assertTrue(PlayPanel.beats(rocket, PlayPanel.classify(hand("2222"))));
        assertFalse(PlayPanel.beats(PlayPanel.classify(hand("2222")), rocket));
    }

    @Test
    public void aComputerSeatFollowsWithTheSmallestPlayThatBeatsElseABombElsePasses() {
        int[] hand = hand("3557799JJJQ2222");
        assertEquals(PlayPanel.classify(hand("7")), PlayPanel.classify(PlayPanel.choose(hand, PlayPanel.classify(hand("6")))));
        // After "999K" (key 6), the search finds no T, takes JJJ as the run, and adds 3 as the
        // lowest single.
        assertEquals(PlayPanel.classify(hand("JJJ3")), PlayPanel.classify(PlayPanel.choose(hand, PlayPanel.classify(hand("999K")))));
        assertEquals(PlayPanel.classify(hand("2222")), PlayPanel.classify(PlayPanel.choose(hand, PlayPanel.classify(hand("QQKKAA")))));
        // "34" holds neither a higher single nor a bomb, so choose returns null, a pass.
        assertNull(PlayPanel.choose(hand("34"), PlayPanel.classify(hand("A"))));
        assertEquals(PlayPanel.classify(hand("3")), PlayPanel.classify(PlayPanel.choose(hand, 0)));
    }
}
