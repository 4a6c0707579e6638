import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen. It loads the shipped font, string table, picture and link list, starts the
 * music, and draws picture 0, string 0 and the links; FIRE hands the platform URL to the MIDlet.
 */
class Game extends Canvas {
    static final String MUSIC = "/music.mid";

    private static final Random generator = new Random();

    final GameMIDlet midlet;

    int linkStatus;

    private final PlatformLinkLoader links;

    private final int[] rgbData;

    Game(GameMIDlet owner) {
        midlet = owner;
        // The whole screen: MicroEmulator's drawRGB leaves out the offset of a normal canvas.
        setFullScreenMode(true);
        links = new PlatformLinkLoader(this);
        PlatformLinkLoader.loadUrls(links);
        ResourceManager.loadFramesFrom(Game.class, "/font", 0);
        ResourceManager.loadHeaderFrom(Game.class, "/strings");
        ResourceManager.loadDataFile(Game.class, "/pictures");
        ResourceManager.seekSection(Game.class, 0);
        rgbData = new int[ResourceManager.getFrameWidth() * ResourceManager.getFrameHeight()];
        ResourceManager.startMidi(Game.class, MUSIC, -1);
    }

    /**
     * Clears the screen, draws picture 0 at the top left and string 0 centred below it, then,
     * when entries were read, each link on a line of its own, one glyph cell a character.
     */
    protected void paint(Graphics g) {
        int step = ResourceManager.getCellHeight() + 2;
        int y = ResourceManager.getFrameHeight() + step;

        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        ResourceManager.paintPixels(g, rgbData, 0, 0, false, 0);
        ResourceManager.paintString(g, (short) 0, getWidth() / 2, y, 0, 1, 0);
        if (linkStatus > 0) {
            String[] urls = PlatformLinkLoader.getUrls(links);
            for (int i = 0; i < urls.length; i++) {
                y += step;
                for (int j = 0; j < urls[i].length(); j++)
                    ResourceManager.paintGlyph(g, PlatformLinkLoader.charToCode(links, urls[i].charAt(j)),
                            j * (ResourceManager.getCellWidth() + 1), y, 0);
            }
        }
    }

    /**
     * FIRE opens the platform link, and the MIDlet exits when the host asks for that.
     */
    protected void keyPressed(int keyCode) {
        if (getGameAction(keyCode) == FIRE && PlatformLinkLoader.openPlatformUrl(links)) {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }

    /**
     * Keeps the link config's status, the number of entries read: 2 for Url-1 and Url-2.
     */
    static void setLinkStatus(Game game, int status) {
        game.linkStatus = status;
    }

    /**
     * The floor of the square root of n >= 0, one result bit a pass: 15 gives 3, 16 gives 4.
     */
    static int isqrt(int n) {
        int root = 0;
        for (int bit = 1 << 30; bit > 0; bit >>= 2)
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
        return root;
    }

    /**
     * Uniform in 0 to n - 1.
     */
    static int random(int n) {
        return generator.nextInt(n);
    }

    /**
     * The 16 low bits of i in reverse order, so the first m results spread evenly over 0-65535:
     * 0, 32768, 16384, 49152, ... and 1 gives 32768, 3 gives 49152.
     */
    static int ditherIndex(int i) {
        int reversed = 0;
        for (int bit = 0; bit < 16; bit++)
            reversed = reversed << 1 | i >> bit & 1;
        return reversed;
    }
}
