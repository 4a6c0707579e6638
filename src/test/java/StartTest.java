/*
 * Starts the MIDlet in the emulator and checks the drawn first screen, the music across a pause
 * and descriptor lookups, with assertMusic telling playing music from stopped music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    /**
     * The shipped picture is 64x32, the title 7 cells at y 42 and the links 23 and 22 cells at
     * y 52 and 62, one drawRGB a cell.
     */
    @Test
    public void midletShowsGameWithShippedResourcesAndMusic() throws Exception {
        Game game = Host.game();
        DrawLog log = new DrawLog();
        game.paint(log);

        DrawLog.Call picture = log.calls.get(0);
        assertEquals(64 * 32, picture.width * picture.height);
        assertEquals(0xFF204080, picture.rgb[0]);
        // With the 32-pixel picture, y 42 gives a step of 10, a cell height of 8 plus 2, and each
        // link line comes 10 lower.
        assertEquals(7, log.countAt(42));
        assertEquals(64, log.calls.get(1).x);
        assertEquals(23, log.countAt(52));
        assertEquals(22, log.countAt(62));
        assertTrue(ResourceManager.isSoundOn());
        assertMusic(true);

        // Pausing silences the music; starting again finds the Game already made and only restarts
        // the music.
        MIDletBridge.getMIDletAccess(game.midlet).pauseApp();
        assertMusic(false);
        MIDletBridge.getMIDletAccess(game.midlet).startApp();
        assertMusic(true);
    }

    @Test
    public void appPropertyOfShippedDescriptor() throws Exception {
        GameMIDlet midlet = Host.start();
        assertEquals("http://example.com/app", ResourceManager.appProperty(midlet, "Platform-Url"));
        assertEquals("<unknown>", ResourceManager.appProperty(midlet, "Url-3"));
    }

    /**
     * Music counts as moving when the media position grows within 300 ms.
     */
    static void assertMusic(boolean moving) throws InterruptedException {
        long start = ResourceManager.mediaPosition();
        Thread.sleep(300);
        assertEquals(moving, ResourceManager.mediaPosition() > start);
    }
}
