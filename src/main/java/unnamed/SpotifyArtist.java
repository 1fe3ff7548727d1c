package unnamed;

import com.google.api.client.util.GenericData;

public final class SpotifyArtist extends BaseJsonModel
{
    @JsonField(name="artist_id")
    private String artistId;

    @JsonField(name="external_url")
    private String externalUrl;

    @JsonField
    private String genres;

    @JsonField(name="image_url")
    private String imageUrl;

    @JsonField
    private String name;

    @JsonField
    private Integer popularity;

    @JsonField
    private String uri;

    @Override
    public BaseJsonModel cloneModel() {
        return copy();
    }

    @Override
    public BaseJsonModel set(String name, Object value) {
        return setField(name, value);
    }

    @Override
    public GenericData c() {
        return copy();
    }

    @Override
    public GenericData c(String name, Object value) {
        return setField(name, value);
    }

    @Override
    public Object clone() {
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
        return (SpotifyArtist) super.set(name, object);
    }

    public SpotifyArtist copy() {
        return (SpotifyArtist) super.cloneModel();
    }
}
