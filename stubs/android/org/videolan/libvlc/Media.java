/* Stand-in for LibVLC's Media (org.videolan.libvlc, in the form the app calls): the stream a
 * MediaPlayer plays, with its per-media options and decoder choice. */
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {

    private final LibVLC libVLC;
    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private boolean hwDecoderEnabled;
    private boolean hwDecoderForced;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public LibVLC getLibVLC() {
        return libVLC;
    }

    /** An option for this media only, e.g. ":network-caching=150". */
    public void addOption(String option) {
        options.add(option);
    }

    public List<String> getOptions() {
        return options;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        this.hwDecoderEnabled = enabled;
        this.hwDecoderForced = enabled && force;
    }

    public boolean isHWDecoderEnabled() {
        return hwDecoderEnabled;
    }

    public boolean isHWDecoderForced() {
        return hwDecoderForced;
    }

    /** A stream opened by a player holds nothing here once the player is done with it. */
    public void release() {
        options.clear();
    }
}
