/*
 * Track metadata: title, author, album, duration, a uri string, a parsed Uri and album art, plus
 * playlists and position, which appear only in toString. The setters only store values, and
 * nothing here turns the uri string into formattedUri.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

public class SongItem {

    private String songTitle;
    private String author;
    /**
     * The raw string and formattedUri are set separately, so they can disagree.
     */
    private String uri;
    private String album;
    private Uri formattedUri;
    /**
     * The bitmap's pixels stay in memory for as long as this item is reachable.
     */
    private Bitmap albumArt;
    private String playlists;
    /**
     * An int with no unit stated here.
     */
    private int duration;
    private int position;

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUri(String URI) {
        this.uri = URI;
    }

    public String getUri() {
        return uri;
    }

    public Bitmap getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(Bitmap albumArt) {
        this.albumArt = albumArt;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public Uri getFormattedUri() {
        return formattedUri;
    }

    public void setFormattedUri(Uri formattedUri) {
        this.formattedUri = formattedUri;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // albumArt prints the Bitmap's default object text, not the image data.
        return "SongItem{" + "songTitle='" + songTitle + '\'' + ", author='" + author + '\'' + ", URI='" + uri + '\'' + ", album='" + album + '\'' + ", formattedUri=" + formattedUri + ", albumArt=" + albumArt + ", playlists='" + playlists + '\'' + ", duration=" + duration + ", position=" + position + '}';
    }
}
