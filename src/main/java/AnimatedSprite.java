/*
 * Steps a frame index on each update and draws one cell of an image strip split into frameCount
 * equal columns. With no added frames, the cell is the frame itself and the cycle runs over
 * frameCount cells. Once addFrame has recorded entries, the cycle length becomes the entry count,
 * and each entry moves the sprite to its stored place and picks its stored cell. GameElement.draw
 * then clips the drawing to that cell.
 */
import javax.microedition.lcdui.Image;

/** An image strip of frameCount cells side by side, one shown a frame, in turn; added frames give each its place. */
public final class AnimatedSprite extends GameElement {
    public AnimatedSprite frames = this;
    private int frameCount;
    private int[] frameX = new int[0];
    private int[] frameY = new int[0];
    private int[] frameCell = new int[0];

    public AnimatedSprite(GameState state, GameCanvas canvas, int imageId, int frame, int frameCount) {
        super(state, canvas, imageId, frame);
        this.frameCount = frameCount;
    }

    // Only the image's place and cell are drawn; the other arguments carry nothing that drawing uses.
    public final void addFrame(int imageId, int x, int y, Object transform, int cell, int order, int duration,
            int flags, boolean flip, int a, int b, int c, int d) {
        // Each call grows the three parallel arrays by one, copying the old entries, so all three
        // stay the same length and share the frame index.
        int count = this.frameCell.length;
        int[][] grown = new int[][]{new int[count + 1], new int[count + 1], new int[count + 1]};
        System.arraycopy(this.frameX, 0, grown[0], 0, count);
        System.arraycopy(this.frameY, 0, grown[1], 0, count);
        System.arraycopy(this.frameCell, 0, grown[2], 0, count);
        grown[0][count] = x;
        grown[1][count] = y;
        grown[2][count] = cell;
        this.frameX = grown[0];
        this.frameY = grown[1];
        this.frameCell = grown[2];
    }

    public final void update() {
        // With three added frames and frame 2, the next frame is 0. With none added, frameCount is
        // the divisor, so it must be positive, as it must also be in draw.
        this.frame = (this.frame + 1) % (this.frameCell.length > 0 ? this.frameCell.length : this.frameCount);
    }

    public final void draw() {
        Image image = ImageCache.getImage(this.imageId);
        if (image == null) {
            return;
        }
        int cell = this.frame;
        if (this.frameCell.length > 0) {
            this.setPosition(this.frameX[this.frame], this.frameY[this.frame]);
            cell = this.frameCell[this.frame];
        }
        // Example: a 120-pixel-wide strip with frameCount 4 gives 30-pixel cells, so cell 2 is
        // read from source x 60 with width 30 and no offset.
        int width = image.getWidth() / this.frameCount;
        this.setArea(cell * width, 0, 0, 0, width, image.getHeight());
        super.draw();
    }
}
