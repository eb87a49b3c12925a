/*
 * Base of every drawable piece: it holds the shared GameState and canvas, an image id loaded into
 * ImageCache on construction, a position, an anchor and an area. draw turns the anchor into a
 * top-left corner, clips to the area's size and shifts the image so that only the area's source
 * rectangle shows. update and onKey do nothing here and are overridden by panels and sprites.
 * pause and resume stop and restart the game's music.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A thing on the screen: an image placed at (baseX, baseY) by its anchor (-1 centre, 0 left or
 * top, 1 right or bottom), drawn whole or through its area (source x and y, offset x and y,
 * width, height).
 */
public class GameElement {
    public GameState gameState;
    public GameCanvas canvas;
    public int imageId;
    public int baseX;
    public int baseY;
    protected int frame;
    private int anchorX;
    private int anchorY;
    /**
     * Holds source x, source y, offset x, offset y, width and height. A width or height of 0 means
     * the image's full width or height.
     */
    protected int[] area = new int[6];

    public GameElement(GameState state, GameCanvas canvas, int imageId, int frame) {
        this.gameState = state;
        this.canvas = canvas;
        this.imageId = imageId;
        this.frame = frame;
        // Loading here lets draw use the plain cache lookup. If the load fails, draw finds null
        // and draws nothing.
        ImageCache.loadImage(imageId);
    }

    public final void setPosition(int x, int y) {
        this.baseX = x;
        this.baseY = y;
    }

    public final void setAnchor(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    public final void setArea(int sourceX, int sourceY, int offsetX, int offsetY, int width, int height) {
        this.area = new int[]{sourceX, sourceY, offsetX, offsetY, width, height};
    }

    public void draw() {
        Image image = ImageCache.getImage(this.imageId);
        if (image == null) {
            return;
        }
        int width = this.area[4] > 0 ? this.area[4] : image.getWidth();
        int height = this.area[5] > 0 ? this.area[5] : image.getHeight();
        // Example: width 30, baseX 100, offset 0 gives x 85 for anchor -1, 100 for anchor 0 and 70
        // for anchor 1.
        int x = this.baseX + this.area[2] - (this.anchorX < 0 ? width >> 1 : this.anchorX * width);
        int y = this.baseY + this.area[3] - (this.anchorY < 0 ? height >> 1 : this.anchorY * height);
        this.canvas.pushClip(x, y, width, height);
        // The image is placed so that its point (source x, source y) lands at (x, y). With source
        // (60, 0), column 60 of the image appears at x, and the clip hides the rest.
        this.canvas.drawSprite(image, x - this.area[0], y - this.area[1], Graphics.TOP | Graphics.LEFT);
        this.canvas.popClip();
    }

    public void update() {
    }

    public void onKey(int key) {
    }

    public final void pause() {
        this.gameState.musicPlayer.stopAll();
    }

    public final void resume() {
        this.gameState.musicPlayer.restartMusic();
    }
}
