/*
 * Binds a playlist's JSON description to typed fields for the google-http-client parser and
 * generator: its identifiers, owner, name, image, links, track count and sharing flags. Setters
 * return this, so a playlist can be built in one chain, and the by-name set() and clone() keep the
 * Playlist type.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class Playlist extends GenericJson {

    /**
     * Boolean rather than boolean, so an absent collaborative flag stays null and is not written,
     * which differs from an explicit false.
     */
    @Key
    private Boolean collaborative;
    @Key("external_url")
    private String externalUrl;
    @Key("image_url")
    private String imageUrl;
    @Key
    private String name;
    @Key
    private String owner;
    @Key("playlist_id")
    private String playlistId;
    @Key("public")
    private Boolean public__;
    @Key("snapshot_id")
    private String snapshotId;
    /**
     * Integer rather than int, so an absent total_tracks stays null and is skipped on output
     * instead of being written as 0.
     */
    @Key("total_tracks")
    private Integer totalTracks;
    @Key
    private String uri;

    public Playlist setCollaborative(Boolean collaborative) {
        this.collaborative = collaborative;
        return this;
    }

    public Playlist setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Playlist setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getName() {
        return name;
    }

    public Playlist setName(String name) {
        this.name = name;
        return this;
    }

    public String getOwner() {
        return owner;
    }

    public Playlist setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public Playlist setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
        return this;
    }

    public Playlist setPublic(Boolean public__) {
        this.public__ = public__;
        return this;
    }

    public Playlist setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
        return this;
    }

    public Playlist setTotalTracks(Integer totalTracks) {
        this.totalTracks = totalTracks;
        return this;
    }

    public String getUri() {
        return uri;
    }

    public Playlist setUri(String uri) {
        this.uri = uri;
        return this;
    }

    @Override
    public GenericJson set(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    /**
     * Names are matched against JSON keys, so set("playlist_id", "p1") updates playlistId, while
     * "playlistId" is kept as an unknown key.
     */
    public Playlist setField(final String name, final Object value) {
        return (Playlist) super.set(name, value);
    }

    public Playlist copy() {
        return (Playlist) super.clone();
    }
}
