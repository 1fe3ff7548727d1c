// Stand-in for the app's cloud backend (which commands real devices and can't be had): a plain HTTP server that keeps its state in memory, seeded from seed.json.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Answers every path the app's four backend clients send, under {@code /_ah/api/}:
 * {@code gideonController/v1/...} (and the five trick paths sent without that prefix),
 * {@code deviceController/v1/device/...}, {@code videosurveillanceController/v1/videosurveillance/...}
 * and {@code paymentController/v1/payment/...}. Every reply is HTTP 200 with the envelope
 * {@code {"code":..,"message":..,"outputObject":..}} that the app's models read. The outside services
 * the app calls directly (maps, time zone, token refresh, camera pictures, uploads ...) are answered
 * by {@link OutsideServices} on the same port.
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 8089;
    static final Charset UTF8 = Charset.forName("UTF-8");

    /** One routing table: "&lt;api&gt; &lt;path&gt;" to handler, filled by the three API classes. */
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);

    /** One API call: the query parameters, the JSON body (or null) and the base URL the caller used. */
    interface Route {
        Reply handle(Req r);
    }

    private BackendServer(int port) throws IOException {
        store = Store.seeded();
        GideonApi.register(routes, store);
        DeviceApi.register(routes, store);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        final OutsideServices outside = new OutsideServices(store);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, outside);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", ("stand-in error: " + e).getBytes(UTF8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend stand-in on port " + port, e);
        }
    }

    /** The in-memory state, for tests that check what arrived or change what is answered. */
    public Store getStore() {
        return store;
    }

        public int getPort() {
        return server.getAddress().getPort();
    }

    /** The root the app's clients take: the part before "&lt;api&gt;/v1/...", ending in '/'. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + getPort() + "/_ah/api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend stand-in listening, root URL " + s.getRootUrl());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex, OutsideServices outside) throws IOException {
        Req r = new Req(ex);
        String path = r.path;
        if (!path.startsWith("/_ah/api/")) {
            if (!outside.handle(r, ex)) {
                send(ex, 404, "text/plain", ("no stand-in for " + path).getBytes(UTF8));
            }
            return;
        }
        String rest = path.substring("/_ah/api/".length());
        String key;
        if (rest.startsWith("gideonController/v1/")) {
            key = "G " + rest.substring("gideonController/v1/".length());
        } else if (rest.startsWith("deviceController/v1/device/")) {
            key = "D " + rest.substring("deviceController/v1/device/".length());
        } else if (rest.startsWith("videosurveillanceController/v1/videosurveillance/")) {
            key = "V " + rest.substring("videosurveillanceController/v1/videosurveillance/".length());
        } else if (rest.startsWith("paymentController/v1/payment/")) {
            key = "P " + rest.substring("paymentController/v1/payment/".length());
        } else {
            // The five trick paths (home/trick/insert, remove, update, update/location and
            // update/conditionaction) are sent straight under the root.
            key = "G " + rest;
        }
        Route route = routes.get(key);
        Reply reply;
        if (route == null) {
            reply = Reply.error(404, "Unknown path " + rest);
        } else {
            synchronized (store) {
                try {
                    reply = route.handle(r);
                } catch (Fail f) {
                    reply = Reply.error(f.code, f.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = Reply.error(500, "Some problems occurred. Have faith, take a deep breath and try again.");
                }
            }
        }
        String json = reply.toJson().toString().replace("{base}", r.base);
        System.out.println(r.method + " " + rest + " " + r.q + " -> " + reply.code);
        send(ex, 200, "application/json; charset=UTF-8", json.getBytes(UTF8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // a HEAD answer (a player checking a video) has the headers alone
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** The parts of a request the handlers read. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> q = new LinkedHashMap<String, String>();
        final byte[] raw;
        final String contentType;
        /** "http://host:port" as the caller addressed this server. */
        final String base;
        final String remoteAddress;
        private JsonObject body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            parseQuery(ex.getRequestURI().getRawQuery(), q);
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            raw = readAll(in);
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            remoteAddress = ex.getRemoteAddress().getAddress().getHostAddress();
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(raw, UTF8), q);
            }
        }

        String p(String key) {
            return q.get(key);
        }

        /** The JSON body as an object, or an empty object when there is none. */
        JsonObject body() {
            String text = new String(raw, UTF8).trim();
            if (body == null) {
                body = text.startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
            }
            return body;
        }

        /**
         * The first parameter value that is an id of the given kind (its prefix), looking at the named
         * keys first and then at every other value, since several callers send an id under another key.
         */
        String id(String prefix, String... keys) {
            List<String> values = new ArrayList<String>();
            for (String k : keys) {
                values.add(q.get(k));
            }
            values.addAll(q.values());
            for (String v : values) {
                if (v != null && v.startsWith(prefix)) {
                    return v;
                }
            }
            return null;
        }

        /** The first parameter value that is one of the given words. */
        String oneOf(String... words) {
            for (String v : q.values()) {
                for (String w : words) {
                    if (w.equalsIgnoreCase(v)) {
                        return w;
                    }
                }
            }
            return null;
        }
    }

    static void parseQuery(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!into.containsKey(k)) {
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A refused call: answered with this code and message in the envelope. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The value, or a refusal with this code and message when it is null. */
    static <T> T need(T value, int code, String message) {
        if (value == null) {
            throw new Fail(code, message);
        }
        return value;
    }

    /** The envelope every backend reply carries. */
    static final class Reply {
        final int code;
        final String message;
        final JsonElement out;

        private Reply(int code, String message, JsonElement out) {
            this.code = code;
            this.message = message;
            this.out = out;
        }

        /** outputObject is the JSON document encoded as a string, as most callers parse it. */
        static Reply json(String message, JsonElement doc) {
            return new Reply(200, message, new JsonPrimitive(doc.toString()));
        }

        /** outputObject is a plain string (a salt, a token ...). */
        static Reply text(String message, String text) {
            return new Reply(200, message, new JsonPrimitive(text));
        }

        /** outputObject is the JSON value itself (a list or a number the caller casts directly). */
        static Reply raw(String message, JsonElement value) {
            return new Reply(200, message, value);
        }

        static Reply error(int code, String message) {
            return new Reply(code, message, new JsonPrimitive(message));
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("message", message);
            if (out != null) {
                o.add("outputObject", out);
            }
            return o;
        }
    }
}
