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
        t.put("D getstatus", d::getStatus);
        t.put("D getdata", d::data);
        t.put("D getdataparam", d::data);
        t.put("D updatesettings", d::updateSettings);
        t.put("D musicplayer/search", d::musicSearch);
        t.put("D musicplayer/track", r -> Reply.json("OK", need(find(list(d.music(r), "tracks"), "track_id", r.p("track_id")), 400, "Track not found")));
        t.put("D musicplayer/track/saved", r -> Reply.json("OK", d.tracks(arr(d.music(r), "saved"))));
        t.put("D musicplayer/album/track", r -> Reply.json("OK", d.tracksWhere(r, "album_id")));
        t.put("D musicplayer/artist/track", r -> Reply.json("OK", d.tracksWhere(r, "artist_id")));
        t.put("D musicplayer/user/playlist", r -> Reply.json("OK", playlists(list(d.music(r), "playlists"))));
        t.put("D musicplayer/user/playlist/track", d::playlistTracks);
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
            + "'Thermostat':{'ambient':19.5,'target':21.0,'mode':'off','specific_mode':'off'},'Radiator Valve':{'ambient':19.5,'target':21.0},"
            + "'Air Conditioner':{'isOn':false,'ambient':19.5,'target':21.0,'watt':0.0},'Water Heater':{'isOn':false},'Camera':{'isOn':false},"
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
                // The light screens send {"color_xy":{x,y}}, {"color_hsb":{hue,saturation,brightness}} or
                // {"kelvin":k}, and read back x, y, hue ... at the top with "dashboard" white for kelvin.
                for (String part : new String[]{"color_xy", "color_hsb"}) {
                    if (color.has(part) && color.get(part).isJsonObject()) {
                        Store.merge(st, color.remove(part).getAsJsonObject());
                        st.addProperty("dashboard", part.substring("color_".length()));
                    }
                }
                if (color.has("kelvin")) {
                    st.addProperty("dashboard", "white");
                }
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
            if (type.equals("Motion Sensor")) {
                // the motion sensor dashboard reads its armed state from "status"
                st.addProperty("status", mode);
            }
        } else if (type.equals("Smoke Alarm")) {
            // home or away, read back from "status"
            st.addProperty("status", mode);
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
            // The app sends the type in lower case, some screens with its spaces taken out ("watervalve").
            if (type != null && str(d, "type") != null && type.replace(" ", "").equalsIgnoreCase(str(d, "type").replace(" ", ""))) {
                l.add(d);
            }
        }
        return l;
    }

    /** all/...: every device of the type in the home; room/...: only those in the room. */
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
            // a plain true/false is a setting's value (the camera's notification switch), not its name
            if (!v.startsWith("{") && !v.startsWith("[") && !v.matches("^(user|dev|acc)-.*|true|false")) {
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
        if (key.equals("program") && data.has("programs")) {
            // GreenIQ: the programs of the asked port (8 is the lighting) as {"data": {number: program}}
            JsonObject ports = data.getAsJsonObject("programs");
            String port = str(jsonParam(r), "port_number");
            JsonObject programs = new JsonObject();
            programs.add("data", port != null && ports.has(port) ? ports.get(port) : new JsonObject());
            JsonObject out = copy(status(d));
            out.addProperty("json_response", programs.toString());
            return Reply.json("OK", out);
        }
        // a camera's (Netatmo Welcome's) "history" is its event list, kept as it is
        if (key.equals("consumption") || key.equals("history") && !"Camera".equals(str(d, "type"))) {
            return Reply.json("OK", keptDays(d, key, data, jsonParam(r)));
        }
        JsonElement kept = data.get(key);
        return Reply.json("OK", kept != null ? kept : status(d));
    }

    /**
     * A device's kept per-day figures, in its json_response: "consumption" as [{"day":"d/M/yyyy","kwh":x}]
     * for the month asked ({"month":"MM","year":"yyyy"}, else every kept day); "history" as the
     * thermostat's quarter-hour readings {"<proprietary id>#month:MM": {"ddMMyyyy": ["HH.mm:<room
     * temperature>#<set point, 0.0 while off>", ...]}}.
     */
    private static JsonObject keptDays(JsonObject d, String key, JsonObject data, JsonObject ask) {
        JsonObject kept = data.has(key) ? data.getAsJsonObject(key) : obj("status", "ok");
        String text = str(kept, "json_response");
        JsonArray days = text == null ? new JsonArray() : new JsonParser().parse(text).getAsJsonArray();
        JsonArray picked = new JsonArray();
        JsonObject months = new JsonObject();
        for (JsonElement e : days) {
            String[] dmy = str(e.getAsJsonObject(), "day").split("/");
            String mm = String.format(Locale.ENGLISH, "%02d", Integer.parseInt(dmy[1]));
            if (str(ask, "month") != null && (!mm.equals(str(ask, "month")) || (str(ask, "year") != null && !dmy[2].equals(str(ask, "year"))))) {
                continue;
            }
            picked.add(e);
            String monthKey = str(d, "proprietary_id") + "#month:" + mm;
            if (!months.has(monthKey)) {
                months.add(monthKey, new JsonObject());
            }
            months.getAsJsonObject(monthKey).add(String.format(Locale.ENGLISH, "%02d%s%s", Integer.parseInt(dmy[0]), mm, dmy[2]),
                    readings(num(e.getAsJsonObject(), "heating_minutes", 0)));
        }
        JsonObject out = copy(kept);
        out.remove("daily");
        out.addProperty("json_response", key.equals("history") ? months.toString() : picked.toString());
        return out;
    }

    /** One day of quarter-hour thermostat readings: heating at 21.0 from 06:00 for the minutes given, else off. */
    private static JsonArray readings(double minutes) {
        JsonArray a = new JsonArray();
        for (int q = 0; q < 96; q++) {
            boolean on = q >= 24 && q < 24 + Math.ceil(minutes / 15);
            a.add(new JsonPrimitive(String.format(Locale.ENGLISH, "%02d.%02d:%s#%s", q / 4, q % 4 * 15, on ? "20.5" : "18.5", on ? "21.0" : "0.0")));
        }
        return a;
    }

    /**
     * Keeps, for a seeded "consumption" (kwh) or thermostat "history" (heating minutes) with a "daily"
     * base, one entry per day for the last 40 days up to today, varying around that base.
     */
    static void keepRecentDays(JsonObject d) {
        JsonObject data = d.has("data") ? d.getAsJsonObject("data") : new JsonObject();
        for (String key : new String[]{"consumption", "history"}) {
            JsonObject kept = data.has(key) ? data.getAsJsonObject(key) : null;
            if (kept == null || !kept.has("daily")) {
                continue;
            }
            double daily = kept.get("daily").getAsDouble();
            JsonArray days = new JsonParser().parse(str(kept, "json_response")).getAsJsonArray();
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.add(java.util.Calendar.DAY_OF_MONTH, -39);
            for (int i = 0; i < 40; i++, c.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
                int step = c.get(java.util.Calendar.DAY_OF_YEAR) * 7 % 5;
                JsonObject day = obj("day", c.get(java.util.Calendar.DAY_OF_MONTH) + "/" + (c.get(java.util.Calendar.MONTH) + 1) + "/" + c.get(java.util.Calendar.YEAR));
                if (key.equals("consumption")) {
                    day.addProperty("kwh", Math.round(daily * (0.8 + 0.1 * step) * 100) / 100.0);
                } else {
                    day.addProperty("heating_minutes", (int) daily + 15 * (step - 2));
                }
                days.add(day);
            }
            kept.addProperty("json_response", days.toString());
        }
    }

    /**
     * GreenIQ update_program and update_lighting: a program (port_number or the lighting's port 8,
     * program_number, its settings) replaces the kept one; a lighting entry (number 8,
     * configuration) sets the lighting's configuration in json_lighting.
     */
    private static void greenIq(JsonObject d, JsonObject data, String key, JsonObject p) {
        String body = str(p, "body");
        JsonElement parsed;
        try {
            parsed = body == null ? new JsonObject() : new JsonParser().parse(body);
        } catch (RuntimeException e) {
            return;
        }
        List<JsonObject> entries = new ArrayList<JsonObject>();
        if (parsed.isJsonArray()) {
            for (JsonElement e : parsed.getAsJsonArray()) {
                entries.add(e.getAsJsonObject());
            }
        } else if (parsed.isJsonObject()) {
            entries.add(parsed.getAsJsonObject());
        }
        for (JsonObject e : entries) {
            if (e.has("configuration") && !e.has("program_number")) {
                JsonObject lighting = parseObject(str(status(d), "json_lighting"));
                lighting = lighting == null ? new JsonObject() : lighting;
                lighting.addProperty("configuration", str(e, "configuration"));
                status(d).addProperty("json_lighting", lighting.toString());
            } else if (e.has("program_number")) {
                String port = key.equals("update_lighting") ? "8" : str(e, "port_number");
                JsonObject ports = data.has("programs") ? data.getAsJsonObject("programs") : new JsonObject();
                data.add("programs", ports);
                if (!ports.has(port)) {
                    ports.add(port, new JsonObject());
                }
                JsonObject program = copy(e);
                program.remove("port_number");
                program.remove("program_number");
                ports.getAsJsonObject(port).add(str(e, "program_number"), program);
            }
        }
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

    private static JsonArray one(JsonObject item) {
        JsonArray a = new JsonArray();
        a.add(item);
        return a;
    }

    /**
     * Lock codes (create/update/delete users and guests, add/remove accesses) change the lock's lists;
     * doorbell_volume changes the doorbell's volume and chime_volume a chime's; armed and disarmed arm
     * and disarm a door/window or motion sensor; update_port replaces the sprinkler's zone list
     * and notification the tracker's notification flags; any other setting (update_lock,
     * update_program, update_lighting, home/away ...) is kept under its name and its plain fields
     * are copied into the status.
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
            return Reply.json("OK", lockList(status(d), one(find(list(data, "persons"), "id", id))));
        } else if (key.equals("update_user") || key.equals("update_guest")) {
            JsonObject old = find(list(data, "persons"), "id", personId);
            if (old == null) {
                return Reply.error(400, GideonApi.PROBLEM);
            }
            JsonObject updated = person(personId, str(old, "type"), p);
            updated.getAsJsonObject("attributes").add("created_at", old.getAsJsonObject("attributes").get("created_at"));
            Store.removeFrom(data, "persons", "id", personId);
            arr(data, "persons").add(updated);
            return Reply.json("OK", lockList(status(d), one(updated)));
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
        } else if (key.equals("update_port") && str(p, "body") != null) {
            // the sprinkler's whole zone list, as the dashboard sends it back
            status(d).addProperty("json_response", str(p, "body"));
            data.add(key, p);
        } else if (key.equals("update_program") || key.equals("update_lighting")) {
            greenIq(d, data, key, p);
            data.add(key, p);
        } else if (key.equals("notification") && "Camera".equals(str(d, "type"))) {
            // the camera's notification switch: the device's flag, answered with status "200"
            d.addProperty("notification", Boolean.parseBoolean(r.p("data")));
            JsonObject out = copy(status(d));
            out.addProperty("status", "200");
            return Reply.json("OK", out);
        } else if (key.equals("notification")) {
            // the tracker's notification flags, kept as the JSON text its status carries
            status(d).addProperty("notification", p.toString());
            data.add(key, p);
        } else if (key.equals("update_lock") && parseObject(str(p, "body")) != null) {
            // The lock settings screen sends {"body":"{muted, auto_lock ...}"}; the lock keeps them in
            // its status and in json_settings, which that screen reads when it opens.
            JsonObject body = parseObject(str(p, "body"));
            JsonObject st = status(d);
            JsonObject settings = parseObject(str(st, "json_settings"));
            settings = settings == null ? new JsonObject() : settings;
            Store.merge(st, body);
            Store.merge(settings, body);
            st.addProperty("json_settings", settings.toString());
        } else if (key.equals("doorbell_volume")) {
            JsonObject st = status(d);
            JsonObject settings = parseObject(str(st, "json_settings"));
            settings = settings == null ? new JsonObject() : settings;
            settings.addProperty("volume", (int) num(p, "volume", 5));
            st.addProperty("json_settings", settings.toString());
        } else if (key.equals("chime_volume") && data.has("chimes")) {
            // the chime named by chime_id takes the volume, as the chimes list reads it back
            need(find(list(data.getAsJsonObject("chimes"), "json_settings"), "id", str(p, "chime_id")), 400, GideonApi.PROBLEM)
                    .addProperty("volume", (int) num(p, "volume", 5));
            data.add(key, p);
        } else if ((key.equals("armed") || key.equals("disarmed")) && String.valueOf(str(d, "type")).matches("Door Window Sensor|Motion Sensor")) {
            // a sensor armed, or disarmed with its PIN, as setmode does
            setMode(status(d), str(d, "type"), key);
            data.add(key, p);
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

    // The catalogue is seed.json's "music": tracks, albums, artists, playlists (with their track
    // ids) and the ids of the user's saved tracks.

    /** The catalogue, for a known user asking through one of the home's players. */
    private JsonObject music(Req r) {
        need(s.device(r.p("device_id")), 400, NO_DEVICE);
        need(s.user(r.p("user_id")), 400, "User not found");
        return s.music;
    }

    /** A playlist's tracks; the service finds a playlist by its owner and id. */
    private Reply playlistTracks(Req r) {
        JsonObject p = find(list(music(r), "playlists"), "playlist_id", r.p("playlist_id"));
        need(p != null && str(p, "owner").equals(r.p("playlist_owner_id")) ? p : null, 400, "Playlist not found");
        return Reply.json("OK", tracks(arr(p, "tracks")));
    }

    /** The catalogue's tracks with the given ids, in that order. */
    private JsonArray tracks(JsonArray ids) {
        JsonArray a = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject t = find(list(s.music, "tracks"), "track_id", id.getAsString());
            if (t != null) {
                a.add(t);
            }
        }
        return a;
    }

    /** The catalogue's tracks whose field (album_id, artist_id) is the request's. */
    private JsonArray tracksWhere(Req r, String field) {
        String value = r.p(field);
        JsonArray a = new JsonArray();
        for (JsonObject t : list(music(r), "tracks")) {
            if (value != null && value.equals(str(t, field))) {
                a.add(t);
            }
        }
        return a;
    }

    /** Playlists as the service lists them, without their track ids. */
    private static JsonArray playlists(List<JsonObject> from) {
        JsonArray a = new JsonArray();
        for (JsonObject p : from) {
            JsonObject c = copy(p);
            c.remove("tracks");
            a.add(c);
        }
        return a;
    }

    /** The entries of one catalogue list with the query (ignoring case) in one of the given fields. */
    private List<JsonObject> matching(String kind, String query, String... fields) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject o : list(s.music, kind)) {
            for (String f : fields) {
                if (str(o, f) != null && str(o, f).toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(o);
                    break;
                }
            }
        }
        return found;
    }

    /** Tracks (by name, artist or album), albums (by name or artist), artists and playlists matching the query; the app sends spaces as '+'. */
    private Reply musicSearch(Req r) {
        music(r);
        String q = r.p("query") == null ? "" : r.p("query").replace('+', ' ').trim().toLowerCase(Locale.ROOT);
        JsonObject out = new JsonObject();
        JsonArray tracks = new JsonArray();
        for (JsonObject t : matching("tracks", q, "name", "artist_name", "album_name")) {
            tracks.add(t);
        }
        JsonArray albums = new JsonArray();
        for (JsonObject a : matching("albums", q, "name", "artist_name")) {
            albums.add(a);
        }
        JsonArray artists = new JsonArray();
        for (JsonObject a : matching("artists", q, "name")) {
            artists.add(a);
        }
        out.add("tracks", tracks);
        out.add("albums", albums);
        out.add("artists", artists);
        out.add("playlists", playlists(matching("playlists", q, "name")));
        return Reply.json("OK", out);
    }

    // ---- video surveillance ----

    private Reply clips(Req r) {
        JsonObject cam = device(r, "camera_id");
        JsonObject out = new JsonObject();
        out.addProperty("Attachment", arr(cam, "clips").toString());
        return Reply.json("OK", out);
    }

    /** Deletes a clip by id from the camera named by camera_id. */
    private Reply deleteClip(Req r) {
        JsonObject cam = device(r, "camera_id");
        if (cam.has("clips") && !Store.removeFrom(cam, "clips", "Id", r.p("video_id")).isEmpty()) {
            return Reply.text("Video deleted", r.p("video_id"));
        }
        return Reply.error(400, "Video not found");
    }

    /**
     * The device's status; a Netatmo Welcome's is read by the app as the text of a map whose
     * entries come in this order: url, token, isOnline.
     */
    private Reply getStatus(Req r) {
        JsonObject d = device(r, "device_id");
        JsonObject st = status(d);
        if (!"NetatmoWelcome".equals(str(d, "product"))) {
            return Reply.json("OK", st);
        }
        JsonObject out = obj("url", str(st, "url"), "token", str(st, "token"));
        out.add("isOnline", st.get("isOnline"));
        return Reply.raw("OK", out);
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

    /** Buys the coupons named in sku_array (a JSON array or a comma list), if the processor pays: one order per coupon. */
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
        if (!s.processorPays) {
            return Reply.error(500, "Payment declined by the processor. No money has been taken out of your account.");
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
