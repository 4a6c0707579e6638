/*
 * Wraps a UrlConfig built from the game's MIDlet. The constructor reports the config's status to
 * Game, loadUrls copies the config's entry URLs into a lowercase array, and openPlatformUrl hands
 * the config's platform URL to the MIDlet. charToCode maps one character to a small code:
 * lowercase Latin letters to 0-25, digits to 26-35, listed punctuation to fixed values in 36-59,
 * Cyrillic letters to 62-94 with Ё at 68, and anything else to 95. The static methods at the end
 * take the instance as their first argument and expose the private methods and the urls and engine
 * fields to the package.
 */
import GlomoReg.UrlConfig;
import GlomoReg.UrlEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

class PlatformLinkLoader {
    private final Game owner;

    /**
     * Null until loadUrls runs; after that it holds one lowercase URL per config entry, in entry
     * order.
     */
    private String[] urls;

    private UrlConfig engine;

    public PlatformLinkLoader(Game game) {
        owner = game;
        engine = new UrlConfig(owner.midlet);
        // The status goes to Game at construction time, before any URLs are loaded, so getUrls
        // returns null until loadUrls has been called.
        Game.setLinkStatus(owner, engine.getStatus());
    }

    private void loadUrls() {
        // Each element must be a UrlEntry, or the cast throws ClassCastException; an empty vector
        // gives an empty array.
        Vector links = engine.getEntries();
        int size = links.size();

        // The array is replaced on every call, so a repeated call reflects the config's current
        // entries.
        urls = new String[size];

        for (int i = 0; i < size; i++) {
            String link = ((UrlEntry) links.elementAt(i)).getUrl().toLowerCase();
            urls[i] = new String(link);
        }
    }

    /**
     * Letters and digits get the base code of their range plus their distance from its first
     * character: 'c' gives 0 + (99 - 97) = 2, and '7' gives 26 + (55 - 48) = 33. Upper- and
     * lowercase Cyrillic share codes, so both 'в' and 'В' give 62 + 2 = 64.
     */
    private byte charToCode(char c) {
        byte code = 0;
        boolean known = false;
        int codeOffset = 0;

        // Digits
        if (c >= '0' && c <= '9') {
            known = true;
            codeOffset = 48; // '0'
            code = 26; // 0-25 - a-z; 26-35 - 0-9
        } else if (c >= 'а' && c <= 'е') {
            known = true;
            codeOffset = 1072; // 'а'
            code = 62; // 62-67 - А-Е
        } else if (c >= 'А' && c <= 'Е') {
            known = true;
            codeOffset = 1040; // 'А'
            code = 62; // 62-67 - А-Е
        } else if (c >= 'ж' && c <= 'я') {
            known = true;
            codeOffset = 1078; // 'ж'
            code = 69; // 69-94 - Ж-Я
        } else if (c >= 'Ж' && c <= 'Я') {
            known = true;
            codeOffset = 1046; // 'Ж'
            code = 69; // 69-94 - Ж-Я
        }
        // Lowercase Latin
        else if (c >= 'a' && c <= 'z') {
            known = true;
            codeOffset = 97; // 'a'
            code = 0; // 0-25 - a-z; 26-35 - 0-9
        }
        // Punctuation and Ё
        else {
            // Each case leaves known false, so the final step returns the code unchanged and the
            // range offset is never applied.
            switch (c) {
                case '!':
                    known = false;
                    code = 41;
                    break;
                case '"':
                    known = false;
                    code = 52;
                    break;
                case '\'':
                    known = false;
                    code = 51;
                    break;
                case '/':
                    known = false;
                    code = 49;
                    break;
                case '(':
                    known = false;
                    code = 42;
                    break;
                case ')':
                    known = false;
                    code = 43;
                    break;
                case '+':
                    known = false;
                    code = 46;
                    break;
                case ',':
                    known = false;
                    code = 39;
                    break;
                case '-':
                    known = false;
                    code = 37;
                    break;
                case '.':
                    known = false;
                    code = 36;
                    break;
                case '?':
                    known = false;
                    code = 40;
                    break;
                case '\\':
                    known = false;
                    code = 50;
                    break;
                case 'Ё':
                case 'ё':
                    known = false;
                    code = 68; // between Е and Ж
                    break;
                case '#':
                    known = false;
                    code = 53;
                    break;
                case '%':
                    known = false;
                    code = 55;
                    break;
                case '&':
                    known = false;
                    code = 48;
                    break;
                case ':':
                    known = false;
                    code = 44;
                    break;
                case ';':
                    known = false;
                    code = 45;
                    break;
                case '=':
                    known = false;
                    code = 47;
                    break;
                case '@':
                    known = false;
                    code = 54;
                    break;
                case '*':
                    known = false;
                    code = 57;
                    break;
                case '<':
                    known = false;
                    code = 58;
                    break;
                case '>':
                    known = false;
                    code = 59;
                    break;
                case '~':
                    known = false;
                    code = 54;
                    break;
                case '$':
                    known = false;
                    code = 56;
                    break;
                case '_':
                    known = false;
                    code = 38;
                    break;
                // Any character not listed, including spaces and uppercase Latin, maps to 95, the
                // highest code this method returns.
                default:
                    known = false;
                    code = 95;
                    break;
            }
        }

        if (known) {
            return (byte) (code + (c - codeOffset)); // letters and digits are offsets into their range
        }
        return code;
    }

    /**
     * Returns platformRequest's result, which in MIDP is true when the MIDlet must exit before the
     * request can be served; a failure such as ConnectionNotFoundException, an IOException, is
     * printed and leaves the result false.
     */
    private boolean openPlatformUrl() {
        boolean opened = false;
        HttpConnection conn = null;
        InputStream in = null;

        try {
            String link = engine.getPlatformUrl();
            opened = owner.midlet.platformRequest(link);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                try {
                    conn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return opened;
    }

    /**
     * Each static method below forwards to the matching member of the given instance; a null
     * reference throws NullPointerException.
     */
    static void loadUrls(PlatformLinkLoader ref) {
        ref.loadUrls();
    }

    static String[] getUrls(PlatformLinkLoader ref) {
        return ref.urls;
    }

    static UrlConfig getEngine(PlatformLinkLoader ref) {
        return ref.engine;
    }

    static byte charToCode(PlatformLinkLoader ref, char c) {
        return ref.charToCode(c);
    }

    static boolean openPlatformUrl(PlatformLinkLoader ref) {
        return ref.openPlatformUrl();
    }
}
