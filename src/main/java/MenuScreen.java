/*
 * Paints by step. Step 1 shows six intro images and icons, loaded on first use. Step 15 shows the
 * upload screen. Step 16 shows loading until rankings arrive, then the board. Any other step draws
 * the overlays, the result text, the images shown with text 24, the main box, and the blink icon
 * on the main menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws the mode-6 screens: boxes over tableOverlay, the intro of more games, the upload and the score board. */
public final class MenuScreen {
    private GameCanvas canvas;
    private Image[] introImages;
    private Image[] introIcons;

    public MenuScreen(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void draw() {
        GameState state = this.canvas.state;
        int step = state.subModes[0];
        if (step == 1) {
            // The intro images are loaded on the first intro draw and kept for later ones.
            if (this.introImages == null) {
                this.introImages = new Image[6];
                this.introIcons = new Image[6];
                for (int i = 0; i < 6; i++) {
                    this.introImages[i] = ImageCache.loadImage(54 + i);
                    this.introIcons[i] = ImageCache.loadImage(60 + i);
                }
            }
            this.canvas.drawIntro(this.introImages, this.introIcons, 0);
        } else if (step == 15) {
            this.canvas.drawUploadScreen(state.uploadScreen);
        } else if (step == 16) {
            // Loading shows while a request waits or rankings are unset, even after pendingFlag
            // clears.
            if (state.pendingFlag || GameState.rankings == null) {
                this.canvas.drawLoading();
            } else {
                this.canvas.drawLeaderboard();
            }
        } else {
            if (state.tableOverlay != null) {
                state.tableOverlay.draw();
            }
            if (state.resultOverlay != null) {
                state.resultOverlay.draw();
                TextRenderer.drawText(this.canvas.graphics, (state.lastPoints > 0 ? "胜利！积分 +" : "失败！积分 ") + state.lastPoints,
                        160, 100, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFF00, TextRenderer.fonts[0]);
            }
            // Only while text 24 shows; each loaded image from 68 to 87 is drawn at the same
            // centre, so later ids cover earlier ones.
            for (int i = 68; state.mainBox.textId == 24 && i < 88; i++) {
                if (ImageCache.getImage(i) != null) {
                    this.canvas.drawSprite(ImageCache.getImage(i), 160, 90, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
            state.mainBox.draw();
            // The blink icon appears only over the main menu box.
            if (state.mainBox.textId == 0) {
                this.canvas.drawBlinkIcon();
            }
        }
    }
}
