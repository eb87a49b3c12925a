/*
 * Draws one text from the resource table as a framed box. setStyle picks the rectangle, showText
 * picks the text, its number argument and the cursor, and draw paints the body wrapped to the box
 * width with the items below as a menu. The fields persist between frames, so draw repaints
 * whatever showText last set until textId turns negative. moveCursor and itemCount read the same
 * text to wrap the cursor over its items, and randomInt draws from one static generator shared by
 * every box.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box that shows one text of the ResourceSet in the frame and place of its style. The body's
 * "%d" shows the argument; a text with items is a menu whose cursor moves with up and down. In a
 * text with no "%d", the argument's bits mark items (bit i: item i is bought).
 */
public final class MessageBox {
    private static Random random = new Random();
    private GameState state;
    private GameCanvas canvas;
    public byte textId = -1;
    public int arg;
    public int selection = -1;
    /**
     * The box as x, y, width and height in pixels. A style that setStyle does not list falls to
     * the 220 by 112 box at (50, 64).
     */
    private int[] place = new int[4];

    public MessageBox(GameState state, GameCanvas canvas) {
        this.state = state;
        this.canvas = canvas;
    }

    /**
     * Each style replaces the whole array, so a box never mixes two styles. Styles 10 and 11 share
     * a full-width strip 18 pixels high at the top.
     */
    public final void setStyle(byte style) {
        switch (style) {
            case 0:
                this.place = new int[]{60, 36, 200, 168};
                break;
            case 2:
                this.place = new int[]{8, 8, 304, 224};
                break;
            case 8:
                this.place = new int[]{60, 180, 200, 44};
                break;
            case 10:
            case 11:
                this.place = new int[]{0, 0, 320, 18};
                break;
            case 18:
                this.place = new int[]{70, 150, 180, 60};
                break;
            default:
                this.place = new int[]{50, 64, 220, 112};
        }
    }

    /**
     * A negative selection becomes 0, so a status text shown with -1 still keeps a cursor, though
     * draw only highlights it when the text has items.
     */
    public final void showText(byte textId, int arg, int selection) {
        this.textId = textId;
        this.arg = arg;
        this.selection = selection < 0 ? 0 : selection;
    }

    /**
     * Unlike showText, this does not clamp, so -1 here leaves no item highlighted.
     */
    public final void setSelection(int selection) {
        this.selection = selection;
    }

    /**
     * The >>> 1 clears the sign bit, so the remainder lies in 0..bound-1. bound must be positive,
     * since zero makes % throw ArithmeticException.
     */
    public final int randomInt(int bound) {
        return (random.nextInt() >>> 1) % bound;
    }

    /**
     * Slot 0 of a text is its body, so a text with no items counts 0. textId must name a loaded
     * text.
     */
    public final int itemCount() {
        return this.state.resources.getText(this.textId).length - 1;
    }

    public final void moveCursor(int step) {
        int count = this.itemCount();
        if (count > 0) {
            // Adding count before the modulo keeps a step of -1 from going negative: selection 0
            // with count 3 gives (0 - 1 + 3) % 3 = 2, the last item. With no items the cursor
            // stays where it is.
            this.selection = (this.selection + step + count) % count;
        }
    }

    public final void draw() {
        if (this.textId < 0) {
            return;
        }
        String[] text = this.state.resources.getText(this.textId);
        Graphics g = this.canvas.graphics;
        Font font = TextRenderer.fonts[0];
        int x = this.place[0], y = this.place[1], width = this.place[2];
        this.canvas.fillArea(x, y, width, this.place[3], 0x183050);
        this.canvas.drawFrame(x, y, width - 1, this.place[3] - 1, 0xE0C060);
        String body = text[0];
        // Only the first "%d" is replaced. mark also decides below whether arg is a number or item
        // bits.
        int mark = body.indexOf("%d");
        if (mark >= 0) {
            body = body.substring(0, mark) + this.arg + body.substring(mark + 2);
        }
        // The body breaks where the next character would pass the box's inner width.
        int top = y + 2;
        int start = 0;
        int lineWidth = 0;
        // i runs one past the end so the last partial line is still drawn. When the character at i
        // would pass width - 8 (4 pixels of padding each side), the text before it is drawn and
        // that character starts the next line. An empty body still takes one line.
        for (int i = 0; i <= body.length(); i++) {
            if (i == body.length() || lineWidth + font.charWidth(body.charAt(i)) > width - 8) {
                TextRenderer.drawText(g, body.substring(start, i), x + 4, top, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, font);
                top += font.getHeight();
                start = i;
                lineWidth = 0;
            }
            if (i < body.length()) {
                lineWidth += font.charWidth(body.charAt(i));
            }
        }
        for (int i = 1; i < text.length; i++) {
            String item = text[i];
            // Bits apply only when there is no "%d": arg 5 (binary 101) marks items 0 and 2, held
            // in text slots 1 and 3, with the bought suffix.
            if (mark < 0 && (this.arg & (1 << (i - 1))) != 0) {
                item = item + "（已购买）";
            }
            // selection counts items from 0, while i counts from 1 past the body.
            if (i - 1 == this.selection) {
                this.canvas.fillArea(x + 2, top, width - 4, font.getHeight(), 0xC04020);
            }
            TextRenderer.drawText(g, item, x + (width >> 1), top, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, font);
            top += font.getHeight();
        }
    }
}
