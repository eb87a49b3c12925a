/*
 * Drives the whole MIDlet through the Emulator helpers, pressing keys and tapping as a user would,
 * and checks GameState fields after each step. Each test reaches the main menu first, then goes
 * into settings, help, the store, a round of play, the pause menu or the score upload. As the
 * helpers use them, mode 6 with main-box text 0 is the main menu, mode 3 is the bidding, and mode
 * 4 is play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameTest {
    @Test
    public void startReachesTheMainMenu() {
        GameState state = Emulator.mainMenu().state;
        // A first start leaves lockFlag at 1, which Emulator.play reads as the activation being
        // offered.
        assertEquals(1, state.lockFlag);
        assertNotNull(state.tableOverlay);
        assertEquals(0, state.musicPlayer.getVolumeStep((byte) 1));
    }

    @Test
    public void settingsStepTheVolumeAndTurnTheSoundOnAndOff() {
        GameCanvas canvas = Emulator.mainMenu();
        GameState state = canvas.state;
        // Settings is item 2 of the main menu. Each later choice is checked by the arg that the
        // settings box shows.
        Emulator.choose(canvas, 2);
        Emulator.await(canvas, 6, 1);
        Emulator.choose(canvas, 0);
        assertEquals(1, state.mainBox.arg);
        Emulator.choose(canvas, 1);
        Emulator.choose(canvas, 1);
        assertEquals(4, state.musicPlayer.getVolumeStep((byte) 1));
        Emulator.choose(canvas, 3);
        assertEquals(0, state.mainBox.arg);
        Emulator.choose(canvas, 2);
        assertEquals(2, state.mainBox.arg);
        Emulator.choose(canvas, 4);
        // Item 4 leaves settings for the main menu.
        Emulator.await(canvas, 6, 0);
    }

    @Test
    public void helpOpensAndGoesBack() {
        GameCanvas canvas = Emulator.mainMenu();
        Emulator.choose(canvas, 3);
        Emulator.await(canvas, 6, 20);
        // Key -7 goes back from help.
        Emulator.key(canvas, -7);
        Emulator.await(canvas, 6, 0);
    }

    @Test
    public void exitEndsTheMidlet() {
        GameCanvas canvas = Emulator.mainMenu();
        Emulator.choose(canvas, 6);
        Emulator.sleep(300);
        // After 300 ms the bridge no longer reports this MIDlet as current.
        assertFalse(MIDletBridge.getCurrentMIDlet() == canvas.midlet);
    }

    @Test
    public void suspendShowsTheHintUntilKeyFive() throws Exception {
        GameCanvas canvas = Emulator.mainMenu();
        GameState state = Emulator.play(canvas);
        MIDletAccess access = MIDletBridge.getMIDletAccess(canvas.midlet);
        // Pausing switches to mode 7; the left soft key does not leave it, and only key 5 returns
        // to play with the play panel active again.
        access.pauseApp();
        assertEquals(7, state.modes[0]);
        access.startApp();
        Emulator.key(canvas, -6);
        assertEquals(7, state.modes[0]);
        Emulator.key(canvas, '5');
        assertEquals(4, state.modes[0]);
        assertSame(state.playPanel, state.activePanel);
    }

    @Test
    public void aBottomCornerTapIsThatSoftKeyOnRelease() {
        GameCanvas canvas = Emulator.mainMenu();
        // Two downs move the main-menu cursor to item 2. The press alone changes nothing, and the
        // release acts as the select key and opens settings (text 1).
        Emulator.key(canvas, -2);
        Emulator.key(canvas, -2);
        canvas.pointerPressed(10, 230);
        assertEquals(0, canvas.state.mainBox.textId);
        canvas.pointerReleased(10, 230);
        Emulator.await(canvas, 6, 1);
        // The bottom-right corner goes back to the main menu.
        canvas.pointerPressed(310, 230);
        canvas.pointerReleased(310, 230);
        Emulator.await(canvas, 6, 0);
    }

    @Test
    public void aRoundIsPlayedToItsResult() {
        GameCanvas canvas = Emulator.mainMenu();
        GameState state = Emulator.play(canvas);
        assertEquals(0, state.landlord);
        // The player is landlord, holding 17 cards plus the 3 extra cards.
        assertEquals(20, state.handSizes[0]);
        PlayPanel play = state.playPanel;
        while (state.modes[0] == 4) {
            if (play.turn != 0) {
                Emulator.sleep(20);
                continue;
            }
            int[] counts = new int[15];
            for (int i = 0; i < state.handSizes[0]; i++) {
                counts[state.hands[0][i].rank]++;
            }
            // The player uses the computer's own choose. For each card in hand order, key 5 lifts
            // it while its rank still needs cards, then the cursor moves right. The cursor starts
            // at 0 after every play and wraps after size steps, so the raised cards match the
            // choice.
            int[] choice = PlayPanel.choose(counts, play.lastPlay);
            for (int i = 0; choice != null && i < state.handSizes[0]; i++) {
                if (choice[state.hands[0][i].rank]-- > 0) {
                    Emulator.key(canvas, '5');
                }
                Emulator.key(canvas, -4);
            }
            Emulator.key(canvas, choice == null ? '0' : -6);
            // Text 21 confirms each move was accepted.
            assertEquals(21, state.statusBox.textId);
        }
        Emulator.await(canvas, 6, 44);
        assertEquals(1, state.round);
        // The score equals the round's points after one round from a new start. Only a win shows
        // text 24, which must be confirmed before the next deal.
        assertEquals(state.lastPoints, state.scoreA);
        assertEquals(state.lastPoints > 0, state.showScroll);
        assertEquals(Math.max(0, state.lastPoints), state.scoreB);
        Emulator.choose(canvas, 0);
        if (state.lastPoints > 0) {
            Emulator.await(canvas, 6, 24);
            Emulator.key(canvas, -5);
        }
        Emulator.await(canvas, 3, -1);
        // A new deal is in bidding, with a computer seat back to 17 cards.
        assertEquals(17, state.handSizes[1]);
    }

    @Test
    public void aPlayThatBreaksTheRulesIsRefused() {
        GameCanvas canvas = Emulator.mainMenu();
        GameState state = Emulator.play(canvas);
        // On the player's lead, a pass is refused; with nothing raised, the empty counts classify
        // as -1, so playing is refused too.
        Emulator.key(canvas, '0');
        assertEquals(22, state.statusBox.textId);
        Emulator.key(canvas, -6);
        assertEquals(22, state.statusBox.textId);
        assertEquals(20, state.handSizes[0]);
    }

    @Test
    public void thePauseMenuGoesOnOrBackToTheMainMenu() {
        GameCanvas canvas = Emulator.mainMenu();
        GameState state = Emulator.play(canvas);
        // -7 opens the pause sub-mode 13 and a second -7 closes it. Item 3 returns to the main
        // menu, and release clears the play panel.
        Emulator.key(canvas, -7);
        assertEquals(13, state.subModes[0]);
        Emulator.key(canvas, -7);
        assertEquals(0, state.subModes[0]);
        Emulator.key(canvas, -7);
        Emulator.choose(canvas, 3);
        Emulator.await(canvas, 6, 0);
        assertNull(state.playPanel);
    }

    @Test
    public void aVoidDealTakesTheBranchesOfCaseThree() {
        GameCanvas canvas = Emulator.mainMenu();
        GameState state = canvas.state;
        // Fields are set by hand before load(3). Each pass then checks where load leads: first to
        // text 43 with landlord 0 and stake 1, then after unlockItem(2) to mode 2 with arg 1, and
        // with seats[2] zeroed, to a new deal.
        state.round = 0;
        state.playerIndex = 0;
        state.stage = 3;
        state.playMode = 3;
        state.load(3);
        Emulator.await(canvas, 6, 43);
        assertEquals(0, state.landlord);
        assertEquals(1, state.stake);
        state.unlockItem(2);
        state.playMode = 3;
        state.load(3);
        Emulator.await(canvas, 2, 6);
        assertEquals(1, state.mainBox.arg);
        Emulator.key(canvas, -5);
        Emulator.await(canvas, 3, -1);
        state.seats[2] = 0;
        state.playMode = 3;
        state.load(3);
        Emulator.await(canvas, 3, -1);
        assertNotNull(state.dealPanel);
    }

    @Test
    public void theActivationIsOfferedUntilBoughtAndBackLeavesItLocked() {
        GameCanvas canvas = Emulator.mainMenu();
        GameState state = canvas.state;
        Emulator.choose(canvas, 0);
        // Key 3 is pressed until the activation text 43 shows. Item 1 declines it, leaving
        // lockFlag at 1, while Emulator.play accepts it; loadRecords then reads 0 back, so the
        // purchase was saved.
        while (state.mainBox.textId != 43) {
            Emulator.key(canvas, '3');
            Emulator.sleep(50);
        }
        Emulator.choose(canvas, 1);
        Emulator.await(canvas, 6, 0);
        assertEquals(1, state.lockFlag);
        Emulator.play(canvas);
        assertEquals(0, state.lockFlag);
        state.loadRecords();
        assertEquals(0, state.lockFlag);
    }

    @Test
    public void aPurchaseOfTwoMessagesPaysOnTheSecond() {
        // After a new start, so the purchase store is first made by loadState.
        GameCanvas canvas = Emulator.restart(Emulator.mainMenu());
        GameState state = canvas.state;
        // Item 3 of the store first shows text 54 without paying, and only the second confirmation
        // adds 100000 and shows text 52.
        Emulator.choose(canvas, 1);
        Emulator.choose(canvas, 3);
        assertEquals(54, state.mainBox.textId);
        assertEquals(0, state.scoreA);
        Emulator.choose(canvas, 0);
        Emulator.choose(canvas, 3);
        assertEquals(52, state.mainBox.textId);
        assertEquals(100000, state.scoreA);
    }

    @Test
    public void purchasesAndScoresStandAfterANewStart() {
        GameCanvas canvas = Emulator.mainMenu();
        // One store purchase made before the restart must still show afterwards in both scores,
        // the three nonzero seats and bit 1 of the store menu's arg, while the activation stays
        // locked.
        Emulator.choose(canvas, 1);
        Emulator.choose(canvas, 0);
        Emulator.choose(canvas, 0);
        Emulator.choose(canvas, 1);
        GameCanvas again = Emulator.restart(canvas);
        GameState state = again.state;
        assertEquals(10000, state.scoreA);
        assertEquals(10000, state.scoreB);
        assertEquals(1, state.lockFlag);
        assertEquals(3, TextRenderer.countEntries(state.seats));
        Emulator.choose(again, 1);
        assertEquals(2, state.mainBox.arg & 2);
    }

    @Test
    public void anUploadReachesTheScoreBoard() {
        GameCanvas canvas = Emulator.mainMenu();
        GameState state = canvas.state;
        Emulator.choose(canvas, 1);
        Emulator.choose(canvas, 0);
        Emulator.key(canvas, -5);
        Emulator.key(canvas, -7);
        Emulator.play(canvas);
        // After a 10000-point purchase, the upload ends on screen 102 and its text names 10000.
        // Pause item 2 opens the ranking sub-mode 16, filled once pendingFlag clears, and its
        // first entry carries the JAD nickname.
        Emulator.upload(canvas);
        assertEquals(102, state.uploadScreen);
        assertTrue(state.uploadText.indexOf("10000") >= 0);
        Emulator.key(canvas, -7);
        Emulator.choose(canvas, 2);
        assertEquals(16, state.subModes[0]);
        while (state.pendingFlag) {
            Emulator.sleep(20);
        }
        assertEquals(10000, GameState.rankings[0].score);
        assertEquals(canvas.midlet.getAppProperty("QQ-Nickname"), GameState.rankings[0].nickname);
        Emulator.key(canvas, -7);
        assertEquals(13, state.subModes[0]);
    }

    @Test
    public void anUploadOfNoPointsFails() {
        GameCanvas canvas = Emulator.mainMenu();
        Emulator.play(canvas);
        Emulator.upload(canvas);
        // With no points to send, the upload ends on screen 103.
        assertEquals(103, canvas.state.uploadScreen);
    }
}
