package GlomoReg;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Stands in for the outside GlomoReg library, which no registry serves. Reads the link entries
 * and the platform URL from the MIDlet's application properties, with only the members that the
 * program calls.
 */
public class UrlConfig {
    private final Vector entries = new Vector();

    private final String platformUrl;

    /**
     * Reads Url-1, Url-2, ... up to the first one missing, then Platform-Url. With Url-1 and Url-2
     * set and Url-3 missing, two entries are read and getStatus gives 2.
     */
    public UrlConfig(MIDlet midlet) {
        String url;
        for (int i = 1; (url = midlet.getAppProperty("Url-" + i)) != null; i++)
            entries.addElement(new UrlEntry(url));
        platformUrl = midlet.getAppProperty("Platform-Url");
    }

    /**
     * The number of entries read, 0 when Url-1 is missing.
     */
    public int getStatus() {
        return entries.size();
    }

    public Vector getEntries() {
        return entries;
    }

    public String getPlatformUrl() {
        return platformUrl;
    }
}
