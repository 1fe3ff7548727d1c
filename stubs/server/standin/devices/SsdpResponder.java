// Stand-in for the SSDP answers of the devices on the home network: a UDP responder on 127.0.0.1 that answers M-SEARCH requests with each registered device's LOCATION.
package standin.devices;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * On a phone the M-SEARCH goes to the multicast group 239.255.255.250:1900 and every device answers
 * by unicast. Here the app's discovery is pointed at this responder (system properties
 * alfred.ssdp.host=127.0.0.1 and alfred.ssdp.port=&lt;port&gt;), which answers for every device
 * added with {@link #add}. A search for "ssdp:all" or "upnp:rootdevice" is answered by every device
 * as a root device; any other search target is answered by the devices whose own target starts
 * with it (a trailing "*" is ignored, so "urn:Belkin:device:**" and "urn:Belkin:device:" find
 * every WeMo).
 */
public class SsdpResponder {

    public static final int DEFAULT_PORT = 1900;
    private static final Charset ASCII = Charset.forName("US-ASCII");

    /** One device's answer: its own search target, its UUID and the header lines that follow ST and USN (LOCATION last). */
    public static final class Answer {
        final String st;
        final String uuid;
        final String[] lines;

        public Answer(String st, String uuid, String... lines) {
            this.st = st;
            this.uuid = uuid;
            this.lines = lines;
        }

        String format(String answeredSt) {
            StringBuilder reply = new StringBuilder("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n");
            reply.append("ST: ").append(answeredSt).append("\r\n");
            reply.append("USN: ").append(uuid).append("::").append(answeredSt).append("\r\n");
            for (String line : lines) {
                reply.append(line).append("\r\n");
            }
            return reply.append("\r\n").toString();
        }
    }

    private final DatagramSocket socket;
    private final List<Answer> answers = new CopyOnWriteArrayList<Answer>();
    private final List<String> searches = new CopyOnWriteArrayList<String>();

    private SsdpResponder(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread listener = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        }, "ssdp-standin");
        listener.setDaemon(true);
        listener.start();
    }

    public static SsdpResponder start(int port) {
        try {
            return new SsdpResponder(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the SSDP stand-in on UDP port " + port, e);
        }
    }

    public SsdpResponder add(Answer answer) {
        answers.add(answer);
        return this;
    }

    /** Stops answering for a device added before (one that left the network). */
    public SsdpResponder remove(Answer answer) {
        answers.remove(answer);
        return this;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The search targets received so far, in order. */
    public List<String> getSearches() {
        return new ArrayList<String>(searches);
    }

    public void stop() {
        socket.close();
    }

    private void listen() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket request = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(request);
                String text = new String(request.getData(), 0, request.getLength(), ASCII);
                if (!text.startsWith("M-SEARCH")) {
                    continue;
                }
                String st = header(text, "ST");
                if (st == null || st.length() == 0) {
                    continue;
                }
                searches.add(st);
                for (String reply : replies(st)) {
                    byte[] data = reply.getBytes(ASCII);
                    socket.send(new DatagramPacket(data, data.length, request.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    List<String> replies(String st) {
        List<String> replies = new ArrayList<String>();
        boolean everyRoot = st.equalsIgnoreCase("ssdp:all") || st.equalsIgnoreCase("upnp:rootdevice");
        String prefix = st;
        while (prefix.endsWith("*")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        for (Answer answer : answers) {
            if (everyRoot) {
                replies.add(answer.format("upnp:rootdevice"));
            } else if (prefix.length() > 0 && answer.st.toLowerCase().startsWith(prefix.toLowerCase())) {
                replies.add(answer.format(answer.st));
            }
        }
        return replies;
    }

    /** A header's value; the app's searches end lines with CR LF or with LF alone. */
    private static String header(String message, String name) {
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
