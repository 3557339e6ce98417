/*
 * Wraps a single record store, created if absent by open(), which must precede every other call
 * because the store starts null.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    private static RecordStore store = null;

    public static final void open() throws Exception {
        store = RecordStore.openRecordStore("DS_18", true);
    }

    public static final int getRecordCount() throws Exception {
        return store.getNumRecords();
    }

    public static final void addRecord(byte[] data) throws Exception {
        store.addRecord(data, 0, data.length);
    }

    /**
     * Ids here are zero-based; adding one matches record store ids, which start at 1.
     */
    public static final void setRecord(int recordId, byte[] data) throws Exception {
        store.setRecord(recordId + 1, data, 0, data.length);
    }

    public static final byte[] getRecord(int recordId) throws Exception {
        return store.getRecord(recordId + 1);
    }
}
