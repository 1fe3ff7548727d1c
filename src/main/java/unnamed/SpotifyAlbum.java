/*
 * Holds one album record: the album's id and name, one artist's id and name, links, an image,
 * popularity, a release date, a type and a uri. Fields map to JSON keys through GenericJson
 * reflection. Setters chain, and set and clone return this type through setField and copy.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class SpotifyAlbum extends GenericJson
{
    @Key("album_id")
    private String albumId;

    /**
     * The artist is stored flat as two Strings, artist_id and artist_name, rather than as a nested
     * SpotifyArtist object.
     */
    @Key("artist_id")
    private String artistId;

    @Key("artist_name")
    private String artistName;

    @Key("external_url")
    private String externalUrl;

    @Key("image_url")
    private String imageUrl;

    @Key
    private String name;

    /**
     * The type is Integer, so a missing 'popularity' key leaves null rather than 0; check for null
     * before unboxing.
     */
    @Key
    private Integer popularity;

    /**
     * Kept as text; nothing here parses or validates its format.
     */
    @Key("release_date")
    private String releaseDate;

    @Key
    private String type;

    @Key
    private String uri;

    @Override
    public GenericJson set(String name, Object value) {
        // Routes through setField, which calls super.set rather than this.set, so the call cannot
        // recurse.
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    public String getAlbumId() {
        return this.albumId;
    }
    public SpotifyAlbum setAlbumId(String albumId) {
        this.albumId = albumId;
        return this;
    }

    public SpotifyAlbum setArtistId(String artistId) {
        this.artistId = artistId;
        return this;
    }

    public SpotifyAlbum setArtistName(String artistName) {
        this.artistName = artistName;
        return this;
    }

    public SpotifyAlbum setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
        return this;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }
    public SpotifyAlbum setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getName() {
        return this.name;
    }
    public SpotifyAlbum setName(String name) {
        this.name = name;
        return this;
    }

    public SpotifyAlbum setPopularity(Integer popularity) {
        this.popularity = popularity;
        return this;
    }

    public SpotifyAlbum setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
        return this;
    }

    public SpotifyAlbum setType(String type) {
        this.type = type;
        return this;
    }

    public String getUri() {
        return this.uri;
    }
    public SpotifyAlbum setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public SpotifyAlbum setField(String name, Object object) {
        // Names are matched against JSON keys such as 'image_url'. super.set returns this, so the
        // cast holds.
        return (SpotifyAlbum) super.set(name, object);
    }

    public SpotifyAlbum copy() {
        // Object cloning keeps the runtime class, so the result is a SpotifyAlbum.
        return (SpotifyAlbum) super.clone();
    }
}
