/*
 * Discovers UPnP media players on the local network with an SSDP M-SEARCH and reports them either
 * to a music player screen looking for one named Sonos device or to an install screen collecting
 * every device found. doInBackground sends the search twice, then listens on the given port until
 * five seconds pass without a reply. Each reply goes to a new thread that, by device type, checks
 * it for Sonos or Musaic markers, fetches the device's description over HTTP and builds a
 * SmartDevice. New devices are keyed by proprietary id in the devices map under its lock and
 * posted to a main-looper Handler. onPostExecute then reports whether the named player was found,
 * or passes the whole map to the install screen.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mobile.alfred.com.alfredmobile.localapi.LocalNetworkSettings;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosApi;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;
import mobile.alfred.com.ui.installation.LocalMediaInstallActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DeviceDiscoveryTask extends AsyncTask<Void, Void, OperationResult> {

    private PagerMusicPlayer player;
    /**
     * Keyed by proprietary id; written from the parser threads inside synchronized(devices), so a
     * device reported twice is added and announced only once.
     */
    private HashMap<String, SmartDevice> devices = new HashMap<>();
    private String deviceType;
    private int port;
    private Handler handler;
    /**
     * Stays true until the handler delivers the device named deviceName to the player; written
     * only on the main thread and read at the start of the receive loop and in finishDiscovery.
     */
    private boolean pending = true;
    /**
     * Set only by the player constructor; null when the install constructor is used.
     */
    private String deviceName;
    /**
     * Set only by the install constructor; player is null in that case, and this is null with the
     * player constructor.
     */
    private LocalMediaInstallActivity installActivity;


    public DeviceDiscoveryTask(PagerMusicPlayer playerMusic,int port,String type,String name) {
        this.player = playerMusic;
        this.port = port;
        this.deviceType = type;
        this.deviceName = name;

        // Runs on the main thread; code -1 carries a SmartDevice. Only a device whose proprietary
        // id equals deviceName ignoring case is forwarded, and pending lets just the first such
        // match through.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    SmartDevice device = (SmartDevice) msg.obj;
                    if(device.getProprietaryId().equalsIgnoreCase(deviceName)){
                        if(pending) {
                            pending = false;
                            player.updateDevice(device);
                        }
                    }
                }
            }
        };
    }

    public DeviceDiscoveryTask(LocalMediaInstallActivity activity, int port, String type) {
        this.installActivity = activity;
        this.port = port;
        this.deviceType = type;
        // Install mode: every new device posted by a parser thread is forwarded without filtering.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    SmartDevice device = (SmartDevice) msg.obj;
                    activity.updateDevice(device);
                }
            }
        };
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        // Always returns null; finishDiscovery ignores its argument.
        discoverDevices();
        return null;
    }

    @Override
    protected void onPostExecute(OperationResult result) {

        finishDiscovery(result);
    }

    /**
     * A Sonos search with a name is the player mode; if the handler never cleared pending, the
     * player shows the Sonos error. Otherwise the map goes to the install screen. Parser threads
     * are not joined, so a device whose description fetch is still running may not be in the map
     * yet.
     */
    protected void finishDiscovery(OperationResult result) {

        if(deviceType.equals("Sonos") && deviceName != null){
            if(pending){
                // the requested player was not found
                player.showSonosError();
            }

        }else {
            installActivity.setDeviceMap(devices);
        }
    }

    private void discoverDevices() {
        Log.d("playerDiscovery()", " is called!");

        try {

            InetSocketAddress socketAddress = null;
            InetSocketAddress group = null;
            DatagramSocket socket = null;
            MulticastSocket multiSocket = null;

            // The following code builds a string, representing the actual discovery request.
            String st = "ssdp:all";
            // Standard SSDP search request: ST ssdp:all asks every device and service to answer,
            // and MX 10 lets devices spread their replies over up to ten seconds.
            StringBuffer discoverMsg = new StringBuffer();
            discoverMsg.append("M-SEARCH * HTTP/1.1\r\n");
            discoverMsg.append("HOST: 239.255.255.250:1900\r\n");
            discoverMsg.append("ST: " + st + "\r\n");
            discoverMsg.append("MAN: \"ssdp:discover\"\r\n");
            discoverMsg.append("MX: 10\r\n");
            discoverMsg.append("\r\n");

            String reply = discoverMsg.toString();
            byte[] requestData = reply.getBytes();

            // The packet goes to the group address from LocalNetworkSettings, while the HOST
            // header above is a fixed string.
            group = new InetSocketAddress(InetAddress.getByName(LocalNetworkSettings.ssdpHost()), LocalNetworkSettings.ssdpPort());
            socketAddress = new InetSocketAddress(InetAddress.getLocalHost(), port);

            DatagramPacket sendPacket = new DatagramPacket(requestData, requestData.length, group);

            try {

                // Created unbound so setReuseAddress can take effect before bind, letting another
                // socket share the port.
                multiSocket = new MulticastSocket(null);
                // Allow multiple sockets to listen to same address
                multiSocket.setReuseAddress(true);
                // Bind socket to network device address for sending multicast to the group
                multiSocket.bind(socketAddress);
                Log.d("Source-Address =", "" + socketAddress.getAddress());
                // A time-to-live of 4 limits how many router hops the multicast request may cross.
                multiSocket.setTimeToLive(4);
                Log.d("sendcast", "Send multicast request.");
                multiSocket.send(sendPacket);

            } finally {
                Log.d("sendcast", "Multicast ends. Close connection.");
                // Closing here frees the port before the DatagramSocket below binds the same one.
                if (multiSocket != null) {
                    multiSocket.disconnect();
                    multiSocket.close();
                }
            }

            // ////////////////////////////////////
            // Send datagram packet
            // ////////////////////////////////////

            try {

                // Sends the same request again from the listening socket, so replies sent back to
                // the source port reach this socket.
                socket = new DatagramSocket(port);
                // Set timeout for UDP receiving the reply messages
                socket.setSoTimeout(5000);
                Log.d("datapacket", "Send datagram packet.");
                socket.send(sendPacket);

                // ////////////////////////////////////
                // Receive reply packets
                // ////////////////////////////////////
                boolean gotReply = true;

                // In player mode listening starts only while the named device is still pending;
                // the loop itself does not re-check pending and ends only on a timeout or an
                // exception.
                if (deviceType.equals("Sonos") && deviceName != null) {
                    gotReply = pending;
                }

                while (gotReply) {

                    // A reply longer than 1536 bytes is cut to that size.
                    final DatagramPacket receivePacket = new DatagramPacket(new byte[1536], 1536);
                    try {
                        socket.receive(receivePacket);
                        String message = new String(receivePacket.getData());

                        // Types other than Sonos and Musaic are received but ignored.
                        switch (deviceType) {

                            case "Sonos":
                                parseSonosResponse(message);
                                break;
                            case "Musaic":
                                parseMusaicResponse(message);
                                break;
                            default:
                                break;

                        }


                    } catch (SocketTimeoutException ste) {
                        // Only the install screen is told that the search window has closed.
                        if (installActivity != null) {
                            installActivity.updateTutorialVisibility();
                        }
                        Log.d("Exception", "Message receive timed out.");
                        gotReply = false; // stop receiving socket
                    }


                }

            } finally {
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception", "Could not start wemo device discovery " + e.getMessage());
        }

    }

    private void parseMusaicResponse(final String response) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Only root-device replies that point to dmr.xml and carry the expected server
                // string are treated as Musaic players; the first and last checks ignore case.
                if (response.toLowerCase().contains("st: upnp:rootdevice") && response.contains("dmr.xml") && response.toLowerCase().contains("nflc/2.3 upnp/1.0 dlnadoc/1.50")) {
                    String location = StringExtractor.extractBetween(response, "Location: ", "/dmr.xml");

                    try {
                        // The description is fetched from the reply's location plus /dmr.xml;
                        // fetchUrl returns an empty string on failure, which leaves name and UDN
                        // to whatever extractBetween gives.
                        String result = fetchUrl(location + "/dmr.xml", 5000);
                        String friendlyName = StringExtractor.extractBetween(result, "<friendlyName>", "</friendlyName>");
                        String udn = StringExtractor.extractBetween(result, "<UDN>", "</UDN>");
                        Log.d("Musaic_device_found", "" + friendlyName + " " + location + " " + udn);

                        SmartDevice device = new SmartDevice();
                        device.setBrand("Musaic");
                        device.setBrainMode("off");
                        device.setProduct("MusaicPlayer");
                        device.setProprietaryId(udn);
                        device.setName(friendlyName);

                        String ip = location.substring(0, location.lastIndexOf(":"));
                        ip = ip.replace("http://", "").replace(":", "");

                        String port = location.substring(location.lastIndexOf(":"));
                        port = port.replace(":", "");

                        device.setIp(ip);
                        device.setPort(port);

                        // The message is sent before the put, but both happen under the lock, so
                        // two threads with the same id cannot both announce it.
                        synchronized (devices) {
                            if (!devices.containsKey(device.getProprietaryId())) {
                                handler.obtainMessage(-1, device).sendToTarget();
                                devices.put(device.getProprietaryId(), device);
                            }
                        }

                    } catch (Exception e) {
                        Log.d("Could not find wemo friendlyName ", "" + e);
                    }
                }
            }
        }).start();
    }

    private void parseSonosResponse(final String response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only replies that mention sonos in any case and point to a
                // device_description.xml are parsed.
                if (response.toLowerCase().contains("sonos") && response.contains("/device_description.xml")) {

                    try {

                        HashMap<String, String> props = parseSonosDescription(response);

                        String uuid = props.get("UDN");
                        Log.d("UUID", "" + uuid);

                        SonosApi api = new SonosApi(props.get("ip"), props.get("port"));
                        api.set_displayName(props.get("name"));
                        api.set_room(props.get("room"));
                        // The UDN's uuid: prefix is stripped, for example "uuid:abc" becomes
                        // "abc"; a missing UDN throws here and the device is skipped through the
                        // catch below.
                        String uid = uuid.replace("uuid:", "");
                        api.setUid(uid);

                        SmartDevice device = new SmartDevice();
                        device.setBrand("Sonos");
                        device.setBrainMode("off");
                        device.setProduct("SonosPlayer");
                        device.setIp(api.get_ip());
                        device.setPort(api.get_port());
                        device.setProprietaryId(uid);
                        device.setName(api.get_displayName());

                        synchronized (devices) {
                            if (!devices.containsKey(device.getProprietaryId())) {
                                handler.obtainMessage(-1, device).sendToTarget();
                                devices.put(device.getProprietaryId(), device);
                            }
                        }

                    } catch (Exception e) {
                        Log.d("Could not find friendlyName ", "" + e);
                    }
                }
            }
        }).start();
    }

    /**
     * Joins the response lines without line breaks and returns an empty string on any failure.
     * Only the connect timeout is set, and an error status makes getInputStream throw, which also
     * yields an empty string.
     */
    public String fetchUrl(String url, int timeout) {

        try {

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            // optional default is GET
            con.setRequestMethod("GET");

            con.setConnectTimeout(timeout);
            int responseCode = con.getResponseCode();
            System.out.println("\nSending 'GET' request to URL : " + url);
            System.out.println("Response Code : " + responseCode);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            try {
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            } finally {
                in.close();
            }

            return response.toString();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns ip and port from the SSDP reply plus room, UDN and name from the device description.
     * A failed fetch or parse leaves only ip and port.
     */
    private HashMap<String, String> parseSonosDescription(String response) {

        HashMap<String, String> props = new HashMap<>();

        Pattern p = Pattern.compile("\\d{1,3}(?:\\.\\d{1,3}){3}(?::\\d{1,5})?");
        Matcher m = p.matcher(response);
        String address = null;
        while (m.find()) {
            address = m.group();
        }

        // No address in the reply, or one without a port, throws here before the try;
        // parseSonosResponse catches it and skips the device.
        String[] parts = address.split(":");
        props.put("ip", parts[0]);
        props.put("port", parts[1]);

        // May return null; the StringReader then throws inside the try below, which is caught and
        // leaves props without room, UDN or name.
        String description = fetchDeviceDescription(parts[0], parts[1]);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // refuse DOCTYPE declarations so no external entities get resolved
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // the platform parser does not offer this feature
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();

            is.setCharacterStream(new StringReader(description));

            Document doc = db.parse(is);
            Element docElement = doc.getDocumentElement();

            String room = getXmlValue("roomName", docElement);
            String name = getXmlValue("displayName",docElement);
            String UDN = getXmlValue("UDN",docElement);
            props.put("room",room);
            props.put("UDN",UDN);
            props.put("name",name);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return props;
    }

    /**
     * Returns the value of the first child node of the first element with this tag, or null when
     * the tag is absent or empty.
     */
    private String getXmlValue(String tag, Element element) {

        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes != null && nodes.getLength() > 0) {
            NodeList subNodes = nodes.item(0).getChildNodes();
            if (subNodes != null && subNodes.getLength() > 0) {
                return subNodes.item(0).getNodeValue();
            }
        }
        return null;
    }

    /**
     * Requests /xml/device_description.xml from the device, joins the lines without breaks and
     * returns null on any failure.
     */
    private String fetchDeviceDescription(String ip, String port) {

        String url = "http://" + ip + ":" + port + "/xml/device_description.xml";

        try {

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            con.setRequestProperty("Accept", "*/*");
            con.setConnectTimeout(5000);
            InputStream inputStream = con.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String eachline = null;

            while ((eachline = reader.readLine()) != null) {
                stringBuilder.append(eachline);
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


}
