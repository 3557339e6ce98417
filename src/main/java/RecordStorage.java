import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
    private static RecordStore store = null;

    public static final void open() throws Exception {
        try {
            store = RecordStore.openRecordStore("DS_18", true);
        } catch (RecordStoreException e) {
            RecordStoreException ex = e;
            throw e;
        }
    }

    public static final int getRecordCount() throws Exception {
        try {
            return store.getNumRecords();
        } catch (Exception e) {
            Exception ex = e;
            throw e;
        }
    }

    public static final void addRecord(byte[] data) throws Exception {
        try {
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            Exception ex = e;
            throw e;
        }
    }

    public static final void setRecord(int recordId, byte[] data) throws Exception {
        try {
            store.setRecord(recordId + 1, data, 0, data.length);
        } catch (Exception e) {
            Exception ex = e;
            throw e;
        }
    }

    public static final byte[] getRecord(int recordId) throws Exception {
        try {
            return store.getRecord(recordId + 1);
        } catch (Exception e) {
            Exception ex = e;
            throw e;
        }
    }
}
