/*
 * Checks that the record store keeps across flushRecords only the records marked dirty, and that
 * ensureRecords answers false after a wipe or for another record size.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordsTest {
    @Test
    public void recordsWrittenAndFlushedComeBackAtTheirIndex() throws Exception {
        Host.start();
        assertFalse(ResourceManager.ensureRecords(3, 4));
        for (int i = 0; i < 3; i++)
            assertArrayEquals(new byte[4], ResourceManager.getRecordData()[i]);
        for (int i = 0; i < 3; i++) {
            ResourceManager.getRecordData()[i][0] = (byte) (i + 1);
            // Record 1 is left clean, so flushing skips it and reading back gives zeros, not 2.
            ResourceManager.getRecordDirty()[i] = i != 1;
        }
        ResourceManager.flushRecords();
        assertFalse(ResourceManager.getRecordDirty()[0]);

        // Answers true once the stored records match the count and size, with the data read again
        // from the store.
        assertTrue(ResourceManager.ensureRecords(3, 4));
        assertArrayEquals(new byte[] {1, 0, 0, 0}, ResourceManager.getRecordData()[0]);
        assertArrayEquals(new byte[] {0, 0, 0, 0}, ResourceManager.getRecordData()[1]);
        assertArrayEquals(new byte[] {3, 0, 0, 0}, ResourceManager.getRecordData()[2]);

        ResourceManager.wipeRecords();
        assertFalse(ResourceManager.ensureRecords(3, 4));
        assertArrayEquals(new byte[4], ResourceManager.getRecordData()[0]);
        assertFalse(ResourceManager.ensureRecords(3, 5));
    }
}
