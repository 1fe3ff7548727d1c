/* Stand-in for ExoPlayer r1's ExoPlaybackException (not served by any registry): why a player
 * could not play. */
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
