/**
 * Tracks progress on a small set of purchasable tasks and persists it, with the score and an extra
 * counter, in one fixed-size save record. purchase sends a billing message for the task chosen by
 * taskIndex. When sending reports success, progressTask advances that task and applies its reward
 * to the owning GameState. Each task row holds a repeat flag, a step, a goal and the current
 * progress. tasks starts null, so it must be assigned before loadState or any task method runs.
 */
public final class GameProgress {
    private static int recordSize = 20;
    private static String saveStoreName = "ld_ddz_sms";
    private GameState owner;
    public int taskIndex = 0;
    public int state = 0;
    private int extra = 0;
    private int initialExtra = 30;
    public int score = 0;
    public byte[][] tasks = null;
    /**
     * Rows follow the layout read by progressTask. With {1, 2, 4, 0}, each purchase adds 2 and the
     * second purchase reaches the goal of 4. That purchase pays the reward and, because the flag
     * is 1, resets progress to 0.
     */
    public byte[][] normalSlots = new byte[][]{{0, 2, 2, 0}, {1, 1, 1, 0}, {0, 2, 2, 0}, {0, 2, 2, 0}, {1, 2, 4, 0}};
    public byte[][] hardSlots = new byte[][]{{0, 2, 2, 0}, {1, 1, 1, 0}, {0, 2, 2, 0}, {0, 2, 2, 0}, {1, 4, 4, 0}};
    private static String[] smsCodes = new String[]{"01", "06", "02", "02", "03"};
    private static int serviceCode = 0;

    public GameProgress(GameState owner, GameCanvas canvas) {
        this.owner = owner;
    }

    private static boolean sendSms(String number, String text) {
        return true;
    }

    /**
     * A task stops being pending only when it is one-time (flag 0) and its progress has reached
     * the goal. Repeatable tasks are always pending.
     */
    public final boolean isPending(int taskId) {
        return this.tasks[taskId][0] == 0 && this.tasks[taskId][3] >= this.tasks[taskId][2]? false : true;
    }

    private void progressTask() {
        byte[] task = this.tasks[this.taskIndex];
        task[3] += this.tasks[this.taskIndex][1];
        if(this.tasks[this.taskIndex][3] >= this.tasks[this.taskIndex][2]) {
            // Repeatable tasks restart from zero after each completion so that the goal can be
            // reached again.
            if(this.tasks[this.taskIndex][0] == 1) {
                this.tasks[this.taskIndex][3] = 0;
            }

            // Rewards by task: 0 clears the owner's lockFlag, 1 adds 10000 to score, 2 unlocks the
            // item of every seat index, and 4 adds 100000 to score. Task 3 has no extra effect.
            switch(this.taskIndex) {
                case 0:
                    this.owner.lockFlag = 0;
                    break;
                case 1:
                    this.score += 10000;
                    break;
                case 2:
                    for(int i = 0; i < this.owner.seats.length; ++i) {
                        this.owner.unlockItem(i);
                    }
                    break;
                case 4:
                    this.score += 0x186a0;
            }

            this.owner.saveRecords(true);
            this.saveState();
            // state 2 means the task completed, and 4 means progress was recorded but the goal was
            // not yet reached. purchase returns whichever was set.
            this.state = 2;
        } else {
            this.saveState();
            this.state = 4;
        }

    }

    private void saveState() {
        byte[] dataArray = new byte[recordSize];
        new SaveStore("ld_ddz_game").close();
        int[] cursor = new int[]{0, 0};

        for(int i = 0; i < this.tasks.length; ++i) {
            GameState.writeValue(dataArray, this.tasks[i][3], cursor);
        }

        GameState.writeValue(dataArray, this.score, cursor);
        GameState.writeValue(dataArray, this.extra, cursor);
        SaveStore store = new SaveStore(saveStoreName);
        // An empty store gets its first record added; later saves overwrite record 1.
        if(store.getRecordCount() == 0) {
            store.addRecord(dataArray, 0, dataArray.length);
        } else {
            store.setRecord(1, dataArray, 0, dataArray.length);
        }

        store.close();
    }

    public final void loadState() {
        byte[] dataArray = new byte[recordSize];
        SaveStore store = new SaveStore(saveStoreName);
        int[] cursor = new int[]{0, 0};
        // With no record, or one of the wrong length, a zeroed buffer is stored. initialExtra is
        // placed where the reads below expect extra, after one byte per task and a four-byte
        // score, so progress and score start at zero.
        if(store.getRecordCount() == 0) {
            cursor[0] = this.tasks.length + 4;
            GameState.writeValue(dataArray, this.initialExtra, cursor);
            store.addRecord(dataArray, 0, dataArray.length);
        } else {
            dataArray = store.getRecord(1);
            if(dataArray.length != recordSize) {
                dataArray = new byte[recordSize];
                cursor[0] = this.tasks.length + 4;
                GameState.writeValue(dataArray, this.initialExtra, cursor);
                store.setRecord(1, dataArray, 0, dataArray.length);
            }
        }

        cursor[0] = 0;

        for(int i = 0; i < this.tasks.length; ++i) {
            this.tasks[i][3] = GameState.readByte(dataArray, cursor);
        }

        this.score = GameState.readInt(dataArray, cursor);
        this.extra = GameState.readInt(dataArray, cursor);
        store.close();
        // Reapplies task 2's unlock on every load, since the record keeps only progress, score and
        // extra.
        if(this.tasks[2][3] >= this.tasks[2][2]) {
            for(int i = 0; i < this.owner.seats.length; ++i) {
                this.owner.unlockItem(i);
            }
        }

    }

    /**
     * Returns the resulting state: 3 when sending fails, otherwise 2 or 4 as set by progressTask.
     */
    public final int purchase() {
        this.state = 1;
        boolean operationDone = false;
        String[] msgData;
        if(SmsConfig.getBillingMode() == 0) {
            if(this.taskIndex == 1) {
                msgData = SmsConfig.getService(1);
            } else {
                msgData = SmsConfig.getService(2);
            }

            // The text ends with this task's entry in smsCodes and its one-based number with a
            // leading zero. For example, taskIndex 2 adds "02 03".
            operationDone = sendSms(msgData[1], new StringBuffer().append(msgData[0]).append(" ").append(58).append(" ").append(104).append(" ").append("Z600").append(" ").append(SmsConfig.getGameCode()).append(" ").append(SmsConfig.getChannelCode()).append(" ").append(SmsConfig.getUserCode()).append(" ").append(SmsConfig.getVersionCode()).append(" ").append(SmsConfig.getDeviceCode()).append(" ").append(smsCodes[this.taskIndex]).append(" ").append("0").append(this.taskIndex + 1).append(" ").append("Z600").toString());
        } else {
            // Maps tasks 0 to 4 onto service codes 1, 2, 3, 3 and 4. Any other taskIndex leaves
            // the static serviceCode from the previous call unchanged.
            switch(this.taskIndex) {
                case 0:
                    serviceCode = 1;
                    break;
                case 1:
                    serviceCode = 2;
                    break;
                case 2:
                    serviceCode = 3;
                    break;
                case 3:
                    serviceCode = 3;
                    break;
                case 4:
                    serviceCode = 4;
            }

            msgData = GameState.smsService.getEntry(serviceCode, 58);
            operationDone = sendSms(msgData[1], msgData[0]);
        }

        if(operationDone) {
            this.progressTask();
        } else {
            this.state = 3;
        }

        return this.state;
    }
}
