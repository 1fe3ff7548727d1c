/*
 * Runs every network step, discovery and state polling alike, on one single-thread executor, so
 * they never overlap and listeners are called only on that thread. The constructor schedules
 * polling at once, but the devices map starts empty, so nothing is polled until
 * refreshListOfWeMoDevicesOnLAN has filled it. The map is locked whenever it is read or changed,
 * so the public getters can run on other threads. Discovery gathers LOCATION URLs from SSDP
 * answers, readSetup turns each into a UDN and server root, and pollStates compares fresh states
 * with stored ones.
 */
package mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.com.belkin.wemo.localsdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.localapi.LocalNetworkSettings;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.xml.Node;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.xml.ParserException;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.xml.parser.JaxpParser;
import mobile.alfred.com.alfredmobile.util.Log;

/**
 * Keeps the list of WeMo devices on the LAN and tells its listeners when one changes state.
 * refreshListOfWeMoDevicesOnLAN sends an SSDP search for Belkin devices and reads each answer's
 * setup.xml for the device's UDN. Every known device is then asked for its binary state
 * (basicevent GetBinaryState) every few seconds; a new state is announced as "change_state" with
 * the device's UDN, and so is a device that stops answering (it is then no longer available).
 * Listeners are called on the context's background thread.
 */
public class WeMoSDKContext {

    private static final String TAG = "WeMoSDKContext";
    private static final String CHANGE_STATE = "change_state";
    /**
     * Used as the SSDP receive timeout, so listening ends after 3 s with no answer, and as the
     * connect and read timeout of each state request.
     */
    private static final int DISCOVERY_TIMEOUT = 3000;
    /**
     * First poll 3 s after construction, then 3 s after each poll finishes, so a slow round pushes
     * the next one back rather than overlapping it.
     */
    private static final int POLL_SECONDS = 3;

    public interface NotificationListener {
        void onNotify(String event, String deviceUDN);
    }

    /**
     * Keyed by UDN in discovery order; every access is inside synchronized (devices).
     */
    private final Map<String, WeMoDevice> devices = new LinkedHashMap<>();
    /**
     * Copy-on-write so listeners can be added or removed from other threads while pollStates
     * iterates them.
     */
    private final List<NotificationListener> listeners = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService worker;

    public WeMoSDKContext(Context context) {
        worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, TAG);
                thread.setDaemon(true);
                return thread;
            }
        });
        worker.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                pollStates();
            }
        }, POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS);
    }

    public void addNotificationListener(NotificationListener listener) {
        listeners.add(listener);
    }

    public void removeNotificationListener(NotificationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts a new search in the background; devices already known are kept.
     */
    public void refreshListOfWeMoDevicesOnLAN() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Polling right after discovery gives new devices a state without waiting for the
                // next tick: a new WeMoDevice is available with a null state, so an answer of "1"
                // makes changed true and listeners are told.
                discover();
                pollStates();
            }
        });
    }

    /**
     * The UDNs of the devices that answered their last state request.
     */
    public ArrayList<String> getListOfWeMoDevicesOnLAN() {
        ArrayList<String> udns = new ArrayList<>();
        // Copied under the lock so callers get a list that later discovery can't change. A device
        // added by discovery counts as available until a poll fails for it.
        synchronized (devices) {
            for (WeMoDevice device : devices.values()) {
                if (device.isAvailable()) {
                    udns.add(device.udn);
                }
            }
        }
        return udns;
    }

    public WeMoDevice getWeMoDeviceByUDN(String udn) {
        if (udn == null) {
            return null;
        }
        synchronized (devices) {
            for (WeMoDevice device : devices.values()) {
                // A linear scan rather than devices.get, so the given UDN may differ in case and
                // in surrounding spaces.
                if (device.udn.equalsIgnoreCase(udn.trim())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Ends the background work; the context answers from its last list afterwards.
     */
    public void stop() {
        // Listeners are cleared before the executor stops, so a poll still under way finds none
        // for its remaining devices; after shutdownNow a further refreshListOfWeMoDevicesOnLAN is
        // rejected with RejectedExecutionException.
        listeners.clear();
        worker.shutdownNow();
    }

    private void discover() {
        DatagramSocket socket = null;
        try {
            // MX 2 lets devices wait up to 2 s before answering, inside the 3 s receive window;
            // the HOST header keeps the standard group even when ssdpHost points elsewhere.
            String search = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: 239.255.255.250:1900\r\n"
                    + "ST: urn:Belkin:device:**\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 2\r\n"
                    + "\r\n";
            byte[] data = search.getBytes("UTF-8");
            // An unbound socket gets a free local port, and SSDP answers come back to it as
            // unicast.
            socket = new DatagramSocket();
            socket.setSoTimeout(DISCOVERY_TIMEOUT);
            socket.send(new DatagramPacket(data, data.length,
                    InetAddress.getByName(LocalNetworkSettings.ssdpHost()), LocalNetworkSettings.ssdpPort()));

            List<String> locations = new ArrayList<>();
            try {
                while (true) {
                    DatagramPacket answer = new DatagramPacket(new byte[1536], 1536);
                    socket.receive(answer);
                    String text = new String(answer.getData(), 0, answer.getLength(), "UTF-8");
                    String location = header(text, "LOCATION");
                    // Devices may answer more than once, so a LOCATION already seen is skipped; an
                    // answer must also mention belkin, in any case.
                    if (location != null && text.toLowerCase().contains("belkin") && !locations.contains(location)) {
                        locations.add(location);
                    }
                }
            } catch (SocketTimeoutException end) {
                // no more answers
            }

            // Descriptions are fetched only after listening ends, so slow HTTP reads don't use up
            // the receive window.
            for (String location : locations) {
                readSetup(location);
            }
        } catch (IOException e) {
            Log.d(TAG, "discovery failed: " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Reads the UDN from the device description, e.g. "uuid:Sensor-1_0-221517K0101769" from
     * &lt;root&gt;&lt;device&gt;&lt;UDN&gt;.
     */
    private void readSetup(String location) {
        try {
            URL url = new URL(location);
            Node root = new JaxpParser().parse(url);
            if (root == null) {
                return;
            }
            Node device = root.findNode("device");
            if (device == null) {
                return;
            }
            String udn = device.getNodeValue("UDN").trim();
            if (udn.length() == 0) {
                return;
            }
            int port = url.getPort() == -1 ? 80 : url.getPort();
            String serverRoot = url.getProtocol() + "://" + url.getHost() + ":" + port;
            synchronized (devices) {
                WeMoDevice known = devices.get(udn);
                // A device found again at the same root keeps its object, so its state and
                // availability survive and the next poll reports no false change; a moved device
                // starts over and is announced at its next poll.
                if (known == null || !known.serverRoot.equals(serverRoot)) {
                    devices.put(udn, new WeMoDevice(udn, serverRoot));
                }
            }
        } catch (IOException | ParserException e) {
            Log.d(TAG, "setup.xml not read from " + location + ": " + e);
        }
    }

    private void pollStates() {
        List<WeMoDevice> known;
        // Polled from a copy so the lock isn't held during HTTP requests, which would block the
        // getters for seconds.
        synchronized (devices) {
            known = new ArrayList<>(devices.values());
        }
        for (WeMoDevice device : known) {
            String state = readBinaryState(device.serverRoot);
            boolean changed;
            // Losing a device notifies once, on the first failed poll, and repeated failures are
            // silent; a device that answers again is announced even with its old state, e.g. "0"
            // before and "0" now.
            if (state == null) {
                changed = device.isAvailable();
                device.setAvailable(false);
            } else {
                changed = !device.isAvailable() || !state.equals(device.getState());
                device.setAvailable(true);
                device.setState(state);
            }
            if (changed) {
                for (NotificationListener listener : listeners) {
                    listener.onNotify(CHANGE_STATE, device.udn);
                }
            }
        }
    }

    /**
     * Asks the basicevent service for BinaryState. Insight plugs answer "8|..." style lists; only
     * the first field is the state. Null when the device does not answer.
     */
    private String readBinaryState(String serverRoot) {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body><u:GetBinaryState xmlns:u=\"urn:Belkin:service:basicevent:1\"></u:GetBinaryState></s:Body></s:Envelope>";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverRoot + "/upnp/control/basicevent1").openConnection();
            connection.setConnectTimeout(DISCOVERY_TIMEOUT);
            connection.setReadTimeout(DISCOVERY_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"urn:Belkin:service:basicevent:1#GetBinaryState\"");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request; anything but 200 counts as no answer.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            reader.close();
            String text = answer.toString();
            int start = text.indexOf("<BinaryState>");
            int end = text.indexOf("</BinaryState>");
            if (start < 0 || end < start) {
                return null;
            }
            String state = text.substring(start + "<BinaryState>".length(), end).trim();
            int bar = state.indexOf('|');
            // "1|1500|0" gives "1"; a value with no bar is returned whole.
            return bar >= 0 ? state.substring(0, bar) : state;
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The value of an SSDP header, matched without regard to case.
     */
    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
