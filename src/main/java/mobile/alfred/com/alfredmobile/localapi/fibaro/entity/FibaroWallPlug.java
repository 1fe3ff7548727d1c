/*
 * Reads and switches a Fibaro plug over HTTP GET. getStatus fetches the device JSON through
 * sendFibaroGET, which returns the body or the sentinel strings "401" and "timeout", and
 * parseStatus turns that body into a PlugStatus. turnOn and turnOff both go through switchPlug,
 * which reads only the response code from sendFibaroActionGET, with -5 standing for a timeout.
 * Both paths open their connection through open, so they share the basic auth header and the
 * timeouts. No state is kept between calls, and any exception ends as a 501 carrying its message.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro.entity;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.entity.gideon.devicestatus.PlugStatus;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;
import unnamed.SmartDevice;

/**
 * A Fibaro wall plug (binary switch with a power meter) reached on the Home Center over the LAN:
 * its status is read from /api/devices/&lt;id&gt; and it is switched with the turnOn and turnOff
 * actions of /api/callAction, both with HTTP basic auth.
 */
public class FibaroWallPlug
{
    public static String http = "http://";

    public static String api_url = "/api";
    public static String devices_url = "/devices";
    public static String action_url = "/callAction?";
    public static String deviceid_url = "deviceID=";
    public static String name_url = "&name=";

    /**
     * Milliseconds, used both as the connect timeout and as the read timeout.
     */
    private static final int TIMEOUT = 6000;

    // ----------------------------- status operation
    public OperationResponse getStatus(DashboardPlugActivity activity, SmartDevice alfredDevice,
                                       String login, String pwd, String hcAddress, String hcPort)
    {
        try {
            // A missing device fails before any network call is made.
            if (alfredDevice == null) {
                return new OperationResponse(501, activity.getString(R.string.failed_retrieve_status));
            }
            String res = sendFibaroGET(buildGetDeviceEndpointURL(hcAddress + ":" + hcPort, alfredDevice.getProprietaryId()), login, pwd);
            // A real body can never equal "401" or "timeout", because sendFibaroGET ends every
            // line it reads with "\n". The sentinels therefore cannot clash with device JSON. A
            // 401 from the Home Center is reported here as code 402.
            if (res.equals("401")) {
                return new OperationResponse(402, activity.getString(R.string.wrong_credentials));
            }
            if (res.equals("timeout")) {
                return new OperationResponse(501, activity.getString(R.string.failed_retrieve_status));
            }
            // parseStatus returns null only when the JSON has no "properties" object.
            PlugStatus status = parseStatus(res);
            if (status == null) {
                return new OperationResponse(501, activity.getString(R.string.failed_retrieve_status));
            }
            return new OperationResponse(200, "Status successfully retrieved", status);
        } catch (Exception e) {
            // This also catches JSONException from a body that is not JSON. It catches the
            // IOException thrown for error codes other than 401 as well.
            return new OperationResponse(501, e.getMessage());
        }
    }

    /**
     * properties.dead gives the online flag, properties.value the on state ("true"/"false", or a
     * number above 0 for on) and properties.power the current watts when the plug measures them.
     */
    private PlugStatus parseStatus(String res) throws JSONException
    {
        JSONObject jo = new JSONObject(res);
        if (!jo.has("properties")) {
            return null;
        }
        JSONObject properties = jo.getJSONObject("properties");
        PlugStatus status = new PlugStatus();

        // Only the exact string "true" marks the plug as dead, so a missing "dead" key counts as
        // online.
        status.setIsOnline(!properties.optString("dead", "false").equals("true"));

        String value = properties.optString("value", "false").trim();
        boolean on;
        // For example, "TRUE" gives on, "0" gives off and "1" or "12.5" give on. A value that is
        // neither a boolean nor a number, such as "on", falls to off.
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            on = value.equalsIgnoreCase("true");
        } else {
            try {
                on = Double.parseDouble(value) > 0;
            } catch (NumberFormatException e) {
                on = false;
            }
        }
        status.setIsOn(on);
        // The plug has no dimming, so the level is either 100 or 0.
        status.setLevel(on ? 100.0 : 0.0);
        status.setStatus(on ? "on" : "off");

        if (properties.has("power")) {
            try {
                // For example, "power": "12.5" gives 12.5 watts. A value that is not a number
                // leaves the watts unset.
                status.setWatt(Double.parseDouble(properties.getString("power")));
            } catch (NumberFormatException ignored) {
                // no reading: the watt chart stays hidden
            }
        }
        return status;
    }

    // ----------------------------- action operation
    public OperationResponse turnOff(Context context, SmartDevice alfredDevice,
                                     String login, String pwd, String hcAddress, String hcPort)
    {
        return switchPlug(context, alfredDevice, login, pwd, hcAddress, hcPort, "turnOff", "Plug turned off");
    }

    public OperationResponse turnOn(Context context, SmartDevice alfredDevice,
                                    String login, String pwd, String hcAddress, String hcPort)
    {
        return switchPlug(context, alfredDevice, login, pwd, hcAddress, hcPort, "turnOn", "Plug turned on");
    }

    /**
     * The Home Center answers an accepted action with 202, reported as 200. A timeout becomes 408
     * and any other code 501 with the code as output object.
     */
    private OperationResponse switchPlug(Context context, SmartDevice alfredDevice, String login, String pwd,
                                         String hcAddress, String hcPort, String action, String message)
    {
        try {
            if (alfredDevice == null) {
                return new OperationResponse(501, context.getString(R.string.error));
            }
            String url = buildActionEndpointURL(hcAddress + ":" + hcPort, alfredDevice.getProprietaryId(), action);
            int res = sendFibaroActionGET(url, login, pwd);
            // 202 is folded into 200 before the checks below, so both codes count as success.
            if (res == 202) {
                res = 200;
            }
            if (res == 200) {
                return new OperationResponse(200, message);
            } else if (res == -5) {
                return new OperationResponse(408, context.getString(R.string.check_internet));
            } else {
                return new OperationResponse(501, context.getString(R.string.error), res);
            }
        } catch (Exception e) {
            return new OperationResponse(501, e.getMessage());
        }
    }

    // ----------------------------- service operations
    private int sendFibaroActionGET(String myURL, String login, String pwd) throws IOException
    {
        try {
            HttpURLConnection conn = open(myURL, login, pwd);
            // getResponseCode sends the request. The body of an action reply is never read.
            return conn.getResponseCode();
        } catch (SocketTimeoutException e) {
            return -5;
        }
    }

    private String sendFibaroGET(String myURL, String login, String pwd) throws IOException
    {
        try {
            HttpURLConnection conn = open(myURL, login, pwd);
            // This check must come before getInputStream, which throws an IOException on a 401
            // instead of returning a stream.
            if (conn.getResponseCode() == 401) {
                return "401";
            }
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sbResult = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sbResult.append(line).append("\n");
            }
            rd.close();
            return sbResult.toString();
        } catch (SocketTimeoutException e) {
            return "timeout";
        }
    }

    private HttpURLConnection open(String myURL, String login, String pwd) throws IOException
    {
        // openConnection does not connect yet. The request goes out at the first getResponseCode
        // or getInputStream call.
        HttpURLConnection conn = (HttpURLConnection) new URL(myURL).openConnection();
        String userCred = login + ":" + pwd;
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestProperty("Content-Type", "application/json");
        // NO_WRAP keeps the Base64 of "login:pwd" on a single line, because a line break would
        // split the header. getBytes uses the platform charset.
        conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(userCred.getBytes(), Base64.NO_WRAP));
        return conn;
    }

    private String buildActionEndpointURL(String hcDeviceName, String deviceId, String actionName)
    {
        return http + hcDeviceName + api_url + action_url + deviceid_url + deviceId + name_url + actionName;
    }

    private String buildGetDeviceEndpointURL(String hcDeviceName, String deviceId) {
        return http + hcDeviceName + api_url + devices_url + "/" + deviceId;
    }
}
