/*
 * Checks how ResourceManager masks the alpha of pixel runs and looks up its index, counting pixels
 * by their top byte to tell which ones a masking effect made opaque.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class AlphaTest {
    /**
     * Counts the pixels from from up to, not including, to whose top byte equals alpha.
     */
    static int withAlpha(int alpha, int[] rgb, int from, int to) {
        int count = 0;
        for (int i = from; i < to; i++)
            if (rgb[i] >>> 24 == alpha)
                count++;
        return count;
    }

    @Test
    public void maskAlphaSetsAlphaAndEffectsMakeAShareOpaque() {
        int[] rgb = {0x00123456, 0xFF654321};
        // Under effect 0 the transparent first pixel keeps alpha 0 and the opaque one takes 0x40.
        ResourceManager.maskAlpha(rgb, 0, 2, 0x40, 0);
        assertArrayEquals(new int[] {0x00123456, 0x40654321}, rgb);

        rgb = new int[100];
        Arrays.fill(rgb, 0xFF000001);
        // Effect 1 at level 128 turns about half the pixels opaque and the rest to alpha 1, with
        // an opaque pixel in every run of ten.
        ResourceManager.maskAlpha(rgb, 0, 100, 128, 1);
        assertEquals(50, withAlpha(255, rgb, 0, 100), 5);
        assertEquals(100, withAlpha(255, rgb, 0, 100) + withAlpha(1, rgb, 0, 100));
        for (int i = 0; i < 100; i += 10)
            assertTrue(withAlpha(255, rgb, i, i + 10) > 0);

        Arrays.fill(rgb, 0xFF000001);
        rgb[0] = 1;
        // Effect 2 at the same level makes at most 100 * 128 / 255 = 50 pixels opaque, and the
        // pixel with alpha 0 is in neither count.
        ResourceManager.maskAlpha(rgb, 0, 100, 128, 2);
        assertTrue(withAlpha(255, rgb, 0, 100) <= 100 * 128 / 255);
        assertEquals(99, withAlpha(255, rgb, 0, 100) + withAlpha(1, rgb, 0, 100));
        assertEquals(1, rgb[0]);

        // At level 255 the 99 pixels past the transparent one all end opaque.
        ResourceManager.maskAlpha(rgb, 1, 99, 255, 1);
        assertEquals(99, withAlpha(255, rgb, 0, 100));
    }

    /**
     * 15^k >= (255 - whole) * 15^n / (255 - part) picks k; the result is 255 - 17k, or after
     * halving 255 - isqrt(17k * 256), or after quartering 255 - 4 * isqrt(isqrt(17k * 65536)).
     */
    @Test
    public void indexForClampsHalvesQuartersAndGivesZeroPastThePowers() {
        // Traced through the formula above, 238 is 255 - 17 with k = 1, and 208 is isqrt(170 *
        // 256), so k = 10 after halving.
        assertEquals(238, ResourceManager.indexFor((short) 0, (short) 0, (byte) -5));
        assertEquals(255 - 208, ResourceManager.indexFor((short) 0, (short) 0, (byte) 20));
        assertEquals(255 - 248, ResourceManager.indexFor((short) 0, (short) 0, (byte) 100));
        assertEquals(3, ResourceManager.indexFor((short) 238, (short) 0, (byte) 100));
        assertEquals(0, ResourceManager.indexFor((short) 254, (short) 0, (byte) 100));
    }
}
