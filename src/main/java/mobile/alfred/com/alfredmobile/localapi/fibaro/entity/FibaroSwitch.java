/*
 * Reads a switch's on/off state and level from a hub's local HTTP API and turns it on, off or to a
 * level. getStatus goes through getStatusHTTP and sendFibaroGET to build a SwitchStatus and wraps
 * it in an OperationResponse. turnOn, turnOff and setLevel call turnOnHTTP, turnOffHTTP or
 * setLevelHTTP, which build a callAction URL and send it with sendFibaroActionGET. The three
 * action methods map codes the same way: the hub's 202 is rewritten to 200, -5 from a timeout
 * becomes 408, and anything else becomes 501 with the raw code attached. That includes 0, returned
 * when no request was sent or an IOException was swallowed. Every request is a blocking GET with a
 * Basic Authorization header built from login and pwd.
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
import mobile.alfred.com.entity.gideon.devicestatus.SwitchStatus;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;
import unnamed.SmartDevice;

public class FibaroSwitch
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
    public OperationResponse getStatus(DashboardSwitchActivity activity, SmartDevice alfredDevice,
                                   String login, String pwd, String hcAddress, String hcPort)
    {
        // The codes are 402, 403 or 404 for the unauthorized, access_removed and device_removed
        // markers, 200 with the status for a reading, and 501 for a null device, a null status or
        // any exception. That includes a NumberFormatException that escapes getStatusHTTP.
        OperationResponse operationResponse;

        try {
            if (alfredDevice != null) {
                SwitchStatus status;

                // Trying to read the status of the switch
                // Getting the Json status
                status = getStatusHTTP(alfredDevice, login, pwd, hcAddress, hcPort);
                if (status != null) {
                    // Building Operation response
                    try {
                        // getStatusHTTP calls setStatus only in the 401 case, so a reading carries
                        // whatever status a new SwitchStatus starts with. If that is null, equals
                        // throws, and the catch below lets the reading through as 200.
                        if (status.getStatus().equals("unauthorized")) {
                            return new OperationResponse(402, activity.getString(R.string.wrong_credentials));
                        } else if (status.getStatus().equals("access_removed")) {
                            return new OperationResponse(403, activity.getString(R.string.access_removed));
                        } else if (status.getStatus().equals("device_removed")) {
                            return new OperationResponse(404, activity.getString(R.string.device_not_found));
                        }
                    } catch (NullPointerException e) {
                        // nothing to do , object is not an error response
                    }

                    operationResponse = new OperationResponse(200, "Status successfully retrieved", status);
                } else {
                    operationResponse = new OperationResponse(501, activity.getString(R.string.failed_retrieve_status));
                }
            } else {
                // account not found
                operationResponse = new OperationResponse(501, "Account not found! The Account object doesn't exists");
            }
        } catch (Exception e) {
            operationResponse = new OperationResponse(501, e.getMessage());
        }
        return operationResponse;
    }

    /**
     * Returns null on a timeout, on a body without properties, or on IOException or JSONException,
     * and a status marked unauthorized when the hub answers 401.
     */
    private SwitchStatus getStatusHTTP(SmartDevice alfredDevice, String login, String pwd, String hcAddress, String hcPort)
    {
        SwitchStatus status = null;

        try {
            // building URL to create HTTP request
            String url = buildGetDeviceEndpointURL(hcAddress + ":" + hcPort, alfredDevice.getProprietaryId());

            // calling the API using HTTP GET
            String res = sendFibaroGET(url, login, pwd);

            // sendFibaroGET reports 401 and read timeouts as the strings "401" and "timeout", so
            // both are checked before the text is parsed as JSON.
            if (res.equals("401")) {
                status = new SwitchStatus();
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
            status = new SwitchStatus();

            // extracting interesting values
            JSONObject properties = jo.getJSONObject("properties");

            // -- isOnline
            String isOnline = properties.getString("dead");
            // The switch is online unless dead reads as the text "true".
            status.setIsOnline(true);
            if (isOnline.equals("true")) {
                status.setIsOnline(false);
            }

            // The level is reset first and then always overwritten. value must be an integer
            // string: "45" gives on with level 45.0, while "0" or a negative number gives off with
            // level 0.0. A non-integer such as "true" throws NumberFormatException out to
            // getStatus, which reports 501.
            status.setLevel(null);
            int value = Integer.parseInt(properties.getString("value"));
            if (value > 0) {
                status.setIsOn(true);
                // the hub's value is the level in percent, as setLevelHTTP sends it
                double level = value;
                status.setLevel(level);
            } else {
                status.setIsOn(false);
                status.setLevel(0.0);
            }


        } catch (IOException | JSONException e) {
            e.printStackTrace();
            status = null;
        }
        return status;
    }

    // ----------------------------- action operation
    // --------------- turn off

    public OperationResponse turnOff(Context context, SmartDevice alfredDevice,
                                     String login, String pwd, String hcAddress, String hcPort)
    {
        // A 200 from turnOffHTTP is success, and -5 (a timeout in sendFibaroActionGET) becomes 408
        // with the connectivity string. Any other code becomes 501 with the code attached, for
        // example 0 after a swallowed IOException or 401 for bad credentials.
        OperationResponse operationResponse;

        try {
            if (alfredDevice != null) {
                // Performing an HTTP GET
                int res = turnOffHTTP(alfredDevice, login, pwd, hcAddress, hcPort);
                if (res == 200) {
                    // Building Operation response
                    operationResponse = new OperationResponse(200, "Plug turned on");
                } else if (res == -5) {
                    operationResponse = new OperationResponse(408, context.getString(R.string.check_internet));
                } else {
                    operationResponse = new OperationResponse(501, context.getString(R.string.error), res);
                }
            } else {
                // device not found
                operationResponse = new OperationResponse(501, "Device not found! The Device object doesn't exists");
            }
        } catch (Exception e) {
            operationResponse = new OperationResponse(501, e.getMessage());
        }
        return operationResponse;
    }

    /**
     * Sends the turnOff action and rewrites the hub's 202 to 200. On IOException it logs the error
     * and returns 0, so the caller sees a non-success code instead of an exception.
     */
    private int turnOffHTTP(SmartDevice alfredDevice, String login, String pwd, String hcAddress, String hcPort)
    {
        int resCode = 0;
        try {
            // building URL to create HTTP request
            String url = buildActionEndpointURL(hcAddress + ":" + hcPort, alfredDevice.getProprietaryId(),  "turnOff");

            // calling the API using HTTP GET
            resCode = sendFibaroActionGET(url, login, pwd);

            if (resCode == 202) {
                resCode = 200;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return resCode;
    }

    // --------------- turn on

    public OperationResponse turnOn(Context context, SmartDevice alfredDevice,
                                    String login, String pwd, String hcAddress, String hcPort)
    {
        // Uses the same code mapping as turnOff: 200 is success, -5 becomes 408, and anything else
        // becomes 501 with the code.
        OperationResponse operationResponse;

        try {
            if (alfredDevice != null) {
                // Performing an HTTP GET
                int res = turnOnHTTP(alfredDevice, login, pwd, hcAddress, hcPort);
                if (res == 200) {
                    // Building Operation response
                    operationResponse = new OperationResponse(200, "Plug turned on");
                } else if (res == -5) {
                    operationResponse = new OperationResponse(408, context.getString(R.string.check_internet));
                } else {
                    operationResponse = new OperationResponse(501, context.getString(R.string.error), res);
                }
            } else {
                // device not found
                operationResponse = new OperationResponse(501, "Device not found! The Device object doesn't exists");
            }
        } catch (Exception e) {
            operationResponse = new OperationResponse(501, e.getMessage());
        }
        return operationResponse;
    }

    // --------------- set level
    public OperationResponse setLevel(Context context, SmartDevice alfredDevice,
                                    String login, String pwd, String hcAddress, String hcPort, int level)
    {
        // Uses the same code mapping as turnOn. Unlike turnOnHTTP, setLevelHTTP lets IOException
        // propagate, so it reaches the catch here and becomes 501 with the exception message. A
        // level outside 1 to 100 makes setLevelHTTP return 0 without a request, which is also
        // reported as 501.
        OperationResponse operationResponse;

        try {
            if (alfredDevice != null) {
                // Performing an HTTP GET
                int res = setLevelHTTP(alfredDevice, login, pwd, hcAddress, hcPort, level);
                if (res == 200) {
                    // Building Operation response
                    operationResponse = new OperationResponse(200, "Plug turned on");
                } else if (res == -5) {
                    operationResponse = new OperationResponse(408, context.getString(R.string.check_internet));
                } else {
                    operationResponse = new OperationResponse(501, context.getString(R.string.error), res);
                }
            } else {
                // device not found
                operationResponse = new OperationResponse(501, "Device not found! The Device object doesn't exists");
            }
        } catch (Exception e) {
            operationResponse = new OperationResponse(501, e.getMessage());
        }
        return operationResponse;
    }

    /**
     * Same as turnOffHTTP but sends turnOn: the hub's 202 becomes 200, and an IOException is
     * logged and yields 0.
     */
    private int turnOnHTTP(SmartDevice alfredDevice, String login, String pwd, String hcAddress, String hcPort)
    {
        int resCode = 0;
        try {
            // building URL to create HTTP request
            String url = buildActionEndpointURL(hcAddress + ":" + hcPort, alfredDevice.getProprietaryId(),  "turnOn");

            // calling the API using HTTP GET
            resCode = sendFibaroActionGET(url, login, pwd);

            if (resCode == 202) {
                resCode = 200;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return resCode;
    }

    // ----------------------------- service operations
    public int sendFibaroActionGET(String myURL, String login, String pwd) throws IOException
    {
        // Returns only the HTTP status code; the body is never read. A SocketTimeoutException
        // becomes -5, which the callers map to 408; other IOExceptions propagate.
        try {
            URL url = new URL(myURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            String userCred = login + ":" + pwd;
            // NO_WRAP keeps the Base64 credentials on one line, so the header value contains no
            // line break.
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

    public String buildActionEndpointURL(String hcDeviceName, String deviceId, String actionName)
    {
        return http + hcDeviceName + api_url + action_url + deviceid_url + deviceId + name_url + actionName;
    }

    public String buildActionWithParamEndpointURL(String hcDeviceName, String deviceId, String actionName, String arg1)
    {
        return http + hcDeviceName + api_url + action_url + deviceid_url + deviceId + name_url + actionName + arg_url + arg1;
    }

    public String sendFibaroGET(String myURL, String login, String pwd) throws IOException
    {
        // Returns "401", "timeout" or the body with a newline after each line. For other error
        // statuses, getInputStream throws an IOException, which getStatusHTTP catches and turns
        // into null.
        try {
            URL url = new URL(myURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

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

            String line;
            while ((line = rd.readLine()) != null) {
                sbResult.append(line + "\n");
            }

            rd.close();

            if (conn.getResponseCode() == 401) {
                return "401";
            }

            return sbResult.toString();
        } catch (SocketTimeoutException e) {

            return "timeout";
        }
    }

    public String buildGetDeviceEndpointURL(String hcDeviceName, String deviceId) {
        return http + hcDeviceName + api_url + devices_url + "/" + deviceId;
    }


    public int setLevelHTTP(SmartDevice alfredDevice, String login, String pwd, String hcAddress, String hcPort, int levelInt)
            throws IOException
    {
        int resCode = 0;

        // Only levels 1 to 100 are sent. Both 0 and 101 return 0 here without any request.
        if (levelInt <= 0 || levelInt > 100) {
            return resCode;
        }

        // building URL to create HTTP request
        String url = buildActionWithParamEndpointURL(hcAddress + ":" + hcPort, alfredDevice.getProprietaryId(),  "setValue", levelInt + "");

        // calling the API using HTTP GET
        resCode = sendFibaroActionGET(url, login, pwd);

        // levelInt + "" gives the decimal text, so 50 is sent as arg1=50 to setValue. The hub's
        // 202 is then normalized to 200 for setLevel.
        if (resCode == 202) {
            resCode = 200;
        }

        return resCode;
    }
}
