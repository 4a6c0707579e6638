/*
 * Checks how PlatformLinkLoader reads the link list from the shipped descriptor, maps characters
 * to font cells and hands the platform URL to the host.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LinksTest {
    @Test
    public void linkListIsLowerCasedAndItsStatusGoesToTheGame() throws Exception {
        Game game = Host.game();
        // The -1 shows that creating the loader alone sets the status, to 2 for the descriptor's
        // Url-1 and Url-2, while the URLs stay null until loadUrls.
        Game.setLinkStatus(game, -1);
        PlatformLinkLoader loader = new PlatformLinkLoader(game);
        assertEquals(2, game.linkStatus);
        assertNull(PlatformLinkLoader.getUrls(loader));
        PlatformLinkLoader.loadUrls(loader);
        assertArrayEquals(new String[] {"http://example.com/news", "http://example.org/top"},
                PlatformLinkLoader.getUrls(loader));

        // From here the host answers null for every property, so no entry is read: status 0 and an
        // empty, not null, array.
        Host.answer("getAppProperty", null);
        loader = new PlatformLinkLoader(game);
        PlatformLinkLoader.loadUrls(loader);
        assertEquals(0, game.linkStatus);
        assertEquals(0, PlatformLinkLoader.getUrls(loader).length);
    }

    @Test
    public void charToCodeGivesEachRangeItsCells() throws Exception {
        PlatformLinkLoader loader = new PlatformLinkLoader(Host.game());
        String chars = "c5!_бБЁёжЯA^";
        // Upper and lower case of a Cyrillic letter share a cell here: б and Б give 63, Ё and ё
        // give 68.
        byte[] cells = {2, 31, 41, 38, 63, 63, 68, 68, 69, 94, 95, 95};
        for (int i = 0; i < cells.length; i++)
            assertEquals(chars.substring(i, i + 1), cells[i],
                    PlatformLinkLoader.charToCode(loader, chars.charAt(i)));
    }

    @Test
    public void openPlatformUrlHandsTheUrlToTheHostAndReturnsItsFlag() throws Exception {
        PlatformLinkLoader loader = new PlatformLinkLoader(Host.game());
        // The URL handed over is the descriptor's Platform-Url, and the host's answer comes back
        // unchanged.
        List<Object> requests = Host.answer("platformRequest", Boolean.FALSE);
        assertFalse(PlatformLinkLoader.openPlatformUrl(loader));
        assertEquals(Arrays.asList((Object) "http://example.com/app"), requests);

        Host.answer("platformRequest", Boolean.TRUE);
        assertTrue(PlatformLinkLoader.openPlatformUrl(loader));
    }
}
