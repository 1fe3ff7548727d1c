package mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import mobile.alfred.com.alfredmobile.util.Log;

/**
 * A bare HTTP/1.0 request sent over a plain socket, as UPnP devices expect it: the method and the
 * URI are set first, then post(host, port) connects, writes the request and reads the whole answer
 * until the peer closes the connection.
 */
public class HTTPRequest {

    private static final int TIMEOUT = 6000;

    private String method = "GET";
    private String uri = "/";

    public HTTPRequest() {
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setURI(String uri) {
        // an empty path still asks for the root
        this.uri = (uri == null || uri.length() == 0) ? "/" : uri;
    }

    /**
     * Any I/O failure gives a response with status code 0, which isSuccessful reports as false.
     */
    public HTTPResponse post(String host, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);

            OutputStream out = socket.getOutputStream();
            String head = method + " " + uri + " HTTP/1.0\r\n"
                    + "HOST: " + host + ":" + port + "\r\n"
                    + "Content-Length: 0\r\n"
                    + "Connection: close\r\n"
                    + "\r\n";
            out.write(head.getBytes("UTF-8"));
            out.flush();

            ByteArrayOutputStream received = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                received.write(buffer, 0, read);
            }
            return parse(received.toByteArray());
        } catch (IOException e) {
            Log.d("HTTPRequest", "post to " + host + ":" + port + uri + " failed: " + e);
            return new HTTPResponse(0, null);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Splits the raw answer at the first blank line. The status code is the second word of the
     * status line, e.g. 200 from "HTTP/1.1 200 OK".
     */
    private HTTPResponse parse(byte[] raw) {
        int headerEnd = -1;
        for (int i = 0; i + 3 < raw.length; i++) {
            if (raw[i] == '\r' && raw[i + 1] == '\n' && raw[i + 2] == '\r' && raw[i + 3] == '\n') {
                headerEnd = i;
                break;
            }
        }
        if (headerEnd < 0) {
            return new HTTPResponse(0, null);
        }
        String head = new String(raw, 0, headerEnd);
        String statusLine = head.split("\r\n")[0];
        String[] parts = statusLine.split(" ");
        int statusCode = 0;
        if (parts.length > 1) {
            try {
                statusCode = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException ignored) {
            }
        }
        int bodyStart = headerEnd + 4;
        byte[] body = new byte[raw.length - bodyStart];
        System.arraycopy(raw, bodyStart, body, 0, body.length);
        return new HTTPResponse(statusCode, body);
    }
}
