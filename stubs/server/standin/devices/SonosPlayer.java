// Stand-in for a Sonos player on the home network: its UPnP SOAP services (AVTransport, RenderingControl, ContentDirectory queue) and device description on 127.0.0.1, keeping play state, volume, position and queue.
package standin.devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers POST /MediaRenderer/AVTransport/Control, /MediaRenderer/RenderingControl/Control and
 * /MediaServer/ContentDirectory/Control (the action is taken from the SOAPAction header, the
 * arguments by tag, so a body that is not well formed still works) and GET
 * /xml/device_description.xml. Replies are one line with no XML declaration, as the app compares
 * them as strings. Position only moves by Seek, Next and Previous, so tests see fixed values.
 */
public class SonosPlayer {

    public static final int DEFAULT_PORT = 1400;
    public static final String DEFAULT_UID = "RINCON_STANDIN01400";
    private static final List<String> PLAY_MODES = Arrays.asList("NORMAL", "REPEAT_ALL", "REPEAT_ONE", "SHUFFLE", "SHUFFLE_NOREPEAT", "SHUFFLE_REPEAT_ONE");

    /** A queued or playing track. */
    public static final class Track {
        public final String uri, title, artist, album, albumArt;
        public final int seconds;

        public Track(String uri, String title, String artist, String album, String albumArt, int seconds) {
            this.uri = uri;
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.albumArt = albumArt;
            this.seconds = seconds;
        }

        String didl(String id) {
            return "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:r=\"urn:schemas-rinconnetworks-com:metadata-1-0/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">"
                    + item(id) + "</DIDL-Lite>";
        }

        String item(String id) {
            return "<item id=\"" + id + "\" parentID=\"Q:0\" restricted=\"true\"><res protocolInfo=\"http-get:*:audio/mpeg:*\" duration=\"" + time(seconds) + "\">"
                    + Http.escape(uri) + "</res><upnp:albumArtURI>" + Http.escape(albumArt) + "</upnp:albumArtURI><dc:title>" + Http.escape(title)
                    + "</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class><dc:creator>" + Http.escape(artist)
                    + "</dc:creator><upnp:album>" + Http.escape(album) + "</upnp:album></item>";
        }
    }

    private final HttpServer server;
    private final String uid;
    private String roomName = "Living Room";
    private String displayName = "Sonos One";
    private String transportState = "STOPPED";
    private String playMode = "NORMAL";
    private int volume = 30;
    private int bass = 0;
    private boolean mute = false;
    private final List<Track> queue = new ArrayList<Track>();
    private boolean fromQueue = true;
    private Track direct;
    private int currentTrack = 0;   // 1-based position in the queue, 0 = none
    private int position = 0;       // seconds into the current track

    private SonosPlayer(int port, String uid) {
        this.uid = uid;
        queue.add(new Track("x-sonos-http:standin-1.mp3", "First Song", "Stand-in Band", "Stand-in Album", "/getaa?u=standin-1.mp3", 215));
        queue.add(new Track("x-sonos-http:standin-2.mp3", "Second Song", "Stand-in Band", "Stand-in Album", "/getaa?u=standin-2.mp3", 187));
        currentTrack = 1;
        server = Http.serve(port, "Sonos", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static SonosPlayer start(int port) {
        return new SonosPlayer(port, DEFAULT_UID);
    }

    /** A player with its own UDN, so that several on one SSDP stand-in are told apart. */
    public static SonosPlayer start(int port, String uid) {
        return new SonosPlayer(port, uid);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        Http.stop(server);
    }

    public String getUid() {
        return uid;
    }

    public synchronized String getTransportState() {
        return transportState;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized int getBass() {
        return bass;
    }

    public synchronized String getPlayMode() {
        return playMode;
    }

    public synchronized int getCurrentTrackNumber() {
        return fromQueue ? currentTrack : 1;
    }

    public synchronized Track getCurrentTrack() {
        return current();
    }

    public synchronized int getPositionSeconds() {
        return position;
    }

    public synchronized List<Track> getQueue() {
        return new ArrayList<Track>(queue);
    }

    public synchronized void clearQueue() {
        queue.clear();
        currentTrack = 0;
    }

    public synchronized void addToQueue(Track track) {
        queue.add(track);
    }

    /** The player's SSDP answer to ZonePlayer searches (LOCATION last, as the app reads the last address). */
    public SsdpResponder.Answer ssdpAnswer() {
        return new SsdpResponder.Answer("urn:schemas-upnp-org:device:ZonePlayer:1", "uuid:" + uid,
                "SERVER: Linux UPnP/1.0 Sonos/57.3-77280 (ZPS18)",
                "X-RINCON-HOUSEHOLD: Sonos_standin",
                "LOCATION: http://127.0.0.1:" + getPort() + "/xml/device_description.xml");
    }

    private Track current() {
        if (!fromQueue) {
            return direct;
        }
        return currentTrack >= 1 && currentTrack <= queue.size() ? queue.get(currentTrack - 1) : null;
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (ex.getRequestMethod().equals("GET") && path.equals("/xml/device_description.xml")) {
            // Unlike a real player's description, this one has no specVersion-level device details
            // beyond the type, names, room and UDN: there is no serviceList, iconList or software
            // version.
            Http.send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\" ?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                    + "<device><deviceType>urn:schemas-upnp-org:device:ZonePlayer:1</deviceType><friendlyName>127.0.0.1 - " + displayName
                    + "</friendlyName><manufacturer>Sonos, Inc.</manufacturer><modelName>" + displayName + "</modelName><displayName>" + displayName
                    + "</displayName><roomName>" + roomName + "</roomName><UDN>uuid:" + uid + "</UDN></device></root>");
            return;
        }
        String service;
        if (path.equals("/MediaRenderer/AVTransport/Control")) {
            service = "AVTransport";
        } else if (path.equals("/MediaRenderer/RenderingControl/Control")) {
            service = "RenderingControl";
        } else if (path.equals("/MediaServer/ContentDirectory/Control")) {
            service = "ContentDirectory";
        } else {
            Http.send(ex, 404, "text/plain", "not found");
            return;
        }
        // The action is run whatever service path it came to, so SetVolume posted to the
        // AVTransport path still works here, while a real player only accepts each service's own
        // actions at that service's control URL.
        String action = Http.soapAction(ex);
        String body = Http.body(ex);
        String out;
        try {
            out = act(action, body);
        } catch (UpnpError e) {
            Http.send(ex, 500, "text/xml", envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>"
                    + e.code + "</errorCode></UPnPError></detail></s:Fault>"));
            return;
        }
        Http.send(ex, 200, "text/xml", envelope("<u:" + action + "Response xmlns:u=\"urn:schemas-upnp-org:service:" + service + ":1\">" + out + "</u:" + action + "Response>"));
    }

    private static String envelope(String body) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static final class UpnpError extends Exception {
        final int code;

        UpnpError(int code) {
            super("UPnP error " + code);
            this.code = code;
        }
    }

    private String act(String action, String body) throws UpnpError {
        if (action.equals("Play")) {
            if (current() == null) {
                throw new UpnpError(701);
            }
            transportState = "PLAYING";
        } else if (action.equals("Pause")) {
            transportState = "PAUSED_PLAYBACK";
        } else if (action.equals("Stop")) {
            transportState = "STOPPED";
            position = 0;
        } else if (action.equals("Next") || action.equals("Previous")) {
            if (!fromQueue || queue.isEmpty()) {
                throw new UpnpError(711);
            }
            int next = currentTrack + (action.equals("Next") ? 1 : -1);
            if (next > queue.size()) {
                if (!playMode.contains("REPEAT") && !playMode.startsWith("SHUFFLE")) {
                    throw new UpnpError(711);
                }
                next = 1;
            }
            currentTrack = Math.max(1, next);
            position = 0;
        } else if (action.equals("Seek")) {
            String unit = Http.tag(body, "Unit");
            String target = Http.tag(body, "Target");
            if ("TRACK_NR".equals(unit)) {
                int number = Integer.parseInt(target.trim());
                if (!fromQueue || number < 1 || number > queue.size()) {
                    throw new UpnpError(711);
                }
                currentTrack = number;
                position = 0;
            } else if ("REL_TIME".equals(unit) && current() != null) {
                position = Math.min(seconds(target), current().seconds);
            } else {
                throw new UpnpError(711);
            }
        } else if (action.equals("SetAVTransportURI")) {
            String uri = Http.unescape(Http.tag(body, "CurrentURI"));
            if (uri.startsWith("x-rincon-queue:")) {
                fromQueue = true;
                currentTrack = queue.isEmpty() ? 0 : 1;
            } else {
                fromQueue = false;
                direct = fromMetadata(uri, Http.tag(body, "CurrentURIMetaData"));
            }
            position = 0;
            transportState = "STOPPED";
        } else if (action.equals("AddURIToQueue")) {
            Track track = fromMetadata(Http.unescape(Http.tag(body, "EnqueuedURI")), Http.tag(body, "EnqueuedURIMetaData"));
            int wanted = Integer.parseInt(Http.tag(body, "DesiredFirstTrackNumberEnqueued").trim());
            int at = wanted >= 1 && wanted <= queue.size() ? wanted : queue.size() + 1;
            queue.add(at - 1, track);
            if (fromQueue && currentTrack >= at) {
                currentTrack++;
            }
            // NewUpdateID here is just the new queue length, while a real ContentDirectory update
            // ID is a counter that changes on every change to the queue.
            return "<FirstTrackNumberEnqueued>" + at + "</FirstTrackNumberEnqueued><NumTracksAdded>1</NumTracksAdded><NewQueueLength>" + queue.size()
                    + "</NewQueueLength><NewUpdateID>" + queue.size() + "</NewUpdateID>";
        } else if (action.equals("RemoveAllTracksFromQueue")) {
            queue.clear();
            if (fromQueue) {
                currentTrack = 0;
                position = 0;
                transportState = "STOPPED";
            }
        } else if (action.equals("GetPositionInfo")) {
            Track track = current();
            if (track == null) {
                return "<Track>0</Track><TrackDuration>0:00:00</TrackDuration><TrackMetaData></TrackMetaData><TrackURI></TrackURI><RelTime>0:00:00</RelTime><AbsTime>NOT_IMPLEMENTED</AbsTime><RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
            }
            return "<Track>" + getCurrentTrackNumber() + "</Track><TrackDuration>" + time(track.seconds) + "</TrackDuration><TrackMetaData>"
                    + Http.escape(track.didl("-1")) + "</TrackMetaData><TrackURI>" + Http.escape(track.uri) + "</TrackURI><RelTime>" + time(position)
                    + "</RelTime><AbsTime>NOT_IMPLEMENTED</AbsTime><RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
        } else if (action.equals("GetTransportInfo")) {
            return "<CurrentTransportState>" + transportState + "</CurrentTransportState><CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
        } else if (action.equals("GetTransportSettings")) {
            return "<PlayMode>" + playMode + "</PlayMode><RecQualityMode>NOT_IMPLEMENTED</RecQualityMode>";
        } else if (action.equals("SetPlayMode")) {
            String mode = Http.tag(body, "NewPlayMode");
            if (!PLAY_MODES.contains(mode)) {
                throw new UpnpError(712);
            }
            playMode = mode;
        } else if (action.equals("GetVolume")) {
            return "<CurrentVolume>" + volume + "</CurrentVolume>";
        } else if (action.equals("SetVolume")) {
            // The InstanceID and Channel arguments are ignored here; a real RenderingControl keeps
            // volume per channel.
            volume = Math.max(0, Math.min(100, Integer.parseInt(Http.tag(body, "DesiredVolume").trim())));
        } else if (action.equals("GetBass")) {
            return "<CurrentBass>" + bass + "</CurrentBass>";
        } else if (action.equals("SetBass")) {
            bass = Math.max(-10, Math.min(10, Integer.parseInt(Http.tag(body, "DesiredBass").trim())));
        } else if (action.equals("GetMute")) {
            return "<CurrentMute>" + (mute ? 1 : 0) + "</CurrentMute>";
        } else if (action.equals("SetMute")) {
            mute = "1".equals(Http.tag(body, "DesiredMute"));
        } else if (action.equals("Browse")) {
            return browse(body);
        } else {
            throw new UpnpError(401);
        }
        return "";
    }

    /** Browse of "Q:0", the queue; any other object is an empty container. */
    private String browse(String body) {
        int start = Integer.parseInt(Http.tag(body, "StartingIndex").trim());
        int count = Integer.parseInt(Http.tag(body, "RequestedCount").trim());
        // BrowseFlag, Filter and SortCriteria are ignored here: every request is answered as a
        // listing of children, unlike a real ContentDirectory, which also answers metadata-only
        // browses.
        List<Track> items = "Q:0".equals(Http.tag(body, "ObjectID")) ? queue : new ArrayList<Track>();
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:r=\"urn:schemas-rinconnetworks-com:metadata-1-0/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">");
        int returned = 0;
        for (int i = start; i < items.size() && (count == 0 || returned < count); i++, returned++) {
            didl.append(items.get(i).item("Q:0/" + (i + 1)));
        }
        didl.append("</DIDL-Lite>");
        return "<Result>" + Http.escape(didl.toString()) + "</Result><NumberReturned>" + returned + "</NumberReturned><TotalMatches>" + items.size()
                + "</TotalMatches><UpdateID>" + items.size() + "</UpdateID>";
    }

    /** A track from a URI and its DIDL-Lite metadata (sent escaped; empty for local songs). */
    private static Track fromMetadata(String uri, String escapedMetadata) {
        String didl = escapedMetadata == null ? "" : Http.unescape(Http.unescape(escapedMetadata.replace("&nbsp;", " ")));
        String title = Http.tag(didl, "dc:title");
        if (title == null) {
            title = uri.substring(uri.lastIndexOf('/') + 1);
        }
        String artist = Http.tag(didl, "dc:creator");
        String album = Http.tag(didl, "upnp:album");
        String art = Http.tag(didl, "upnp:albumArtURI");
        // Every track built from a URI gets a fixed 180 seconds, whereas a real player reports the
        // actual length of the media.
        return new Track(uri, title, artist == null ? "" : artist, album == null ? "" : album, art == null ? "" : art, 180);
    }

    static String time(int seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    static int seconds(String time) {
        int total = 0;
        for (String part : time.trim().split(":")) {
            total = total * 60 + Integer.parseInt(part);
        }
        return total;
    }
}
