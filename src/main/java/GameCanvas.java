/*
 * Runs a fixed-rate game loop on its own thread and serves as the drawing and input surface for
 * GameState, which it builds along with MenuScreen and GameView. Each tick calls state.update and
 * then repaints at once. paint stores the current Graphics in a field and calls state.draw, and
 * every drawing helper here draws through that field, which only paint sets. Key and pointer
 * events go straight to the state; hide and show notifications stop the loop, and resume later
 * restores mode slot 0. The fixed 320x240 screens drawn here include an intro carousel, a
 * leaderboard, upload dialogs, a scrolling banner and wrapped text, and network results from the
 * shared dialog are routed back to the state.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CanvasHost {
    public GameState state;
    public GameMIDlet midlet;
    /**
     * The game thread polls both flags; destroyed ends the thread, while paused only idles it.
     */
    private boolean destroyed;
    private boolean paused;
    public Graphics graphics;
    public DirectGraphics directGraphics;
    /**
     * One saved clip rectangle shared by every instance, so a second pushClip before popClip
     * overwrites the first saved rectangle.
     */
    private static int[] clipState = new int[4];
    public MenuScreen menuScreen;
    public GameView gameView;
    public boolean suspended = false;
    /**
     * Mode and sub-mode of slot 0 as they were when hideNotify ran, put back by resume.
     */
    private byte savedState = 0;
    private byte savedSubState = 0;
    /**
     * Created lazily and only once by getDialog; handleEvent reads its items, so getDialog must
     * have run before a ranking result arrives.
     */
    public static GameScreenFacade dialog;
    public int progress = 0;
    /**
     * The intro progress runs from 0 to progressMax and is scaled onto a bar barWidth pixels wide.
     */
    private int progressMax = 90, barWidth = 108;
    private int animFrame = 0;
    private int scrollX = 0;
    public static int blinkFrame = 0;
    private int tickCount = 0;
    /**
     * Index 0 is how far the banner has scrolled and index 1 is the distance at which a pass ends.
     */
    private static int[] scrollPos = new int[]{160, 0};
    private static byte scrollCount = 0;

    public GameCanvas(GameMIDlet midlet) {
        super();
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.state = new GameState(this);
        this.menuScreen = new MenuScreen(this);
        this.gameView = new GameView(this.state, this);
        // The thread is started last because run calls state.update at once, so the state must
        // already exist.
        new Thread(this).start();
    }

    /**
     * Each frame takes at least 80 ms. If update and repaint take 30 ms, the thread sleeps the
     * remaining 50 ms, which gives at most 12.5 frames per second. Exceptions from a frame are
     * swallowed, so one failing frame does not stop the loop.
     */
    public final void run() {
        while (!this.destroyed) {
            while (!this.paused) {
                long startTime = System.currentTimeMillis();
                try {
                    this.state.update();
                    this.flush();
                } catch (Exception e) {
                }
                long endTime = System.currentTimeMillis();
                if (endTime - startTime < 80L) {
                    try {
                        Thread.sleep(80L - (endTime - startTime));
                    } catch (Exception e) {
                    }
                }
            }
            // While paused, the thread wakes every 80 ms to check whether it should resume or
            // exit.
            try {
                Thread.sleep(80L);
            } catch (InterruptedException e) {

            }
        }
        // Reached only after exit has set destroyed, once the current frame and sleep have
        // finished.
        this.midlet.destroyApp(true);
    }

    public final void exit() {
        this.destroyed = true;
        // Setting paused as well makes the inner loop stop after the current frame, so the outer
        // loop can see destroyed.
        this.paused = true;
        this.midlet.notifyDestroyed();
    }

    public final void showNotify() {
        // This only restarts the loop; the saved mode stays in place until resume is called.
        this.paused = false;
        this.state.refresh();
    }

    public final void hideNotify() {
        // The suspended guard keeps a second hide from overwriting the saved mode with mode 7.
        if (!this.suspended) {
            this.suspended = true;
            this.state.refresh();
            this.paused = true;
            this.savedState = this.state.modes[0];
            this.savedSubState = this.state.subModes[0];
            this.state.modes[0] = (byte) 7;
            // Repaints at once so that mode 7 is drawn before the loop stops.
            this.flush();
            if (this.state.activePanel != null) {
                this.state.activePanel.pause();
            }
        }
    }

    public final void resume() {
        // Nothing is restored unless checkState(0, true) holds and a hide happened first.
        if (this.state.checkState(0, true) && this.suspended) {
            this.suspended = false;
            this.state.modes[0] = this.savedState;
            this.state.subModes[0] = this.savedSubState;
            if (this.state.pendingFlag) {
                this.state.pendingFlag = false;
            }
            // The active panel is not resumed when the restored sub-mode is 13, 15 or 16.
            if (this.state.activePanel != null
                    && this.state.subModes[0] != 15
                    && this.state.subModes[0] != 16
                    && this.state.subModes[0] != 13) {
                this.state.activePanel.resume();
            }
        }
    }

    public final void drawHint() {
        // Clears the whole screen to black and centres a white prompt that tells the player to
        // press key 5 to return.
        this.fillArea(0, 0, 320, 240, 0x000000);
        this.graphics.setColor(0xFFFFFF);
        this.graphics.drawString("按5键返回", 160, 100, Graphics.TOP | Graphics.HCENTER);
    }

    public final void paint(Graphics g) {
        // The Graphics is kept so that the helper methods can draw with it during state.draw.
        this.graphics = g;
        if (this.graphics != null) {
            this.directGraphics = DirectUtils.getDirectGraphics(this.graphics);
        }
        if (this.graphics != null) {
            this.graphics.setColor(0);
            // The screen is cleared to black before each state.draw, so screens only need to draw
            // their own content.
            this.graphics.fillRect(0, 0, 320, 240);
            this.state.draw();
        }
    }

    public final void drawFrame(int x, int y, int width, int height, int color) {
        this.graphics.setColor(color);
        this.graphics.drawRect(x, y, width, height);
    }

    public final void fillArea(int x, int y, int width, int height, int color) {
        this.graphics.setColor(color);
        this.graphics.fillRect(x, y, width, height);
    }

    public final void keyPressed(int key) {
        this.state.onKeyPressed(key);
    }

    public final void keyReleased(int key) {
        this.state.onKeyReleased(key);
    }

    /**
     * Drag events are ignored on purpose; only press and release reach the state.
     */
    public final void pointerDragged(int x, int y) {
    }

    public final void pointerPressed(int x, int y) {
        this.state.onPointerPressed(x, y);
    }

    public final void pointerReleased(int x, int y) {
        this.state.onPointerReleased();
    }

    public final void drawSprite(Image image, int x, int y, int anchor) {
        this.graphics.drawImage(image, x, y, anchor);
    }

    public final void pushClip(int x, int y, int width, int height) {
        // The current clip is saved in clipState before it is replaced, so popClip can restore it.
        clipState[0] = this.graphics.getClipX();
        clipState[1] = this.graphics.getClipY();
        clipState[2] = this.graphics.getClipWidth();
        clipState[3] = this.graphics.getClipHeight();
        this.graphics.setClip(x, y, width, height);
    }

    public final void popClip() {
        this.graphics.setClip(clipState[0], clipState[1], clipState[2], clipState[3]);
    }

    public final void flush() {
        // serviceRepaints blocks until paint has run, so on the game thread each tick finishes
        // drawing before the frame time is measured.
        this.repaint();
        this.serviceRepaints();
    }

    public final GameScreenFacade getDialog() {
        if (dialog == null) {
            dialog = new GameScreenFacade(this.midlet, Display.getDisplay(this.midlet), this, this, 320, 240,
                    -6, -7, 104, 58, "");
        }
        return dialog;
    }

    public final void drawLeaderboard() {
        // Rows are spaced one pixel more than the font height. With a height of 15, rows fall at y
        // 50, 66, 82 and so on.
        int fontHeight = TextRenderer.fonts[0].getHeight();
        this.graphics.setColor(0xFF0000);
        // The title is drawn in whatever font is still set; the ranking font is only selected
        // after it.
        this.graphics.drawString("QQ积分榜单", 160, 5, Graphics.TOP | Graphics.HCENTER);
        this.graphics.setFont(TextRenderer.fonts[0]);
        this.graphics.setColor(0xFFFFFF);
        int count = GameState.rankings.length;
        this.graphics.drawString("排名", 2, 30, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("积分", 42, 30, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("昵称", 120, 30, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < count; i++) {
            this.graphics.drawString(i + 1 + "", 10, 50 + i * (fontHeight + 1), Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString(GameState.rankings[i].score + "", 42, 50 + i * (fontHeight + 1), Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString(GameState.rankings[i].nickname, 120, 50 + i * (fontHeight + 1), Graphics.TOP | Graphics.LEFT);
        }
        this.graphics.setColor(0xFF0000);
        this.graphics.drawString("0键刷新排行", 160, 235, Graphics.BOTTOM | Graphics.HCENTER);
        this.graphics.setColor(0xFFFFFF);
        this.graphics.drawString("确定", 5, 235, Graphics.BOTTOM | Graphics.LEFT);
        this.graphics.drawString("返回", 315, 235, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void drawLoading() {
        this.graphics.setFont(TextRenderer.fonts[0]);
        this.graphics.setColor(0xFFFFFF);
        this.graphics.drawString("数据获取中......", 160, 120,
                Graphics.TOP | Graphics.HCENTER);
        this.graphics.drawString("返回", 315, 235, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Each call advances the animation by one frame. progress rises by 2 until it reaches 90,
     * which takes 45 calls, about 3.6 s at 80 ms a frame. The banner index then cycles 0, 1, 2, 0
     * and progress restarts at 0.
     */
    public final void drawIntro(Image[] introImages, Image[] introIcons, int unused) {
        this.animFrame++;
        if (this.animFrame >= 4) {
            this.animFrame = 0;
        }
        if (this.progress < this.progressMax) {
            this.progress += 2;
        } else {
            if (GameState.bannerIndex < 2) {
                GameState.bannerIndex++;
            } else {
                GameState.bannerIndex = 0;
            }
            this.progress = 0;
        }
        this.graphics.setColor(0x000000);
        this.graphics.setClip(0, 0, 320, 240);
        this.graphics.fillRect(0, 0, 320, 240);
        this.graphics.setColor(0xFFFFFF);
        this.graphics.setFont(TextRenderer.fonts[0]);
        // Subtraction binds tighter than the shift, so x is (320 - width) >> 1. An image 200 wide
        // is therefore placed at x 60, centred.
        this.graphics.drawImage(introImages[GameState.bannerIndex], 320 - introImages[GameState.bannerIndex].getWidth() >> 1, 4, 0);
        switch (GameState.bannerIndex) {
            case 0:
                String[] lines = new String[3];
                lines[0] = "斩妖伏魔录4";
                lines[1] = "最强动作手游！";
                lines[2] = "爽到爆的快感！";
                for (int i = 0; i < lines.length; i++) {
                    this.graphics.drawString(lines[i], 160, introImages[0].getHeight() + 5 + i * 20, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 1:
                String[] lines1 = new String[3];
                lines1[0] = "宠物王国5-彩虹";
                lines1[1] = "鬼王觉醒，世界危机";
                lines1[2] = "危机来临，谁来救世！";
                for (int i = 0; i < lines1.length; i++) {
                    this.graphics.drawString(lines1[i], 160, introImages[1].getHeight() + 5 + i * 20, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 2:
                String[] lines2 = new String[3];
                lines2[0] = "反恐特警3";
                lines2[1] = "看尽警匪恩怨";
                lines2[2] = "激享火爆枪战!";
                for (int i = 0; i < lines2.length; i++) {
                    this.graphics.drawString(lines2[i], 160, introImages[2].getHeight() + 5 + i * 20, Graphics.TOP | Graphics.HCENTER);
                }
                break;
        }
        String notice = "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
        // The notice is centred on 320 + scrollX and always placed below banner image 2, whichever
        // banner is showing.
        this.graphics.drawString(notice, 320 + this.scrollX, introImages[2].getHeight() + 5 + 60, Graphics.TOP | Graphics.HCENTER);
        // Unary minus binds before the shift, so the limit is length times -16. A 40-character
        // notice restarts at x 320 once scrollX drops below -640.
        if (this.scrollX < -notice.length() << 4) {
            this.scrollX = 320;
        } else {
            this.scrollX--;
        }
        // The two arrow images sit 2 px further apart during frames 2 and 3, which makes them
        // wobble every two frames.
        if (this.animFrame < 2) {
            this.graphics.drawImage(introImages[3], 20, 170, 0);
            this.graphics.drawImage(introImages[5], 300, 170, Graphics.RIGHT | Graphics.TOP);
        } else {
            this.graphics.drawImage(introImages[3], 18, 170, 0);
            this.graphics.drawImage(introImages[5], 302, 170, Graphics.RIGHT | Graphics.TOP);
        }
        // Odd icon indices are the base icons at x 101, 144 and 187; the even icon just before
        // each is drawn on top only for the current banner.
        for (int i = 0; i < 3; i++) {
            this.graphics.drawImage(introIcons[(i << 1) + 1], 101 + i * 43, 165, 0);
            if (GameState.bannerIndex == i) {
                this.graphics.drawImage(introIcons[i << 1], 101 + i * 43, 165, 0);
            }
        }
        this.graphics.setColor(0xDF0024);
        // The bar width is progress * 108 / 90, so a progress of 45 fills 54 px.
        this.graphics.fillRect(106, 198, this.progress * this.barWidth / this.progressMax, 3);
        this.graphics.drawImage(introImages[4], 320 - introImages[4].getWidth() >> 1, 195, 0);
        this.graphics.setClip(0, 0, 320, 240);
        this.graphics.setColor(0xFFFFFF);
        this.graphics.drawString("免费下载", 2, 238, Graphics.BOTTOM | Graphics.LEFT);
        this.graphics.drawString("退出", 318, 238, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void openUrl(String url) {
        try {
            // A failing request is swallowed silently, and the caller gets no signal.
            this.midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }

    public final void drawBlinkIcon() {
        if (GameState.blinkIcons != null) {
            // blinkFrame % 2 picks one of two frames, which are drawn in the bottom-right corner.
            this.graphics.drawImage(GameState.blinkIcons[blinkFrame % 2], 318, 238, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    public final void handleEvent(int event, NetResult result) {
        int resultCode;
        // For event 3, a code of 0 passes the response text to handleResult, -1 reports an error,
        // and any other code is ignored.
        if (event == 3) {
            resultCode = result.getCode();
            if (resultCode != 0) {
                if (resultCode == -1) {
                    this.state.handleError(event);
                }
                return;
            }
            String response = result.getText();
            this.state.handleResult(response, event);
        } else if (event == 9) {
            resultCode = result.getCode();
            if (resultCode == 0) {
                // For event 9, a success replaces the static rankings with the dialog's item list.
                GameState.rankings = dialog.getItems();
            } else if (resultCode == -1) {
                this.state.handleError(event);
            }
        }
    }

    public final void drawUploadScreen(int screenId) {
        this.graphics.setClip(0, 0, 320, 240);
        this.graphics.setFont(TextRenderer.fonts[0]);
        this.graphics.setColor(0xFF0000);
        switch (screenId) {
            case 101:
                // Ties take scoreB. With scoreA 120 and scoreB 300, the stored and shown score is
                // 300.
                if (this.state.scoreA > this.state.scoreB) {
                    GameState.score = this.state.scoreA;
                } else {
                    GameState.score = this.state.scoreB;
                }
                String text = "您目前的积分为：" + GameState.score + "分！免费上传(不含通信费)。 QQ游戏积分，挑战QQ手游PK台，PK英雄榜，赢取大奖！";
                this.drawWrappedText(text, 280, 20, 60, 0xFFFFFF, 20);
                this.graphics.setColor(0xFFFFFF);
                this.graphics.drawString("积分上传", 160, 10, Graphics.TOP | Graphics.HCENTER);
                String[] buttons = new String[2];
                buttons[0] = "上传";
                buttons[1] = "返回";
                this.graphics.setColor(0xFFFFFF);
                this.graphics.drawString(buttons[0], 2, 238, Graphics.BOTTOM | Graphics.LEFT);
                this.graphics.drawString(buttons[1], 318, 238, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            // Shows the server text held in state.uploadText, with both confirm and back labels.
            case 102:
                this.graphics.drawString("积分上传", 160, 10, Graphics.TOP | Graphics.HCENTER);
                String[] buttons2 = new String[2];
                buttons2[0] = "确定";
                buttons2[1] = "返回";
                this.drawWrappedText(this.state.uploadText, 280, 20, 60, 0xFFFFFF, 20);
                this.graphics.setColor(0xFFFFFF);
                this.graphics.drawString(buttons2[0], 2, 238, Graphics.BOTTOM | Graphics.LEFT);
                this.graphics.drawString(buttons2[1], 318, 238, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            // The failure screen offers only the back label.
            case 103:
                this.graphics.drawString("积分上传", 160, 10, Graphics.TOP | Graphics.HCENTER);
                this.drawWrappedText("积分上传失败", 280, 20, 60, 0xFFFFFF, 20);
                this.graphics.setColor(0xFFFFFF);
                this.graphics.drawString("返回", 318, 238, Graphics.BOTTOM | Graphics.RIGHT);
                break;
        }
    }

    public final void drawScrollBanner() {
        if (this.state.showScroll) {
            int fontSize = TextRenderer.fonts[0].getSize();
            String text = "获得积分,请在暂停菜单中上传积分参与QQ排行榜";
            // The end distance is recomputed on every call from Font.getSize, which returns the
            // MIDP size constant rather than a pixel width, plus the 320-pixel screen width.
            scrollPos[1] = fontSize * text.length() + 320;
            scrollPos[0] += 2;
            if (scrollPos[0] >= scrollPos[1]) {
                // The count is raised before the check and reset on hiding, so every showing
                // runs five passes.
                scrollCount++;
                if (scrollCount >= 5) {
                    this.state.showScroll = false;
                    scrollCount = 0;
                }
                scrollPos[0] = 0;
            }
            // As scrollPos[0] grows by 2 per call, the text's left edge moves from x 320
            // leftwards.
            TextRenderer.drawText(this.graphics, text, 320 - scrollPos[0], 205, Graphics.BOTTOM | Graphics.LEFT, 0xFF0000, TextRenderer.fonts[0]);
        }
    }

    // Breaks text into white lines of at most 280 pixels at x 20, starting at yPos.
    private void drawWrappedText(String text, int maxWidth, int xPos, int yPos, int color, int lineHeight) {
        // Each pass of the outer loop draws one line and then cuts it from the front of text.
        while (true) {
            Font font = TextRenderer.fonts[0];
            String remaining = text;
            int width = 0;
            int charCount = 0;
            int charIndex = 0;
            // The scan stops at a newline, where the line includes that newline; at the first
            // character that would go past maxWidth, where the line ends before it; or at the end
            // of the text, where charCount stays 0.
            while (true) {
                if (charIndex >= remaining.length()) {
                    charIndex = 0;
                    break;
                }
                char ch = remaining.charAt(charIndex);
                if (ch == '\n') {
                    charCount = charIndex + 1;
                    break;
                }
                width += font.charWidth(ch);
                // With 12-pixel characters, 23 of them measure 276; the 24th makes 288 > 280, so
                // the line holds 23 characters.
                if (width > maxWidth) {
                    charCount = charIndex;
                    break;
                }
                charIndex++;
            }
            // charCount 0 means the rest of the text fits, so it is drawn as the last line and the
            // loop ends.
            if (charCount == 0) {
                this.graphics.setColor(0xFFFFFF);
                this.graphics.drawString(text, 20, yPos, Graphics.TOP | Graphics.LEFT);
                return;
            } else {
                // The newline is dropped from what is drawn but still consumed by the substring
                // below.
                if (text.charAt(charCount - 1) == '\n') {
                    remaining = text.substring(0, charCount - 1);
                } else {
                    remaining = text.substring(0, charCount);
                }
                this.graphics.setColor(0xFFFFFF);
                this.graphics.drawString(remaining, 20, yPos, Graphics.TOP | Graphics.LEFT);
                text = text.substring(charCount, text.length());
                // Lines are spaced by the font height, not by the lineHeight argument.
                yPos += TextRenderer.fonts[0].getHeight();
            }
        }
    }
}
