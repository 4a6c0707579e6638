package GlomoReg;

/**
 * Stands in for the outside GlomoReg library, which no registry serves. One link entry of
 * UrlConfig, holding its URL as read.
 */
public class UrlEntry {
    private final String url;

    UrlEntry(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
