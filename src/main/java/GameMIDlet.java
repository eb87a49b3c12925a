import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: creates the game canvas once and shows it; a pause hides it. */
public final class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    // A start after a pause shows the canvas again: its hint stays until key 5 resumes the game.
    public final void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(this.canvas);
        } else {
            this.canvas.showNotify();
        }
    }

    public final void pauseApp() {
        this.canvas.hideNotify();
    }

    public final void destroyApp(boolean unconditional) {
        if (this.canvas != null && this.canvas.state.musicPlayer != null) {
            this.canvas.state.musicPlayer.stopAll();
        }
    }
}
