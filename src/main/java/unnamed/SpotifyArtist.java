/*
 * Holds one artist record: its id, name, link, image, genres, popularity and uri. GenericJson
 * reflection maps the fields to JSON keys, setters chain, and set and clone return this type
 * through setField and copy.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class SpotifyArtist extends GenericJson
{
    @Key("artist_id")
    private String artistId;

    @Key("external_url")
    private String externalUrl;

    /**
     * Genres are held in a single String, not a List.
     */
    @Key
    private String genres;

    @Key("image_url")
    private String imageUrl;

    @Key
    private String name;

    /**
     * The type is Integer, so an absent 'popularity' key leaves null rather than 0.
     */
    @Key
    private Integer popularity;

    @Key
    private String uri;

    @Override
    public GenericJson set(String name, Object value) {
        // Routes through setField, which calls super.set, so the override does not call itself.
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    public String getArtistId() {
        return this.artistId;
    }
    public SpotifyArtist setArtistId(String artistId) {
        this.artistId = artistId;
        return this;
    }

    public SpotifyArtist setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
        return this;
    }

    public SpotifyArtist setGenres(String genres) {
        this.genres = genres;
        return this;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }
    public SpotifyArtist setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getName() {
        return this.name;
    }
    public SpotifyArtist setName(String name) {
        this.name = name;
        return this;
    }

    public SpotifyArtist setPopularity(Integer popularity) {
        this.popularity = popularity;
        return this;
    }

    public SpotifyArtist setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public SpotifyArtist setField(String name, Object object) {
        // super.set returns this, so the cast always holds. A name that matches no key, such as a
        // Java name like 'imageUrl', goes into the unknown-key map.
        return (SpotifyArtist) super.set(name, object);
    }

    public SpotifyArtist copy() {
        // Object cloning keeps the runtime class, so the result is a SpotifyArtist.
        return (SpotifyArtist) super.clone();
    }
}
