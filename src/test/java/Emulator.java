import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMIDlet in MicroEmulator's headless host (memory record stores) and works its keys. */
final class Emulator {
    private static GameCanvas last;

    static GameCanvas start() {
        if (last != null) {
            last.hideNotify();
        }
        GameCanvas.dialog = null;
        Headless.main(new String[]{"--propertiesjad", "ddz.jad", "--resizableDevice", "320", "240",
                "--appclassloader", "system", "GameMIDlet"});
        for (int i = 0; i < 200; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof GameMIDlet && Display.getDisplay(midlet).getCurrent() != last
                    && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
                last = (GameCanvas) Display.getDisplay(midlet).getCurrent();
                return last;
            }
            sleep(50);
        }
        throw new AssertionError("GameMIDlet did not start");
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the game shows the mode and, when textId >= 0, that text in the main box. */
    static void await(GameCanvas canvas, int mode, int textId) {
        GameState state = canvas.state;
        for (int i = 0; i < 600; i++) {
            if (state.modes[0] == mode && (textId < 0 || state.mainBox.textId == textId)) {
                return;
            }
            sleep(50);
        }
        throw new AssertionError("mode " + state.modes[0] + " text " + state.mainBox.textId + ", not mode " + mode + " text " + textId);
    }

    static void key(GameCanvas canvas, int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    /** Chooses item of the menu in the main box, moving the cursor with the down key. */
    static void choose(GameCanvas canvas, int item) {
        while (canvas.state.mainBox.selection != item) {
            key(canvas, -2);
        }
        key(canvas, -5);
    }

    /** From the start to the main menu, the sound prompt answered. */
    static GameCanvas mainMenu() {
        return toMenu(start());
    }

    /** A new start of the game on the same MIDlet and record stores. */
    static GameCanvas restart(GameCanvas old) {
        old.hideNotify();
        GameCanvas.dialog = null;
        last = new GameCanvas(old.midlet);
        Display.getDisplay(old.midlet).setCurrent(last);
        return toMenu(last);
    }

    private static GameCanvas toMenu(GameCanvas canvas) {
        await(canvas, 6, 40);
        choose(canvas, 1);
        await(canvas, 6, 0);
        return canvas;
    }

    /** From the main menu to the play: start, bid 3 points, and buy the activation when it is offered. */
    static GameState play(GameCanvas canvas) {
        GameState state = canvas.state;
        choose(canvas, 0);
        await(canvas, 3, -1);
        while (state.modes[0] == 3) {
            key(canvas, '3');
            sleep(50);
        }
        if (state.lockFlag == 1) {
            await(canvas, 6, 43);
            choose(canvas, 0);
        }
        await(canvas, 4, -1);
        return state;
    }

    /** From the play: the pause menu's upload, sent with the left soft key, until the reply. */
    static void upload(GameCanvas canvas) {
        key(canvas, -7);
        choose(canvas, 1);
        if (canvas.state.subModes[0] != 15) {
            throw new AssertionError("no upload screen");
        }
        // The score to send is the one that the upload screen showed.
        sleep(300);
        key(canvas, -6);
        while (canvas.state.uploadScreen == 101) {
            sleep(20);
        }
    }
}
