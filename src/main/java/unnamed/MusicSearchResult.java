/*
 * Holds the four result lists of a music search (albums, artists, playlists and tracks), as parsed
 * from a JSON response into the @Key fields. The getters return the stored list itself, so changes
 * made through them are seen by this object. A key missing from the response leaves its list null.
 */
package unnamed;

import java.util.List;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

public final class MusicSearchResult extends GenericJson {
    @Key private List<SpotifyAlbum> albums;
    @Key private List<SpotifyArtist> artists;
    @Key private List<Playlist> playlists;
    @Key private List<Track> tracks;

    // Registers the list element types.
    static {
        Data.nullOf(SpotifyAlbum.class);
        Data.nullOf(Playlist.class);
        Data.nullOf(Track.class);
    }

    @Override // BaseJsonModel
    public MusicSearchResult set(String fieldName, Object value) {
        return (MusicSearchResult) super.set(fieldName, value);
    }

    @Override // BaseJsonModel
    public MusicSearchResult clone() {
        return (MusicSearchResult) super.clone();
    }

    public List<SpotifyAlbum> getAlbums() {
        return albums;
    }

    public MusicSearchResult setAlbums(final List<SpotifyAlbum> albums) {
        this.albums = albums;
        return this;
    }

    public List<SpotifyArtist> getArtists() {
        return artists;
    }

    public MusicSearchResult setArtists(final List<SpotifyArtist> artists) {
        this.artists = artists;
        return this;
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    public MusicSearchResult setPlaylists(final List<Playlist> playlists) {
        this.playlists = playlists;
        return this;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public MusicSearchResult setTracks(final List<Track> tracks) {
        this.tracks = tracks;
        return this;
    }

}
