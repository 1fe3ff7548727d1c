/*
 * Fetches and parses the playlist on a new thread for each build, then posts the result or the
 * failure to the main thread, where DemoPlayer's onRenderers or onRenderersError is called. Two
 * checks guard each post: the canceled flag, read when the post runs, and the activeBuild token,
 * which drops answers from any build but the latest. loadMediaPlaylist recurses at most once, from
 * a master playlist into its first variant. The resulting Playlist feeds a SegmentRenderer that
 * probes the first segment when the player prepares it.
 */
package mobile.alfred.com.alfredmobile.custom.exoplayer.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.TrackRenderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the renderers of an HLS (".m3u8") stream: it fetches the playlist with the given user
 * agent, follows a master playlist to its first variant, and reads the media segments and their
 * durations. A playlist with an end tag has a known duration; a live one has none.
 */
public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {

    /**
     * Each HTTP request gets 8 s to connect and 8 s for each read.
     */
    private static final int TIMEOUT_MS = 8000;

    private final Context context;
    private final String userAgent;
    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;
    private volatile Object activeBuild;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(final DemoPlayer player) {
        // DemoPlayer.prepare calls cancel and then this, so the flag is cleared here; the new
        // token is what keeps an earlier thread, if still running, from delivering.
        canceled = false;
        final Object build = new Object();
        activeBuild = build;
        new Thread("HlsRendererBuilder") {
            @Override
            public void run() {
                try {
                    final Playlist playlist = loadMediaPlaylist(url, 0);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (activeBuild == build) {
                                // Two entries, matching DemoPlayer.RENDERER_COUNT; the second slot
                                // is null.
                                player.onRenderers(new TrackRenderer[]{new SegmentRenderer(playlist), null});
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (activeBuild == build) {
                                player.onRenderersError(e);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    private void post(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the task runs, so a cancel after posting still
                // drops the result.
                if (!canceled) {
                    r.run();
                }
            }
        });
    }

    private HttpURLConnection open(String address, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", userAgent);
        // getResponseCode sends the request; any status outside 200-299, e.g. 404, disconnects and
        // throws. A returned connection is the caller's to disconnect.
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + address);
        }
        return connection;
    }

    private Playlist loadMediaPlaylist(String address, int depth) throws IOException {
        List<String> lines = new ArrayList<>();
        HttpURLConnection connection = open(address, "GET");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } finally {
            connection.disconnect();
        }
        // Blank lines were dropped and the rest trimmed, so the tag must open the first non-blank
        // line.
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("not an HLS playlist: " + address);
        }
        Playlist playlist = new Playlist();
        boolean nextIsVariant = false;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                nextIsVariant = true;
            } else if (line.startsWith("#EXTINF:")) {
                // Example: "#EXTINF:9.5,Intro" leaves "9.5,Intro", the comma cuts it to 9.5, and
                // 9,500,000 µs is added; a value with no comma is parsed whole.
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                playlist.durationUs += (long) (Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value) * 1000000);
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                playlist.ended = true;
            } else if (!line.startsWith("#")) {
                String resolved = resolve(address, line);
                if (nextIsVariant) {
                    // a master playlist: the first variant is the stream played
                    if (depth > 0) {
                        throw new IOException("nested master playlists: " + address);
                    }
                    // Returns at once, so the master's other variants and any later lines are
                    // never read.
                    return loadMediaPlaylist(resolved, depth + 1);
                }
                playlist.segments.add(resolved);
            }
        }
        // A finished playlist must list media; a live one with no segments yet is accepted.
        if (playlist.segments.isEmpty() && playlist.ended) {
            throw new IOException("empty playlist: " + address);
        }
        return playlist;
    }

    private static String resolve(String base, String reference) {
        Uri ref = Uri.parse(reference);
        if (ref.getScheme() != null) {
            return reference;
        }
        try {
            return new URL(new URL(base), reference).toString();
        } catch (IOException e) {
            // MalformedURLException is an IOException; the reference is then returned unchanged.
            return reference;
        }
    }

    private static final class Playlist {
        final List<String> segments = new ArrayList<>();
        long durationUs;
        boolean ended;
    }

    /**
     * The track of the playlist: preparing it opens its first segment, so a stream whose media
     * can't be had fails here.
     */
    private final class SegmentRenderer extends TrackRenderer {
        private final Playlist playlist;

        SegmentRenderer(Playlist playlist) {
            this.playlist = playlist;
        }

        @Override
        protected void doPrepare() throws ExoPlaybackException {
            // Only a live playlist can reach here empty; it prepares without any request.
            if (playlist.segments.isEmpty()) {
                return;
            }
            try {
                // HEAD fetches no body; the connection is closed at once and only a failure
                // matters.
                open(playlist.segments.get(0), "HEAD").disconnect();
            } catch (IOException e) {
                throw new ExoPlaybackException(e);
            }
        }

        @Override
        protected long getDurationUs() {
            return playlist.ended ? playlist.durationUs : UNKNOWN_TIME_US;
        }
    }
}
