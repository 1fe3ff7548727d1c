// Small helpers shared by the device stand-ins (HTTP server set-up, bodies, replies, XML escaping): no device of its own.
package standin.devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {

    static final Charset UTF8 = Charset.forName("UTF-8");

    private Http() {
    }

    /** An HTTP server on 127.0.0.1 (port 0 = any free port) sending every request to one handler. */
    static HttpServer serve(int port, final String what, final HttpHandler handler) {
        try {
            HttpServer server = HttpServer.create();
            bind(server, port);
            final ExecutorService executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        handler.handle(exchange);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        send(exchange, 500, "text/plain", what + " stand-in error: " + e);
                    } finally {
                        exchange.close();
                    }
                }
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the " + what + " stand-in on port " + port, e);
        }
    }

    /**
     * Binds to the port. A fixed port inside the ephemeral range (the Musaic speaker's 46000) can be held for a
     * minute by a closed outgoing connection in TIME_WAIT, so a busy fixed port is tried again until it frees.
     */
    private static void bind(HttpServer server, int port) throws IOException {
        long giveUp = System.currentTimeMillis() + 90000;
        while (true) {
            try {
                server.bind(new InetSocketAddress("127.0.0.1", port), 0);
                return;
            } catch (java.net.BindException busy) {
                // Port 0 cannot be busy in the usual sense, so it fails at once.
                if (port == 0 || System.currentTimeMillis() > giveUp) {
                    throw busy;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw busy;
                }
            }
        }
    }

    static void stop(HttpServer server) {
        server.stop(0);
        if (server.getExecutor() instanceof ExecutorService) {
            ((ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), UTF8);
    }

    static void send(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (bytes.length == 0) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // URLDecoder throws on a broken escape such as "%zz"; here the whole raw pair
                // becomes a name with an empty value, and parsing continues.
                params.put(pair, "");
            }
        }
        return params;
    }

    /** The text of the first &lt;tag&gt;...&lt;/tag&gt; in xml, or null; no parser, so bodies that are not well formed still work. */
    static String tag(String xml, String tag) {
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(?:\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static String unescape(String text) {
        if (text == null) {
            return null;
        }
        // Only these five named entities and "&#39;" are decoded, unlike an XML parser, so other
        // numeric references such as "&#34;" stay as they are; "&amp;" goes last so "&amp;lt;"
        // gives "&lt;", not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** The action of a SOAPAction header: "urn:...:1#Play" (quoted or not) gives "Play". */
    static String soapAction(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("SOAPAction");
        if (header == null) {
            return "";
        }
        header = header.replace("\"", "").trim();
        // Without a '#', indexOf gives -1, so the whole unquoted header comes back.
        return header.substring(header.indexOf('#') + 1);
    }
}
