// Stand-in for a Fibaro Home Center hub on the home network: its REST API (/api/devices, /api/devices/<id>, /api/callAction) with basic auth on 127.0.0.1, keeping each device's properties.
package standin.devices;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every /api request needs the hub's user and password (basic auth), else 401. Properties are
 * strings, as the hub sends them. callAction answers 202 Accepted: turnOn/turnOff set "value"
 * ("true"/"false" on devices that report it so, else the last level or 99 and "0"), setValue
 * sets it to arg1, setArmed sets "armed" from arg1 ("1"/"0"), startLevelIncrease/Decrease move
 * a blind all the way (100/0) and stop keeps it where it is. Seeded devices: 10 wall plug,
 * 11 dimmer, 12 roller shutter, 13 motion sensor, 14 door/window sensor, 15 flood sensor,
 * 16 smoke sensor, 17 temperature sensor, 18 relay switch.
 */
public class FibaroHomeCenter {

    public static final int DEFAULT_PORT = 8102;
    public static final String DEFAULT_USER = "admin";
    public static final String DEFAULT_PASSWORD = "admin";

    private final HttpServer server;
    private final Map<Integer, JsonObject> devices = new TreeMap<Integer, JsonObject>();
    private final Map<Integer, String> lastLevel = new TreeMap<Integer, String>();
    /** The power a wall plug's load draws, kept while the plug is off (when it reports 0). */
    private final Map<Integer, String> loadPower = new TreeMap<Integer, String>();
    private String user = DEFAULT_USER;
    private String password = DEFAULT_PASSWORD;

    private FibaroHomeCenter(int port) {
        // These seeded sensors never trip on their own as real ones do. Their readings change only
        // through setProperty or callAction.
        addDevice(10, "Wall plug", "com.fibaro.FGWP", "com.fibaro.FGWP102", "value", "false", "power", "0.0");
        addDevice(11, "Dimmer", "com.fibaro.multilevelSwitch", "com.fibaro.FGD212", "value", "0");
        addDevice(12, "Roller shutter", "com.fibaro.FGR221", "com.fibaro.FGRM222", "value", "0");
        addDevice(13, "Motion sensor", "com.fibaro.FGMS001", "com.fibaro.FGMS001v2", "value", "false", "armed", "false", "batteryLevel", "100");
        addDevice(14, "Door sensor", "com.fibaro.doorWindowSensor", "com.fibaro.FGDW002", "value", "false", "armed", "false", "fibaroAlarm", "false", "batteryLevel", "100");
        addDevice(15, "Flood sensor", "com.fibaro.floodSensor", "com.fibaro.FGFS101", "value", "false", "batteryLevel", "100");
        addDevice(16, "Smoke sensor", "com.fibaro.smokeSensor", "com.fibaro.FGSS001", "value", "false", "armed", "true", "batteryLevel", "100");
        addDevice(17, "Temperature sensor", "com.fibaro.multilevelSensor", "com.fibaro.temperatureSensor", "value", "21.5", "unit", "C", "batteryLevel", "100");
        addDevice(18, "Relay switch", "com.fibaro.actor", "com.fibaro.binarySwitch", "value", "0");
        server = Http.serve(port, "Fibaro", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static FibaroHomeCenter start(int port) {
        return new FibaroHomeCenter(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        Http.stop(server);
    }

    public synchronized void setCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** Adds (or replaces) a device; properties come as name, value pairs. "dead" is "false" unless given. */
    public synchronized void addDevice(int id, String name, String baseType, String type, String... properties) {
        JsonObject props = new JsonObject();
        props.addProperty("dead", "false");
        for (int i = 0; i + 1 < properties.length; i += 2) {
            props.addProperty(properties[i], properties[i + 1]);
        }
        JsonObject device = new JsonObject();
        device.addProperty("id", id);
        device.addProperty("name", name);
        device.addProperty("roomID", 1);
        device.addProperty("type", type);
        device.addProperty("baseType", baseType);
        device.addProperty("enabled", true);
        device.addProperty("visible", true);
        device.add("properties", props);
        devices.put(id, device);
    }

    public synchronized String getProperty(int id, String name) {
        JsonObject props = devices.get(id).getAsJsonObject("properties");
        return props.has(name) ? props.get(name).getAsString() : null;
    }

    /** Changes a property as the device itself would (a sensor tripping, a battery running down ...). */
    public synchronized void setProperty(int id, String name, String value) {
        devices.get(id).getAsJsonObject("properties").addProperty(name, value);
    }

    public String getValue(int id) {
        return getProperty(id, "value");
    }

    public boolean isArmed(int id) {
        return "true".equals(getProperty(id, "armed"));
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(Http.UTF8));
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"fibaro\"");
            Http.send(ex, 401, "application/json", "{\"type\":\"ERROR\",\"reason\":\"Unauthorized\"}");
            return;
        }
        if (path.equals("/api/devices")) {
            JsonArray all = new JsonArray();
            for (JsonObject device : devices.values()) {
                all.add(device);
            }
            Http.send(ex, 200, "application/json", all.toString());
        } else if (path.startsWith("/api/devices/")) {
            JsonObject device = device(path.substring("/api/devices/".length()));
            if (device == null) {
                Http.send(ex, 404, "application/json", "{\"type\":\"ERROR\",\"reason\":\"Device not found\"}");
            } else {
                Http.send(ex, 200, "application/json", device.toString());
            }
        } else if (path.equals("/api/callAction")) {
            Map<String, String> q = Http.query(ex);
            JsonObject device = device(q.get("deviceID"));
            if (device == null) {
                Http.send(ex, 404, "application/json", "{\"type\":\"ERROR\",\"reason\":\"Device not found\"}");
            } else if (act(device, q.get("name"), q.get("arg1"))) {
                Http.send(ex, 202, "application/json", "");
            } else {
                Http.send(ex, 400, "application/json", "{\"type\":\"ERROR\",\"reason\":\"Unknown action\"}");
            }
        } else {
            Http.send(ex, 404, "application/json", "{\"type\":\"ERROR\",\"reason\":\"Not found\"}");
        }
    }

    private JsonObject device(String id) {
        try {
            return id == null ? null : devices.get(Integer.valueOf(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private boolean act(JsonObject device, String action, String arg1) {
        int id = device.get("id").getAsInt();
        JsonObject props = device.getAsJsonObject("properties");
        String value = props.has("value") ? props.get("value").getAsString() : "0";
        boolean bool = value.equals("true") || value.equals("false");
        boolean level = device.get("type").getAsString().matches("com\\.fibaro\\.(FGD212|FGRM222)");
        if ("turnOn".equals(action)) {
            props.addProperty("value", bool ? "true" : level ? (lastLevel.containsKey(id) ? lastLevel.get(id) : "99") : "1");
        } else if ("turnOff".equals(action)) {
            if (level && !value.equals("0")) {
                lastLevel.put(id, value);
            }
            props.addProperty("value", bool ? "false" : "0");
        } else if ("setValue".equals(action) && arg1 != null) {
            props.addProperty("value", arg1);
        } else if ("setArmed".equals(action) && arg1 != null) {
            props.addProperty("armed", arg1.equals("1") || arg1.equals("true") ? "true" : "false");
        } else if ("startLevelIncrease".equals(action)) {
            props.addProperty("value", "100");
        } else if ("startLevelDecrease".equals(action)) {
            props.addProperty("value", "0");
        } else if (!"stop".equals(action)) {
            return false;
        }
        // A real wall plug reports the power it measures. Here the last positive reading is parked
        // in loadPower when the plug goes off and restored when it comes back on, so the load
        // looks constant: 42.5 becomes 0.0 at turnOff and 42.5 again at turnOn.
        if (device.get("type").getAsString().equals("com.fibaro.FGWP102") && props.has("power")) {
            if (props.get("value").getAsString().equals("true")) {
                props.addProperty("power", loadPower.containsKey(id) ? loadPower.remove(id) : props.get("power").getAsString());
            } else if (Double.parseDouble(props.get("power").getAsString()) > 0) {
                loadPower.put(id, props.get("power").getAsString());
                props.addProperty("power", "0.0");
            }
        }
        return true;
    }
}
