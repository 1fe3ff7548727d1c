/*
 * Reads a Fibaro motion sensor and switches it between armed and disarmed over the hub's local
 * HTTP API, using Basic authentication. getStatus calls getStatusHTTP, which fetches the device
 * JSON through sendFibaroGET and fills a MotionSensorStatus, then maps it to an OperationResponse.
 * setMode dispatches to setArmed or setDisarmed. These build a callAction URL and return the raw
 * HTTP code from sendFibaroActionGET, reporting 202 as 200. Unlike getStatus, setMode does not
 * wrap errors, so IOExceptions reach its caller.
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
import mobile.alfred.com.entity.gideon.devicestatus.MotionSensorStatus;
import mobile.alfred.com.ui.dashboard.DashboardMotionSensorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;
import unnamed.SmartDevice;

public class FibaroMotionSensor {

    /* FIBARO URL
     *
     */
    public static String http = "http://";
    private static String api_url = "/api";
    private static String devices_url = "/devices";
    private static String arg_url = "&arg1=";
    public static String arg2_url = "&arg2=";
    private static String name_url = "&name=";
    private static String deviceid_url = "deviceID=";
    private static String action_url = "/callAction?";

    public FibaroMotionSensor(){
    }

    /**
     * Returns 402, 403 or 404 when the status text is a marker word, 200 with the status
     * otherwise, and 501 for a null device, a null status or any exception. getStatusHTTP stores
     * "armed" or "disarmed" as the status text, so a parsed reply ends in 200 and only a 401
     * yields 402.
     */
    public OperationResponse getStatus(DashboardMotionSensorActivity activity, SmartDevice device, String username, String password, String ip, String port){
        OperationResponse response;
        try{
            if (device!=null) {
                MotionSensorStatus status = getStatusHTTP(device, username, password, ip, port);

                if(status!=null) {
                    try {
                        if (status.getStatus().equals("unauthorized"))
                            response = new OperationResponse(402, activity.getString(R.string.wrong_credentials));
                        else if (status.getStatus().equals("access_removed"))
                            response = new OperationResponse(403, activity.getString(R.string.access_removed));
                        else if (status.getStatus().equals("device_removed"))
                            response = new OperationResponse(404, activity.getString(R.string.device_not_found));
                        else
                            response = new OperationResponse(200, "Status successfully retrieved", status);
                    } catch (NullPointerException e) {
                        response = new OperationResponse(200, "Status successfully retrieved", status);

                    }

                }else
                    response = new OperationResponse(501, activity.getString(R.string.failed_retrieve_status));
            }else
                response = new OperationResponse(501, "Account not found! The Account object doesn't exists");
        }
        catch(Exception e){
            response = new OperationResponse(501, e.getMessage());
        }
        return response;
    }

    /**
     * Returns a status marked "unauthorized" on a 401. It returns null on "timeout", on a body
     * without "properties", and on any IOException or JSONException.
     */
    private MotionSensorStatus getStatusHTTP(SmartDevice device, String username, String password, String ip, String port) {
        String fibaro_url;
        MotionSensorStatus sensorStatus = null;
        try {
            fibaro_url = buildGetDeviceEndpointURL(ip+":"+port, device.getProprietaryId());

            String result = sendFibaroGET(fibaro_url, username, password);
            if(result.equals("401")) {
                sensorStatus = new MotionSensorStatus();
                sensorStatus.setStatus("unauthorized");
                return sensorStatus;
            }
            else if(result.equals("timeout"))
                return null;
            JSONObject jsonObj;
            //construct response body to JSONObject
            jsonObj = new JSONObject(result);
            sensorStatus = new MotionSensorStatus();

            if(!jsonObj.has("properties"))
                return null;

            JSONObject properties = jsonObj.getJSONObject("properties");
            //get battery's device
            int battery_level = properties.getInt("batteryLevel");

            //get if the device is dead
            String dead = properties.getString("dead");
            sensorStatus.setIsOnline(true);
            if(dead.equals("true"))
                sensorStatus.setIsOnline(false);

            // The status text becomes "armed" only when "armed" is exactly "true". The state
            // becomes "active" only when the sensor is armed and "value" is "true", and a disarmed
            // sensor stays "inactive" without reading "value". For example, armed "true" with
            // value "false" gives status "armed" and state "inactive".
            String state = "disarmed";
            //get if the device is armed.
            String armed = properties.getString("armed");
            String release = "inactive";;
            if (armed.equals("true")){
                state = "armed";
                //get if alarm is on.
                String alarm = properties.getString("value");
                if(alarm.equals("true"))
                    release = "active";
            }

            sensorStatus.setBattery_level(""+battery_level);
            sensorStatus.setState(release);
            sensorStatus.setStatus(state);


        } catch (IOException | JSONException e) {
            e.printStackTrace();
            sensorStatus = null;
        }
        return sensorStatus;

    }

    /**
     * Only "armed" and "disarmed" send a request; any other mode returns 0 without contacting the
     * hub. IOExceptions from sendFibaroActionGET other than a socket timeout reach the caller.
     */
    public int setMode(SmartDevice device, String username, String password, String ip, String port, String mode) throws IOException {
        switch (mode){
            case "armed":
                return setArmed(device, username, password, ip, port);
            case "disarmed":
                return setDisarmed(device, username, password, ip, port);
        }
        return 0;
    }

    /**
     * Sends setArmed with arg1 "0", while setArmed below sends "1". A 202 Accepted is returned as
     * 200 and other codes pass through unchanged, with -5 meaning a socket timeout.
     */
    private int setDisarmed(SmartDevice device, String username, String password, String ip, String port) throws IOException {
        String url;
        int responseCode;
        url = buildActionEndpointURL(ip+":"+port, device.getProprietaryId(),"setArmed","0");
        responseCode = sendFibaroActionGET(url, username, password);
        if(responseCode == HttpURLConnection.HTTP_ACCEPTED)
            return HttpURLConnection.HTTP_OK;
        return responseCode;
    }

    private int setArmed(SmartDevice device, String username, String password, String ip, String port) throws IOException {
        String url;
        int responseCode;
        url = buildActionEndpointURL(ip+":"+port, device.getProprietaryId(),"setArmed","1");
        responseCode = sendFibaroActionGET(url, username, password);
        if(responseCode == HttpURLConnection.HTTP_ACCEPTED)
            return HttpURLConnection.HTTP_OK;
        return responseCode;
    }


    /**
     * Returns the status of an authenticated GET without reading the body, or -5 on a socket
     * timeout. Other IOExceptions propagate. No timeouts are set, so the connection's defaults
     * apply.
     */
    private int sendFibaroActionGET(String url, String username, String password) throws IOException {
        URL obj;
        int responseCode = -5;

        try {
            obj = new URL(url);

            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            String userpass = username+":"+password;
            String authorization = Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
            // optional default is GET
            con.setRequestMethod("GET");

            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Authorization", "Basic " + authorization);

            responseCode = con.getResponseCode();
            con.disconnect();

        } catch (java.net.SocketTimeoutException e) {
            return responseCode;
        }

        return responseCode;

    }


    private String buildGetDeviceEndpointURL(String IP_PORT,  String deviceID){
        return http + IP_PORT + api_url + devices_url +"/"+ deviceID;
    }

    /**
     * A null arg1 drops the "&arg1=" part, leaving "/api/callAction?deviceID=id&name=name" after
     * the host and port.
     */
    private String buildActionEndpointURL(String IP_PORT,  String deviceID,  String name, String arg1){
        if(arg1!=null)
            return http + IP_PORT + api_url + action_url + deviceid_url + deviceID + name_url + name + arg_url+arg1;
        else
            return http + IP_PORT + api_url + action_url + deviceid_url + deviceID + name_url + name;
    }



    /**
     * Returns the body with a "\n" after each line, "401" for rejected credentials, or "timeout"
     * on a socket timeout. Other IOExceptions propagate to getStatusHTTP, which returns null. Only
     * a read timeout is set, so connecting uses the connection's default.
     */
    private String sendFibaroGET(String url, String username, String password) throws IOException {

        URL obj;
        try {
            obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            String userpass = username+":"+password;
            String authorization = Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
            // optional default is GET
            con.setRequestMethod("GET");

            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Authorization", "Basic " + authorization);
            con.setReadTimeout(6000);

            // The 401 check comes before getInputStream, which throws for error statuses instead
            // of returning the body.
            if(con.getResponseCode()==401)
                return "401";
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), "UTF-8"));
            String inputLine;
            StringBuilder response = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine + "\n");
            }
            in.close();

            int responseCode = con.getResponseCode();
            if(responseCode==401)
                return "401";
            else
                return response.toString();
        } catch (SocketTimeoutException e) {
            return "timeout";
        }

    }
}
