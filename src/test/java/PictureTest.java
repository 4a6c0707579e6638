/*
 * Checks how ResourceManager indexes a picture file, decodes one picture into size, palette and
 * flag, tints and fades its palette, and writes its pixels into an int array plainly, leaving
 * index-0 pixels alone, or mirrored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * pics holds picture 0, 4x2 with the palette 0xFF112233, 0xFF445566, 0x80C86432, flag 1 and the
 * pixels 0, 1, 2, 1 / 2, 1, 0, 0, and picture 1, 4x1 with the palette 0xFF010203 and flag 0.
 */
public class PictureTest {
    static final int A = 0xFF112233, B = 0xFF445566, C = 0x80C86432;

    @Before
    public void load() {
        // Each test loads the file again and then picks its picture with seekSection.
        assertTrue(ResourceManager.loadDataFile(PictureTest.class, "/pics"));
    }

    @Test
    public void dataFileIndexesPicturesAndSeekSectionDecodesOne() {
        assertEquals(2, ResourceManager.getImageCount());
        assertTrue(ResourceManager.seekSection(PictureTest.class, 1));
        assertEquals(4, ResourceManager.getFrameWidth());
        assertEquals(1, ResourceManager.getFrameHeight());
        assertEquals(1, ResourceManager.getPaletteSize());
        assertEquals(0xFF010203, ResourceManager.getBasePalette()[0]);
        assertFalse(ResourceManager.isFlipped());

        assertTrue(ResourceManager.seekSection(PictureTest.class, 0));
        assertEquals(2, ResourceManager.getFrameHeight());
        // Only the three entries that picture 0 uses are compared.
        assertArrayEquals(new int[] {A, B, C}, Arrays.copyOf(ResourceManager.getBasePalette(), 3));
        assertTrue(ResourceManager.isFlipped());

        // The tint set here still holds after seeking picture 0 again: black keeps C's alpha 0x80
        // and zeroes its colour, until resetState drops it.
        ResourceManager.tintPalette(0, 0, 0);
        assertTrue(ResourceManager.seekSection(PictureTest.class, 0));
        assertEquals(0x80000000, ResourceManager.getTintedPalette()[2]);
        ResourceManager.resetState();
        assertTrue(ResourceManager.seekSection(PictureTest.class, 0));
        assertEquals(C, ResourceManager.getTintedPalette()[2]);

        assertFalse(ResourceManager.seekSection(PictureTest.class, 2));
        assertFalse(ResourceManager.loadDataFile(PictureTest.class, "/none"));
    }

    @Test
    public void paintPixelsPlainTransparentMirroredAndFill() {
        ResourceManager.seekSection(PictureTest.class, 0);
        int[] rgb = new int[8];
        Arrays.fill(rgb, 7);
        DrawLog log = new DrawLog();
        // Mode 1 leaves index-0 pixels as they were in rgb, 7 here, and asks drawRGB to process
        // alpha; mode 0 writes them as A.
        ResourceManager.paintPixels(log, rgb, 0, 0, false, 1);
        ResourceManager.paintPixels(log, rgb, 0, 0, false, 0);
        // Passing true mirrors each row: row 0, pixels 0 1 2 1, comes out 1 2 1 0.
        ResourceManager.paintPixels(log, rgb, 0, 0, true, 2);
        assertArrayEquals(new int[] {7, B, C, B, C, B, 7, 7}, log.calls.get(0).rgb);
        assertArrayEquals(new int[] {A, B, C, B, C, B, A, A}, log.calls.get(1).rgb);
        assertArrayEquals(new int[] {B, C, B, A, A, A, B, C}, log.calls.get(2).rgb);
        assertTrue(log.calls.get(0).processAlpha);

        rgb = new int[9];
        // fillPixels starts writing at the offset, so rgb[0] keeps 0.
        ResourceManager.fillPixels(rgb, 1, false);
        assertArrayEquals(new int[] {0, A, B, C, B, C, B, A, A}, rgb);
    }

    @Test
    public void tintScalesAndFadeBlendsKeepingAlpha() {
        ResourceManager.seekSection(PictureTest.class, 0);
        // Each channel is scaled by level / 256: C's 200, 100, 50 become 100, 50, 25, with its
        // alpha untouched.
        ResourceManager.tintPalette(128, 128, 128);
        assertEquals(0x80643219, ResourceManager.getTintedPalette()[2]);
        // The fade starts from the base colour, not the tint above: 192/256 of it against 64/256
        // of black gives 150, 75, 37.
        ResourceManager.fadeTint(0, 0, 0, 64);
        assertEquals(0x80964B25, ResourceManager.getTintedPalette()[2]);
    }
}
