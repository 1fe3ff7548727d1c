package mobile.alfred.com.alfredmobile.localapi.belkinwemo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.SmartDevice;

/**
 * Local control of WeMo devices over their UPnP SOAP services. location is the device's server
 * root as found by discovery, e.g. "http://192.168.1.20:49153" (the LOCATION of the SSDP answer
 * without "/setup.xml"). Plugs are switched through the basicevent service; bulbs are reached
 * through their WeMo Link bridge with the bridge service, where capability 10006 is on/off and
 * 10008 is "level:transition" with a level from 0 to 255.
 */
public class BelkinApi {

    private static final String TAG = "BelkinApi";
    private static final int TIMEOUT = 6000;

    private static final String BASIC_EVENT = "urn:Belkin:service:basicevent:1";
    private static final String BRIDGE = "urn:Belkin:service:bridge:1";

    /**
     * Returns the HTTP status code of the SetBinaryState request, "200" on success.
     */
    public static String turnOnWemoState(String location) throws IOException {
        return setBinaryState(location, 1);
    }

    public static String turnOffWemoState(String location) throws IOException {
        return setBinaryState(location, 0);
    }

    public static String turnOnBulb(String location, String lightId) throws IOException {
        return setBulbCapability(location, lightId, "10006", "1");
    }

    public static String turnOffBulb(String location, String lightId) throws IOException {
        return setBulbCapability(location, lightId, "10006", "0");
    }

    /**
     * value is the brightness in percent (0-100), sent as a 0-255 level with no transition time:
     * 50 becomes "127:0".
     */
    public static String setBrightnessBulb(String location, String lightId, int value) throws IOException {
        int percent = Math.max(0, Math.min(100, value));
        int level = percent * 255 / 100;
        return setBulbCapability(location, lightId, "10008", level + ":0");
    }

    /**
     * Lists the bulbs paired with the bridge whose UDN is udn. Each bulb comes back as a Belkin
     * light of the home, with its DeviceID as proprietary id, its FriendlyName as name and the
     * bridge location as ip, which is where later commands for it go. Null when the bridge does
     * not answer 200.
     */
    public static ArrayList<SmartDevice> getWemoBulbList(String location, String udn, String home_id) throws IOException {
        String arguments = "<DevUDN>" + udn + "</DevUDN><ReqListType>PAIRED_LIST</ReqListType>";
        String[] answer = soap(location, "/upnp/control/bridge1", BRIDGE, "GetEndDevices", arguments);
        if (!answer[0].equals("200")) {
            return null;
        }
        // The device list travels XML-escaped inside DeviceLists.
        String lists = unescape(answer[1]);
        ArrayList<SmartDevice> bulbs = new ArrayList<>();
        int from = 0;
        while (true) {
            int start = lists.indexOf("<DeviceInfo>", from);
            if (start < 0) {
                break;
            }
            int end = lists.indexOf("</DeviceInfo>", start);
            if (end < 0) {
                break;
            }
            String info = lists.substring(start, end);
            String deviceId = between(info, "<DeviceID>", "</DeviceID>");
            if (deviceId != null) {
                SmartDevice bulb = new SmartDevice();
                bulb.setProprietaryId(deviceId.trim());
                String name = between(info, "<FriendlyName>", "</FriendlyName>");
                bulb.setName(name != null ? name.trim() : deviceId.trim());
                bulb.setBrand("Belkin");
                bulb.setType("Light");
                bulb.setHomeId(home_id);
                bulb.setIp(location);
                bulbs.add(bulb);
            }
            from = end;
        }
        Log.d(TAG, "bulbs on bridge " + udn + ": " + bulbs.size());
        return bulbs;
    }

    private static String setBinaryState(String location, int state) throws IOException {
        String[] answer = soap(location, "/upnp/control/basicevent1", BASIC_EVENT, "SetBinaryState",
                "<BinaryState>" + state + "</BinaryState>");
        return answer[0];
    }

    private static String setBulbCapability(String location, String lightId, String capability, String value) throws IOException {
        String status = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceStatus><IsGroupAction>NO</IsGroupAction>"
                + "<DeviceID available=\"YES\">" + lightId + "</DeviceID>"
                + "<CapabilityID>" + capability + "</CapabilityID>"
                + "<CapabilityValue>" + value + "</CapabilityValue></DeviceStatus>";
        String[] answer = soap(location, "/upnp/control/bridge1", BRIDGE, "SetDeviceStatus",
                "<DeviceStatusList>" + escape(status) + "</DeviceStatusList>");
        return answer[0];
    }

    /**
     * Posts one SOAP action and returns {status code, body}.
     */
    private static String[] soap(String location, String controlPath, String service, String action, String arguments) throws IOException {
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body><u:" + action + " xmlns:u=\"" + service + "\">" + arguments + "</u:" + action + "></s:Body></s:Envelope>";
        HttpURLConnection connection = (HttpURLConnection) new URL(location + controlPath).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + service + "#" + action + "\"");
            byte[] body = envelope.getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    received.write(buffer, 0, read);
                }
                in.close();
            }
            return new String[]{String.valueOf(code), received.toString("UTF-8")};
        } finally {
            connection.disconnect();
        }
    }

    private static String escape(String xml) {
        return xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private static String between(String text, String start, String end) {
        int s = text.indexOf(start);
        if (s < 0) {
            return null;
        }
        int e = text.indexOf(end, s + start.length());
        if (e < 0) {
            return null;
        }
        return text.substring(s + start.length(), e);
    }
}
