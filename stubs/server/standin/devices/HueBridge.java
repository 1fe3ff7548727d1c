// Stand-in for a Philips Hue bridge on the home network: the bridge's local REST API (/api/<user>/lights/<id>/state ...) on 127.0.0.1, keeping each light's state.
package standin.devices;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The app reaches the bridge at "http://" + ip + "/api...", so its device's ip is "127.0.0.1:&lt;port&gt;".
 * Lights "1", "2" and "3" and the user "standinhueuser" exist from the start; POST /api registers more
 * users. A state PUT answers one success entry per attribute, as the bridge does, and a light that
 * is off refuses every change but "on" (error 201).
 */
public class HueBridge {

    public static final int DEFAULT_PORT = 8101;
    public static final String DEFAULT_USER = "standinhueuser";
    public static final String BRIDGE_ID = "001788FFFE0A0B0C";

    private final HttpServer server;
    private final Map<String, JsonObject> lights = new TreeMap<String, JsonObject>();
    private final Set<String> users = new LinkedHashSet<String>();

    private HueBridge(int port) {
        users.add(DEFAULT_USER);
        addLight("1", "Sofa lamp");
        addLight("2", "Desk lamp");
        addLight("3", "Hue lamp");
        server = Http.serve(port, "Hue bridge", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static HueBridge start(int port) {
        return new HueBridge(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        Http.stop(server);
    }

    /** What the app keeps as the bridge's ip. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public synchronized void addLight(String id, String name) {
        JsonObject state = new JsonObject();
        state.addProperty("on", false);
        state.addProperty("bri", 254);
        state.addProperty("hue", 8418);
        state.addProperty("sat", 140);
        JsonArray xy = new JsonArray();
        xy.add(new JsonPrimitive(0.4573));
        xy.add(new JsonPrimitive(0.41));
        state.add("xy", xy);
        state.addProperty("ct", 366);
        state.addProperty("alert", "none");
        state.addProperty("effect", "none");
        state.addProperty("colormode", "ct");
        state.addProperty("reachable", true);
        JsonObject light = new JsonObject();
        light.add("state", state);
        light.addProperty("type", "Extended color light");
        light.addProperty("name", name);
        light.addProperty("modelid", "LCT007");
        light.addProperty("uniqueid", "00:17:88:01:00:0a:0b:0" + id + "-0b");
        lights.put(id, light);
    }

    public synchronized void addUser(String user) {
        users.add(user);
    }

    // ---- state a test can assert on

    public synchronized boolean isOn(String id) {
        return state(id).get("on").getAsBoolean();
    }

    public synchronized int getBri(String id) {
        return state(id).get("bri").getAsInt();
    }

    public synchronized int getCt(String id) {
        return state(id).get("ct").getAsInt();
    }

    public synchronized double[] getXy(String id) {
        JsonArray xy = state(id).getAsJsonArray("xy");
        return new double[]{xy.get(0).getAsDouble(), xy.get(1).getAsDouble()};
    }

    public synchronized String getEffect(String id) {
        return state(id).get("effect").getAsString();
    }

    public synchronized String getAlert(String id) {
        return state(id).get("alert").getAsString();
    }

    public synchronized String getColorMode(String id) {
        return state(id).get("colormode").getAsString();
    }

    public synchronized Set<String> getUsers() {
        return new LinkedHashSet<String>(users);
    }

    private JsonObject state(String id) {
        return lights.get(id).getAsJsonObject("state");
    }

    /** The bridge's SSDP answer (LOCATION last, as the app reads the last address of the answer). */
    public SsdpResponder.Answer ssdpAnswer() {
        return new SsdpResponder.Answer("urn:schemas-upnp-org:device:basic:1", "uuid:2f402f80-da50-11e1-9b23-" + BRIDGE_ID.toLowerCase().substring(4),
                "SERVER: Linux/3.14.0 UPnP/1.0 IpBridge/1.26.0",
                "hue-bridgeid: " + BRIDGE_ID,
                "LOCATION: http://" + getAddress() + "/description.xml");
    }

    // ---- the bridge's API

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/description.xml")) {
            Http.send(ex, 200, "text/xml", "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><URLBase>http://"
                    + getAddress() + "/</URLBase><device><deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType><friendlyName>Hue bridge ("
                    + getAddress() + ")</friendlyName><manufacturer>Royal Philips Electronics</manufacturer><modelName>Philips hue bridge 2015</modelName><serialNumber>"
                    + BRIDGE_ID.substring(10) + "</serialNumber><UDN>uuid:2f402f80-da50-11e1-9b23-" + BRIDGE_ID.toLowerCase().substring(4) + "</UDN></device></root>");
            return;
        }
        String[] parts = path.replaceAll("/+$", "").split("/");
        // parts: "", "api", user, "lights", id, "state"
        if (parts.length < 2 || !parts[1].equals("api")) {
            Http.send(ex, 404, "application/json", error(4, path, "method, " + method + ", not available for resource, " + path));
            return;
        }
        // Registers any user straight away, whereas a real Hue bridge answers error 101 (link
        // button not pressed) until someone presses the button on it. A body without "username"
        // gets the name "standin" plus the number of users the set will then hold: with only the
        // default user, that is "standin2".
        if (parts.length == 2 && method.equals("POST")) {
            JsonObject request = new JsonParser().parse(Http.body(ex)).getAsJsonObject();
            String user = request.has("username") ? request.get("username").getAsString() : "standin" + (users.size() + 1);
            users.add(user);
            JsonObject success = new JsonObject();
            success.addProperty("username", user);
            Http.send(ex, 200, "application/json", "[" + wrap("success", success) + "]");
            return;
        }
        if (parts.length < 3 || !users.contains(parts[2])) {
            Http.send(ex, 200, "application/json", error(1, "/", "unauthorized user"));
            return;
        }
        String rest = path.substring(("/api/" + parts[2]).length());
        if (parts.length == 3 && method.equals("GET")) {
            JsonObject full = new JsonObject();
            full.add("lights", lightsObject());
            full.add("config", config());
            Http.send(ex, 200, "application/json", full.toString());
        } else if (parts.length == 4 && parts[3].equals("config") && method.equals("GET")) {
            Http.send(ex, 200, "application/json", config().toString());
        } else if (parts.length == 4 && parts[3].equals("lights") && method.equals("GET")) {
            Http.send(ex, 200, "application/json", lightsObject().toString());
        } else if (parts.length >= 5 && parts[3].equals("lights") && !lights.containsKey(parts[4])) {
            Http.send(ex, 200, "application/json", error(3, rest, "resource, " + rest + ", not available"));
        } else if (parts.length == 5 && method.equals("GET")) {
            Http.send(ex, 200, "application/json", lights.get(parts[4]).toString());
        } else if (parts.length == 6 && parts[5].equals("state") && method.equals("PUT")) {
            Http.send(ex, 200, "application/json", setState(parts[4], new JsonParser().parse(Http.body(ex)).getAsJsonObject()));
        } else {
            Http.send(ex, 200, "application/json", error(4, rest, "method, " + method + ", not available for resource, " + rest));
        }
    }

    private String setState(String id, JsonObject changes) {
        JsonObject state = state(id);
        StringBuilder reply = new StringBuilder("[");
        // "on" goes first, so {"on": true, "bri": 200} may change the brightness of a light that was off
        if (changes.has("on")) {
            state.add("on", changes.get("on"));
        }
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            String name = change.getKey();
            String address = "/lights/" + id + "/state/" + name;
            if (reply.length() > 1) {
                reply.append(',');
            }
            if (!name.equals("on") && !state.get("on").getAsBoolean()) {
                reply.append(errorEntry(201, address, "parameter, " + name + ", is not modifiable. Device is set to off."));
                continue;
            }
            JsonElement value = change.getValue();
            if (name.equals("bri")) {
                value = new JsonPrimitive(Math.max(1, Math.min(254, value.getAsInt())));
            } else if (name.equals("ct")) {
                value = new JsonPrimitive(Math.max(153, Math.min(500, value.getAsInt())));
                state.addProperty("colormode", "ct");
            } else if (name.equals("xy")) {
                state.addProperty("colormode", "xy");
            } else if (name.equals("hue") || name.equals("sat")) {
                state.addProperty("colormode", "hs");
            } else if (!name.equals("on") && !name.equals("alert") && !name.equals("effect")) {
                reply.append(errorEntry(6, address, "parameter, " + name + ", not available"));
                continue;
            }
            state.add(name, value);
            JsonObject success = new JsonObject();
            success.add(address, value);
            reply.append(wrap("success", success));
        }
        return reply.append("]").toString();
    }

    private JsonObject lightsObject() {
        JsonObject all = new JsonObject();
        for (Map.Entry<String, JsonObject> light : lights.entrySet()) {
            all.add(light.getKey(), light.getValue());
        }
        return all;
    }

    private JsonObject config() {
        JsonObject config = new JsonObject();
        config.addProperty("name", "Philips hue");
        config.addProperty("bridgeid", BRIDGE_ID);
        config.addProperty("ipaddress", "127.0.0.1");
        config.addProperty("mac", "00:17:88:0a:0b:0c");
        config.addProperty("apiversion", "1.26.0");
        config.addProperty("swversion", "1811261444");
        JsonObject whitelist = new JsonObject();
        for (String user : users) {
            JsonObject entry = new JsonObject();
            // Every whitelist entry is named "alfred", where a real bridge records the devicetype
            // sent when the user was registered.
            entry.addProperty("name", "alfred");
            whitelist.add(user, entry);
        }
        config.add("whitelist", whitelist);
        return config;
    }

    private static String error(int type, String address, String description) {
        return "[" + errorEntry(type, address, description) + "]";
    }

    private static String errorEntry(int type, String address, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("type", type);
        error.addProperty("address", address);
        error.addProperty("description", description);
        return wrap("error", error);
    }

    private static String wrap(String name, JsonObject value) {
        JsonObject entry = new JsonObject();
        entry.add(name, value);
        return entry.toString();
    }
}
