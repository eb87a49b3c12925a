/*
 * Sets the font and color before every string, so callers need not restore Graphics state between
 * draws. countEntries counts the nonzero bytes of an array.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Text drawing helpers; fonts[0] serves all text. */
public final class TextRenderer {
    public static Font[] fonts = new Font[]{Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)};

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color, Font font) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * An empty array gives 0.
     */
    public static int countEntries(byte[] entries) {
        int count = 0;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != 0) {
                count++;
            }
        }
        return count;
    }
}
