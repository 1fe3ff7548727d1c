/*
 * Mutable holder for one track reading, filled through its setters by whatever parses the player's
 * reply; no field is checked, so unset ones stay null.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

/**
 * The track a Sonos player reports in GetPositionInfo: its URI (TrackURI), the DIDL-Lite metadata
 * (dc:title, dc:creator, upnp:album, upnp:albumArtURI) and the times as "H:MM:SS" strings,
 * TrackDuration and RelTime.
 */
public class SonosTrack {

    private String title;
    private String artist;
    private String album;
    private String album_art;
    private String uri;
    /**
     * The times stay as the player's text, so a caller that needs seconds has to parse the
     * "H:MM:SS" form itself.
     */
    private String duration;
    private String relTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbum_art() {
        return album_art;
    }

    public void setAlbum_art(String album_art) {
        this.album_art = album_art;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRelTime() {
        return relTime;
    }

    public void setRelTime(String relTime) {
        this.relTime = relTime;
    }

    @Override
    public String toString() {
        // Debug text: title "T", artist "A", album "L", relTime "0:01:05", duration "0:03:20" and
        // uri "x" give "SonosTrack{T - A (L) 0:01:05/0:03:20 x}".
        return "SonosTrack{" + title + " - " + artist + " (" + album + ") " + relTime + "/" + duration + " " + uri + "}";
    }
}
