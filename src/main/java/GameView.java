/*
 * Repaints the whole table each frame. The painting runs in this order: green background and
 * status box; for each seat its name, yellow on its turn, then its hand, then its bid in mode 3 or
 * its last play in mode 4; the three cards aside; the stake and multiple; the blinking effect
 * text; the banner; and the main box. onModeChanged sets activePanel, which GameState uses for
 * updates and key routing.
 */
import javax.microedition.lcdui.Graphics;

/** Draws the table (modes 2, 3 and 4): the hands, the bids or the last plays, whose turn it is, and the boxes. */
public final class GameView {
    private GameState state;
    private GameCanvas canvas;

    public GameView(GameState state, GameCanvas canvas) {
        this.state = state;
        this.canvas = canvas;
    }

    public final void onModeChanged(int mode, int step) {
        // Any mode other than 3 or 4 leaves no active panel, so GameState sends keys to the menu
        // box.
        this.state.activePanel = mode == 3 ? (GameElement) this.state.dealPanel : mode == 4 ? this.state.playPanel : null;
        if (mode == 3) {
            this.state.musicPlayer.playTrack(2);
        }
        // A shown volume box is redrawn with the current volume step and its cursor on item 0.
        if (this.state.mainBox.textId == 1) {
            this.state.mainBox.showText((byte) 1, this.state.musicPlayer.getVolumeStep((byte) 1), 0);
        }
        if (mode == 6 && this.state.screenState == 4) {
            this.state.mainBox.setStyle((byte) 6);
            this.state.mainBox.showText((byte) 43, 0, 0);
        }
    }

    public final void draw() {
        GameState state = this.state;
        Graphics g = this.canvas.graphics;
        int mode = state.modes[0];
        PlayPanel play = mode == 4 ? state.playPanel : null;
        this.canvas.fillArea(0, 0, 320, 240, 0x1E6B3A);
        state.statusBox.draw();
        // During play the turn comes from the play panel, during bidding from (playerIndex +
        // stage) % 3, and otherwise it is -1, so no name is highlighted.
        int turn = play != null ? play.turn : mode == 3 ? (state.playerIndex + state.stage) % 3 : -1;
        for (int seat = 0; seat < 3; seat++) {
            int x = seat == 1 ? 316 : 4;
            int y = seat == 0 ? 176 : 20;
            String name = (seat == 0 ? "你" : seat == 1 ? "右家" : "左家") + (mode == 4 && state.landlord == seat ? "(地主)" : "");
            TextRenderer.drawText(g, name, x, y, (seat == 0 ? Graphics.BOTTOM : Graphics.TOP) | (seat == 1 ? Graphics.RIGHT : Graphics.LEFT),
                    seat == turn ? 0xFFFF00 : 0xFFFFFF, TextRenderer.fonts[0]);
            int n = state.handSizes[seat];
            if (seat == 0) {
                // Example: 17 cards give space min(20, 272 / 16) = 17 and left 160 - (272 + 28) /
                // 2 = 10. Five cards give space 20 and left 106.
                int space = n > 1 ? Math.min(20, 272 / (n - 1)) : 0;
                int left = 160 - (space * (n - 1) + 28 >> 1);
                for (int i = 0; i < n; i++) {
                    this.drawCard(state.hands[0][i], left + i * space, 196 + state.hands[0][i].yPos);
                }
                if (play != null && play.cursor < n) {
                    // The cursor frame starts two pixels above the card and follows its raised
                    // yPos.
                    this.canvas.drawFrame(left + play.cursor * space, 194 + state.hands[0][play.cursor].yPos, 28, 43, 0xFFFF00);
                }
            } else if (state.seats[seat] != 0) {
                // A shown hand is a grid of small faces, four a row, beside the table.
                for (int i = 0; i < n; i++) {
                    // Example: i = 5 is column 1, row 1, drawn 16 pixels right of and 16 below the
                    // first cell.
                    int cellX = (seat == 1 ? 252 : 4) + (i & 3) * 16;
                    this.canvas.fillArea(cellX, 38 + (i >> 2) * 16, 15, 15, 0xFFFFFF);
                    TextRenderer.drawText(g, state.hands[seat][i].label, cellX + 8, 38 + (i >> 2) * 16, Graphics.TOP | Graphics.HCENTER, 0, TextRenderer.fonts[0]);
                }
            } else {
                this.canvas.drawSprite(ImageCache.getImage(49), seat == 1 ? 312 : 8, 38, Graphics.TOP | (seat == 1 ? Graphics.RIGHT : Graphics.LEFT));
                TextRenderer.drawText(g, n + "张", seat == 1 ? 312 : 8, 84, Graphics.TOP | (seat == 1 ? Graphics.RIGHT : Graphics.LEFT), 0xFFFFFF, TextRenderer.fonts[0]);
            }
            int px = seat == 0 ? 160 : seat == 1 ? 220 : 100;
            int py = seat == 0 ? 124 : 70;
            // Example: playerIndex 1 and stage 2 show the bids of seats 1 and 2; seat 0, at
            // distance 2, has not bid yet.
            if (mode == 3 && (seat - state.playerIndex + 3) % 3 < state.stage) {
                TextRenderer.drawText(g, state.bidLevels[seat] > 0 ? "叫" + state.bidLevels[seat] + "分" : "不叫", px, py, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, TextRenderer.fonts[0]);
            } else if (play != null && play.playedCount[seat] < 0) {
                TextRenderer.drawText(g, "不出", px, py, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, TextRenderer.fonts[0]);
            } else if (play != null) {
                int count = play.playedCount[seat];
                for (int i = 0; i < count; i++) {
                    // Cards overlap 14 apart around px. Example: three cards start at px - 28.
                    this.drawCard(play.played[seat][i], px - (count * 14 + 14 >> 1) + i * 14, py);
                }
            }
        }
        // Backs are shown during bidding, and cards 51 to 53 are shown face up afterwards.
        for (int i = 0; i < 3 && state.cards != null; i++) {
            if (mode == 3) {
                this.canvas.drawSprite(ImageCache.getImage(49), 116 + i * 30, 22, Graphics.TOP | Graphics.LEFT);
            } else {
                this.drawCard(state.cards[51 + i], 116 + i * 30, 22);
            }
        }
        if (play != null) {
            TextRenderer.drawText(g, "底分" + state.stake + " 倍数" + play.multiple, 316, 176, Graphics.BOTTOM | Graphics.RIGHT, 0xFFFFFF, TextRenderer.fonts[0]);
        }
        // The text shows while bit 1 of the timer is set: on for two ticks, off for two (15 and 14
        // on, 13 and 12 off).
        if (Effects.timer > 0 && (Effects.timer & 2) != 0) {
            TextRenderer.drawText(g, state.resources.getText(45)[Effects.kind], 160, 100, Graphics.TOP | Graphics.HCENTER, 0xFF4040, TextRenderer.fonts[0]);
        }
        this.canvas.drawScrollBanner();
        if (mode == 2 || state.subModes[0] == 13) {
            state.mainBox.draw();
        }
    }

    private void drawCard(Card card, int x, int y) {
        card.setPosition(x, y);
        card.draw();
        this.canvas.drawFrame(x, y, 27, 39, 0x404040);
        // The label is red for ranks 13 and up or an odd cardCode, and black otherwise.
        TextRenderer.drawText(this.canvas.graphics, card.label, x + 2, y + 1, Graphics.TOP | Graphics.LEFT,
                card.rank >= 13 || (card.cardCode & 1) != 0 ? 0xD00000 : 0, TextRenderer.fonts[0]);
    }
}
