/*
 * Talks to a Fibaro controller's local REST API over HTTP with Basic authentication. sendFibaroGET
 * performs a GET and returns either the body or one of the sentinel strings "401" and "timeout".
 * getFibaroDevices builds the /api/devices URL and calls sendFibaroGET. It maps each device's
 * baseType and type in the JSON array to a SmartDevice with a product, a type and a brain mode,
 * and skips kinds it does not recognise. The build*EndpointURL helpers join the static path
 * fragments into device and callAction URLs.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;
import unnamed.SmartDevice;

@SuppressWarnings("SameParameterValue")
public class FibaroAPI {

    /**
     * The build methods join these fragments in the order http, host:port, api_url, then the rest.
     * The non-final ones can be reassigned, which changes every URL built afterwards.
     */
    public static String http = "http://";
    private static String api_url = "/api";
    public static String devices_url = "/devices";
    /**
     * action_url already ends with '?', so deviceid_url opens the query without '&', and each
     * later parameter begins with '&'.
     */
    public static String action_url = "/callAction?";
    public static String deviceid_url = "deviceID=";
    public static String name_url = "&name=";
    public static String arg_url = "&arg1=";
    public static String arg2_url = "&arg2=";


    /**
     * These type constants repeat, as literals, the baseType strings tested in the switch in
     * getFibaroDevices.
     */
    public static final String dw_obj_type = "com.fibaro.doorWindowSensor";
    public static final String motion_sensor_obj_type = "com.fibaro.securitySensor";
    public static final String flood_sensor_obj_type = "com.fibaro.floodSensor";
    public static final String smoke_sensor_obj_type = "com.fibaro.smokeSensor";
    public static final String multi_sensor_obj_type = "com.fibaro.multilevelSensor";
    public static final String switch_obj_type = "com.fibaro.binarySwitch";
    public static final String actor_obj_type = "com.fibaro.actor";

    /**
     * Returns the response body with "\n" after each line. It returns "401" if the server answers
     * 401. It returns "timeout" for any IOException, including refused connections and a malformed
     * URL, since MalformedURLException is an IOException.
     */
    public String sendFibaroGET(String urlAddress, String username, String password) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String message;
        try {
            URL url = new URL(urlAddress);
            conn = (HttpURLConnection) url.openConnection();
            String userpass = username + ":" + password;
            byte[] encodedBytes = userpass.getBytes();
            // NO_WRAP keeps a trailing newline out of the header value. For example, "admin:admin"
            // encodes to "YWRtaW46YWRtaW4=".
            String authentication = Base64.encodeToString(encodedBytes, Base64.NO_WRAP);
            String basicAuth = "Basic " + authentication;
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty ("Authorization", basicAuth);
            // Both limits are 6 seconds. Exceeding either throws SocketTimeoutException, which is
            // reported as "timeout".
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);

            // The status is checked before getInputStream because HttpURLConnection throws an
            // IOException there for error statuses, and that would otherwise be reported as
            // "timeout".
            if(conn.getResponseCode()==401) {
                return "401";
            }
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            StringBuilder responseOutput = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                responseOutput.append(line).append("\n");
            }

            reader.close();
            message = responseOutput.toString();
            int status = conn.getResponseCode();
            if(status==401) {
                message = "401";
            }
        } catch (IOException e) {
            // Every IO failure ends here, including other error statuses such as 500, whose
            // getInputStream throws.
            message = "timeout";
        } finally {
            // Closes the reader when an exception cut the read short. A second close of a
            // BufferedReader has no effect.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return message;
    }

    /**
     * Returns null when the request failed with "timeout". Returns a one-element list whose
     * product is "402" when the credentials were rejected. Otherwise returns the recognised
     * devices. A JSONException stops the loop, is printed, and leaves the devices collected so far
     * as the result.
     */
    public ArrayList<SmartDevice> getFibaroDevices(String localIP, String localPORT, String username, String psw)  {

        SmartDevice smartDevice;
        ArrayList<SmartDevice> devices = new ArrayList<>();
        try {

            Log.d("getFibaroDevices", "localIP " + localIP + " localPORT " + localPORT + " username " + username);
            String deviceEndpoint = buildGetAllDevicesEndpointURL(localIP + ":" + localPORT);
            String POST_RESPONSE = sendFibaroGET(deviceEndpoint, username, psw);
            Log.e("sendFibaroGET", "RESPONSE " + POST_RESPONSE);

            // The sentinel strings are checked before JSON parsing, since neither is a JSON array.
            if(POST_RESPONSE.equals("timeout")) {
                return null;
            }
            else if(POST_RESPONSE.equals("401")) {
                smartDevice = new SmartDevice();
                // Rejected credentials are reported to the caller as a SmartDevice with only its
                // product set, to "402".
                smartDevice.setProduct("402");
                devices.add(smartDevice);
                return devices;
            }

            // The body must be a JSON array. An object or an HTML page throws JSONException, and
            // an empty list is returned.
            JSONArray jsonArr = new JSONArray(POST_RESPONSE);
            for(int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = jsonArr.getJSONObject(i);
                // Objects without a baseType are skipped.
                if(obj.has("baseType")) {
                    String baseType = obj.getString("baseType");
                    // brainMode stays null for sensors and blinds. Only the switch and plug
                    // mappings set it to "off".
                    String brainMode = null;
                    String product = null;
                    String type = null;
                    if(baseType != null) {
                        switch(baseType) {
                            // For a binarySwitch baseType, type multilevelSwitch maps to
                            // FibaroSwitch, and type binarySwitch or no type maps to
                            // FibaroWallPlug. Any other type leaves product null, so the device is
                            // skipped.
                            case "com.fibaro.binarySwitch":

                                if(obj.has("type")) {
                                    String objType = obj.getString("type");
                                    if(objType != null) {
                                        switch(objType) {
                                            case "com.fibaro.multilevelSwitch":
                                                product = "FibaroSwitch";
                                                type = "Switch";
                                                brainMode = "off";
                                                break;
                                            case "com.fibaro.binarySwitch":
                                                product = "FibaroWallPlug";
                                                type = "Plug";
                                                brainMode = "off";
                                                break;
                                        }
                                    }
                                } else {
                                    product = "FibaroWallPlug";
                                    type = "Plug";
                                    brainMode = "off";
                                }
                                break;
                            // Only types FGWP101 and FGWP102 map to FibaroPlug.
                            case "com.fibaro.FGWP":
                                if(obj.has("type")) {
                                    String objType = obj.getString("type");
                                    if(objType != null) {
                                        if(objType.equals("com.fibaro.FGWP101") || objType.equals("com.fibaro.FGWP102")) {
                                            product = "FibaroPlug";
                                            type = "Plug";
                                            brainMode = "off";
                                        }
                                    }
                                }
                                break;

                            // Only type FGD212 maps to FibaroSwitch.
                            case "com.fibaro.multilevelSwitch":
                                if(obj.has("type")) {
                                    String objType = obj.getString("type");
                                    if(objType != null) {
                                        if (objType.equals("com.fibaro.FGD212")) {
                                            product = "FibaroSwitch";
                                            type = "Switch";
                                            brainMode = "off";
                                        }
                                    }
                                }
                                break;
                            // Type FGRM222 maps to FibaroBlind, with no brain mode.
                            case "com.fibaro.FGR221":
                                if(obj.has("type")) {
                                    String objType = obj.getString("type");
                                    if(objType != null) {
                                        if (objType.equals("com.fibaro.FGRM222")) {
                                            product = "FibaroBlind";
                                            type = "Blind";
                                        }
                                    }
                                }
                                break;
                            // Flood, door/window and smoke sensors are matched on baseType alone,
                            // whatever their type.
                            case "com.fibaro.floodSensor":
                                product = "FibaroFloodSensor";
                                type = "Flood Sensor";
                                break;
                            case "com.fibaro.securitySensor":
                                // A securitySensor is kept only when its type is motionSensor.
                                if(obj.has("type")) {
                                    String objType = obj.getString("type");
                                    if(objType.equals("com.fibaro.motionSensor")) {
                                        product = "FibaroMotionSensor";
                                        type = "Motion Sensor";
                                    }
                                }
                                break;
                            case "com.fibaro.FGMS001":
                                if(obj.has("type")) {
                                    String objType = obj.getString("type");
                                    if(objType.equals("com.fibaro.FGMS001v2")) {
                                        product = "FibaroMotionSensor";
                                        type = "Motion Sensor";
                                    }
                                }
                                break;
                            case "com.fibaro.doorWindowSensor":
                                product = "FibaroDoorWindowSensor";
                                type = "Door Window Sensor";
                                break;

                            case "com.fibaro.smokeSensor":
                                product = "FibaroSmokeAlarm";
                                type = "Smoke Alarm";
                                break;
                            case "com.fibaro.multilevelSensor":
                                // type is read without a has check here. If it is absent,
                                // getString throws JSONException, which ends the loop and returns
                                // the devices found so far.
                                String objType = obj.getString("type");
                                switch(objType) {
                                    case "com.fibaro.temperatureSensor":
                                        product = "FibaroTemperatureSensor";
                                        type = "Temperature Sensor";
                                        break;

                                    default:
                                }
                                break;

                            case "com.fibaro.actor":
                                if(obj.has("type")) {
                                    // objType is the variable declared in the multilevelSensor
                                    // case. All cases of a Java switch share one scope, so it is
                                    // reassigned here rather than declared again.
                                    objType = obj.getString("type");
                                    if(objType.equals("com.fibaro.binarySwitch")) {
                                        product = "FibaroBinarySwitch";
                                        type = "Switch";
                                        brainMode = "off";
                                    }
                                }
                                break;

                        }

                        // A device is built only when a product was mapped. id and name are read
                        // with getString, so a missing one throws and stops the loop.
                        if(product != null) {
                            smartDevice = new SmartDevice();
                            smartDevice.setProprietaryId(obj.getString("id"));
                            smartDevice.setBrand("Fibaro");
                            smartDevice.setBrainMode(brainMode);
                            smartDevice.setType(type);
                            smartDevice.setProduct(product);
                            smartDevice.setName(obj.getString("name"));
                            devices.add(smartDevice);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return devices;
    }

    /**
     * Despite the parameter name, localIP is expected to be "host:port".
     */
    public String buildGetAllDevicesEndpointURL(String localIP) {

        Log.d("buildGetAllDevicesEndpointURL", http  + localIP + api_url + devices_url);
        return http  + localIP + api_url + devices_url;
    }

    public String buildGetDeviceEndpointURL(String localIP, String deviceID) {

        return http  + localIP + api_url + devices_url + '/' + deviceID;
    }

    public String buildActionEndpointURL(String localIP, String deviceID, String action) {

        return http + localIP + api_url + action_url + deviceid_url + deviceID + name_url + action;
    }

    public String buildActionWithParamEndpointURL(String localIP, String deviceID, String action, String val) {

        // Same as buildActionEndpointURL, with "&arg1=" and val appended.
        return http + localIP + api_url + action_url + deviceid_url + deviceID + name_url + action + arg_url + val;
    }

    public String buildActionWith2ParamEndpointURL(String localIP, String deviceID, String action, String val1, String val2) {

        // Appends "&arg1=" val1, then "&arg2=" val2, after the action name.
        return http + localIP + api_url + action_url + deviceid_url + deviceID + name_url + action + arg_url + val1 + arg2_url + val2;
    }
}
