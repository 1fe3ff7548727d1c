/*
 * Reads a Fibaro door/window sensor and arms or disarms it over the hub's local HTTP API, using
 * Basic authentication. getStatus calls getStatusHTTP, which builds the device URL, fetches it
 * through sendFibaroGET and turns the JSON "properties" object into a DoorWindowSensorStatus.
 * getStatus then maps that object, or its absence, to an OperationResponse. setArmed and
 * setDisarmed work the same way: a private helper builds a callAction URL, sendFibaroActionGET
 * returns the raw HTTP code, and the public method maps that code to a response. All URL builders
 * share the static URL fragments.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.localapi.fibaro.OperationResponse;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.entity.gideon.devicestatus.DoorWindowSensorStatus;
import mobile.alfred.com.ui.dashboard.DashboardDoorWindowSensorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;
import unnamed.SmartDevice;

public class FibaroDoorWindowSensor {


    /**
     * The build methods join these URL pieces in a fixed order. They are public, static and not
     * final, so changing one alters every URL this class builds afterwards.
     */
    public static String http = "http://";
    public static String api_url = "/api";
    public static String devices_url = "/devices";
    public static String arg_url = "&arg1=";
    public static String arg2_url = "&arg2=";
    public static String name_url = "&name=";
    public static String deviceid_url = "deviceID=";
    public static String action_url = "/callAction?";

    public FibaroDoorWindowSensor(){
    }

    /**
     * Returns 402, 403 or 404 when the status text is one of the marker words, and 200 with the
     * status object otherwise. It returns 501 when the device is null, when no status comes back,
     * or when any exception escapes. A null pointer thrown while reading the status text is also
     * reported as 200.
     */
    public OperationResponse getStatus(DashboardDoorWindowSensorActivity activity, SmartDevice device, String username, String password, String ip, String port){
        OperationResponse response;
        try{
            if (device!=null) {
                DoorWindowSensorStatus status = getStatusHTTP(device, username, password, ip, port);

                if(status!=null) {
                    try {
                        // getStatusHTTP sets "unauthorized" itself on an HTTP 401, while a parsed
                        // reply stores the whole response body as the status text compared here.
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
                response = new OperationResponse(501,"Account not found! The Account object doesn't exists");
        }catch(NullPointerException e){
            response = new OperationResponse(501, e.getMessage());
        }
        catch(Exception e){
            response = new OperationResponse(501, e.getMessage());
        }
        return response;
    }

    /**
     * Returns a status marked "unauthorized" for a 401 and a filled status for a well-formed
     * reply. It returns null when sendFibaroGET reports "timeout", when the reply has no
     * "properties" object, or when a required property is missing or the body is not JSON. The
     * device must be non-null, which getStatus checks first.
     */
    private DoorWindowSensorStatus getStatusHTTP(SmartDevice device, String username, String password,String ip, String port) {
        String fibaro_url;
        DoorWindowSensorStatus sensorStatus = null;
        fibaro_url = buildGetDeviceEndpointURL(ip + ":" + port, device.getProprietaryId());

        String result = sendFibaroGET(fibaro_url, username, password);
        if(result.equals("401")) {
            sensorStatus = new DoorWindowSensorStatus();
            sensorStatus.setStatus("unauthorized");
            return sensorStatus;
        }
        else if(result.equals("timeout"))
            return null;
        JSONObject jsonObj;

        try {
            //construct response body to JSONObject
            jsonObj = new JSONObject(result);
            sensorStatus = new DoorWindowSensorStatus();
            // The raw body, with a newline after each line, becomes the status text that getStatus
            // compares with its marker words.
            sensorStatus.setStatus(result);

            if (jsonObj.has("properties")) {

                JSONObject properties = jsonObj.getJSONObject("properties");
                sensorStatus.setBattery_level(properties.getString("batteryLevel"));
                //get if the device is dead
                String dead = properties.getString("dead");
                // Each flag gets a default first and flips only on one exact string: "dead" must
                // be "true" for offline, "armed" must be "false" for disarmed, and "fibaroAlarm"
                // and "value" must be "true" for alarm and open.
                sensorStatus.setIsOnline(true);
                if (dead.equals("true"))
                    sensorStatus.setIsOnline(false);

                //get if the device is armed
                String armed = properties.getString("armed");
                sensorStatus.setIsArmed(true);
                if (armed.equals("false"))
                    sensorStatus.setIsArmed(false);
                //get if alarm fibaro alarm is on
                String alarm = properties.getString("fibaroAlarm");
                sensorStatus.setIsAlarm(false);
                if (alarm.equals("true"))
                    sensorStatus.setIsAlarm(true);
                //get if the door is open
                String open = properties.getString("value");
                sensorStatus.setIsOpen(false);
                if (open.equals("true"))
                    sensorStatus.setIsOpen(true);
            }
            else
                return null;

        } catch (JSONException e) {
            e.printStackTrace();
            // A missing key or malformed body ends here, so a partly filled status is discarded
            // instead of returned.
            sensorStatus = null;
        }

        return sensorStatus;

    }

    /**
     * Maps setDisarmedHTTP's code: 200 succeeds, -5 (a socket timeout) gives 408, and 400 gives
     * 500 with a sensor message. Anything else gives 501 carrying the raw code, including 0 when
     * an IOException was swallowed.
     */
    public OperationResponse setDisarmed(DashboardDoorWindowSensorActivity activity, SmartDevice device, String username, String password, String ip, String port, String timer) {
        OperationResponse response;

        try {
            if (device!=null) {

                int statusResponse = setDisarmedHTTP(device,username, password,ip,port,timer);
                if(statusResponse == 200)
                    response = new OperationResponse(200, "DoorWindowSensor security level set to  "+activity.getString(R.string.disarmed));
                else if(statusResponse == -5)
                    response = new OperationResponse(408, "It's up to you! Check the internet connection");
                else if(statusResponse == 400)
                    response = new OperationResponse(500, activity.getString(R.string.sorry_sensor));
                else
                    response = new OperationResponse(501, activity.getString(R.string.error),statusResponse);


            } else
                response = new OperationResponse(501, "Device not found! The Device object doesn't exists");
        } catch (Exception e) {
            response = new OperationResponse(501, e.getMessage());
        }
        return response;
    }

    /**
     * Sends setArmed with arg1 "0" and the timer as arg2. For device "12" and timer "30", the path
     * after host and port is /api/callAction?deviceID=12&name=setArmed&arg1=0&arg2=30. A 202
     * Accepted is folded into 200 so the caller has one success code.
     */
    private int setDisarmedHTTP(SmartDevice device, String username, String password, String ip, String port,String timer) {
        String fibaro_url;
        int responseCode = 0;
        try {
            fibaro_url = buildActionWith2ParamEndpointURL(ip+":"+port, device.getProprietaryId(),"setArmed","0",timer);
            responseCode = sendFibaroActionGET(fibaro_url, username, password);
            Log.d("RESPONSE_CODE", "disarmed "+ responseCode);
            if(responseCode== HttpURLConnection.HTTP_ACCEPTED)
                responseCode=200;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseCode;
    }

    public OperationResponse setArmed(DashboardDoorWindowSensorActivity activity, SmartDevice device, String username, String password, String ip, String port) {
        OperationResponse response;

        try {
            if (device!=null) {

                int statusResponse = setArmedHTTP(device,username, password,ip,port);
                if(statusResponse == 200)
                    response = new OperationResponse(200, "DoorWindowSensor security level set to armed");
                else if(statusResponse == -5)
                    response = new OperationResponse(408, activity.getString(R.string.check_internet));
                else if(statusResponse == 400)
                    response = new OperationResponse(500, activity.getString(R.string.sorry_sensor));
                else
                    response = new OperationResponse(501, activity.getString(R.string.error),statusResponse);


            } else
                response = new OperationResponse(501, "Device not found! The Device object doesn't exists");
        } catch (Exception e) {
            response = new OperationResponse(501, e.getMessage());
        }
        return response;
    }
    /**
     * Works like setDisarmedHTTP but sends arg1 "1" with no second argument, built by
     * buildActionWithParamEndpointURL.
     */
    private int setArmedHTTP(SmartDevice device, String username, String password, String ip, String port) {
        String fibaro_url;
        int responseCode = 0;
        try {
            fibaro_url = buildActionWithParamEndpointURL(ip+":"+port, device.getProprietaryId(),"setArmed","1");
            responseCode = sendFibaroActionGET(fibaro_url, username, password);
            Log.d("RESPONSE_CODE", responseCode+"");
            if(responseCode== HttpURLConnection.HTTP_ACCEPTED)
                responseCode=200;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseCode;
    }


    /**
     * Returns the status code of a Basic-authenticated GET without reading the body, or -5 when a
     * socket timeout is thrown. Other IOExceptions propagate. No timeouts are set here, so the
     * connection's defaults apply.
     */
    public int sendFibaroActionGET(String url, String username, String password) throws IOException {
        URL obj;
        int responseCode = -5;

        try {
            obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            String userpass = username+":"+password;
            // NO_WRAP keeps the encoded credentials on one line, so the header value is not split.
            String authorization = Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
            // optional default is GET
            con.setRequestMethod("GET");

            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Authorization", "Basic " + authorization);

            responseCode = con.getResponseCode();
            con.disconnect();


        }
        catch (java.net.SocketTimeoutException e) {
            return responseCode;
        }


        return responseCode;

    }

    /**
     * Joins scheme, "host:port", "/api/devices/" and the device id, with the id inserted as given.
     */
    public String buildGetDeviceEndpointURL(String IP_PORT,  String deviceID){
        return http + IP_PORT + api_url + devices_url +"/"+ deviceID;
    }


    public String buildActionWith2ParamEndpointURL(String IP_PORT,  String deviceID,  String name, String arg1, String arg2){
        return http + IP_PORT + api_url + action_url + deviceid_url + deviceID + name_url + name + arg_url + arg1 + arg2_url +arg2;
    }

    public String buildActionWithParamEndpointURL(String IP_PORT, String deviceID, String name, String arg1){
        return http + IP_PORT + api_url + action_url + deviceid_url + deviceID + name_url + name + arg_url + arg1;
    }



    /**
     * Returns the body with a "\n" after each line, "401" for rejected credentials, or "timeout"
     * for any IOException. Thus a refused connection, or an error status such as 404 that makes
     * getInputStream throw, also becomes "timeout", then null in getStatusHTTP, and 501 in
     * getStatus.
     */
    public String sendFibaroGET(String url, String username, String password)  {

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
            // Six-second limits on connecting and reading bound how long the caller waits.
            con.setConnectTimeout(6000);
            con.setReadTimeout(6000);

            // The 401 check comes before getInputStream because HttpURLConnection throws there for
            // error statuses instead of returning a body.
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
        } catch (SocketTimeoutException | ConnectException e) {
            return "timeout";
        } catch (IOException e) {
            return "timeout";
        }

    }
}
