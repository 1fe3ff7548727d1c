/* Stand-in for ExoPlayer r1's TrackRenderer (not served by any registry): one track of a media
 * source given to the player. This stand-in has no decoders: a renderer opens its source when the
 * player prepares it and reports the duration it found. */
package com.google.android.exoplayer;

public abstract class TrackRenderer {

    public static final long UNKNOWN_TIME_US = -1L;

    /** Opens the source; runs off the main thread. Throws when the source can't be had. */
    protected abstract void doPrepare() throws ExoPlaybackException;

    /** Duration of the track, or UNKNOWN_TIME_US (e.g. a live stream). */
    protected abstract long getDurationUs();
}
