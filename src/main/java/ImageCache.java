/*
 * Keeps up to 100 images by id, 0 to 99. loadImage reads a file only into an empty slot; a failed
 * read leaves it null, and callers then skip drawing. getImage never loads. releaseImage empties a
 * slot so its next load reads the file again.
 */
import javax.microedition.lcdui.Image;

/** Images by id, read from /img/<id>.png when first asked for and kept until released. */
public final class ImageCache {
    private static Image[] images = new Image[100];

    public static void loadBaseImages() {
        loadImage(0);
        GameState.blinkIcons = new Image[]{loadImage(66), loadImage(67)};
    }

    public static void loadTableImages() {
        loadImage(48);
        loadImage(53);
    }

    public static void loadCardImages() {
        loadImage(49);
        loadImage(51);
    }

    public static Image loadImage(int id) {
        if (images[id] == null) {
            try {
                images[id] = Image.createImage("/img/" + id + ".png");
            } catch (Exception e) {
            }
        }
        return images[id];
    }

    public static Image getImage(int id) {
        return images[id];
    }

    public static void releaseImage(int id) {
        images[id] = null;
    }
}
