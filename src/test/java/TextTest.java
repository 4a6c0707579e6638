/*
 * Checks that the string header gives lengths and anchors, that the font's palette and packed
 * glyph cells decode, and how paintString places, skips and cuts the cells of a string.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * text.dsc holds the strings {2, 3, 3, -1, 4} and 5 to 26, and the anchors (1, -2) and (300, 4);
 * glyphs is a 2x2 font whose palette entry i is 0xFFiiiiii, but entry 0 is 0xFF302010. Its cell
 * c is four pixels of entry c % 16, but cell 1 is the bytes 0xA3, 0x21.
 */
public class TextTest {
    static final int[] PALETTE = new int[16];

    @BeforeClass
    public static void load() {
        ResourceManager.loadHeaderFrom(TextTest.class, "/text");
        // The font goes into slot 1 of the palette table, which then has two entries.
        ResourceManager.loadFramesFrom(TextTest.class, "/glyphs", 1);
        PALETTE[0] = 0xFF302010;
        for (int i = 1; i < 16; i++)
            PALETTE[i] = 0xFF000000 | i * 0x010101;
    }

    @Test
    public void headerGivesLengthsAndAnchors() {
        assertArrayEquals(new byte[] {5, 22}, ResourceManager.getStringLengths());
        assertArrayEquals(new short[] {1, 300}, ResourceManager.getAnchorX());
        assertArrayEquals(new short[] {-2, 4}, ResourceManager.getAnchorY());
    }

    @Test
    public void fontPacksPaletteAndGlyphNibblesLowFirst() {
        assertEquals(2, ResourceManager.getPaletteTable().length);
        assertArrayEquals(PALETTE, ResourceManager.getPaletteTable()[1]);

        DrawLog log = new DrawLog();
        // Cell 1's bytes 0xA3, 0x21 give the nibbles 3, 10, 1, 2, low nibble first, one pixel
        // each.
        ResourceManager.paintGlyph(log, (byte) 1, 5, 6, 0);
        // Cells -1 and 96 draw nothing, so only the first call is logged.
        ResourceManager.paintGlyph(log, (byte) -1, 5, 6, 0);
        ResourceManager.paintGlyph(log, (byte) 96, 5, 6, 0);
        assertEquals(1, log.calls.size());
        assertArrayEquals(new int[] {PALETTE[3], PALETTE[10], PALETTE[1], PALETTE[2]},
                log.calls.get(0).rgb);
    }

    /**
     * Five cells 2 wide with spacing 1 take 15: right of 100 starts at 85, centred at 93.
     */
    @Test
    public void paintStringAlignsRepeatsAndLeavesGaps() {
        int[] starts = {85, 93, 100};
        for (int alignment = 1; alignment >= -1; alignment--) {
            DrawLog log = new DrawLog();
            // The count 5 includes the -1 cell, which draws nothing but keeps its place: the
            // fourth glyph sits at x + 12, not x + 9.
            assertEquals(5, ResourceManager.paintString(log, (short) 0, 100, 0, alignment, 1, 0));
            // Alignment 1 picks starts[0], the right-aligned 85; 0 picks the centred 93; -1 picks
            // the left start 100.
            int x = starts[1 - alignment];
            assertEquals(4, log.calls.size());
            assertEquals(x, log.calls.get(0).x);
            assertEquals(x + 3, log.calls.get(1).x);
            assertEquals(x + 6, log.calls.get(2).x);
            assertEquals(x + 12, log.calls.get(3).x);
            assertEquals(PALETTE[3], log.calls.get(2).rgb[3]);
            assertEquals(PALETTE[4], log.calls.get(3).rgb[0]);
        }
    }

    @Test
    public void paintStringCutsLongStringsWithCell60Last() {
        DrawLog log = new DrawLog();
        // String 1 has 22 cells, 5 to 26; only 20 are drawn, the first 19 as stored and cell 60 as
        // the last.
        assertEquals(20, ResourceManager.paintString(log, (short) 1, 0, 0, -1, 0, 1));
        assertEquals(20, log.calls.size());
        assertEquals(PALETTE[5], log.calls.get(0).rgb[0]);
        assertEquals(PALETTE[23 % 16], log.calls.get(18).rgb[0]);
        assertEquals(PALETTE[60 % 16], log.calls.get(19).rgb[0]);
    }
}
