/*
 * Holds a media item's name, short name, url and thumbnail url. The name can only be set, while
 * the other three have getters.
 */
package unnamed;

public class MediaInfo {

    private String name;

    private String shortName;

    private String url;

    /**
     * The thumbnail url and the full url are separate strings, and neither is derived from the
     * other.
     */
    private String thumbnailUrl;

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
