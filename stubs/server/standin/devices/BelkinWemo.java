// Stand-in for a Belkin WeMo device on the home network (a plug, a motion sensor, or a Link bridge with its bulbs): setup.xml and the UPnP SOAP services basicevent, bridge and remoteaccess on 127.0.0.1, keeping the plug's, the sensor's and the bulbs' states.
package standin.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * start() is a plug (urn:Belkin:device:controllee:1), startSensor() a motion sensor
 * (urn:Belkin:device:sensor:1, BinaryState 1 while it senses motion), startBridge() a Link bridge
 * (urn:Belkin:device:bridge:1) with bulbs "94103EA2B2770001" and "94103EA2B2770002". Both answer
 * GET /setup.xml and POST /upnp/control/basicevent1 (Get/SetBinaryState),
 * /upnp/control/bridge1 (GetEndDevices, SetDeviceStatus, GetDeviceStatus; bulb capability 10006 is
 * on/off, 10008 "level:transition" with a level 0-255) and /upnp/control/remoteaccess1
 * (RemoteAccess, which pairs the phone and answers a home id and a private key). A plain socket
 * server: the app's remote-access request is written by hand with an absolute URI and no Host
 * header (which the JDK's HTTP server refuses) and reads until the device closes the connection,
 * so every reply closes it.
 */
public class BelkinWemo {

    public static final int DEFAULT_PLUG_PORT = 49153;
    public static final int DEFAULT_BRIDGE_PORT = 49154;

    /** A bulb paired with the bridge. */
    public static final class Bulb {
        public final String id;
        public final String name;
        volatile boolean on;
        volatile int level = 255;

        Bulb(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final ServerSocket server;
    private final boolean bridge;
    private final boolean sensor;
    private final String udn;
    private final String mac;
    private int binaryState = 0;
    private final Map<String, Bulb> bulbs = new LinkedHashMap<String, Bulb>();
    private final List<String> remoteAccessDevices = new ArrayList<String>();

    private BelkinWemo(int port, boolean bridge) {
        this(port, bridge, false);
    }

    private BelkinWemo(int port, boolean bridge, boolean sensor) {
        this.bridge = bridge;
        this.sensor = sensor;
        this.udn = bridge ? "uuid:Bridge-1_0-231440B0100001" : sensor ? "uuid:Sensor-1_0-221517K0100003" : "uuid:Socket-1_0-221517K0100001";
        this.mac = bridge ? "94103E000002" : sensor ? "94103E000003" : "94103E000001";
        if (bridge) {
            bulbs.put("94103EA2B2770001", new Bulb("94103EA2B2770001", "Hall bulb"));
            bulbs.put("94103EA2B2770002", new Bulb("94103EA2B2770002", "Porch bulb"));
        }
        try {
            server = new ServerSocket();
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the WeMo stand-in on port " + port, e);
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        Thread exchange = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                exchange(client);
                            }
                        }, "wemo-exchange");
                        exchange.setDaemon(true);
                        exchange.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "wemo-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** A WeMo plug. */
    public static BelkinWemo start(int port) {
        return new BelkinWemo(port, false);
    }

    /** A WeMo Link bridge with two bulbs. */
    public static BelkinWemo startBridge(int port) {
        return new BelkinWemo(port, true);
    }

    /** A WeMo motion sensor (urn:Belkin:device:sensor:1): its BinaryState is 1 while it senses motion. */
    public static BelkinWemo startSensor(int port) {
        return new BelkinWemo(port, false, true);
    }

    /** The sensor senses motion (BinaryState 1) or no longer does (0). */
    public synchronized void sense(boolean motion) {
        binaryState = motion ? 1 : 0;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** The server root the app keeps as the device's ip, e.g. "http://127.0.0.1:49153". */
    public String getLocation() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getUdn() {
        return udn;
    }

    public String getMacAddress() {
        return mac;
    }

    public synchronized boolean isOn() {
        return binaryState == 1;
    }

    public synchronized boolean isBulbOn(String id) {
        return bulbs.get(id).on;
    }

    public synchronized int getBulbLevel(String id) {
        return bulbs.get(id).level;
    }

    public synchronized List<Bulb> getBulbs() {
        return new ArrayList<Bulb>(bulbs.values());
    }

    public synchronized List<String> getRemoteAccessDevices() {
        return new ArrayList<String>(remoteAccessDevices);
    }

    public SsdpResponder.Answer ssdpAnswer() {
        return new SsdpResponder.Answer(bridge ? "urn:Belkin:device:bridge:1" : sensor ? "urn:Belkin:device:sensor:1" : "urn:Belkin:device:controllee:1", udn,
                "SERVER: Unspecified, UPnP/1.0, Unspecified",
                "X-User-Agent: redsonic",
                "LOCATION: " + getLocation() + "/setup.xml");
    }

    /** One request on its own connection: request line, headers, a Content-Length body; the reply closes the connection. */
    private void exchange(Socket client) {
        try {
            client.setSoTimeout(10000);
            InputStream in = client.getInputStream();
            String[] request = line(in).split(" ");
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (String header = line(in); header.length() > 0; header = line(in)) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
                }
            }
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String action = headers.containsKey("soapaction") ? headers.get("soapaction").replace("\"", "") : "";
            String[] reply = serve(request[0], request.length > 1 ? new URI(request[1]).getPath() : "/", action.substring(action.indexOf('#') + 1), new String(body, Http.UTF8));
            byte[] bytes = reply[2].getBytes(Http.UTF8);
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: " + reply[1] + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(Http.UTF8));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            if (!server.isClosed()) {
                e.printStackTrace();
            }
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), "ISO-8859-1");
    }

    /** {status line, content type, body} for one request. */
    private synchronized String[] serve(String method, String path, String action, String body) {
        if (path.equals("/setup.xml")) {
            // This description lists only the device fields and no serviceList, whereas a real
            // WeMo setup.xml also describes its UPnP services with their control, event and SCPD
            // URLs.
            return new String[]{"200 OK", "text/xml", "<?xml version=\"1.0\"?><root xmlns=\"urn:Belkin:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>"
                    + (bridge ? "urn:Belkin:device:bridge:1" : sensor ? "urn:Belkin:device:sensor:1" : "urn:Belkin:device:controllee:1") + "</deviceType><friendlyName>" + (bridge ? "WeMo Link" : sensor ? "WeMo Motion" : "WeMo Switch")
                    + "</friendlyName><manufacturer>Belkin International Inc.</manufacturer><modelName>" + (bridge ? "Bridge" : sensor ? "Sensor" : "Socket")
                    + "</modelName><modelNumber>1.0</modelNumber><serialNumber>" + udn.substring(udn.lastIndexOf('-') + 1) + "</serialNumber><UDN>" + udn
                    + "</UDN><macAddress>" + mac + "</macAddress><firmwareVersion>WeMo_WW_2.00.11057.PVT-OWRT-SNS</firmwareVersion></device></root>"};
        }
        // Only POST to /upnp/control/ is served, so UPnP event subscriptions (SUBSCRIBE to the
        // event URLs) get 404 here, whereas a real WeMo accepts them and sends state-change
        // notifications.
        if (!method.equals("POST") || !path.startsWith("/upnp/control/")) {
            return new String[]{"404 Not Found", "text/plain", "not found"};
        }
        String service = path.substring("/upnp/control/".length()).replaceAll("1$", "");
        String out = act(service, action, body);
        if (out == null) {
            return new String[]{"500 Internal Server Error", "text/xml", envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>-1</errorCode><errorDescription>Invalid Action</errorDescription></UPnPError></detail></s:Fault>")};
        }
        return new String[]{"200 OK", "text/xml", envelope("<u:" + action + "Response xmlns:u=\"urn:Belkin:service:" + service + ":1\">" + out + "</u:" + action + "Response>")};
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private String act(String service, String action, String body) {
        if (service.equals("basicevent") && action.equals("GetBinaryState")) {
            return "<BinaryState>" + binaryState + "</BinaryState>";
        }
        if (service.equals("basicevent") && action.equals("SetBinaryState")) {
            String state = Http.tag(body, "BinaryState");
            if (state == null) {
                return null;
            }
            binaryState = state.trim().startsWith("1") ? 1 : 0;
            return "<BinaryState>" + binaryState + "</BinaryState>";
        }
        if (service.equals("bridge") && bridge && action.equals("GetEndDevices")) {
            StringBuilder infos = new StringBuilder();
            int index = 0;
            for (Bulb bulb : bulbs.values()) {
                infos.append("<DeviceInfo><DeviceIndex>").append(index++).append("</DeviceIndex><DeviceID>").append(bulb.id).append("</DeviceID><FriendlyName>")
                        .append(bulb.name).append("</FriendlyName><IconVersion>1</IconVersion><FirmwareVersion>83</FirmwareVersion><CapabilityIDs>10006,10008,30008,30009,3000A</CapabilityIDs><CurrentState>")
                        .append(state(bulb)).append("</CurrentState><Manufacturer>MRVL</Manufacturer><ModelCode>MZ100</ModelCode><productName>Lighting</productName></DeviceInfo>");
            }
            String lists = "<?xml version=\"1.0\" encoding=\"utf-8\"?><DeviceLists><DeviceList><DeviceListType>Paired</DeviceListType><DeviceInfos>" + infos
                    + "</DeviceInfos><GroupInfos></GroupInfos></DeviceList></DeviceLists>";
            return "<DeviceLists>" + Http.escape(lists) + "</DeviceLists>";
        }
        if (service.equals("bridge") && bridge && action.equals("SetDeviceStatus")) {
            String status = Http.unescape(Http.tag(body, "DeviceStatusList"));
            String id = Http.tag(status, "DeviceID");
            Bulb bulb = id == null ? null : bulbs.get(id.trim());
            if (bulb == null) {
                return "<ErrorDeviceIDs>" + (id == null ? "" : id.trim()) + "</ErrorDeviceIDs>";
            }
            String[] capabilities = Http.tag(status, "CapabilityID").split(",");
            String[] values = Http.tag(status, "CapabilityValue").split(",", -1);
            for (int i = 0; i < capabilities.length && i < values.length; i++) {
                if (capabilities[i].trim().equals("10006")) {
                    bulb.on = values[i].trim().equals("1");
                } else if (capabilities[i].trim().equals("10008")) {
                    // Only the level before the colon is kept and the transition part is ignored,
                    // so the level changes at once, whereas a real bulb fades to it over the given
                    // transition time.
                    bulb.level = Math.max(0, Math.min(255, Integer.parseInt(values[i].split(":")[0].trim())));
                }
            }
            return "<ErrorDeviceIDs></ErrorDeviceIDs>";
        }
        if (service.equals("bridge") && bridge && action.equals("GetDeviceStatus")) {
            StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><DeviceStatusList>");
            for (Bulb bulb : bulbs.values()) {
                list.append("<DeviceStatus><IsGroupAction>NO</IsGroupAction><DeviceID available=\"YES\">").append(bulb.id)
                        .append("</DeviceID><CapabilityID>10006,10008</CapabilityID><CapabilityValue>").append(state(bulb)).append("</CapabilityValue></DeviceStatus>");
            }
            return "<DeviceStatusList>" + Http.escape(list.append("</DeviceStatusList>").toString()) + "</DeviceStatusList>";
        }
        if (service.equals("remoteaccess") && action.equals("RemoteAccess")) {
            String deviceId = Http.tag(body, "DeviceId");
            remoteAccessDevices.add(deviceId == null ? "" : deviceId);
            return "<homeId>standin-wemo-home</homeId><pluginprivateKey>standin-plugin-key</pluginprivateKey><smartprivateKey>standin-smart-key-" + remoteAccessDevices.size()
                    + "</smartprivateKey><resultCode>PLUGIN_ERR_OK</resultCode><description>Successful</description><statusCode>S</statusCode><smartUniqueId>"
                    + remoteAccessDevices.size() + "</smartUniqueId><numSmartDev>" + remoteAccessDevices.size() + "</numSmartDev>";
        }
        return null;
    }

    private static String state(Bulb bulb) {
        return (bulb.on ? "1" : "0") + "," + bulb.level + ":0,,,";
    }
}
