/* Stand-in for ExoPlayer r1's player implementation (not served by any registry): see ExoPlayer. */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Prepares renderers on a worker thread and posts the longest duration found back to the creating
 * looper; a generation count makes stop() or a newer prepare() drop older results. The stub never
 * reports STATE_BUFFERING: prepare goes straight from PREPARING to READY, where ExoPlayer r1
 * passes through BUFFERING first.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private final int rendererCount;
    private final Handler handler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;
    private long clockStartMs = -1;
    private int generation;
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_READY && durationMs != UNKNOWN_TIME && getCurrentPosition() >= durationMs) {
                positionMs = durationMs;
                clockStartMs = -1;
                setState(STATE_ENDED);
            }
        }
    };

    ExoPlayerImpl(int rendererCount) {
        this.rendererCount = rendererCount;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.handler = new Handler(looper);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        if (renderers.length > rendererCount) {
            throw new IllegalArgumentException("more renderers than the player was made for");
        }
        final int prepareGeneration = ++generation;
        setState(STATE_PREPARING);
        new Thread("ExoPlayerStandIn:prepare") {
            @Override
            public void run() {
                long duration = UNKNOWN_TIME;
                ExoPlaybackException failure = null;
                try {
                    for (TrackRenderer r : renderers) {
                        if (r == null) {
                            continue;
                        }
                        r.doPrepare();
                        long d = r.getDurationUs();
                        if (d != TrackRenderer.UNKNOWN_TIME_US) {
                            duration = Math.max(duration, d / 1000);
                        }
                    }
                } catch (ExoPlaybackException e) {
                    failure = e;
                }
                final long found = duration;
                final ExoPlaybackException error = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepareGeneration != generation) {
                            return;
                        }
                        if (error != null) {
                            setState(STATE_IDLE);
                            for (Listener l : listeners) {
                                l.onPlayerError(error);
                            }
                            return;
                        }
                        durationMs = found;
                        setState(STATE_READY);
                        startClock();
                    }
                });
            }
        }.start();
    }

    private void startClock() {
        handler.removeCallbacks(endCheck);
        if (state == STATE_READY && playWhenReady) {
            clockStartMs = SystemClock.elapsedRealtime();
            if (durationMs != UNKNOWN_TIME) {
                handler.postDelayed(endCheck, Math.max(0, durationMs - positionMs));
            }
        }
    }

    private void stopClock() {
        positionMs = getCurrentPosition();
        clockStartMs = -1;
        handler.removeCallbacks(endCheck);
    }

    private void setState(int newState) {
        state = newState;
        for (Listener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        stopClock();
        this.playWhenReady = playWhenReady;
        startClock();
        for (Listener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
            // Both callbacks fire at once here, whereas ExoPlayer r1 calls
            // onPlayWhenReadyCommitted later, once its playback thread has taken the change.
            l.onPlayWhenReadyCommitted();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        stopClock();
        this.positionMs = durationMs == UNKNOWN_TIME ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        }
        startClock();
    }

    @Override
    public void stop() {
        generation++;
        stopClock();
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (clockStartMs >= 0) {
            position += SystemClock.elapsedRealtime() - clockStartMs;
        }
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }
}
