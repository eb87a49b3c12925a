/**
 * Runs a loading step on a background thread between screens. startTransition puts GameState into
 * mode 0 with the given loading step, remembers the mode and step to enter afterwards, and starts
 * the worker. run then builds whatever the code in gameState.pendingLoads[0] asks for, usually
 * replacing the remembered target. It finally clears that code and switches GameState, and the
 * canvas's gameView if present, to the target mode. releaseResources frees the previous screen's
 * overlays and panels before most loads.
 */
public final class GameTransitionThread extends GameElement implements Runnable {
    private int nextMode = -1;
    private int nextStep = -1;
    private Thread worker = null;

    public GameTransitionThread(GameState state, GameCanvas canvas) {
        super(state, canvas, 0, 0);
    }

    public final void startTransition(int loadingStep, int nextMode, int nextStep) {
        this.gameState.setMode(0, loadingStep);
        this.nextMode = nextMode;
        this.nextStep = nextStep;
        // Centres this element at 160, 120, the middle of the 320 by 240 area set by initViewport.
        this.setPosition(160, 120);
        this.setAnchor(0, 0);
        this.worker = new Thread(this);
        this.worker.start();
    }

    /**
     * Runs on the worker thread. Cases 2 and 9, and any unlisted code, keep the nextMode and
     * nextStep passed to startTransition; every other case replaces them.
     */
    public final void run() {
        switch(this.gameState.pendingLoads[0]) {
            case 2:
                this.gameState.resources = new ResourceSet(this.canvas, 12);
                ImageCache.loadBaseImages();
                ImageCache.loadTableImages();
                ImageCache.loadCardImages();
                this.gameState.initTables();
                // With no record 6, the current defaults are written. Otherwise records are loaded
                // and storage.loadState runs afterwards, so its unlockItem calls come after
                // loadRecords.
                if(!this.gameState.hasRecord(6)) {
                    this.gameState.saveRecords(false);
                } else {
                    this.gameState.loadRecords();
                    this.gameState.storage.loadState();
                }

                // Only this case creates the MusicPlayer, so cases 4 and 11, which play tracks,
                // depend on it having run first.
                this.gameState.musicPlayer = new MusicPlayer();
                this.gameState.mainBox.setStyle((byte)16);
                this.gameState.mainBox.showText((byte)40, 0, -1);
                break;
            case 3:
                this.releaseResources();
                // playMode 3 picks among three screens. Player 0 in round 0 at stage 3 or 4 gets
                // the deal screen and a bid level of 1. Otherwise the mode 2 screen opens when
                // TextRenderer counts any entries in seats. Failing both, the deal screen opens
                // without changing bid levels.
                if(this.gameState.playMode == 3) {
                    if(this.gameState.round == 0 && this.gameState.playerIndex == 0 && (this.gameState.stage == 3 || this.gameState.stage == 4)) {
                        this.gameState.bidLevels[this.gameState.playerIndex] = 1;
                        this.gameState.statusBox.setStyle((byte)11);
                        this.gameState.statusBox.showText((byte)5, 0, 0);
                        this.gameState.dealPanel = new DealPanel(this.gameState, this.canvas, this.gameState.mainBox, this.gameState.infoBox, this.gameState.statusBox, 49, 0);
                        this.nextMode = 3;
                        this.nextStep = 0;
                        this.gameState.screenState = 3;
                        break;
                    }

                    if(TextRenderer.countEntries(this.gameState.seats) > 0) {
                        Effects.trigger((byte)6, (byte)-1, (byte)-1, (byte)-1, (byte)-1);
                        this.gameState.mainBox.setStyle((byte)6);
                        // Shows at least 1: a stored level of 0 or below is replaced by 1, while a
                        // level of 3 shows as 3.
                        byte bidLevel = this.gameState.bidLevels[this.gameState.playerIndex] > 0?this.gameState.bidLevels[this.gameState.playerIndex]:(byte)1;
                        this.gameState.mainBox.showText((byte)6, bidLevel, -1);
                        this.nextMode = 2;
                        this.nextStep = 0;
                        this.gameState.screenState = 2;
                        break;
                    }

                    this.gameState.statusBox.setStyle((byte)11);
                    this.gameState.statusBox.showText((byte)5, 0, 0);
                    this.gameState.dealPanel = new DealPanel(this.gameState, this.canvas, this.gameState.mainBox, this.gameState.infoBox, this.gameState.statusBox, 49, 0);
                    this.nextMode = 3;
                    this.nextStep = 0;
                    this.gameState.screenState = 3;
                    break;
                }

                this.gameState.statusBox.setStyle((byte)10);
                this.gameState.statusBox.showText((byte)21, 0, -1);
                this.gameState.playPanel = new PlayPanel(this.gameState, this.canvas, this.gameState.statusBox, this.gameState.infoBox, this.gameState.mainBox);
                this.nextMode = 4;
                this.nextStep = 0;
                this.gameState.screenState = 4;
                // A set lockFlag sends play to mode 6 with selection 0 instead of mode 4.
                // GameProgress task 0 clears this flag when it completes.
                if(this.gameState.lockFlag == 1) {
                    this.nextMode = 6;
                    this.nextStep = 0;
                    this.gameState.screenState = 4;
                    this.gameState.mainBox.setSelection(0);
                }
                break;
            case 4:
                this.releaseResources();
                // releaseResources has just cleared tableOverlay, so this always builds a fresh
                // overlay at the top-left corner.
                if(this.gameState.tableOverlay == null) {
                    this.gameState.tableOverlay = new AnimatedSprite(this.gameState, this.canvas, 48, 0, 3);
                    this.gameState.tableOverlay.setAnchor(0, 0);
                    this.gameState.tableOverlay.setPosition(0, 0);
                }

                this.gameState.musicPlayer.playTrack(1);
                this.gameState.mainBox.setStyle((byte)0);
                this.gameState.mainBox.showText((byte)0, 0, -1);
                this.nextMode = 6;
                this.nextStep = 0;
                this.gameState.screenState = 6;
                break;
            case 5:
                this.releaseResources();
                this.gameState.statusBox.setStyle((byte)11);
                this.gameState.statusBox.showText((byte)5, 0, 0);
                this.gameState.dealPanel = new DealPanel(this.gameState, this.canvas, this.gameState.mainBox, this.gameState.infoBox, this.gameState.statusBox, 49, 0);
                this.nextMode = 3;
                this.nextStep = 0;
                this.gameState.screenState = 3;
                break;
            case 7:
                // Releases nothing here; loads one image whose id is offset from 68 by
                // mainBox.randomInt(20).
                ImageCache.loadImage(68 + this.gameState.mainBox.randomInt(20));
                this.gameState.mainBox.setStyle((byte)8);
                this.gameState.mainBox.showText((byte)24, 0, -1);
                this.nextMode = 6;
                this.nextStep = 0;
                this.gameState.screenState = 6;
                break;
            // Keeps the caller's target mode and step but sets screenState to 6.
            case 9:
                this.releaseResources();
                this.gameState.mainBox.setStyle((byte)2);
                this.gameState.mainBox.showText((byte)20, 0, -1);
                this.gameState.screenState = 6;
                break;
            case 10:
                this.releaseResources();
                if(this.gameState.tableOverlay == null) {
                    this.gameState.tableOverlay = new AnimatedSprite(this.gameState, this.canvas, 48, 0, 3);
                    this.gameState.tableOverlay.setAnchor(0, 0);
                    this.gameState.tableOverlay.setPosition(0, 0);
                }

                this.gameState.mainBox.setStyle((byte)0);
                this.gameState.mainBox.showText((byte)1, 0, -1);
                this.nextMode = 6;
                this.nextStep = 0;
                this.gameState.screenState = 6;
                break;
            case 11:
                this.releaseResources();
                if(this.gameState.resultOverlay == null) {
                    this.gameState.resultOverlay = new AnimatedSprite(this.gameState, this.canvas, 53, 0, 3);
                    this.gameState.resultOverlay.setAnchor(-1, 0);
                    this.gameState.resultOverlay.setPosition(160, 120);
                    this.gameState.resultOverlay.frames.addFrame(53, 160, 120, null, 0, 0, 1, 0, false, 0, 0, 0, 0);
                    this.gameState.resultOverlay.frames.addFrame(53, 160, 120, null, 1, 1, 1, 0, false, 0, 0, 0, 0);
                    this.gameState.resultOverlay.frames.addFrame(53, 160, 120, null, 2, 2, 1, 0, false, 0, 0, 0, 0);
                }

                // Music starts only when the canvas is not suspended. The suspended flag is
                // cleared after the switch in every case.
                if(!this.canvas.suspended) {
                    this.gameState.musicPlayer.playTrack(5);
                }

                this.gameState.mainBox.setStyle((byte)18);
                this.gameState.mainBox.showText((byte)44, 0, -1);
                this.nextMode = 6;
                this.nextStep = 0;
                this.gameState.screenState = 6;
                break;
            case 12:
                this.releaseResources();
                this.gameState.statusBox.setStyle((byte)11);
                this.gameState.statusBox.showText((byte)5, 0, 0);
                this.gameState.dealPanel = new DealPanel(this.gameState, this.canvas, this.gameState.mainBox, this.gameState.infoBox, this.gameState.statusBox, 49, 0);
                this.nextMode = 3;
                this.nextStep = 0;
                this.gameState.screenState = 3;
        }

        // Clearing the pending code marks the load as finished before the mode switch below.
        this.gameState.pendingLoads[0] = -1;
        this.worker = null;
        // A suspended canvas is resumed here, after loading and before the mode switch, so the new
        // mode starts unsuspended.
        if(this.canvas.suspended) {
            this.canvas.suspended = false;
        }

        this.gameState.setMode(this.nextMode, this.nextStep);
        if(this.canvas.gameView != null) {
            this.canvas.gameView.onModeChanged(this.nextMode, this.nextStep);
        }

    }

    public final void initViewport() {
        this.setArea(0, 0, 0, 0, 320, 240);
    }

    /**
     * Overlay images go back to ImageCache and their fields are nulled, so later cases rebuild
     * them. Panels are released, but their fields stay set.
     */
    private void releaseResources() {
        if(this.gameState.tableOverlay != null) {
            ImageCache.releaseImage(this.gameState.tableOverlay.imageId);
            this.gameState.tableOverlay = null;
        }

        if(this.gameState.resultOverlay != null) {
            ImageCache.releaseImage(this.gameState.resultOverlay.imageId);
            this.gameState.resultOverlay = null;
        }

        if(this.gameState.playPanel != null) {
            this.gameState.playPanel.release();
        }

        if(this.gameState.dealPanel != null) {
            this.gameState.dealPanel.release();
        }

    }
}
