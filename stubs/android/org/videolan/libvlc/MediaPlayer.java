/* Stand-in for LibVLC's MediaPlayer (org.videolan.libvlc, in the form the app calls; the native
 * player can't run here): it keeps the media set on it and its state (opening, playing, paused,
 * stopped, ended, error). Playing opens the stream and reads it through, as a player with no
 * decoder would: a stream that can't be had (unreachable, or a protocol such as rtsp this stand-in
 * can't open) ends in the error state, a stream read to its end in the ended state, and each is
 * sent to the EventHandler's handlers. Its video output tells its callbacks when the surface
 * comes and goes. */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    /** libvlc_state_t values, as getPlayerState returns them. */
    public static final int STATE_NOTHING_SPECIAL = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_ENDED = 6;
    public static final int STATE_ERROR = 7;

    private static final int TIMEOUT_MS = 8000;

    private final LibVLC libVLC;
    private final VLCVout vout = new VLCVout();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private Media media;
    private volatile int state = STATE_NOTHING_SPECIAL;
    private volatile long bytesRead;
    private volatile long contentLength = -1;
    private volatile boolean seekable;
    private volatile long seekTo = -1;
    private Thread reader;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    /** Replaces the media; a player playing the old one stops. */
    public void setMedia(Media media) {
        stopReader();
        synchronized (lock) {
            this.media = media;
            bytesRead = 0;
            contentLength = -1;
            seekable = false;
            state = STATE_NOTHING_SPECIAL;
        }
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        synchronized (lock) {
            if (media == null || libVLC.isReleased()) {
                return;
            }
            if (state == STATE_PAUSED && reader != null) {
                state = STATE_PLAYING;
                lock.notifyAll();
                send(EventHandler.MediaPlayerPlaying);
                return;
            }
            if (state == STATE_PLAYING || state == STATE_OPENING || state == STATE_BUFFERING) {
                return;
            }
        }
        stopReader();
        synchronized (lock) {
            state = STATE_OPENING;
            bytesRead = 0;
            final Media playing = media;
            reader = new Thread("VLCStandIn:" + playing.getUri()) {
                @Override
                public void run() {
                    read(playing, this);
                }
            };
            reader.start();
        }
        send(EventHandler.MediaPlayerOpening);
    }

    public void pause() {
        synchronized (lock) {
            if (state == STATE_PLAYING || state == STATE_BUFFERING) {
                state = STATE_PAUSED;
            } else {
                return;
            }
        }
        send(EventHandler.MediaPlayerPaused);
    }

    public void stop() {
        boolean wasActive;
        synchronized (lock) {
            wasActive = state != STATE_NOTHING_SPECIAL && state != STATE_STOPPED;
        }
        stopReader();
        synchronized (lock) {
            if (media != null) {
                state = STATE_STOPPED;
            }
        }
        if (wasActive) {
            send(EventHandler.MediaPlayerStopped);
        }
    }

    /** Stops the player for good; it plays nothing after this. */
    public void release() {
        stopReader();
        synchronized (lock) {
            media = null;
            state = STATE_NOTHING_SPECIAL;
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getPlayerState() {
        return state;
    }

    /** Length in ms: -1 with no media, 0 while unknown (this stand-in decodes no timing). */
    public long getLength() {
        return media == null ? -1 : 0;
    }

    /** Share of the stream read so far, from 0 to 1; 0 while its size is unknown. */
    public float getPosition() {
        long length = contentLength;
        if (length <= 0) {
            return 0f;
        }
        return Math.min(1f, (float) bytesRead / length);
    }

    public void setPosition(float position) {
        if (!seekable) {
            return;
        }
        synchronized (lock) {
            seekTo = (long) (Math.max(0f, Math.min(1f, position)) * contentLength);
            lock.notifyAll();
        }
    }

    public boolean isSeekable() {
        return seekable;
    }

    private void stopReader() {
        Thread t;
        synchronized (lock) {
            t = reader;
            reader = null;
            lock.notifyAll();
        }
        if (t != null) {
            t.interrupt();
        }
    }

    private void send(final int event) {
        EventHandler.getInstance().callback(event);
    }

    private boolean current(Thread self) {
        synchronized (lock) {
            return reader == self;
        }
    }

    private InputStream open(Uri uri, long offset) throws IOException {
        String scheme = uri.getScheme() == null ? "file" : uri.getScheme().toLowerCase();
        if (scheme.equals("file")) {
            File file = new File(uri.getPath());
            contentLength = file.length();
            seekable = true;
            InputStream in = new FileInputStream(file);
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            return in;
        }
        if (scheme.equals("http") || scheme.equals("https")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                connection.disconnect();
                throw new IOException("HTTP " + code);
            }
            if (offset == 0) {
                contentLength = connection.getContentLength();
                seekable = contentLength > 0 && "bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges"));
            }
            return connection.getInputStream();
        }
        throw new IOException("this player can't open " + scheme + " streams");
    }

    /**
     * Only the media's URI is used here. Its options, its hardware-decoder settings and the LibVLC
     * options change nothing in this stub, while a LibVLC player applies them when it opens the
     * media.
     */
    private void read(Media playing, Thread self) {
        InputStream in = null;
        try {
            in = open(playing.getUri(), 0);
            synchronized (lock) {
                if (reader != self) {
                    return;
                }
                if (state == STATE_OPENING) {
                    state = STATE_PLAYING;
                }
            }
            send(EventHandler.MediaPlayerPlaying);
            byte[] buffer = new byte[16 * 1024];
            while (true) {
                synchronized (lock) {
                    while (reader == self && state == STATE_PAUSED && seekTo < 0) {
                        lock.wait();
                    }
                    if (reader != self) {
                        return;
                    }
                    if (seekTo >= 0) {
                        long offset = seekTo;
                        seekTo = -1;
                        in.close();
                        in = open(playing.getUri(), offset);
                        bytesRead = offset;
                    }
                }
                // Bytes are read as fast as the stream gives them and then dropped, with no
                // decoding or pacing. A file therefore reaches the ended state as soon as it has
                // been read through, not after its playing time as with a LibVLC player, which
                // plays at the media's rate and draws the video on the surface.
                int n = in.read(buffer);
                if (n < 0) {
                    break;
                }
                bytesRead += n;
            }
            synchronized (lock) {
                if (reader != self) {
                    return;
                }
                state = STATE_ENDED;
                reader = null;
            }
            send(EventHandler.MediaPlayerEndReached);
        } catch (IOException | RuntimeException e) {
            if (!current(self)) {
                return;
            }
            synchronized (lock) {
                state = STATE_ERROR;
                reader = null;
            }
            send(EventHandler.MediaPlayerEncounteredError);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // closing a finished stream
                }
            }
        }
    }

    /** The video output: the SurfaceView and the callbacks told when its surface comes and goes. */
    private final class VLCVout implements IVLCVout, SurfaceHolder.Callback {
        private SurfaceView view;
        private final List<Callback> callbacks = new ArrayList<>();
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            this.view = videoSurfaceView;
        }

        @Override
        public void attachViews() {
            if (view == null || attached) {
                return;
            }
            attached = true;
            SurfaceHolder holder = view.getHolder();
            holder.addCallback(this);
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        surfacesCreated();
                    }
                });
            }
        }

        @Override
        public void detachViews() {
            if (view != null && attached) {
                view.getHolder().removeCallback(this);
            }
            attached = false;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        private void surfacesCreated() {
            for (Callback c : new ArrayList<>(callbacks)) {
                c.onSurfacesCreated(this);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfacesCreated();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // the video size comes from the decoder, which this stand-in doesn't have
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            for (Callback c : new ArrayList<>(callbacks)) {
                c.onSurfacesDestroyed(this);
            }
        }
    }
}
