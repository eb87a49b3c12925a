/*
 * Plays background music and single sounds on two channels through the MIDP media API, creating
 * every player up front from /data/music. Tracks 1 to 7 are MIDI files on channel 1, looped
 * without end. Tracks 9 to 19 are AMR files on channel 0, played once, and track 8 only stops
 * channel 1. Each channel has a volume step into volumeLevels, where step 0 means muted. The
 * current track recorded by playTrack lets stepVolume and restartMusic restart or adjust it later.
 * Missing media classes or players make playback calls do nothing instead of throwing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    /**
     * Volume steps map to these VolumeControl levels: steps 0 to 4 give 0, 20, 40, 80 and 100.
     */
    private byte[] volumeLevels = new byte[]{0, 20, 40, 80, 100};
    // rows per channel: 0 volume step, 1 max step, 2 default step, 4 current track, 5 loop count, 6/7 previous track and loop count
    private byte[][] channelState = new byte[][]{{2, 2, 0}, {(byte)(this.volumeLevels.length - 1), (byte)(this.volumeLevels.length - 1), 1}, {2, 2, 0}, {3, 1, 0}, {-1, -1, -1}, {0, 0, 0}, {-1, -1, -1}, {0, 0, 0}};
    /**
     * Indexed by track number minus 1; amrPlayers is indexed by track number minus 9.
     */
    private Object[] midiPlayers = new Object[7];
    private Object[] amrPlayers;
    private static final String[] mimeTypes = new String[]{"audio/x-tone-seq", "audio/midi", "audio/x-wav", "audio/amr"};
    private Object volumeControl = null;

    public MusicPlayer() {
        this.amrPlayers = new Object[11];
        int trackNumber = 1;

        // Track 8 falls outside both ranges and gets no player. For example, track 12 becomes
        // amrPlayers[3], loaded from /data/music/12.amr.
        while(trackNumber <= 19) {
            if(trackNumber <= 0 || trackNumber > 7) {
                if(trackNumber < 9 || trackNumber > 19) {
                    ++trackNumber;
                    continue;
                }

                if(this.amrPlayers[trackNumber - 9] == null) {
                    this.amrPlayers[trackNumber - 9] = this.createPlayer(new StringBuffer().append("/data/music/").append(trackNumber).append(".amr").toString(), 3);
                }
            } else if(this.midiPlayers[trackNumber - 1] == null) {
                this.midiPlayers[trackNumber - 1] = this.createPlayer(new StringBuffer().append("/data/music/").append(trackNumber).append(".mid").toString(), 1);
            }

            ++trackNumber;
        }

    }

    private final Object createPlayer(String path, int typeIndex) {
        try {
            // Loads the file from the jar through String's class using an absolute path. Returns
            // null when the Player class is absent or creation throws.
            return !isClassAvailable("javax.microedition.media.Player")?null:Manager.createPlayer("".getClass().getResourceAsStream(path), mimeTypes[typeIndex]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void startPlayer(Object player, int channel, int loopCount, int rewindMode) {
        if(player != null) {
            try {
                // A muted channel (step 0) never starts. The loop count and media time are set
                // before start. rewindMode 1 replays from the beginning, while any other value
                // resumes where the player stopped. Exceptions are swallowed.
                if(this.channelState[0][channel] != 0 && isClassAvailable("javax.microedition.media.Player")) {
                    ((Player)player).prefetch();
                    if(((Player)player).getState() == Player.PREFETCHED) {
                        ((Player)player).setLoopCount(loopCount);
                        if(rewindMode == 1) {
                            ((Player)player).setMediaTime(0L);
                        }

                        this.setVolume(player, this.volumeLevels[this.channelState[0][channel]]);
                        ((Player)player).start();
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    public final void muteChannel(int channel) {
        this.channelState[0][channel] = 0;
    }

    /**
     * Restores the default step from row 2, not the step that was in use before muting.
     */
    public final void unmuteChannel(int channel) {
        this.channelState[0][channel] = this.channelState[2][channel];
    }

    private void stopPlayer(Object player) {
        if(player != null) {
            try {
                if(isClassAvailable("javax.microedition.media.Player")) {
                    ((Player)player).stop();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final void setVolume(Object player, int level) {
        if(isClassAvailable("javax.microedition.media.control.VolumeControl")) {
            this.volumeControl = ((Player)player).getControl("javax.microedition.media.control.VolumeControl");
            // A player may have no volume control (MicroEmulator's MIDI player has none).
            if(this.volumeControl != null) {
                ((VolumeControl)this.volumeControl).setLevel(level);
            }
        }
    }

    private static boolean isClassAvailable(String nameString) {
        try {
            return Class.forName(nameString) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cycles the step: going up past the maximum wraps to 0, and going down past 0 wraps to the
     * maximum, so step 4 up gives 0. Only channel 1 reacts at once. A change from 0 starts its
     * current track without rewinding, a change to 0 stops it, and any other change sets its
     * volume. Channel 0 uses the new step on its next playTrack.
     */
    public final void stepVolume(byte channelType, boolean direction) {
        byte previousStep = this.channelState[0][channelType];
        if(direction) {
            ++this.channelState[0][channelType];
            if(this.channelState[0][channelType] > this.channelState[1][channelType]) {
                this.channelState[0][channelType] = 0;
            }
        } else {
            --this.channelState[0][channelType];
            if(this.channelState[0][channelType] < 0) {
                this.channelState[0][channelType] = this.channelState[1][channelType];
            }
        }

        if(this.midiPlayers != null && channelType == 1 && this.channelState[4][channelType] >= 0 && this.midiPlayers[this.channelState[4][channelType]] != null) {
            if(previousStep == 0) {
                this.startPlayer(this.midiPlayers[this.channelState[4][channelType]], channelType, this.channelState[5][channelType], 2);
            } else if(this.channelState[0][channelType] == 0) {
                this.stopTrack(channelType);
            } else {
                this.setVolume(this.midiPlayers[this.channelState[4][channelType]], this.volumeLevels[this.channelState[0][channelType]]);
            }
        }

    }

    public final int getVolumeStep(byte channelType) {
        return this.channelState[0][channelType];
    }

    /**
     * Moves the current track and loop count into rows 6 and 7 before recording the new ones.
     */
    private void shiftQueue(int trackIndex, int loopCount, int channel) {
        this.channelState[6][channel] = this.channelState[4][channel];
        this.channelState[7][channel] = this.channelState[5][channel];
        this.channelState[4][channel] = (byte)trackIndex;
        this.channelState[5][channel] = (byte)loopCount;
    }

    /**
     * The track is recorded even on a muted channel, so raising the volume later can start it.
     */
    public final void playTrack(int trackId) {
        if(trackId > 0 && trackId <= 7) {
            trackId -= 1;
            this.stopTrack(1);
            this.shiftQueue(trackId, -1, 1);
            if(this.channelState[0][1] != 0) {
                this.startPlayer(this.midiPlayers[trackId], 1, -1, 1);
            }
        } else if(trackId >= 9 && trackId <= 19) {
            trackId -= 9;
            this.stopTrack(0);
            this.shiftQueue(trackId, 1, 0);
            if(this.channelState[0][0] != 0) {
                this.startPlayer(this.amrPlayers[trackId], 0, 1, 1);
            }
        } else if(trackId == 8) {
            this.stopTrack(1);
        }

    }

    private void stopTrack(int channelType) {
        switch(channelType) {
            case 0:
                // A recorded index of -1 means nothing has played on that channel yet.
                if(this.channelState[4][0] >= 0) {
                    this.stopPlayer(this.amrPlayers[this.channelState[4][0]]);
                }
                break;
            case 1:
                if(this.channelState[4][1] >= 0) {
                    this.stopPlayer(this.midiPlayers[this.channelState[4][1]]);
                }
        }

    }

    public final void stopAll() {
        this.stopTrack(0);
        this.stopTrack(1);
    }

    public final void restartMusic() {
        // Resumes the recorded MIDI track from where it stopped, using its stored loop count.
        if(this.channelState[4][1] >= 0) {
            this.startPlayer(this.midiPlayers[this.channelState[4][1]], 1, this.channelState[5][1], 2);
        }
    }
}
