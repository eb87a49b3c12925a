import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: creates the game canvas once and shows it. */
public final class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    public final void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        if (this.canvas != null && this.canvas.state.musicPlayer != null) {
            this.canvas.state.musicPlayer.stopAll();
        }
    }
}
