/*
 * Models one track of a music search result; it is filled by parsing JSON into the @Key fields and
 * is listed in MusicSearchResult.tracks. Snake_case keys such as album_img_url map onto camelCase
 * fields, while explicit, name and uri use the field name as the key. Setters chain by returning
 * this. The album and artist ids, the explicit flag, the external URL and the track number have
 * setters but no getters.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class Track extends GenericJson {
    @Key("album_id") private String albumId;
    @Key("album_img_url") private String albumImgUrl;
    @Key("album_name") private String albumName;
    @Key("artist_id") private String artistId;
    @Key("artist_name") private String artistName;
    /**
     * Integer rather than int lets a missing duration_ms stay null. getDurationMs() can therefore
     * return null, so unboxing it directly may throw NullPointerException.
     */
    @Key("duration_ms") private Integer durationMs;
    /**
     * explicit is boxed as well; an absent key reads back as null, not false.
     */
    @Key private Boolean explicit;
    @Key("external_url") private String externalUrl;
    @Key private String name;
    @Key("track_id") private String trackId;
    /**
     * trackNumber is likewise boxed, so an absent track_number reads as null rather than 0.
     */
    @Key("track_number") private Integer trackNumber;
    @Key private String uri;

    @Override // BaseJsonModel
    public Track set(String fieldName, Object value) {
        return (Track) super.set(fieldName, value);
    }

    @Override // BaseJsonModel
    public Track clone() {
        return (Track) super.clone();
    }

    public Track setAlbumId(final String albumId) {
        this.albumId = albumId;
        return this;
    }

    public String getAlbumImgUrl() {
        return albumImgUrl;
    }

    public Track setAlbumImgUrl(final String albumImgUrl) {
        this.albumImgUrl = albumImgUrl;
        return this;
    }

    public String getAlbumName() {
        return albumName;
    }

    public Track setAlbumName(final String albumName) {
        this.albumName = albumName;
        return this;
    }

    public Track setArtistId(final String artistId) {
        this.artistId = artistId;
        return this;
    }

    public String getArtistName() {
        return artistName;
    }

    public Track setArtistName(final String artistName) {
        this.artistName = artistName;
        return this;
    }

    public Integer getDurationMs() {
        return durationMs;
    }

    public Track setDurationMs(final Integer durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public Track setExplicit(final Boolean explicit) {
        this.explicit = explicit;
        return this;
    }

    public Track setExternalUrl(final String externalUrl) {
        this.externalUrl = externalUrl;
        return this;
    }

    public String getName() {
        return name;
    }

    public Track setName(final String name) {
        this.name = name;
        return this;
    }

    public String getTrackId() {
        return trackId;
    }

    public Track setTrackId(final String trackId) {
        this.trackId = trackId;
        return this;
    }

    public Track setTrackNumber(final Integer trackNumber) {
        this.trackNumber = trackNumber;
        return this;
    }

    public String getUri() {
        return uri;
    }

    public Track setUri(final String uri) {
        this.uri = uri;
        return this;
    }

}
