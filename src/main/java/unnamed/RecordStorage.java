/*
 * Persists one string in the record store named "/data.db". saveString encodes it with writeUTF
 * and either overwrites record 1 or adds the first record. loadString decodes record 1 with
 * readUTF. Both open the store with creation enabled and close it on success and on failure.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// RecordStore wrapper storing a single string in the first record.
public final class RecordStorage {
    public static boolean saveString(String value) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            // writeUTF rejects strings whose encoded form exceeds 65535 bytes; that exception ends
            // in the catch and a false result.
            dataOut.writeUTF(value);
            byte[] bytes = byteOut.toByteArray();
            store = RecordStore.openRecordStore("/data.db", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }
            store.closeRecordStore();
            store = null;
            return true;
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Read from the record storage.
     * @return read string.
     */
    public static String loadString() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("/data.db", true);
            String result = null;
            // An empty store yields null, the same result as a read failure.
            if (store.getNumRecords() > 0) {
                ByteArrayInputStream byteIn = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream dataIn = new DataInputStream(byteIn);
                result = dataIn.readUTF();
            }
            store.closeRecordStore();
            store = null;
            return result;
        } catch (Exception e) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Unlike saveString, the exception itself is not printed here.
            return null;
        }
    }
}
