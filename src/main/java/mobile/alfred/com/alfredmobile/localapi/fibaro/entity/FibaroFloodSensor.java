/*
 * Reads a Fibaro flood sensor over the hub's local HTTP API and reports it as a FloodSensorStatus.
 * getStatus calls getStatusHTTP, which builds the device URL, fetches the body through
 * sendFibaroGET and reads "batteryLevel", "dead" and "value" from the JSON "properties" object.
 * getStatus then maps the result to an OperationResponse code. The class only reads state and
 * sends no actions.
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
import mobile.alfred.com.entity.gideon.devicestatus.FloodSensorStatus;
import mobile.alfred.com.ui.dashboard.DashboardFloodSensorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;
import unnamed.SmartDevice;

public class FibaroFloodSensor {

    /* FIBARO URL
     *
     */
    public static String http = "http://";
    public static String api_url = "/api";
    public static String devices_url = "/devices";

    public FibaroFloodSensor(){
    }

    /**
     * Returns 402 for an "unauthorized" status and 403 or 404 for the other two marker words. It
     * returns 200 with the status otherwise, or when reading the status text throws a null
     * pointer. It returns 501 for a null device, a null status or any other exception.
     */
    public OperationResponse getStatus(DashboardFloodSensorActivity activity, SmartDevice device, String username, String password, String ip, String port){
        OperationResponse response;
        try{
            if (device!=null) {
                FloodSensorStatus status = getStatusHTTP(device, username, password, ip, port);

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
                response = new OperationResponse(501,"Device not found! The Device object doesn't exists");
        }catch(NullPointerException e){
            response = new OperationResponse(501, e.getMessage());
        }
        catch(Exception e){
            response = new OperationResponse(501, e.getMessage());
        }
        return response;
    }

    /**
     * Returns a status marked "unauthorized" on a 401. It returns null on "timeout", on a body
     * without "properties", and on a missing key or malformed JSON. An IOException from
     * sendFibaroGET also yields null, because sensorStatus is only assigned after the fetch
     * succeeds.
     */
    private FloodSensorStatus getStatusHTTP(SmartDevice device, String username, String password,String ip, String port) {
        String fibaro_url;
        FloodSensorStatus sensorStatus = null;
        try {
            fibaro_url = buildGetDeviceEndpointURL(ip + ":" + port, device.getProprietaryId());

            String result = sendFibaroGET(fibaro_url, username, password);
            if(result.equals("401")) {
                sensorStatus = new FloodSensorStatus();
                sensorStatus.setStatus("unauthorized");
                return sensorStatus;
            }
            else if(result.equals("timeout"))
                return null;
            JSONObject jsonObj;
            //construct response body to JSONObject
            jsonObj = new JSONObject(result);
            if(!jsonObj.has("properties"))
                return null;

            sensorStatus = new FloodSensorStatus();

            //read the device properties
            JSONObject properties = jsonObj.getJSONObject("properties");

            //get battery level
            sensorStatus.setBattery_level(properties.getString("batteryLevel"));

            //get if the device is dead
            String dead = properties.getString("dead");
            sensorStatus.setIsOnline(true);
            if (dead.equals("true"))
                sensorStatus.setIsOnline(false);


            //get if alarm is on
            String alarm = properties.getString("value");
            // Defaults to a dry reading with state "ok" and unit "c". Only the exact text "true"
            // in "value" switches to alarm with state "problem".
            sensorStatus.setState("ok");
            sensorStatus.setTemperature_unit("c");
            if (alarm.equals("true")) {
                sensorStatus.setIsAlarm(true);
                sensorStatus.setState("problem");
            }
            else
                sensorStatus.setIsAlarm(false);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            sensorStatus = null;
        }
        return sensorStatus;

    }

    /**
     * Static, so it needs no instance; joins scheme, "host:port", "/api/devices/" and the id, with
     * the id inserted as given.
     */
    public static String buildGetDeviceEndpointURL(String IP_PORT,  String deviceID){
        return http + IP_PORT + api_url + devices_url +"/"+ deviceID;
    }

    /**
     * Returns the body with a "\n" after each line, "401" for rejected credentials, or "timeout"
     * on a socket timeout. Any other IOException propagates to getStatusHTTP, which returns null;
     * examples are a refused connection or an error status that makes getInputStream throw.
     */
    public String sendFibaroGET(String url, String username, String password) throws IOException {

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
            con.setConnectTimeout(6000);
            con.setReadTimeout(6000);

            // The 401 check must come before getInputStream, which throws for error statuses
            // instead of returning a body.
            int responseCode = con.getResponseCode();
            if(responseCode==401)
                return "401";

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), "UTF-8"));
            String inputLine;
            StringBuilder response = new StringBuilder();

            try {
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine + "\n");
                }
            } finally {
                in.close();
                con.disconnect();
            }
            return response.toString();
        } catch (SocketTimeoutException e) {
            return "timeout";
        }

    }
}
