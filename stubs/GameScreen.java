import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the QQ score service SDK and its server: it keeps the uploaded scores in memory,
 * answers from them, and calls the host back on another thread, as a network reply would come.
 */
public final class GameScreen {
    private static ScreenItem[] scores = new ScreenItem[0];
    private CanvasHost host;
    private ScreenItem[] items = new ScreenItem[0];

    public GameScreen(MIDlet midlet, Display display, Displayable parent, CanvasHost host, int screenWidth, int screenHeight,
            int leftSoftKey, int rightSoftKey, int providerId, int gameId, int color, String background) {
        this.host = host;
    }

    public final void openMenu(int menuId, int itemId) {
        this.reply(9, 0, null);
    }

    public final void openOption(int optionId, int value, int extra) {
        this.reply(9, 0, null);
    }

    public final void sendMessage(int imsiIndex, String number, int length, int coding, String username,
            String password, String text) {
        int score;
        try {
            score = Integer.parseInt(text.trim());
        } catch (Exception e) {
            score = 0;
        }
        if (score <= 0) {
            this.reply(3, -1, "");
            return;
        }
        synchronized (GameScreen.class) {
            // One row a name: a higher score replaces the name's row, and the rows stay sorted high to low.
            ScreenItem[] next = new ScreenItem[scores.length + 1];
            int count = 0;
            for (int i = 0; i < scores.length; i++) {
                if (!scores[i].nickname.equals(username)) {
                    next[count++] = scores[i];
                } else if (scores[i].score > score) {
                    score = scores[i].score;
                }
            }
            int place = count;
            while (place > 0 && next[place - 1].score < score) {
                next[place] = next[place - 1];
                place--;
            }
            next[place] = new ScreenItem(score, username);
            scores = new ScreenItem[count + 1];
            System.arraycopy(next, 0, scores, 0, count + 1);
            this.reply(3, 0, "积分上传成功！" + username + "，您的最高积分" + score + "分，排名第" + (place + 1) + "名。");
        }
    }

    public final ScreenItem[] getItems() {
        return this.items;
    }

    private void reply(final int event, final int code, final String text) {
        new Thread() {
            public void run() {
                if (event == 9) {
                    GameScreen.this.items = scores;
                }
                GameScreen.this.host.handleEvent(event, new NetResult(code, text));
            }
        }.start();
    }
}
