// Stand-in for a Musaic speaker on the home network: its JSON-over-HTTP API (/api/speaker, /api/queue, /api/time) and DLNA description on 127.0.0.1, keeping play state, volume, position and queue.
package standin.devices;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app always calls the speaker at "http://" + ip + ":46000", so the default port is 46000.
 * POST /api/speaker takes {"transport":"play"|"pause"|"skip_forward"|"skip_back"},
 * {"transport":{"seek":ms}}, {"volume":{"set":n}}, {"volume":{"mute":b}}, {"play_item":{url,title,album,artist}}
 * and the app's add_playlist_to_queue body (not JSON: read by pattern), and answers the new status.
 * Positions and durations are in milliseconds; the position only moves by seek and skips.
 */
public class MusaicSpeaker {

    public static final int DEFAULT_PORT = 46000;
    public static final String UDN = "uuid:5f9ec1b3-ed59-79bb-4530-standin46000";

    /** A queued song. */
    public static final class Song {
        public final String url, title, artist, album;
        public final int durationMs;

        public Song(String url, String title, String artist, String album, int durationMs) {
            this.url = url;
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.durationMs = durationMs;
        }

        JsonObject json() {
            JsonObject song = new JsonObject();
            song.addProperty("url", url);
            song.addProperty("title", title);
            song.addProperty("artist", artist);
            song.addProperty("album", album);
            song.addProperty("duration", durationMs);
            return song;
        }
    }

    private final HttpServer server;
    private String playState = "stopped";
    private int volume = 25;
    private boolean mute = false;
    private int position = 0;
    private int currentIndex = 0;
    private final List<Song> queue = new ArrayList<Song>();

    private static final java.util.Map<Integer, MusaicSpeaker> RUNNING = new java.util.HashMap<Integer, MusaicSpeaker>();

    private MusaicSpeaker(int port) {
        reset();
        server = Http.serve(port, "Musaic", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static MusaicSpeaker start(int port) {
        MusaicSpeaker speaker = new MusaicSpeaker(port);
        synchronized (RUNNING) {
            RUNNING.put(speaker.getPort(), speaker);
        }
        return speaker;
    }

    /** The speaker this JVM started on a port and has not stopped (the app always calls 46000), or null. */
    public static MusaicSpeaker running(int port) {
        synchronized (RUNNING) {
            return RUNNING.get(port);
        }
    }

    /** Back to the state it starts in: stopped at the first of its two songs, volume 25, not muted. */
    public synchronized void reset() {
        queue.clear();
        queue.add(new Song("http://127.0.0.1/standin/musaic-1.mp3", "Morning Tune", "Stand-in Trio", "Stand-in Sessions", 215000));
        queue.add(new Song("http://127.0.0.1/standin/musaic-2.mp3", "Evening Tune", "Stand-in Trio", "Stand-in Sessions", 187000));
        playState = "stopped";
        volume = 25;
        mute = false;
        position = 0;
        currentIndex = 0;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        synchronized (RUNNING) {
            RUNNING.remove(getPort());
        }
        Http.stop(server);
    }

    public synchronized String getPlayState() {
        return playState;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMute() {
        return mute;
    }

    public synchronized int getPositionMs() {
        return position;
    }

    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    public synchronized Song getCurrentSong() {
        return currentIndex >= 0 && currentIndex < queue.size() ? queue.get(currentIndex) : null;
    }

    public synchronized List<Song> getQueue() {
        return new ArrayList<Song>(queue);
    }

    /** The speaker's SSDP answer; the app reads "Location: " in this case and the DLNA server string. */
    public SsdpResponder.Answer ssdpAnswer() {
        return new SsdpResponder.Answer("urn:schemas-upnp-org:device:MediaRenderer:1", UDN,
                "Server: Linux/3.10 NFLC/2.3 UPnP/1.0 DLNADOC/1.50",
                "Location: http://127.0.0.1:" + getPort() + "/dmr.xml");
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/dmr.xml")) {
            Http.send(ex, 200, "text/xml", "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                    + "<friendlyName>Musaic Speaker</friendlyName><manufacturer>Musaic</manufacturer><modelName>MP5</modelName><UDN>" + UDN + "</UDN></device></root>");
        } else if (path.equals("/api/speaker") && method.equals("GET")) {
            Http.send(ex, 200, "application/json", status().toString());
        } else if (path.equals("/api/speaker") && method.equals("POST")) {
            if (command(Http.body(ex))) {
                Http.send(ex, 200, "application/json", status().toString());
            } else {
                Http.send(ex, 400, "application/json", "{\"error\":\"unknown command\"}");
            }
        } else if (path.equals("/api/queue") && method.equals("GET")) {
            JsonArray songs = new JsonArray();
            for (Song song : queue) {
                songs.add(song.json());
            }
            JsonObject reply = new JsonObject();
            reply.add("queue", songs);
            reply.addProperty("current_index", currentIndex);
            Http.send(ex, 200, "application/json", reply.toString());
        } else if (path.equals("/api/time") && method.equals("GET")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("position", position);
            Song song = getCurrentSong();
            reply.addProperty("duration", song == null ? 0 : song.durationMs);
            Http.send(ex, 200, "application/json", reply.toString());
        } else {
            Http.send(ex, 404, "application/json", "{\"error\":\"not found\"}");
        }
    }

    private JsonObject status() {
        JsonObject status = new JsonObject();
        status.addProperty("play_state", playState);
        status.addProperty("player_volume", volume);
        status.addProperty("mute", mute);
        status.addProperty("position", position);
        status.addProperty("current_index", currentIndex);
        Song song = getCurrentSong();
        status.addProperty("duration", song == null ? 0 : song.durationMs);
        status.addProperty("title", song == null ? null : song.title);
        status.addProperty("artist", song == null ? null : song.artist);
        status.addProperty("album", song == null ? null : song.album);
        status.addProperty("url", song == null ? null : song.url);
        status.addProperty("artwork_url", song == null ? null : "http://127.0.0.1:" + getPort() + "/art/" + currentIndex + ".jpg");
        return status;
    }

    private boolean command(String body) {
        if (body.contains("\"add_playlist_to_queue\"")) {
            // the app sends {"add_playlist_to_queue":{[{"title":T,"url":U}}, with T and U unquoted
            Matcher m = Pattern.compile("\"title\":\"?(.*?)\"?,\"url\":\"?(.*?)\"?\\}").matcher(body);
            if (!m.find()) {
                return false;
            }
            // Songs added this way get a fixed 180000 ms length and no artist or album, whereas a
            // real speaker would report the actual length of the media it queues.
            queue.add(new Song(m.group(2), m.group(1), "", "", 180000));
            return true;
        }
        JsonObject request;
        try {
            request = new JsonParser().parse(body).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return false;
        }
        if (request.has("transport")) {
            JsonElement transport = request.get("transport");
            if (transport.isJsonObject() && transport.getAsJsonObject().has("seek")) {
                Song song = getCurrentSong();
                position = Math.max(0, Math.min(transport.getAsJsonObject().get("seek").getAsInt(), song == null ? 0 : song.durationMs));
                return true;
            }
            String what = transport.getAsString();
            if (what.equals("play")) {
                playState = getCurrentSong() == null ? "stopped" : "playing";
            } else if (what.equals("pause")) {
                playState = "paused";
            } else if (what.equals("skip_forward")) {
                if (currentIndex + 1 < queue.size()) {
                    currentIndex++;
                }
                position = 0;
            } else if (what.equals("skip_back")) {
                if (currentIndex > 0) {
                    currentIndex--;
                }
                position = 0;
            } else {
                return false;
            }
            return true;
        }
        if (request.has("volume")) {
            JsonObject change = request.getAsJsonObject("volume");
            if (change.has("set")) {
                volume = Math.max(0, Math.min(100, change.get("set").getAsInt()));
            }
            if (change.has("mute")) {
                mute = change.get("mute").getAsBoolean();
            }
            return true;
        }
        if (request.has("play_item")) {
            JsonObject item = request.getAsJsonObject("play_item");
            queue.add(new Song(text(item, "url"), text(item, "title"), text(item, "artist"), text(item, "album"), 180000));
            currentIndex = queue.size() - 1;
            position = 0;
            playState = "playing";
            return true;
        }
        return false;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }
}
