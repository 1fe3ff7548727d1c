/*
 * Plain mutable holder for one speaker status reading: a parser fills it through the setters and
 * screens read it through the getters. Nothing is validated, so any field never set stays null, 0
 * or false; mute and current_index have setters only and are read back just through toString.
 */
package mobile.alfred.com.alfredmobile.localapi.musaic;

/**
 * The player status of a Musaic speaker as read from GET /api/speaker: the playing song (title,
 * artist, album, url, artwork_url), its index in the queue, duration and position, and the play
 * state, volume (player_volume) and mute flag.
 */
public class MusaicSong {

    private int volume;
    private boolean mute;
    private String play_state;
    private String title;
    private String artist;
    private String album;
    private String url;
    private String artwork_url;
    /**
     * Queue index of the playing song; it is 0 when never set.
     */
    private int current_index;
    private int duration;
    private int position;

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getPlay_state() {
        return play_state;
    }

    public void setPlay_state(String play_state) {
        this.play_state = play_state;
    }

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArtwork_url() {
        return artwork_url;
    }

    public void setArtwork_url(String artwork_url) {
        this.artwork_url = artwork_url;
    }

    public void setCurrent_index(int current_index) {
        this.current_index = current_index;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Debug text only: play_state "play", title "T", artist "A", position 30, duration 200,
        // volume 40, mute true and index 2 give "MusaicSong{play T - A [30/200] volume 40 muted
        // index 2}", and unset strings print as "null".
        return "MusaicSong{" + play_state + " " + title + " - " + artist + " [" + position + "/" + duration + "] volume " + volume + (mute ? " muted" : "") + " index " + current_index + "}";
    }
}
