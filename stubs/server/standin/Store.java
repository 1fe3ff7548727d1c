// The backend stand-in's in-memory state (users, homes, rooms, devices, tricks ...), seeded from seed.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Users (with their password record), homes and everything inside a home (members with role and
 * state, rooms with devices, linked accounts, tricks), invitations, log events (newest first),
 * conversations, coupons, orders, trick templates and uploaded pictures. A device keeps three
 * stand-in fields beside its app fields, never sent to the app as such: "status" (what getstatus
 * returns), "data" (what getdata returns per key) and "clips" (the camera's recorded clips).
 * Ids carry a kind prefix (user-, home-, room-, dev-, acc-, trick-, ...), so a value sent under
 * another key can still be told apart.
 */
public final class Store {

    /** The version code user/needtoupdateapp answers as "android"; a test may set another. */
    public volatile String androidVersion = "216";

    /** Whether the card/PayPal processor behind payment/makepayment pays; it declines unless a test sets this. */
    public volatile boolean processorPays;

    final List<JsonObject> users = new ArrayList<JsonObject>();
    final List<JsonObject> homes = new ArrayList<JsonObject>();
    public final List<JsonObject> invitations = new ArrayList<JsonObject>();
    final List<JsonObject> events = new ArrayList<JsonObject>();
    final List<JsonObject> coupons = new ArrayList<JsonObject>();
    final List<JsonObject> orders = new ArrayList<JsonObject>();
    final List<JsonObject> templates = new ArrayList<JsonObject>();
    final JsonArray tags;
    /** The music service's catalogue the music player searches and browses (tracks, albums, artists, playlists, saved track ids). */
    final JsonObject music;
    public final Map<String, List<JsonObject>> conversations = new HashMap<String, List<JsonObject>>();
    final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
    /** The settings text of the seed's device of each type that has one: what a device of that type is given on install. */
    final Map<String, String> typeSettings = new HashMap<String, String>();
    private int seq = 1000;

    private static final String[] HIDDEN_DEVICE_KEYS = {"status", "data", "clips"};

    private Store(JsonObject seed) {
        fill(users, seed.getAsJsonArray("users"));
        fill(homes, seed.getAsJsonArray("homes"));
        fill(invitations, seed.getAsJsonArray("invitations"));
        fill(events, seed.getAsJsonArray("log_events"));
        fill(coupons, seed.getAsJsonArray("coupons"));
        fill(orders, seed.getAsJsonArray("orders"));
        fill(templates, seed.getAsJsonArray("templates"));
        tags = seed.has("tags") ? seed.getAsJsonArray("tags") : new JsonArray();
        music = seed.has("music") ? seed.getAsJsonObject("music") : new JsonObject();
        for (JsonObject h : homes) {
            for (String key : new String[]{"members", "accounts", "tricks", "rooms"}) {
                for (JsonObject o : list(h, key)) {
                    o.addProperty("home_id", str(h, "id"));
                }
            }
            for (JsonObject r : list(h, "rooms")) {
                for (JsonObject d : list(r, "devices")) {
                    // A seeded status only lists what differs from the type's starting status.
                    JsonObject st = DeviceApi.defaultStatus(str(d, "type"));
                    merge(st, d.has("status") ? d.getAsJsonObject("status") : new JsonObject());
                    d.add("status", st);
                    DeviceApi.keepRecentDays(d);
                    merge(d, GideonApi.obj("home_id", str(h, "id"), "room_id", str(r, "id")));
                    if (str(d, "settings") != null && !typeSettings.containsKey(str(d, "type"))) {
                        typeSettings.put(str(d, "type"), str(d, "settings"));
                    }
                }
            }
        }
        if (seed.has("conversations")) {
            for (Entry<String, JsonElement> e : seed.getAsJsonObject("conversations").entrySet()) {
                List<JsonObject> list = new ArrayList<JsonObject>();
                fill(list, e.getValue().getAsJsonArray());
                conversations.put(e.getKey(), list);
            }
        }
    }

    /** A fresh store from seed.json, read from the class path or else from stubs/server/standin/. */
    static Store seeded() {
        InputStream in = Store.class.getResourceAsStream("/standin/seed.json");
        try {
            if (in == null) {
                in = new FileInputStream(new File("stubs/server/standin/seed.json"));
            }
            String text = new String(BackendServer.readAll(in), BackendServer.UTF8);
            in.close();
            return new Store(new JsonParser().parse(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stand-in seed standin/seed.json", e);
        }
    }

    private static void fill(List<JsonObject> into, JsonArray from) {
        if (from != null) {
            for (JsonElement e : from) {
                into.add(e.getAsJsonObject());
            }
        }
    }

    synchronized String newId(String prefix) {
        return prefix + (++seq);
    }

    // ---- small JSON helpers (Gson 2.1 has no remove/deepCopy on arrays) ----

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    /** The array under key, created when missing. */
    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : arr(o, key)) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    /** Drops from o[key] every object whose field equals value; returns the dropped ones. */
    static List<JsonObject> removeFrom(JsonObject o, String key, String field, String value) {
        JsonArray kept = new JsonArray();
        List<JsonObject> dropped = new ArrayList<JsonObject>();
        for (JsonObject e : list(o, key)) {
            if (value != null && value.equals(str(e, field))) {
                dropped.add(e);
            } else {
                kept.add(e);
            }
        }
        o.add(key, kept);
        return dropped;
    }

    static JsonObject find(List<JsonObject> in, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject o : in) {
            if (value.equalsIgnoreCase(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    /** Copies every field of from into to, except the named ones. */
    static void merge(JsonObject to, JsonObject from, String... except) {
        outer:
        for (Entry<String, JsonElement> e : from.entrySet()) {
            for (String x : except) {
                if (x.equals(e.getKey())) {
                    continue outer;
                }
            }
            to.add(e.getKey(), e.getValue());
        }
    }

    // ---- lookups ----

    JsonObject user(String id) {
        return find(users, "id", id);
    }

    public JsonObject userByEmail(String email) {
        return find(users, "email", email);
    }

    /** A user named by id or by e-mail. */
    JsonObject userByKey(String key) {
        JsonObject u = user(key);
        return u != null ? u : userByEmail(key);
    }

    JsonObject home(String id) {
        return find(homes, "id", id);
    }

    JsonObject member(JsonObject home, String userId) {
        return home == null ? null : find(list(home, "members"), "user_id", userId);
    }

    /** The log events, newest first (a copy), for tests to read what the app logged or ran. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<JsonObject>(events);
    }

    public List<JsonObject> homesOf(String userId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject h : homes) {
            if (member(h, userId) != null) {
                l.add(h);
            }
        }
        return l;
    }

    /** The item with this id in any home's list (rooms, accounts, tricks). */
    private JsonObject inHomes(String listKey, String id) {
        for (JsonObject h : homes) {
            JsonObject o = find(list(h, listKey), "id", id);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    JsonObject room(String id) {
        return inHomes("rooms", id);
    }

    JsonObject account(String id) {
        return inHomes("accounts", id);
    }

    JsonObject trick(String id) {
        return inHomes("tricks", id);
    }

    List<JsonObject> devices(JsonObject home) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject r : list(home, "rooms")) {
            l.addAll(list(r, "devices"));
        }
        return l;
    }

    public JsonObject device(String id) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject h : homes) {
            all.addAll(devices(h));
        }
        return find(all, "id", id);
    }

    /** The home an item (room, device, account, trick) names in its home_id. */
    JsonObject homeOf(JsonObject item) {
        return item == null ? null : home(str(item, "home_id"));
    }

    // ---- views: the JSON shapes the app's parser reads ----

    JsonObject deviceView(JsonObject d) {
        JsonObject v = copy(d);
        for (String k : HIDDEN_DEVICE_KEYS) {
            v.remove(k);
        }
        // every device comes with a brain mode, "off" until smart management sets another
        if (!v.has("brain_mode")) {
            v.addProperty("brain_mode", "off");
        }
        // The settings text also tells whether the device can be a trick condition or be driven by a
        // trick action (DevicesSettings.CONDITION_SUPPORT / ACTION_SUPPORT); by type when not seeded.
        JsonObject settings = DeviceApi.parseObject(str(v, "settings"));
        settings = settings == null ? new JsonObject() : settings;
        if (!settings.has("condition_support")) {
            settings.addProperty("condition_support", String.valueOf(CONDITION_TYPES.contains(str(v, "type"))));
        }
        if (!settings.has("action_support")) {
            settings.addProperty("action_support", String.valueOf(ACTION_TYPES.contains(str(v, "type"))));
        }
        v.addProperty("settings", settings.toString());
        return v;
    }

    /** Device types the trick editor offers as conditions and as actions. */
    private static final List<String> CONDITION_TYPES = java.util.Arrays.asList("Home Alarm", "Smoke Alarm", "Garage Door",
            "Light", "Blind", "Radiator Valve", "Air Conditioner", "Presence Sensor", "Water Valve", "Door Window Sensor",
            "Temperature Sensor", "Flood Sensor", "Plug", "Lock", "Switch", "Thermostat", "Energy Meter", "Water Heater",
            "Motion Sensor", "Camera", "Air Monitor");
    private static final List<String> ACTION_TYPES = java.util.Arrays.asList("Light", "Switch", "Plug", "Thermostat",
            "Radiator Valve", "Water Heater", "Air Conditioner", "Blind", "Garage Door", "Water Valve", "Lock", "Home Alarm",
            "Camera", "Music Player", "Speaker");

    /**
     * A home as the viewer sees it: its own home_preferences and notification flag, the rooms with
     * their devices, accounts, tricks and (when asked) the members with their role and state.
     */
    JsonObject homeView(JsonObject h, String viewerId, boolean withUsers) {
        JsonObject v = new JsonObject();
        for (Entry<String, JsonElement> e : h.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                v.add(e.getKey(), e.getValue());
            }
        }
        if (!v.has("removed")) {
            // the app's home lists drop the homes flagged removed and read the flag on every home
            v.addProperty("removed", "false");
        }
        JsonObject m = member(h, viewerId);
        if (m != null) {
            v.addProperty("home_preferences", str(m, "home_preferences"));
            v.addProperty("notification_enabled", str(m, "notification_enabled"));
        }
        JsonArray rooms = new JsonArray();
        for (JsonObject r : list(h, "rooms")) {
            JsonObject rv = copy(r);
            JsonArray ds = new JsonArray();
            for (JsonObject d : list(r, "devices")) {
                ds.add(deviceView(d));
            }
            rv.add("devices", ds);
            rooms.add(rv);
        }
        v.add("rooms", rooms);
        JsonObject hc = copy(h);
        v.add("accounts", arr(hc, "accounts"));
        v.add("tricks", arr(hc, "tricks"));
        if (withUsers) {
            JsonArray us = new JsonArray();
            for (JsonObject mm : list(h, "members")) {
                JsonObject u = user(str(mm, "user_id"));
                if (u != null) {
                    us.add(memberView(u, mm));
                }
            }
            v.add("users", us);
        }
        return v;
    }

    /** A user's profile without password or homes, with its role and state in one home. */
    JsonObject memberView(JsonObject u, JsonObject membership) {
        JsonObject v = copy(u);
        v.remove("psw");
        v.remove("homes");
        if (membership != null) {
            for (String k : new String[]{"role", "state", "home_preferences", "notification_enabled"}) {
                if (membership.has(k)) {
                    v.add(k, membership.get(k));
                }
            }
        }
        return v;
    }

    /**
     * The user as login, sign-up and homedata return it: the profile, the password record without the
     * hash, every home with its full data, and role and state taken from the context home (or the
     * first home).
     */
    JsonObject userView(JsonObject u, String contextHomeId) {
        String id = str(u, "id");
        JsonObject context = home(contextHomeId);
        List<JsonObject> hs = homesOf(id);
        if (context == null && !hs.isEmpty()) {
            context = hs.get(0);
        }
        JsonObject v = memberView(u, member(context, id));
        JsonObject psw = copy(u.getAsJsonObject("psw"));
        psw.remove("psw");
        v.add("psw", psw);
        JsonArray homesJson = new JsonArray();
        for (JsonObject h : hs) {
            homesJson.add(homeView(h, id, true));
        }
        v.add("homes", homesJson);
        return v;
    }
}
