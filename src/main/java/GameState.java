/*
 * Runs the game loop's logic and holds the shared state. update counts ticks for blinking, runs
 * down the effect timer and the overlays, and updates the active panel only during play. draw
 * picks one painter by mode and sub-mode. A key is stored on press and acted on at its matching
 * release. handleKey then sends it to the active panel, the main box's cursor, or choose, which
 * acts on the shown text id and selection. Progress lives in the record store as six 4-byte ints
 * that saveRecords and loadRecords read and write in one fixed order.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hub of the game: modes, loads, boxes, keys, the round's fields and the records of
 * "ld_ddz_game" (lock, scoreA, scoreB, credited bought points, rounds, opening seat).
 */
public final class GameState {
    /**
     * A null value means the board has not arrived. handleError with event 9 sets an empty array,
     * which lets the board draw.
     */
    public static ScreenItem[] rankings = null;
    public static int bannerIndex = 0;
    public static Image[] blinkIcons = null;
    public static int score = 0;
    public static SmsService smsService = new SmsService();
    private static final String RECORD_STORE = "ld_ddz_game";
    private GameCanvas canvas;
    private GameTransitionThread transition;
    private int pressedKey = 0;
    private int ticks = 0;
    /**
     * Slot 0 holds the current mode and its step. Mode 7 is suspended, 0 is loading, and 3 and 4
     * are bidding and play. Steps 13, 15 and 16 are the pause menu, upload and board.
     */
    public byte[] modes = new byte[1];
    public byte[] subModes = new byte[1];
    public byte[] pendingLoads = new byte[]{-1};
    /**
     * Set while an upload or board request waits. handleResult or handleError clears it, and so
     * does update once rankings exist.
     */
    public boolean pendingFlag = false;
    public GameElement activePanel = null;
    public ResourceSet resources;
    public GameProgress storage;
    public MusicPlayer musicPlayer;
    public MessageBox mainBox;
    public MessageBox statusBox;
    public MessageBox infoBox;
    public int scoreA = 0;
    public int scoreB = 0;
    /**
     * The part of storage.score already added to scoreA, so that each bought point is credited
     * once.
     */
    public int paidScore = 0;
    public String uploadText = "";
    /**
     * 101 before sending, 102 after a result, 103 after an error. Only 101 lets the left soft key
     * send.
     */
    public int uploadScreen = 101;
    public boolean showScroll = false;
    public byte lockFlag = 1;
    /**
     * A nonzero entry makes GameView show that seat's hand face up.
     */
    public byte[] seats = new byte[3];
    public byte playMode = 0;
    public byte round = 0;
    /**
     * -1 at a new game. DealPanel's constructor moves it on by one, so the first deal opens at
     * seat 0.
     */
    public byte playerIndex = -1;
    /**
     * Counts the bids made in the current deal. It is also added to playerIndex to find whose turn
     * it is.
     */
    public byte stage = 0;
    public byte[] bidLevels = new byte[3];
    public byte landlord = 0;
    public byte stake = 1;
    public int lastPoints = 0;
    public Card[] cards;
    /**
     * Twenty places each: 17 dealt cards plus the three aside for the landlord.
     */
    public Card[][] hands = new Card[3][20];
    public byte[] handSizes = new byte[3];
    public DealPanel dealPanel;
    public PlayPanel playPanel;
    public byte screenState = 0;
    public AnimatedSprite tableOverlay;
    public AnimatedSprite resultOverlay;

    public GameState(GameCanvas canvas) {
        this.canvas = canvas;
        this.mainBox = new MessageBox(this, canvas);
        this.statusBox = new MessageBox(this, canvas);
        this.infoBox = new MessageBox(this, canvas);
        this.storage = new GameProgress(this, canvas);
        // Billing mode 0 selects the normal task slots; any other mode selects the hard ones.
        this.storage.tasks = SmsConfig.getBillingMode() == 0 ? this.storage.normalSlots : this.storage.hardSlots;
        this.transition = new GameTransitionThread(this, canvas);
        this.load(2);
    }

    public final void setMode(int mode, int step) {
        this.modes[0] = (byte) mode;
        this.subModes[0] = (byte) step;
    }

    public final void load(int loadId) {
        this.pendingLoads[0] = (byte) loadId;
        this.transition.startTransition(loadId, 6, 0);
    }

    // True when the mode in slot index is the suspended mode 7 and suspended is asked, or neither.
    public final boolean checkState(int index, boolean suspended) {
        // Example: modes[0] 7 with suspended true gives true, and modes[0] 3 with suspended false
        // also gives true.
        return (this.modes[index] == 7) == suspended;
    }

    // A hide or show drops the key that was down, so its release acts on nothing.
    public final void refresh() {
        this.pressedKey = 0;
    }

    public final void initTables() {
        this.cards = new Card[54];
        for (int i = 0; i < 54; i++) {
            this.cards[i] = new Card(this, this.canvas, 0, 0, i);
        }
    }

    public final void update() {
        this.ticks++;
        // blinkFrame rises by one every five ticks.
        GameCanvas.blinkFrame = this.ticks / 5;
        // While suspended, only ticks and blinking advance; effects, overlays and panels freeze.
        if (this.modes[0] == 7) {
            return;
        }
        if (Effects.timer > 0) {
            Effects.timer--;
        }
        if (this.pendingFlag && rankings != null) {
            this.pendingFlag = false;
        }
        if (this.tableOverlay != null) {
            this.tableOverlay.update();
        }
        if (this.resultOverlay != null) {
            this.resultOverlay.update();
        }
        // The panel runs only in modes 3 and 4 with no sub-screen, so the pause menu (step 13)
        // halts the bidding or play.
        if (this.activePanel != null && this.subModes[0] == 0 && (this.modes[0] == 3 || this.modes[0] == 4)) {
            this.activePanel.update();
        }
    }

    public final void draw() {
        int mode = this.modes[0];
        int step = this.subModes[0];
        if (mode == 7) {
            this.canvas.drawHint();
        } else if (mode == 0) {
            this.canvas.fillArea(0, 0, 320, 240, 0);
            TextRenderer.drawText(this.canvas.graphics, "载入中……", 160, 120, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, TextRenderer.fonts[0]);
        } else if (mode == 6 || step == 1 || step == 15 || step == 16) {
            this.canvas.menuScreen.draw();
        } else {
            this.canvas.gameView.draw();
        }
    }

    public final void onKeyPressed(int key) {
        this.pressedKey = key;
    }

    // A key acts when it is released, so the release ends what its press started.
    public final void onKeyReleased(int key) {
        // A release of a key other than the one pressed, or of key 0, does nothing.
        if (key == this.pressedKey && key != 0) {
            this.pressedKey = 0;
            this.handleKey(key);
        }
    }

    // A tap in a bottom corner is that corner's soft key.
    public final void onPointerPressed(int x, int y) {
        // Only the bottom 30 rows count. Example: (10, 220) presses -6, (300, 215) presses -7, and
        // (160, 220) presses nothing.
        if (y >= 210 && (x < 60 || x >= 260)) {
            this.onKeyPressed(x < 60 ? -6 : -7);
        }
    }

    public final void onPointerReleased() {
        // When the tap hit no corner, pressedKey is 0 and the release is ignored.
        this.onKeyReleased(this.pressedKey);
    }

    private void handleKey(int key) {
        int mode = this.modes[0];
        int step = this.subModes[0];
        boolean select = key == Canvas.KEY_NUM5 || key == -5 || key == -6;
        if (mode == 7) {
            // Here only 5 and the centre key resume; the left soft key does not, though it counts
            // as select elsewhere.
            if (key == Canvas.KEY_NUM5 || key == -5) {
                this.canvas.resume();
            }
        } else if (mode == 0) {
            return;
        } else if (step == 1) {
            if (key == -6) {
                // bannerIndex 0 reads the application property "Game-Url-1".
                this.canvas.openUrl(this.canvas.midlet.getAppProperty("Game-Url-" + (bannerIndex + 1)));
            } else if (key == -7) {
                this.setMode(6, 0);
            }
        } else if (step == 15) {
            // Only the first upload screen sends. After a result or error, either soft key returns
            // to the pause menu.
            if (key == -6 && this.uploadScreen == 101) {
                this.pendingFlag = true;
                this.canvas.getDialog().sendMessage(0, "", 0, 0, this.canvas.midlet.getAppProperty("QQ-Nickname"), "", String.valueOf(score));
            } else if (key == -6 || key == -7) {
                this.setMode(mode, 13);
            }
        } else if (step == 16) {
            if (key == Canvas.KEY_NUM0) {
                this.openBoard(mode, false);
            } else if (key == -7) {
                // A board opened from mode 6 goes back to step 0, and one opened during play goes
                // back to the pause menu.
                this.setMode(mode, mode == 6 ? 0 : 13);
            }
        } else if ((mode == 3 || mode == 4) && step == 0) {
            if (key == -7) {
                // The panel is paused before the pause menu opens, which stops the music until "go
                // on" resumes it.
                this.activePanel.pause();
                this.setMode(mode, 13);
                this.mainBox.setStyle((byte) 0);
                this.mainBox.showText((byte) 41, 0, 0);
            } else {
                this.activePanel.onKey(key);
            }
        } else if (key == -1 || key == Canvas.KEY_NUM2) {
            this.mainBox.moveCursor(-1);
        } else if (key == -2 || key == Canvas.KEY_NUM8) {
            this.mainBox.moveCursor(1);
        } else if (select) {
            this.choose(this.mainBox.textId, this.mainBox.selection);
        } else if (key == -7 && this.mainBox.textId != 0) {
            this.choose(this.mainBox.textId, this.mainBox.textId == 41 ? 0 : this.mainBox.itemCount() - 1);
        }
    }

    // The right soft key chooses a menu's way back: its last item, or "go on" in the pause menu.
    private void choose(int textId, int item) {
        int mode = this.modes[0];
        switch (textId) {
            case 0:
                // Text 0 is the main menu. A new game resets round and playerIndex before load 5.
                if (item == 0) {
                    this.round = 0;
                    this.playerIndex = -1;
                    this.load(5);
                } else if (item == 1) {
                    this.showShop(0);
                } else if (item == 2) {
                    this.load(10);
                } else if (item == 3) {
                    this.load(9);
                } else if (item == 4) {
                    this.openBoard(6, true);
                } else if (item == 5) {
                    this.setMode(6, 1);
                } else {
                    this.canvas.exit();
                }
                break;
            case 1:
                if (item == 0 || item == 1) {
                    // Items 0 and 1 step volume channel 1; the boolean is true only for item 0.
                    this.musicPlayer.stepVolume((byte) 1, item == 0);
                } else if (item == 2) {
                    this.musicPlayer.unmuteChannel(0);
                    this.musicPlayer.unmuteChannel(1);
                    this.musicPlayer.restartMusic();
                } else if (item == 3) {
                    this.musicPlayer.stopAll();
                    this.musicPlayer.muteChannel(0);
                    this.musicPlayer.muteChannel(1);
                } else {
                    this.load(4);
                    return;
                }
                // Redrawing text 1 with the new volume step keeps the selection on the item just
                // used.
                this.mainBox.showText((byte) 1, this.musicPlayer.getVolumeStep((byte) 1), item);
                break;
            case 6:
            case 20:
                this.load(textId == 6 ? 5 : 4);
                break;
            case 24:
                // Images 68 to 87, which MenuScreen draws while text 24 shows, are freed before
                // load 12.
                for (int i = 68; i < 88; i++) {
                    ImageCache.releaseImage(i);
                }
                this.load(12);
                break;
            case 40:
                if (item == 0) {
                    this.musicPlayer.unmuteChannel(0);
                    this.musicPlayer.unmuteChannel(1);
                } else {
                    this.musicPlayer.muteChannel(0);
                    this.musicPlayer.muteChannel(1);
                }
                this.load(4);
                break;
            case 41:
                if (item == 0) {
                    this.setMode(mode, 0);
                    this.activePanel.resume();
                } else if (item == 1) {
                    this.uploadScreen = 101;
                    this.setMode(mode, 15);
                } else if (item == 2) {
                    this.openBoard(mode, true);
                } else {
                    this.load(4);
                }
                break;
            case 42:
                if (item == 4) {
                    this.mainBox.showText((byte) 0, 0, 1);
                } else if (this.storage.isPending(item + 1)) {
                    this.buy(item + 1);
                }
                break;
            case 43:
                if (item == 0) {
                    this.buy(0);
                } else {
                    this.load(4);
                }
                break;
            case 44:
                // Item 1 leads to load 4; otherwise load 7 follows a won deal and load 12 any
                // other.
                this.load(item == 1 ? 4 : this.lastPoints > 0 ? 7 : 12);
                break;
            default:
                // Any other text goes to the activation box (43) when no task is chosen, or to the
                // shop with that task selected.
                if (this.storage.taskIndex == 0) {
                    this.mainBox.setStyle((byte) 6);
                    this.mainBox.showText((byte) 43, 0, 0);
                } else {
                    this.showShop(this.storage.taskIndex - 1);
                }
        }
    }

    private void showShop(int item) {
        int bought = 0;
        for (int i = 1; i < this.storage.tasks.length; i++) {
            if (!this.storage.isPending(i)) {
                // Example: five task slots with tasks 1 and 3 bought sets bits 0 and 2, so bought
                // is 5.
                bought |= 1 << (i - 1);
            }
        }
        this.mainBox.setStyle((byte) 0);
        this.mainBox.showText((byte) 42, bought, item);
    }

    // Runs a purchase and shows its outcome (text 50 + state); a bought activation starts the play.
    private void buy(int taskIndex) {
        this.storage.taskIndex = taskIndex;
        int result = this.storage.purchase();
        // After an activation purchase, a cleared lock enters play directly instead of showing an
        // outcome.
        if (taskIndex == 0 && this.lockFlag == 0) {
            this.setMode(4, 0);
            this.canvas.gameView.onModeChanged(4, 0);
            return;
        }
        this.mainBox.setStyle((byte) 6);
        // Example: a result of 2 shows text 52.
        this.mainBox.showText((byte) (50 + result), 0, 0);
    }

    private void openBoard(int mode, boolean fromMenu) {
        // Clearing rankings makes step 16 show loading until a result or error arrives.
        rankings = null;
        this.pendingFlag = true;
        this.setMode(mode, 16);
        if (fromMenu) {
            this.canvas.getDialog().selectMenu(1, 10);
        } else {
            this.canvas.getDialog().selectOption(4, 8, 0);
        }
    }

    public final void handleResult(String text, int event) {
        this.pendingFlag = false;
        this.uploadText = text;
        this.uploadScreen = 102;
    }

    public final void handleError(int event) {
        this.pendingFlag = false;
        if (event == 9) {
            // With pendingFlag cleared and an empty array, MenuScreen draws the board instead of
            // loading.
            rankings = new ScreenItem[0];
        } else {
            this.uploadScreen = 103;
        }
    }

    public final void unlockItem(int seat) {
        this.seats[seat] = 1;
    }

    public final boolean hasRecord(int count) {
        SaveStore store = new SaveStore(RECORD_STORE);
        // True when the store holds at least count records.
        boolean has = store.getRecordCount() >= count;
        store.close();
        return has;
    }

    // Credits bought points (the rise of storage.score) to scoreA and keeps the best in scoreB first.
    public final void saveRecords(boolean update) {
        // Example: storage.score 30, paidScore 20 and scoreA 100 give scoreA 110 and paidScore 30.
        this.scoreA += this.storage.score - this.paidScore;
        this.paidScore = this.storage.score;
        if (this.scoreA > this.scoreB) {
            this.scoreB = this.scoreA;
        }
        // This order sets the record ids, 1 to 6, that loadRecords reads back.
        int[] values = new int[]{this.lockFlag, this.scoreA, this.scoreB, this.paidScore, this.round, this.playerIndex};
        SaveStore store = new SaveStore(RECORD_STORE);
        for (int i = 0; i < values.length; i++) {
            byte[] data = new byte[4];
            writeValue(data, values[i], new int[]{0, 0});
            // update overwrites records 1 to 6; otherwise six new records are appended.
            if (update) {
                store.setRecord(i + 1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        }
        store.close();
    }

    public final void loadRecords() {
        SaveStore store = new SaveStore(RECORD_STORE);
        int[] values = new int[6];
        for (int i = 0; i < values.length; i++) {
            values[i] = readInt(store.getRecord(i + 1), new int[]{0, 0});
        }
        store.close();
        this.lockFlag = (byte) values[0];
        this.scoreA = values[1];
        this.scoreB = values[2];
        this.paidScore = values[3];
        this.round = (byte) values[4];
        // byte fields take the low eight bits of their saved int.
        this.playerIndex = (byte) values[5];
    }

    public static void writeValue(byte[] data, byte value, int[] cursor) {
        data[cursor[0]++] = value;
    }

    public static void writeValue(byte[] data, int value, int[] cursor) {
        // Big-endian: 0x01020304 becomes the bytes 01 02 03 04, and the cursor advances by four.
        for (int shift = 24; shift >= 0; shift -= 8) {
            data[cursor[0]++] = (byte) (value >> shift);
        }
    }

    public static byte readByte(byte[] data, int[] cursor) {
        return data[cursor[0]++];
    }

    public static int readInt(byte[] data, int[] cursor) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xFF keeps a byte such as 0xFF from sign-extending to -1 and filling
            // the higher bits.
            value = (value << 8) | (data[cursor[0]++] & 0xFF);
        }
        return value;
    }
}
