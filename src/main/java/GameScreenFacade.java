/*
 * Wraps a GameScreen behind a small public surface. The constructor builds the screen from the
 * caller's arguments, inserting the fixed value 888888 before the background image resource. Every
 * other method forwards its arguments unchanged and returns the screen's result.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameScreenFacade {
    private GameScreen game;

    public GameScreenFacade(MIDlet midlet, Display display, Displayable parent, CanvasHost canvasHost, int screenWidth, int screenHeight, int leftSoftKey, int rightSoftKey, int providerId, int gameId, String backgroundImageRes) {
        this.game = new GameScreen(midlet, display, parent, canvasHost, screenWidth, screenHeight, leftSoftKey, rightSoftKey, providerId, gameId, 888888, backgroundImageRes);
    }

    public final void selectMenu(int menuId, int itemId) {
        this.game.openMenu(menuId, itemId);
    }

    public final void selectOption(int optionId, int value, int extra) {
        this.game.openOption(optionId, value, extra);
    }

    public final void sendMessage(int imsi_index, String des_msisdn, int message_length, int coding, String username, String password, String message_text) {
        this.game.sendMessage(imsi_index, des_msisdn, message_length, coding, username, password, message_text);
    }

    public final ScreenItem[] getItems() {
        return this.game.getItems();
    }
}
