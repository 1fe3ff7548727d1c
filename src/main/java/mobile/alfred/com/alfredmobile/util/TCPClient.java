package mobile.alfred.com.alfredmobile.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobile.alfred.com.ui.dashboard.DashboardKettleActivity;

/**
 * A line-based TCP client for the kettle (and for the telnet shell of its Wi-Fi module). run()
 * connects to host:port, sends the first message if one is given, and then hands every line
 * received to the OnMessageReceived callback until the peer closes, a read times out or
 * stopClient() is called. run() blocks, so it is called from a worker thread; sendMessage() and
 * stopClient() may be called from any thread.
 */
public class TCPClient {

    /**
     * Receives each line the peer sends, on the thread that called run().
     */
    public interface OnMessageReceived {
        void messageReceived(String message);
    }

    private static final String TAG = "TCPClient";
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 15000;
    // Bytes are mapped one to one, so telnet control bytes of the Wi-Fi shell cannot break decoding
    private static final Charset CHARSET = Charset.forName("ISO-8859-1");

    private final OnMessageReceived messageListener;
    private final String host;
    private final int port;
    private final String firstMessage;
    private final DashboardKettleActivity kettleActivity;
    // Set by the constructor the kettle screen's command tasks use
    private final boolean kettle;
    // Kettle messages end with LF; the telnet shell (RFC 854) takes CR LF
    private final String lineEnd;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    private volatile boolean running = false;
    private volatile Socket socket;

    /**
     * A telnet session with no first message: lines are sent with sendMessage().
     */
    public TCPClient(OnMessageReceived listener, String host, int port) {
        this(false, listener, host, port, null, null, "\r\n");
    }

    /**
     * Sends message once connected. When kettleActivity is given, it is told when the kettle
     * cannot be reached (onKettleOffline) and when the exchange is over (setRequestPending(false)).
     */
    public TCPClient(OnMessageReceived listener, String host, int port, String message, DashboardKettleActivity kettleActivity) {
        this(false, listener, host, port, message, kettleActivity, "\n");
    }

    public TCPClient(boolean kettle, OnMessageReceived listener, String host, int port, String message, DashboardKettleActivity kettleActivity) {
        this(kettle, listener, host, port, message, kettleActivity, "\n");
    }

    private TCPClient(boolean kettle, OnMessageReceived listener, String host, int port, String message,
                      DashboardKettleActivity kettleActivity, String lineEnd) {
        this.kettle = kettle;
        this.messageListener = listener;
        this.host = host;
        this.port = port;
        this.firstMessage = message;
        this.kettleActivity = kettleActivity;
        this.lineEnd = lineEnd;
    }

    /**
     * Sends one line. The write runs on the client's own writer thread, in call order, so this can
     * be called from the UI thread.
     */
    public void sendMessage(final String message) {
        if (writer.isShutdown()) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                Socket current = socket;
                if (current == null || current.isClosed()) {
                    return;
                }
                try {
                    OutputStream out = current.getOutputStream();
                    out.write((message + lineEnd).getBytes(CHARSET));
                    out.flush();
                    Log.d(TAG, "sent " + message + " to " + host + ":" + port + (kettle ? " (kettle)" : ""));
                } catch (IOException e) {
                    Log.e(TAG, "cannot send to " + host + ":" + port, e);
                }
            }
        });
    }

    /**
     * Ends the session: no more lines are delivered and the connection is closed, which also ends
     * a run() that is waiting for a line.
     */
    public void stopClient() {
        running = false;
        writer.shutdown();
        closeSocket();
    }

    /**
     * Connects and delivers the received lines; returns when the session ends.
     */
    public void run() {
        running = true;
        try {
            Socket s = new Socket();
            socket = s;
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            s.setSoTimeout(READ_TIMEOUT);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), CHARSET));
            if (firstMessage != null) {
                sendMessage(firstMessage);
            }
            while (running) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                if (running && messageListener != null) {
                    messageListener.messageReceived(line);
                }
            }
        } catch (IOException e) {
            // After stopClient() the closed socket ends the read: that is no failure
            if (running) {
                Log.e(TAG, "connection to " + host + ":" + port + " failed", e);
                if (kettleActivity != null) {
                    kettleActivity.onKettleOffline();
                }
            }
        } finally {
            running = false;
            writer.shutdown();
            closeSocket();
            if (kettleActivity != null) {
                kettleActivity.setRequestPending(false);
            }
        }
    }

    private void closeSocket() {
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                Log.e(TAG, "cannot close the connection to " + host + ":" + port, e);
            }
        }
    }
}
