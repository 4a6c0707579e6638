/*
 * Checks the volume, a beep and the life of the MIDI player: start, restart while playing,
 * silence, seeking and release, in the emulator started by Host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {
    @Test
    public void beepPlaysAtTheSetLevel() throws Exception {
        Host.start();
        assertEquals(40, ResourceManager.setVolumeLevel(40));
        assertTrue(ResourceManager.beep(72, 50));
    }

    @Test
    public void musicStartsKeepsStopsSeeksAndReleases() throws Exception {
        Host.start();
        // Releasing first makes the test start with no player, whatever ran before.
        ResourceManager.releaseMidi();
        assertTrue(ResourceManager.startMidi(SoundTest.class, Game.MUSIC, 1));
        StartTest.assertMusic(true);
        long position = ResourceManager.mediaPosition();
        // Starting the same music again does not move its position back.
        assertTrue(ResourceManager.startMidi(SoundTest.class, Game.MUSIC, 1));
        assertTrue(ResourceManager.mediaPosition() >= position);
        assertTrue(ResourceManager.adjustVolume(0));

        ResourceManager.silence();
        StartTest.assertMusic(false);
        assertFalse(ResourceManager.resumeAudio());
        // After silence the player is still held and seekMedia returns the asked position; after
        // release it gives -1 and the position reads 0.
        assertEquals(-5, ResourceManager.seekMedia(-5));
        assertTrue(ResourceManager.startMidi(SoundTest.class, Game.MUSIC, 1));
        StartTest.assertMusic(true);

        ResourceManager.releaseMidi();
        assertEquals(0, ResourceManager.mediaPosition());
        assertEquals(-1, ResourceManager.seekMedia(0));
        assertFalse(ResourceManager.startMidi(SoundTest.class, "/none.mid", 1));
        assertFalse(ResourceManager.isSoundOn());
    }
}
