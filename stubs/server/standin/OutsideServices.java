// Stand-ins for the outside HTTP services the app calls directly (maps, time zone, token refresh, camera pictures, uploads, public IP), answered from the request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import standin.BackendServer.Req;

import static standin.GideonApi.obj;

/**
 * Paths (on the backend stand-in's port) that a setting can put in place of each outside host:
 * <ul>
 * <li>/maps/api/place/autocomplete/json?input= : predictions containing the input</li>
 * <li>/maps/api/place/details/json?placeid= : the address components of that prediction</li>
 * <li>/maps/api/geocode/json?address= : a location derived from the address text</li>
 * <li>/maps/api/timezone/json?location=lat,lng : the time zone of that longitude</li>
 * <li>/api/token (POST, refresh_token) : a fresh access token; /api/getcamerapicture : a picture;
 * /api/nupnp : a bridge on 127.0.0.1</li>
 * <li>/clients_api/dings/&lt;id&gt;/recording : a recording; /ip : the caller's address as text</li>
 * <li>/bloburlget : an upload URL; POST /upload/&lt;n&gt; (multipart "photo") : {"servingUrl"};
 * /blob/&lt;n&gt; : the uploaded bytes; /img/* and /video/* : pictures, playlists and clips.</li>
 * </ul>
 */
final class OutsideServices {

    private final Store store;

    OutsideServices(Store store) {
        this.store = store;
    }

    boolean handle(Req r, HttpExchange ex) throws IOException {
        String p = r.path;
        if (p.equals("/maps/api/place/autocomplete/json")) {
            json(ex, autocomplete(r.p("input")));
        } else if (p.equals("/maps/api/place/details/json")) {
            String address = decodePlace(r.p("placeid"));
            JsonObject out = new JsonObject();
            out.add("result", address == null ? new JsonObject() : place(address));
            out.addProperty("status", address == null ? "INVALID_REQUEST" : "OK");
            json(ex, out);
        } else if (p.equals("/maps/api/geocode/json")) {
            String address = r.p("address") == null ? "" : r.p("address").trim();
            JsonObject out = new JsonObject();
            JsonArray results = new JsonArray();
            if (!address.isEmpty()) {
                results.add(place(address));
            }
            out.add("results", results);
            out.addProperty("status", address.isEmpty() ? "ZERO_RESULTS" : "OK");
            json(ex, out);
        } else if (p.equals("/maps/api/timezone/json")) {
            json(ex, timezone(r.p("location"), r.p("timestamp")));
        } else if (p.equals("/api/token")) {
            if (r.p("refresh_token") == null) {
                json(ex, obj("error", "invalid_request"));
            } else if (!issued(r.p("refresh_token"))) {
                // a refresh token the service never issued (or revoked): 400 invalid_grant
                BackendServer.send(ex, 400, "application/json", obj("error", "invalid_grant").toString().getBytes(BackendServer.UTF8));
            } else {
                JsonObject t = obj("access_token", "standin-access-" + store.newId(""), "token_type", "Bearer", "scope", "");
                t.addProperty("expires_in", 3600);
                json(ex, t);
            }
        } else if (p.equals("/api/nupnp")) {
            JsonArray a = new JsonArray();
            a.add(obj("id", "standinbridge", "internalipaddress", "127.0.0.1"));
            BackendServer.send(ex, 200, "application/json", a.toString().getBytes(BackendServer.UTF8));
        } else if (p.equals("/api/getcamerapicture") || p.startsWith("/img/")) {
            BackendServer.send(ex, 200, "image/png", picture(p + r.p("image_id")));
        } else if (p.startsWith("/clients_api/dings/") || p.startsWith("/video/")) {
            video(ex, r);
        } else if (p.equals("/ip")) {
            BackendServer.send(ex, 200, "text/plain", r.remoteAddress.getBytes(BackendServer.UTF8));
        } else if (p.equals("/bloburlget")) {
            BackendServer.send(ex, 200, "text/plain", (r.base + "/upload/" + store.newId("blob")).getBytes(BackendServer.UTF8));
        } else if (p.startsWith("/upload/") && r.method.equals("POST")) {
            String id = p.substring("/upload/".length());
            synchronized (store) {
                store.blobs.put(id, filePart(r.raw, r.contentType));
            }
            json(ex, obj("servingUrl", r.base + "/blob/" + id));
        } else if (p.startsWith("/blob/")) {
            byte[] bytes;
            synchronized (store) {
                bytes = store.blobs.get(p.substring("/blob/".length()));
            }
            if (bytes == null) {
                return false;
            }
            BackendServer.send(ex, 200, "image/jpeg", bytes);
        } else {
            return false;
        }
        return true;
    }

    /** Whether a refresh token is one of the linked accounts' (the tokens the service handed out). */
    private boolean issued(String refreshToken) {
        synchronized (store) {
            for (JsonObject h : store.homes) {
                for (JsonObject a : Store.list(h, "accounts")) {
                    if (refreshToken.equals(Store.str(a, "refresh_token"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        BackendServer.send(ex, 200, "application/json; charset=UTF-8", o.toString().getBytes(BackendServer.UTF8));
    }

    // ---- places, geocoding, time zone ----

    private static String encodePlace(String description) {
        return "standin_" + Base64.getUrlEncoder().withoutPadding().encodeToString(description.getBytes(BackendServer.UTF8));
    }

    private static String decodePlace(String placeId) {
        if (placeId == null || !placeId.startsWith("standin_")) {
            return null;
        }
        return new String(Base64.getUrlDecoder().decode(placeId.substring("standin_".length())), BackendServer.UTF8);
    }

    /** The input as typed, and the input in two example towns. */
    private static JsonObject autocomplete(String input) {
        JsonObject out = new JsonObject();
        JsonArray predictions = new JsonArray();
        String in = input == null ? "" : input.trim();
        if (!in.isEmpty()) {
            for (String d : new String[]{in, in + ", 20121 Milano, Italy", in + ", SW1A 1AA London, United Kingdom"}) {
                predictions.add(obj("description", d, "place_id", encodePlace(d)));
            }
        }
        out.add("predictions", predictions);
        out.addProperty("status", in.isEmpty() ? "ZERO_RESULTS" : "OK");
        return out;
    }

    /**
     * A place from address text "street, [postcode] town, country": the parts become the address
     * components, and the location is derived from the text, so one address always lands on one spot.
     */
    private static JsonObject place(String address) {
        String[] parts = address.split("\\s*,\\s*");
        int n = parts.length;
        JsonArray components = new JsonArray();
        for (int i = 0; i < n; i++) {
            String part = parts[i];
            if (n >= 3 && i == n - 1) {
                components.add(component(part, "country", "political"));
            } else if (n >= 2 && i == (n >= 3 ? n - 2 : n - 1)) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("^([0-9A-Z]{2,4} ?[0-9A-Z]{3}|\\d{4,6})\\s+(.+)$").matcher(part);
                if (m.matches()) {
                    components.add(component(m.group(1), "postal_code"));
                    part = m.group(2);
                }
                components.add(component(part, "locality", "political"));
            } else {
                components.add(component(part, "route"));
            }
        }
        int h = address.toLowerCase().hashCode() & 0x7fffffff;
        JsonObject location = new JsonObject();
        location.addProperty("lat", (36000 + h % 18000) / 1000.0);
        location.addProperty("lng", (-9000 + (h / 18000) % 37000) / 1000.0);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject place = obj("formatted_address", address, "place_id", encodePlace(address));
        place.add("address_components", components);
        place.add("geometry", geometry);
        return place;
    }

    private static JsonObject component(String name, String... types) {
        JsonObject c = obj("long_name", name, "short_name", name);
        JsonArray t = new JsonArray();
        for (String type : types) {
            t.add(new com.google.gson.JsonPrimitive(type));
        }
        c.add("types", t);
        return c;
    }

    private static final String[] ZONES = {"-8", "America/Los_Angeles", "-7", "America/Denver", "-6", "America/Chicago",
            "-5", "America/New_York", "-3", "America/Sao_Paulo", "0", "Europe/London", "1", "Europe/Rome",
            "2", "Europe/Athens", "3", "Europe/Moscow", "4", "Asia/Dubai", "5", "Asia/Karachi", "8", "Asia/Shanghai",
            "9", "Asia/Tokyo", "10", "Australia/Sydney"};

    /** The zone whose standard offset is nearest the longitude's (15 degrees an hour). */
    private static JsonObject timezone(String location, String timestamp) {
        double lng;
        try {
            lng = Double.parseDouble(location.split(",")[1].trim());
        } catch (RuntimeException e) {
            return obj("status", "INVALID_REQUEST");
        }
        int hours = (int) Math.round(lng / 15.0);
        String id = hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours);
        for (int i = 0; i < ZONES.length; i += 2) {
            if (Integer.parseInt(ZONES[i]) == hours) {
                id = ZONES[i + 1];
            }
        }
        TimeZone tz = TimeZone.getTimeZone(id);
        long when = timestamp == null ? System.currentTimeMillis() : Long.parseLong(timestamp) * 1000;
        JsonObject out = obj("status", "OK", "timeZoneId", id, "timeZoneName", tz.getDisplayName());
        out.addProperty("rawOffset", tz.getRawOffset() / 1000);
        out.addProperty("dstOffset", tz.inDaylightTime(new java.util.Date(when)) ? tz.getDSTSavings() / 1000 : 0);
        return out;
    }

    // ---- pictures, video, uploads ----

    /** A small picture whose colour follows its name. */
    private static byte[] picture(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() | 0x404040));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** HLS playlists name one segment of the same clip; any other video path is a short stand-in file. */
    private static void video(HttpExchange ex, Req r) throws IOException {
        if (r.path.endsWith(".m3u8")) {
            String segment = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".m3u8", ".ts");
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n" + segment + "\n#EXT-X-ENDLIST\n";
            BackendServer.send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes(BackendServer.UTF8));
        } else {
            BackendServer.send(ex, 200, "video/mp4", ("stand-in video " + r.path).getBytes(BackendServer.UTF8));
        }
    }

    /** The bytes of the first file part of a multipart body (the whole body when it is not multipart). */
    static byte[] filePart(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return body;
        }
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        int name = indexOf(body, "filename=".getBytes(BackendServer.UTF8), 0);
        int start = name < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(BackendServer.UTF8), name);
        if (start < 0) {
            return body;
        }
        start += 4;
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(BackendServer.UTF8), start);
        return Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
