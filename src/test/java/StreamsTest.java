/*
 * Checks ResourceManager's little-endian readers, and that its byte reading and skipping loop over
 * streams that give back less than asked.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class StreamsTest {
    /**
     * Hands out at most two bytes a read and skips at most two a call.
     */
    static InputStream trickle(byte[] data) {
        // The short reads and skips force the readers to loop until they are done or reach the
        // end.
        return new ByteArrayInputStream(data) {
            public int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 2));
            }

            public long skip(long n) {
                return super.skip(Math.min(n, 2));
            }
        };
    }

    @Test(timeout = 10000)
    public void readsLittleEndianAndRepeatsShortReadsAndSkips() throws Exception {
        InputStream in = new ByteArrayInputStream(new byte[] {0x34, 0x12, 0x78, 0x56, 0x34, 0x12});
        assertEquals(0x1234, ResourceManager.readU16(in));
        assertEquals(0x12345678, ResourceManager.readU32(in));

        byte[] buffer = new byte[8];
        // Asked for 7 bytes at offset 1, it gets 5 before the end and returns that count, leaving
        // the rest of buffer alone.
        assertEquals(5, ResourceManager.readBytes(trickle(new byte[] {1, 2, 3, 4, 5}), buffer, 1, 7));
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 0, 0}, buffer);

        in = trickle(new byte[] {1, 2, 3, 4, 5, 6});
        assertEquals(5, ResourceManager.skipBytes(in, 5));
        assertEquals(6, in.read());
        // Skipping past the end returns the 3 bytes there were.
        assertEquals(3, ResourceManager.skipBytes(trickle(new byte[] {1, 2, 3}), 5));
    }
}
