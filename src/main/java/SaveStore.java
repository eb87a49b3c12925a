/*
 * Wraps a MIDP record store so that no call throws: reads fall back to 0 records or an empty
 * array, and failed writes are dropped. If opening fails, store stays null and every later call
 * ends in its catch.
 */
import javax.microedition.rms.RecordStore;

/** A record store opened by name, created if missing; a failing store reads as empty. */
public final class SaveStore {
    private RecordStore store;

    public SaveStore(String name) {
        try {
            this.store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
        }
    }

    public final int getRecordCount() {
        try {
            return this.store.getNumRecords();
        } catch (Exception e) {
            return 0;
        }
    }

    public final void addRecord(byte[] data, int offset, int length) {
        try {
            this.store.addRecord(data, offset, length);
        } catch (Exception e) {
        }
    }

    public final void setRecord(int id, byte[] data, int offset, int length) {
        try {
            this.store.setRecord(id, data, offset, length);
        } catch (Exception e) {
        }
    }

    /**
     * Record ids of a MIDP record store start at 1.
     */
    public final byte[] getRecord(int id) {
        try {
            return this.store.getRecord(id);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public final void close() {
        try {
            this.store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
