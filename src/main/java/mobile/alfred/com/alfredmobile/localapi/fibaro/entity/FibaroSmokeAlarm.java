/*
 * Reads a smoke alarm's state from a hub's local HTTP API and arms or disarms it. getStatus calls
 * getStatusHTTP, which builds the device URL, fetches it with sendFibaroGET and maps the JSON
 * properties batteryLevel, dead, value and armed onto a SmokeAlarmStatus. getStatus then turns
 * that status, or its absence, into an OperationResponse code. setMode dispatches to setArmed or
 * setDisarmed, which send the setArmed action with argument 1 or 0 through sendFibaroActionGET and
 * report the hub's 202 as 200. Every request is a blocking GET carrying a Basic Authorization
 * header built from login and pwd.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.entity.gideon.devicestatus.SmokeAlarmStatus;
import mobile.alfred.com.ui.dashboard.DashboardSmokeAlarmActivity;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;
import unnamed.SmartDevice;

public class FibaroSmokeAlarm
{
    /**
     * These URL fragments are joined by the build methods. They are non-final statics, so a change
     * made anywhere applies to every URL this class builds afterwards.
     */
    public static String http = "http://";

    public static String api_url = "/api";
    public static String devices_url = "/devices";
    public static String action_url = "/callAction?";
    public static String deviceid_url = "deviceID=";
    public static String name_url = "&name=";
    public static String arg_url = "&arg1=";
    public static String arg2_url = "&arg2=";

    
    
    // ----------------------------- status operation
    public OperationResponse getStatus(DashboardSmokeAlarmActivity context, SmartDevice alfredDevice, String login, String pwd, String hcAddress, String hcPort) {
        // The result code is chosen as follows: 402, 403 or 404 for the unauthorized,
        // access_removed and device_removed markers; 200 with the status attached for a reading;
        // and 501 for a null device, a null status or any exception. A non-numeric batteryLevel
        // throws NumberFormatException, which getStatusHTTP does not catch, so it lands in the
        // outer catch here with its message.
        OperationResponse operationResponse;

        try {
            if (alfredDevice != null) {
                SmokeAlarmStatus status;

                // Trying to read the status of the smoke alarm
                // Getting the Json status
                status = getStatusHTTP(alfredDevice, login, pwd, hcAddress, hcPort);
                if (status != null) {
                    // Building Operation response
                    try {
                        // If getStatus() returns null, equals throws NullPointerException. The
                        // catch below swallows it, so the object is reported as a normal reading
                        // with 200.
                        if (status.getStatus().equals("unauthorized")) {
                            return new OperationResponse(402, context.getString(R.string.wrong_credentials));
                        } else if (status.getStatus().equals("access_removed")) {
                            return new OperationResponse(403, context.getString(R.string.access_removed));
                        } else if (status.getStatus().equals("device_removed")) {
                            return new OperationResponse(404, context.getString(R.string.device_not_found));
                        }
                    } catch (NullPointerException e) {
                        // nothing to do , object is not an error response
                    }

                    operationResponse = new OperationResponse(200, "Status successfully retrieved", status);
                } else {
                    operationResponse = new OperationResponse(501, context.getString(R.string.failed_retrieve_status));
                }
            } else {
                // account not found
                operationResponse = new OperationResponse(501, "Account not found! The Account object (id: null) doesn't exists");
            }
        } catch (Exception e) {
            operationResponse = new OperationResponse(501, e.getMessage());
        }
        return operationResponse;
    }

    /**
     * Returns null on a timeout, on a body without properties, or on IOException or JSONException,
     * and a status marked unauthorized when the hub answers 401. getStatus relies on these
     * outcomes.
     */
    private SmokeAlarmStatus getStatusHTTP(SmartDevice alfredDevice, String login, String pwd, String hcAddress, String hcPort) {
        SmokeAlarmStatus status = null;

        try {
            // building URL to create HTTP request
            String url = buildGetDeviceEndpointURL(hcAddress + ":" + hcPort, alfredDevice.getProprietaryId());

            // calling the API using HTTP GET
            String res = sendFibaroGET(url, login, pwd);

            // sendFibaroGET reports HTTP 401 and read timeouts as the strings "401" and "timeout"
            // rather than as exceptions, so both must be checked before the body is parsed as
            // JSON.
            if (res.equals("401")) {
                status = new SmokeAlarmStatus();
                status.setStatus("unauthorized");
                return status;
            }

            if (res.equals("timeout")) {
                return null;
            }

            // parsing the response
            JSONObject jo = new JSONObject(res);
            if (!jo.has("properties")) {
                return null;
            }

            // create Status object
            status = new SmokeAlarmStatus();

            // extracting interesting values
            JSONObject properties = jo.getJSONObject("properties");

            // -- battery
            if (Integer.parseInt(properties.getString("batteryLevel")) <= 10) {
                // batteryLevel must be an integer string. "10" or less gives replace, and "11"
                // gives ok.
                status.setBattery_state("replace");
            } else {
                status.setBattery_state("ok");
            }

            // -- isOnline
            String isOnline = properties.getString("dead");
            // The device is online unless dead reads as "true". getString returns the value as
            // text, so a JSON boolean true also matches.
            status.setIsOnline(true);
            if (isOnline.equals("true")) {
                status.setIsOnline(false);
            }

            // -- value
            String value = properties.getString("value");
            // A value of "true" means smoke is detected and sets emergency; any other value keeps
            // ok.
            status.setSmoke_state("ok");
            if (value.equals("true")) {
                status.setSmoke_state("emergency");
            }

            // -- armed
            status.setStatus("armed");
            // optString returns an empty string for a missing armed key, so only an explicit
            // "false" disarms, and a missing key reads as armed.
            if (properties.optString("armed").equals("false")) {
                status.setStatus("disarmed");
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            status = null;
        }
        return status;
    }

    // ----------------------------- mode operation
    public int setMode(SmartDevice alfredDevice, String login, String pwd, String hcAddress, String hcPort, String mode) throws IOException
    {
        // Only armed and disarmed are handled. Any other mode sends nothing and returns 0, and a
        // null mode makes the string switch throw NullPointerException.
        switch (mode) {
            case "armed":
                return setArmed(alfredDevice, login, pwd, hcAddress, hcPort);

            case "disarmed":
                return setDisarmed(alfredDevice, login, pwd, hcAddress, hcPort);
        }
        return 0;
    }

    private int setDisarmed(SmartDevice alfredDevice, String login, String pwd, String hcAddress, String hcPort) throws IOException
    {
        // Sends setArmed with arg1=0. The hub's 202 becomes 200, and any other code, including -5
        // for a timeout, is passed through unchanged.
        String url = buildActionWithParamEndpointURL(hcAddress + ":" + hcPort, alfredDevice.getProprietaryId(),  "setArmed", "0");
        int res     = sendFibaroActionGET(url, login, pwd);

        if (res == 202) {
            return 200;
        }
        else
        {
            return res;
        }
    }

    private int setArmed(SmartDevice alfredDevice, String login, String pwd, String hcAddress, String hcPort) throws IOException
    {
        // Same as setDisarmed, but with arg1=1 to arm.
        String url = buildActionWithParamEndpointURL(hcAddress + ":" + hcPort, alfredDevice.getProprietaryId(),  "setArmed", "1");
        int res     = sendFibaroActionGET(url, login, pwd);

        if (res == 202) {
            return 200;
        }
        else
        {
            return res;
        }
    }

    // ----------------------------- service operations
    private int sendFibaroActionGET(String myURL, String login, String pwd) throws IOException
    {
        // Reads only the HTTP status code and never the body. A SocketTimeoutException becomes -5;
        // other IOExceptions propagate to the caller.
        try {
            URL url = new URL(myURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            String userCred = login + ":" + pwd;
            // NO_WRAP keeps the Base64 text on one line, so the Authorization header value
            // contains no line break.
            String basicAuth = "Basic " + Base64.encodeToString(userCred.getBytes(), Base64.NO_WRAP);

            conn.setRequestMethod("GET");

            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", basicAuth);

            try {
                return conn.getResponseCode();
            } finally {
                // disconnect runs once the code is read, or if getResponseCode throws.
                conn.disconnect();
            }
        } catch (SocketTimeoutException e) {

            return -5;
        }
    }

    public String buildActionWithParamEndpointURL(String hcDeviceName, String deviceId, String actionName, String arg1)
    {
        return http + hcDeviceName + api_url + action_url + deviceid_url + deviceId + name_url + actionName + arg_url + arg1;
    }

    public String sendFibaroGET(String myURL, String login, String pwd) throws IOException
    {
        try {
            URL url = new URL(myURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Returns the body with a newline after each line, "401" for an unauthorized response,
            // or "timeout". For other error statuses, getInputStream throws an IOException, which
            // propagates to getStatusHTTP.
            try {

            String userCred = login + ":" + pwd;
            String basicAuth = "Basic " + Base64.encodeToString(userCred.getBytes(), Base64.NO_WRAP);

            conn.setRequestMethod("GET");

            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", basicAuth);
            // The 6000 ms timeout bounds each read. When it expires, the SocketTimeoutException is
            // turned into "timeout" below.
            conn.setReadTimeout(6000);

            if (conn.getResponseCode() == 401) {
                return "401";
            }

            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sbResult = new StringBuilder();

            try {
                String line;
                while ((line = rd.readLine()) != null) {
                    sbResult.append(line + "\n");
                }
            } finally {
                // The reader is closed even if readLine throws, before the connection itself is
                // released.
                rd.close();
            }

            return sbResult.toString();
            } finally {
                conn.disconnect();
            }
        } catch (SocketTimeoutException e) {

            return "timeout";
        }
    }

    public String buildGetDeviceEndpointURL(String hcDeviceName, String deviceId) {
        return http + hcDeviceName + api_url + devices_url + "/" + deviceId;
    }
}
