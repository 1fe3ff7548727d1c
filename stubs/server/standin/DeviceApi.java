// The backend stand-in's device, video surveillance and payment endpoints: commands change a device's kept state, which getstatus returns.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.BackendServer.Reply;
import standin.BackendServer.Req;
import standin.BackendServer.Route;

import static standin.BackendServer.need;
import static standin.GideonApi.obj;
import static standin.Store.arr;
import static standin.Store.copy;
import static standin.Store.find;
import static standin.Store.list;
import static standin.Store.str;

/**
 * deviceController/v1/device/...: single-device, all-of-a-type and room commands, getstatus, the
 * brand data calls (getdata, getdataparam, updatesettings) and the music search; plus
 * videosurveillanceController (clips, recording) and paymentController (coupons, orders).
 */
final class DeviceApi {

    private static final String[] COMMANDS = {"turnon", "turnoff", "open", "close", "setlevel", "setmode", "setcolors",
            "setcooltemperature", "setheattemperature"};
    static final String NO_DEVICE = "no devices found";

    private final Store s;

    private DeviceApi(Store s) {
        this.s = s;
    }

    static void register(Map<String, Route> t, Store store) {
        final DeviceApi d = new DeviceApi(store);
        for (final String cmd : COMMANDS) {
            t.put("D " + cmd, r -> d.command(r, cmd));
            t.put("D all/" + cmd, r -> d.group(r, cmd, false));
            t.put("D room/" + cmd, r -> d.group(r, cmd, true));
        }
        t.put("D setheatcooltemperature", r -> d.command(r, "setheatcooltemperature"));
        t.put("D getstatus", r -> Reply.json("OK", status(d.device(r, "device_id"))));
        t.put("D getdata", d::data);
        t.put("D getdataparam", d::data);
        t.put("D updatesettings", d::updateSettings);
        t.put("D musicplayer/search", d::musicSearch);
        t.put("D musicplayer/track", r -> Reply.json("OK", track(r.p("track_id"), "Track " + r.p("track_id"), "Stand-in Artist", "Stand-in Album", 1)));
        t.put("D musicplayer/track/saved", r -> Reply.json("OK", tracks("Saved song", "Stand-in Artist", "Favourites", 5)));
        t.put("D musicplayer/album/track", r -> Reply.json("OK", tracks("Album song", "Stand-in Artist", "Album " + r.p("album_id"), 4)));
        t.put("D musicplayer/artist/track", r -> Reply.json("OK", tracks("Hit", "Artist " + r.p("artist_id"), "Best of", 4)));
        t.put("D musicplayer/user/playlist", r -> Reply.json("OK", playlists(r.p("account_user_id"))));
        t.put("D musicplayer/user/playlist/track", r -> Reply.json("OK", tracks("Playlist song", "Stand-in Artist", "Playlist " + r.p("playlist_id"), 4)));
        t.put("V getclip", d::clips);
        t.put("V deletevideo", d::deleteClip);
        t.put("V startrecord", r -> d.record(r, true));
        t.put("V stoprecord", r -> d.record(r, false));
        t.put("P checkout", r -> Reply.text("OK", "sandbox_standin_" + (r.p("currency") == null ? "eur" : r.p("currency").toLowerCase())));
        t.put("P getcoupons", d::coupons);
        t.put("P getorder", d::orders);
        t.put("P makepayment", d::pay);
        t.put("P orderpurchased", d::orderPurchased);
    }

    static JsonObject result(int code, String message, JsonElement out) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("outputObject", out);
        return o;
    }

    /** What each type's status holds at first, beside "status":"ok" and "isOnline":true (the app's status parser shapes). */
    private static final JsonObject START = new JsonParser().parse("{"
            + "'Light':{'isOn':false,'dashboard':'xy','brightness':80,'hue':40,'saturation':60,'x':0.45,'y':0.41,'kelvin':2700,'watt':0.0},"
            + "'Plug':{'isOn':false,'level':0,'watt':0.0},'Switch':{'isOn':false,'level':0,'watt':0.0},'Blind':{'level':0},"
            + "'Thermostat':{'ambient':19.5,'target':21.0},'Radiator Valve':{'ambient':19.5,'target':21.0},"
            + "'Air Conditioner':{'isOn':false,'ambient':19.5,'target':21.0},'Water Heater':{'isOn':false},'Camera':{'isOn':false},"
            + "'Lock':{'state':'locked'},'Garage Door':{'state':'closed'},'Water Valve':{'state':'open'},"
            + "'Home Alarm':{'security_level':'disarmed','diagnosis_status':'ok'},'Door Window Sensor':{'isOpen':false,'isArmed':false}}")
            .getAsJsonObject();

    static JsonObject defaultStatus(String type) {
        JsonObject st = obj("status", "ok");
        st.addProperty("isOnline", true);
        if (type != null && START.has(type)) {
            Store.merge(st, copy(START.getAsJsonObject(type)));
        }
        return st;
    }

    static JsonObject status(JsonObject d) {
        if (!d.has("status") || !d.get("status").isJsonObject()) {
            d.add("status", defaultStatus(str(d, "type")));
        }
        return d.getAsJsonObject("status");
    }

    private static double num(JsonObject a, String key, double otherwise) {
        String v = str(a, key);
        try {
            return v == null ? otherwise : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static JsonObject parseObject(String text) {
        try {
            return text == null ? null : new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Applies one command to the device's kept state. a holds the command's value under level, mode,
     * color or temperature.
     */
    static void apply(JsonObject d, String cmd, JsonObject a) {
        JsonObject st = status(d);
        String type = str(d, "type") == null ? "" : str(d, "type");
        boolean thermostat = type.equals("Thermostat");
        boolean heatCool = "heat-cool".equals(str(st, "specific_mode"));
        if (cmd.equals("turnon") || cmd.equals("turnoff")) {
            boolean on = cmd.equals("turnon");
            st.addProperty("isOn", on);
            if (st.has("watt")) {
                st.addProperty("watt", on ? (type.equals("Light") ? 9.5 : type.equals("Air Conditioner") ? 900.0 : 60.0) : 0.0);
            }
            if (thermostat) {
                st.addProperty("mode", on ? "heat" : "off");
                st.addProperty("specific_mode", on ? "heat" : "off");
            }
        } else if (cmd.equals("open") || cmd.equals("close")) {
            boolean open = cmd.equals("open");
            if (type.equals("Lock")) {
                st.addProperty("state", open ? "unlocked" : "locked");
            } else if (type.equals("Blind")) {
                st.addProperty("level", open ? 100 : 0);
            } else {
                st.addProperty("state", open ? "open" : "closed");
                if (st.has("isOpen")) {
                    st.addProperty("isOpen", open);
                }
            }
        } else if (cmd.equals("setlevel")) {
            int level = (int) num(a, "level", 0);
            st.addProperty(type.equals("Light") ? "brightness" : type.equals("Music Player") ? "volume" : "level", level);
            if (st.has("isOn")) {
                st.addProperty("isOn", level > 0);
            }
        } else if (cmd.equals("setmode")) {
            setMode(st, type, str(a, "mode"));
        } else if (cmd.equals("setcolors")) {
            JsonObject color = parseObject(str(a, "color"));
            if (color != null) {
                Store.merge(st, color);
            } else {
                st.addProperty("color", str(a, "color"));
            }
            st.addProperty("isOn", true);
        } else if (cmd.equals("setheattemperature") || cmd.equals("setcooltemperature")) {
            double temp = num(a, "temperature", 21.0);
            if (thermostat && heatCool) {
                st.addProperty(cmd.equals("setheattemperature") ? "low_temperature" : "high_temperature", String.valueOf(temp));
            } else {
                st.addProperty(type.equals("Water Heater") ? "set_point" : "target", temp);
            }
        } else if (cmd.equals("setheatcooltemperature")) {
            JsonObject t = parseObject(str(a, "temperature"));
            if (t != null) {
                st.addProperty("low_temperature", str(t, "low"));
                st.addProperty("high_temperature", str(t, "high"));
            }
        } else if (cmd.equals("startrecord") || cmd.equals("stoprecord")) {
            d.addProperty("isRecording", cmd.equals("startrecord"));
        }
    }

    private static void setMode(JsonObject st, String type, String mode) {
        if (mode == null) {
            return;
        }
        if (type.equals("Home Alarm")) {
            if (mode.startsWith("panic")) {
                st.addProperty("panic", mode.equals("panic_on"));
            } else {
                st.addProperty("security_level", mode);
            }
        } else if (type.equals("Thermostat")) {
            if (mode.startsWith("fan_")) {
                st.addProperty("state", mode);
            } else if (mode.equals("away") || mode.equals("home")) {
                st.addProperty("specific_mode", mode.equals("away") ? "away" : str(st, "mode"));
            } else {
                st.addProperty("mode", mode);
                st.addProperty("specific_mode", mode);
            }
        } else if (type.equals("Door Window Sensor") || type.equals("Motion Sensor")) {
            st.addProperty("isArmed", mode.equals("armed"));
            st.addProperty("mode", mode);
        } else if (type.equals("Light")) {
            st.addProperty("effect", mode);
        } else {
            st.addProperty("mode", mode);
        }
    }

    /** A command's value from the request: level, mode, color or temperature. */
    private static JsonObject args(Req r) {
        JsonObject a = new JsonObject();
        for (String k : new String[]{"level", "mode", "color", "temperature"}) {
            if (r.p(k) != null) {
                a.addProperty(k, r.p(k));
            }
        }
        return a;
    }

    private Reply command(Req r, String cmd) {
        JsonObject d = device(r, "device_id");
        apply(d, cmd, args(r));
        return Reply.json("OK", status(d));
    }

    private static List<JsonObject> ofType(List<JsonObject> devices, String type) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject d : devices) {
            if (type != null && type.equalsIgnoreCase(str(d, "type"))) {
                l.add(d);
            }
        }
        return l;
    }

    /** all/...: every device of the type (sent in lower case) in the home; room/...: only those in the room. */
    private Reply group(Req r, String cmd, boolean inRoom) {
        JsonObject h = need(s.home(r.id("home-", "home_id")), 400, NO_DEVICE);
        JsonObject room = inRoom ? need(s.room(r.id("room-", "room_id")), 400, NO_DEVICE) : null;
        JsonArray statuses = new JsonArray();
        for (JsonObject d : ofType(inRoom ? list(room, "devices") : s.devices(h), r.p("type"))) {
            apply(d, cmd, args(r));
            statuses.add(status(d));
        }
        return statuses.size() == 0 ? Reply.error(400, NO_DEVICE) : Reply.json("OK", statuses);
    }

    /**
     * Runs one trick action on a device, or on every device of a type in the home ("all") or a room.
     * The method (turnOn, setLevelAll ...) names the command and the parameters JSON its value. Other
     * actions (notifications, e-mails ...) count as done.
     */
    static boolean runAction(Store s, JsonObject home, JsonObject action) {
        String kind = str(action, "action_type") == null ? "device" : str(action, "action_type");
        String method = str(action, "method");
        if (method == null || !(kind.equals("device") || kind.equals("all") || kind.equals("room"))) {
            return true;
        }
        JsonObject room = kind.equals("room") ? s.room(str(action, "object_id")) : null;
        JsonObject one = s.device(str(action, "object_id"));
        List<JsonObject> targets = kind.equals("device") ? (one == null ? new ArrayList<JsonObject>() : Collections.singletonList(one))
                : ofType(room != null ? list(room, "devices") : s.devices(home), str(action, "type"));
        JsonObject params = parseObject(str(action, "parameters"));
        for (JsonObject d : targets) {
            apply(d, method.toLowerCase(Locale.ENGLISH).replaceAll("(all|room)$", ""), params != null ? params : new JsonObject());
        }
        return !targets.isEmpty();
    }

    private JsonObject device(Req r, String key) {
        return need(s.device(r.id("dev-", key)), 400, NO_DEVICE);
    }

    // ---- brand data: getdata / getdataparam / updatesettings ----

    /** The operation name: the first of data, param and user_id that is neither JSON nor an id (callers mix them up). */
    private static String key(Req r) {
        for (String k : new String[]{"data", "param", "user_id"}) {
            String v = r.p(k) == null ? "{" : r.p(k).trim();
            if (!v.startsWith("{") && !v.startsWith("[") && !v.matches("^(user|dev|acc)-.*")) {
                return v;
            }
        }
        return "status";
    }

    private static JsonObject jsonParam(Req r) {
        for (String k : new String[]{"param", "data"}) {
            JsonObject o = parseObject(r.p(k));
            if (o != null) {
                return o;
            }
        }
        return new JsonObject();
    }

    /** A lock list in the shape the lock screens read: json_response = {"data":[...]} as text. */
    private static JsonObject lockList(JsonObject st, JsonArray items) {
        JsonObject out = copy(st);
        JsonObject data = new JsonObject();
        data.add("data", items);
        out.addProperty("json_response", data.toString());
        return out;
    }

    /**
     * Lock persons ("user", "guest") and their accesses ("access") are built from the lock's kept
     * lists; every other key returns what the device keeps under it, or its status.
     */
    private Reply data(Req r) {
        JsonObject d = device(r, "device_id");
        String key = key(r);
        JsonObject data = d.has("data") ? d.getAsJsonObject("data") : new JsonObject();
        if ((key.equals("user") || key.equals("guest")) && data.has("persons")) {
            JsonArray items = new JsonArray();
            for (JsonObject p : list(data, "persons")) {
                if (key.equals(str(p, "type"))) {
                    items.add(p);
                }
            }
            return Reply.json("OK", lockList(status(d), items));
        }
        if (key.equals("access") && data.has("accesses")) {
            String person = str(jsonParam(r), "lock_user_id");
            JsonArray items = new JsonArray();
            for (JsonObject a : list(data, "accesses")) {
                if (person == null || person.equals(str(a.getAsJsonObject("attributes"), "access_person_id"))) {
                    items.add(a);
                }
            }
            return Reply.json("OK", lockList(status(d), items));
        }
        JsonElement kept = data.get(key);
        return Reply.json("OK", kept != null ? kept : status(d));
    }

    private static JsonObject person(String id, String type, JsonObject p) {
        JsonObject attributes = new JsonObject();
        String now = iso(new Date());
        attributes.addProperty("created_at", now);
        attributes.addProperty("updated_at", now);
        for (String k : new String[]{"name", "email", "pin", "starts_at", "ends_at"}) {
            attributes.addProperty(k, str(p, k) != null ? str(p, k) : "");
        }
        JsonObject o = obj("id", id, "type", type);
        o.add("attributes", attributes);
        return o;
    }

    private JsonObject access(String personId, String personType, JsonObject lock) {
        JsonObject attributes = obj("access_person_id", personId, "access_person_type", personType,
                "accessible_id", str(lock, "proprietary_id"), "accessible_type", "lock", "created_at", iso(new Date()),
                "updated_at", iso(new Date()));
        JsonObject o = obj("id", s.newId("access-"), "type", "access");
        o.add("attributes", attributes);
        return o;
    }

    static String iso(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).format(d);
    }

    /**
     * Lock codes (create/update/delete users and guests, add/remove accesses) change the lock's lists;
     * doorbell_volume changes the doorbell's volume; any other setting (update_lock, update_port,
     * update_program, update_lighting, notification, home/away ...) is kept under its name and its
     * plain fields are copied into the status.
     */
    private Reply updateSettings(Req r) {
        JsonObject d = device(r, "device_id");
        String key = key(r);
        JsonObject p = jsonParam(r);
        if (!d.has("data")) {
            d.add("data", new JsonObject());
        }
        JsonObject data = d.getAsJsonObject("data");
        String personId = str(p, "lock_user_id");
        if (key.equals("create_user") || key.equals("create_guest")) {
            String type = key.substring("create_".length());
            String id = s.newId("lockuser-");
            arr(data, "persons").add(person(id, type, p));
            arr(data, "accesses").add(access(id, type, d));
        } else if (key.equals("update_user") || key.equals("update_guest")) {
            JsonObject old = find(list(data, "persons"), "id", personId);
            if (old == null) {
                return Reply.error(400, GideonApi.PROBLEM);
            }
            JsonObject updated = person(personId, str(old, "type"), p);
            updated.getAsJsonObject("attributes").add("created_at", old.getAsJsonObject("attributes").get("created_at"));
            Store.removeFrom(data, "persons", "id", personId);
            arr(data, "persons").add(updated);
        } else if (key.equals("delete_person")) {
            Store.removeFrom(data, "persons", "id", personId);
            JsonArray kept = new JsonArray();
            for (JsonObject a : list(data, "accesses")) {
                if (!personId.equals(str(a.getAsJsonObject("attributes"), "access_person_id"))) {
                    kept.add(a);
                }
            }
            data.add("accesses", kept);
        } else if (key.equals("add_access")) {
            JsonObject who = find(list(data, "persons"), "id", personId);
            arr(data, "accesses").add(access(personId, who == null ? "user" : str(who, "type"), d));
        } else if (key.equals("remove_access")) {
            String accessId = str(p, "access_id") != null ? str(p, "access_id") : str(p, "id");
            Store.removeFrom(data, "accesses", "id", accessId);
        } else if (key.equals("doorbell_volume")) {
            JsonObject st = status(d);
            JsonObject settings = parseObject(str(st, "json_settings"));
            settings = settings == null ? new JsonObject() : settings;
            settings.addProperty("volume", (int) num(p, "volume", 5));
            st.addProperty("json_settings", settings.toString());
        } else {
            data.add(key, p.entrySet().isEmpty() && r.p("param") != null ? new JsonPrimitive(r.p("param")) : p);
            for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    status(d).add(e.getKey(), e.getValue());
                }
            }
        }
        return Reply.json("OK", status(d));
    }

    // ---- music (the cloud side of the music player: search and library) ----

    static JsonObject track(String id, String name, String artist, String album, int number) {
        JsonObject t = obj("track_id", id, "name", name, "artist_name", artist, "artist_id", "art-" + Math.abs(artist.hashCode()),
                "album_name", album, "album_id", "alb-" + Math.abs(album.hashCode()), "album_img_url", "{base}/img/album.png",
                "external_url", "{base}/music/" + id, "uri", "spotify:track:" + id);
        t.addProperty("duration_ms", 180000 + number * 7000);
        t.addProperty("track_number", number);
        t.addProperty("explicit", false);
        return t;
    }

    static JsonArray tracks(String title, String artist, String album, int count) {
        JsonArray a = new JsonArray();
        for (int i = 1; i <= count; i++) {
            String name = title + " " + i;
            a.add(track("trk-" + Math.abs((album + name).hashCode()), name, artist, album, i));
        }
        return a;
    }

    private static JsonArray playlists(String owner) {
        JsonArray a = new JsonArray();
        for (String name : new String[]{"Morning", "Dinner"}) {
            JsonObject p = obj("playlist_id", "pl-" + name.toLowerCase(), "name", name, "owner", owner == null ? "standin" : owner,
                    "image_url", "{base}/img/album.png", "external_url", "{base}/music/" + name, "uri", "spotify:playlist:" + name,
                    "snapshot_id", "1");
            p.addProperty("collaborative", false);
            p.addProperty("public", true);
            p.addProperty("total_tracks", 4);
            a.add(p);
        }
        return a;
    }

    /** Tracks, an album, an artist and a playlist named after the query. */
    private Reply musicSearch(Req r) {
        String q = r.p("query") == null ? "" : r.p("query");
        JsonObject out = new JsonObject();
        out.add("tracks", tracks(q, q + " Band", q + " Album", 3));
        JsonObject album = obj("album_id", "alb-" + Math.abs((q + " Album").hashCode()), "name", q + " Album",
                "artist_name", q + " Band", "artist_id", "art-" + Math.abs((q + " Band").hashCode()), "type", "album",
                "image_url", "{base}/img/album.png", "release_date", "2016-01-01", "uri", "spotify:album:" + q);
        JsonObject artist = obj("artist_id", "art-" + Math.abs((q + " Band").hashCode()), "name", q + " Band", "genres", "pop",
                "image_url", "{base}/img/album.png", "uri", "spotify:artist:" + q);
        artist.addProperty("popularity", 50);
        album.addProperty("popularity", 50);
        JsonArray albums = new JsonArray();
        albums.add(album);
        JsonArray artists = new JsonArray();
        artists.add(artist);
        out.add("albums", albums);
        out.add("artists", artists);
        out.add("playlists", playlists(q));
        return Reply.json("OK", out);
    }

    // ---- video surveillance ----

    private Reply clips(Req r) {
        JsonObject cam = device(r, "camera_id");
        JsonObject out = new JsonObject();
        out.addProperty("Attachment", arr(cam, "clips").toString());
        return Reply.json("OK", out);
    }

    /** Deletes a clip by id from whichever camera has it (the caller sends the home id as camera_id). */
    private Reply deleteClip(Req r) {
        String videoId = r.p("video_id");
        for (JsonObject h : s.homes) {
            for (JsonObject d : s.devices(h)) {
                if (d.has("clips") && !Store.removeFrom(d, "clips", "Id", videoId).isEmpty()) {
                    return Reply.text("Video deleted", videoId);
                }
            }
        }
        return Reply.error(400, "Video not found");
    }

    /** Recording on or off; stopping adds the recorded span as a new clip. */
    private Reply record(Req r, boolean start) {
        JsonObject cam = device(r, "camera_id");
        boolean wasRecording = cam.has("isRecording") && cam.get("isRecording").getAsBoolean();
        apply(cam, start ? "startrecord" : "stoprecord", new JsonObject());
        long now = System.currentTimeMillis();
        if (start && !wasRecording) {
            status(cam).addProperty("record_started", now);
        } else if (!start && wasRecording) {
            long began = status(cam).has("record_started") ? status(cam).get("record_started").getAsLong() : now;
            String id = s.newId("clip-");
            JsonObject clip = obj("Id", id, "Date", new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH).format(new Date(began)),
                    "StartHour", new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(began)),
                    "TotalMin", String.valueOf(Math.max(1, (now - began) / 60000)), "Frame", "{base}/img/frame.png",
                    "HlsStreamingLink", "{base}/video/" + id + ".m3u8",
                    "ProgressiveDownloadLinks", obj("mp4", "{base}/video/" + id + ".mp4").toString());
            arr(cam, "clips").add(clip);
        }
        return Reply.json(start ? "Recording started" : "Recording stopped", status(cam));
    }

    // ---- payment ----

    private Reply coupons(Req r) {
        JsonObject out = new JsonObject();
        for (JsonObject c : s.coupons) {
            if (!"false".equals(str(c, "available"))) {
                JsonObject v = copy(c);
                v.remove("sku");
                out.add(str(c, "sku"), v);
            }
        }
        return Reply.json("OK", out);
    }

    private Reply orders(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject o : s.orders) {
            if (str(o, "user_id") != null && str(o, "user_id").equals(r.p("user_id"))) {
                a.add(o);
            }
        }
        return Reply.json("OK", a);
    }

    /** Buys the coupons named in sku_array (a JSON array or a comma list): one order per coupon. */
    private Reply pay(Req r) {
        String skus = r.p("sku_array") == null ? "" : r.p("sku_array").trim();
        List<String> names = new ArrayList<String>();
        if (skus.startsWith("[")) {
            for (JsonElement e : new JsonParser().parse(skus).getAsJsonArray()) {
                names.add(e.getAsString());
            }
        } else {
            for (String n : skus.split(",")) {
                if (!n.trim().isEmpty()) {
                    names.add(n.trim());
                }
            }
        }
        List<JsonObject> bought = new ArrayList<JsonObject>();
        for (String n : names) {
            JsonObject c = find(s.coupons, "sku", n);
            if (c == null || "false".equals(str(c, "available"))) {
                return Reply.error(504, "One or more of the coupons you are trying to buy are no longer available. No money has been taken out of your account.");
            }
            bought.add(c);
        }
        if (bought.isEmpty() || r.p("nonce") == null) {
            return Reply.error(500, GideonApi.PROBLEM);
        }
        String currency = r.p("currency") == null ? "EUR" : r.p("currency");
        String transaction = s.newId("txn-");
        for (JsonObject c : bought) {
            JsonObject o = obj("id", s.newId("order-"), "sku", str(c, "sku"), "promo_code", str(c, "promo_code"),
                    "brand", str(c, "brand"), "description", str(c, "description"), "discount_percent", str(c, "discount_percent"),
                    "price", str(c, "price_" + currency.toLowerCase()), "currency", currency, "purchased", "false",
                    "timestamp", GideonApi.now(), "user_id", r.p("user_id"), "transaction_id", transaction);
            s.orders.add(0, o);
        }
        return Reply.text("Payment completed", transaction);
    }

    private Reply orderPurchased(Req r) {
        JsonObject o = find(s.orders, "id", r.p("order_id"));
        if (o == null) {
            return Reply.error(400, GideonApi.PROBLEM);
        }
        o.addProperty("purchased", r.p("purchased"));
        return Reply.json("Order updated", o);
    }
}
