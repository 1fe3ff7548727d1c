/*
 * Reads and drives a blind through a local controller's REST API, using plain HTTP with Basic
 * authentication. Each public entry point builds a URL from the "host:port" string, the device's
 * proprietary id and the static path fragments, then sends a GET. Status reads parse the device
 * JSON into a BlindStatus wrapped in an OperationResponse. Actions return an integer code, with an
 * accepted request (202) reported as 200 so that callers test a single success value.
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
import mobile.alfred.com.entity.gideon.devicestatus.BlindStatus;
import mobile.alfred.com.ui.dashboard.DashboardBlindActivity;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;
import unnamed.SmartDevice;

public class FibaroBlind {

    /**
     * These fragments are concatenated by the two URL builders; they are public and non-final, so
     * reassigning one changes every URL built afterwards.
     */
    public static String api_url = "/api";
    public static String devices_url = "/devices";

    public static String deviceid_url = "deviceID=";
    public static String action_url = "/callAction?";
    public static String name_url = "&name=";
    public static String arg_url = "&arg1=";
    public static String arg2_url = "&arg2=";
    public static String http = "http://";


    /**
     * Maps each outcome to a code. A null blind, a null status or any exception gives 501, an
     * exception carrying its own message. The status strings map to 402, 403 or 404, and anything
     * else gives 200 carrying the BlindStatus.
     */
    public OperationResponse getStatus(DashboardBlindActivity activity, SmartDevice myBlind, String username, String password, String ip, String port) {

        try {
            if(myBlind!=null){
                BlindStatus blindStatus = getStatusHTTP(myBlind, username, password, ip, port);
                if(blindStatus == null){
                    return new OperationResponse(501, activity.getString(R.string.failed_retrieve_status));
                }else {
                    try {
                        // The statuses getStatusHTTP sets are "unauthorized", "open", "closed" and
                        // "partially_open", so of these three checks only the 402 branch follows
                        // from it.
                        if (blindStatus.getStatus().equals("unauthorized")) {
                            return new OperationResponse(402, activity.getString(R.string.wrong_credentials));
                        }else if(blindStatus.getStatus().equals("access_removed")){
                            return new OperationResponse(403, activity.getString(R.string.access_removed));
                        }else if(blindStatus.getStatus().equals("device_removed")){
                            return new OperationResponse(404, activity.getString(R.string.device_not_found));
                        }
                    }catch (NullPointerException ignored){}
                    return new OperationResponse(200, "Status successfully retrieved", blindStatus);
                }
            }else{
                return new OperationResponse(501, "Account not found! The Account object doesn't exists");
            }
        } catch (Exception e) {
            return new OperationResponse(501, e.getMessage());
        }
    }

    /**
     * Returns null on a timeout, on a body without "properties", on a JSONException and on an
     * IOException. A 401 instead yields a BlindStatus marked "unauthorized". A
     * NumberFormatException from parseInt is unchecked and not caught here, so it reaches
     * getStatus's catch and becomes a 501.
     */
    private BlindStatus getStatusHTTP(SmartDevice myBlind, String username, String password, String ip, String port) {

        String result = null;
        BlindStatus blindStatus = null;
        try {
            String url = buildGetDeviceEndpointURL(ip + ":" + port, myBlind.getProprietaryId());
            result = sendFibaroGET(url, username, password);
            if(result.equals("401")){
                blindStatus = new BlindStatus();
                blindStatus.setStatus("unauthorized");
                return blindStatus;
            }else if (result.equals("timeout")){
                return null;
            }else{
                JSONObject responseObject = new JSONObject(result);
                blindStatus = new BlindStatus();
                if (responseObject.has("properties")) {

                    JSONObject properties = responseObject.getJSONObject("properties");
                    // getString throws JSONException when "dead" or, later, "value" is missing,
                    // which leads to a null return.
                    String dead = properties.getString("dead");
                    blindStatus.setIsOnline(true);
                    if(dead.equals("true")){
                        blindStatus.setIsOnline(false);
                    }

                    boolean open = false;
                    boolean close = false;

                    // For example, "40" sets level 40 and status "partially_open"; "100" gives
                    // "open", and "0" gives "closed".
                    int value = Integer.parseInt(properties.getString("value"));
                    blindStatus.setLevel(value);

                    if(value==100){
                        blindStatus.setStatus("open");
                        open = true;
                    }
                    if(!open && value == 0){
                        blindStatus.setStatus("closed");
                        close = true;
                    }
                    if(!close && !open){
                        blindStatus.setStatus("partially_open");
                    }

                } else {
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            blindStatus = null;
        }
        return blindStatus;
    }

    private int stop(SmartDevice myBlind, String username, String password, String ip, String port) throws IOException {

        String url = buildActionEndpointURL(ip+":"+port, myBlind.getProprietaryId(), "stop", null);
        int result = sendFibaroActionGET(url, username, password);
        // A 202 is reported as 200. Any other code, including -5 after a timeout, is returned
        // unchanged for the caller to treat as a failure.
        if(result==202){
            return 200;
        }else{
            return result;
        }
    }

    /**
     * An unknown mode returns 0 without sending anything; a null mode throws NullPointerException
     * from the string switch.
     */
    public int setMode(SmartDevice myBlind, String username, String password, String ip, String port, String mode) throws IOException {

        switch (mode) {
            case "level_increase":
                return startLevelIncrease(myBlind, username, password, ip, port);
            case "level_decrease":
                return startLevelDecrease(myBlind, username, password, ip, port);
            case "stop":
                return stop(myBlind, username, password, ip, port);
            default:
                return 0;
        }
    }

    private int startLevelIncrease(SmartDevice myBlind, String username, String password, String ip, String port) throws IOException {

        String url = buildActionEndpointURL(ip+":"+port, myBlind.getProprietaryId(), "startLevelIncrease", null);
        int result = sendFibaroActionGET(url, username, password);
        if(result==202){
            return 200;
        }else{
            return result;
        }
    }

    private int startLevelDecrease(SmartDevice myBlind, String username, String password, String ip, String port) throws IOException {

        String url = buildActionEndpointURL(ip+":"+port, myBlind.getProprietaryId(), "startLevelDecrease", null);
        int result = sendFibaroActionGET(url, username, password);
        if(result==202){
            return 200;
        }else{
            return result;
        }
    }

    public int setLevel(SmartDevice myBlind, String username, String password, String ip, String port, int level) throws IOException {

        // A level of 40 sends setValue with arg1=40. A level of 101 or -1 returns 500 without any
        // request.
        if(level>=0 && level<=100){
            String url = buildActionEndpointURL(ip+":"+port, myBlind.getProprietaryId(), "setValue", ""+level);
            int result = sendFibaroActionGET(url, username, password);
            if(result==202){
                return 200;
            }else{
                return result;
            }
        }else{
            return 500;
        }
    }

    /**
     * Only SocketTimeoutException is caught, which leaves responseCode at its initial -5; other
     * IOExceptions propagate to the caller. The response body is never read, only its status code.
     */
    private int sendFibaroActionGET(String url, String username, String password) throws IOException {

        int responseCode = -5;
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            String originalInput = username+":"+password;
            // The Basic scheme sends Base64 of "username:password". NO_WRAP keeps the encoded text
            // on one line, because a line break inside a header value would corrupt the request.
            // getBytes uses the platform default charset.
            String encodedString = Base64.encodeToString(originalInput.getBytes(), Base64.NO_WRAP);

            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Authorization", "Basic " + encodedString);

            responseCode = con.getResponseCode();
            con.disconnect();
        } catch (SocketTimeoutException ignored){}
        return responseCode;
    }

    public String buildGetDeviceEndpointURL(String ipPort, String proprietaryId) {

        String url = http + ipPort + api_url + devices_url + "/" + proprietaryId;
        return url;
    }

    /**
     * Returns the response body as text, or one of the sentinels "401" and "timeout", which
     * getStatusHTTP tests by string equality.
     */
    public String sendFibaroGET(String url, String username, String password) throws IOException {

        String result = null;

        try {

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            try {

            String originalInput = username + ":" + password;
            String encodedString = Base64.encodeToString(originalInput.getBytes(), Base64.NO_WRAP);

            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Authorization", "Basic " + encodedString);
            // This read timeout of 6000 ms applies only to this status read; the action requests
            // set none.
            con.setReadTimeout(6000);

            // Checked before reading, since the input stream throws on error responses
            if(con.getResponseCode()==401){
                return "401";
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String inputLine;
            StringBuilder response = new StringBuilder();

            try {
                while ((inputLine = in.readLine()) != null) {
                    // Every line gets "\n" appended, so the body ends with a newline; JSONObject
                    // parsing ignores that trailing whitespace.
                    response.append(inputLine + "\n");
                }
            } finally {
                in.close();
            }

            result = response.toString();
            } finally {
                con.disconnect();
            }
        } catch (SocketTimeoutException e){
            // A timeout while connecting or reading becomes "timeout", which getStatusHTTP turns
            // into a null status and getStatus into a 501.
            return "timeout";
        }
        return result;
    }

    private String buildActionEndpointURL(String ipPort, String proprietaryId, String action, String arg) {

        // With id "12", action "setValue" and arg "40", the path after "host:port" is
        // "/api/callAction?deviceID=12&name=setValue&arg1=40". With a null arg, the "&arg1=" part
        // is left off.
        String url = http + ipPort + api_url + action_url + deviceid_url + proprietaryId + name_url + action;
        if(arg!=null) url+=arg_url+arg;
        return url;
    }
}
