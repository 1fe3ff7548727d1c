/*
 * Reads a temperature sensor's reading, battery level and online flag from a hub's local HTTP API.
 * getStatus calls getStatusHTTP, which builds the device URL, fetches it with sendFibaroGET and
 * fills a TemperatureSensorStatus. The temperature is converted to Celsius unless the hub reports
 * unit C. getStatus then maps the result to an OperationResponse code. Each call is a single
 * blocking GET with a Basic Authorization header built from login and pwd.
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
import mobile.alfred.com.entity.gideon.devicestatus.TemperatureSensorStatus;
import mobile.alfred.com.ui.dashboard.DashboardTemperatureSensorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;
import unnamed.SmartDevice;

public class FibaroTemperatureSensor
{
    /**
     * These URL fragments are joined by buildGetDeviceEndpointURL. They are non-final statics, so
     * a change made anywhere applies to every later URL.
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
    public OperationResponse getStatus(DashboardTemperatureSensorActivity activity, SmartDevice alfredDevice,
                                   String login, String pwd, String hcAddress, String hcPort)
    {
        // The codes are 402, 403 or 404 for the unauthorized, access_removed and device_removed
        // markers, 200 with the status for a reading, and 501 otherwise. With a null device, the
        // message concatenates alfredDevice, which is null there, so it reads "(id: null)".
        OperationResponse operationResponse;

        try {
            if (alfredDevice != null) {
                TemperatureSensorStatus status;

                // Trying to read the status of the temperature sensor
                // Getting the Json status
                status = getStatusHTTP(alfredDevice, login, pwd, hcAddress, hcPort);
                if (status != null) {
                    // Building Operation response
                    try {
                        // getStatusHTTP sets a status only in the 401 case. If a reading's
                        // getStatus() is null, equals throws, and the catch below lets it through
                        // as 200.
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
                operationResponse = new OperationResponse(501, "Account not found! The Account object (id: " + alfredDevice + ") doesn't exists");
            }
        }catch(NullPointerException e){
            // Both catch branches produce the same 501 with the exception message. A
            // NumberFormatException from parsing value reaches the second branch.
            operationResponse = new OperationResponse(501, e.getMessage());
        }
        catch (Exception e) {
            operationResponse = new OperationResponse(501, e.getMessage());


        }
        return operationResponse;
    }

    /**
     * Returns null on a timeout, on a body without properties, or on IOException or JSONException,
     * and a status marked unauthorized when the hub answers 401. batteryLevel is stored as the
     * text the hub sends.
     */
    public TemperatureSensorStatus getStatusHTTP(SmartDevice alfredDevice, String login, String pwd, String hcAddress, String hcPort)
    {
        TemperatureSensorStatus status = null;

        try {
            // building URL to create HTTP request
            String url = buildGetDeviceEndpointURL(hcAddress + ":" + hcPort, alfredDevice.getProprietaryId());

            // calling the API using HTTP GET
            String res = sendFibaroGET(url, login, pwd);

            if (res.equals("401")) {
                status = new TemperatureSensorStatus();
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
            status = new TemperatureSensorStatus();

            // extracting interesting values
            JSONObject properties = jo.getJSONObject("properties");
            // -- battery
            status.setBattery_level(properties.getString("batteryLevel"));

            // -- isOnline
            String isOnline = properties.getString("dead");
            status.setIsOnline(true);
            // The unit is set to c unconditionally, because the temperature below is always stored
            // in Celsius.
            status.setTemperature_unit("c");
            if (isOnline.equals("true")) {
                status.setIsOnline(false);
            }

            // temperature unit
            String temperature_unit = properties.getString("unit");
            String temperature_value = properties.getString("value");
            // Only exactly "C" is taken as Celsius. Any other unit, including lowercase "c", is
            // converted as Fahrenheit, so 212 becomes 100.0. value must parse as a double, or a
            // NumberFormatException escapes to getStatus.
            if (temperature_unit.equals("C")) {
                status.setTemperature(Double.parseDouble(temperature_value));
            } else {
                // Convert to celcius degree
                Double temperature_celcius = convertFahrenheitToCelsius(Double.parseDouble(temperature_value));
                status.setTemperature(temperature_celcius);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            status = null;
        }
        return status;
    }

    // ----------------------------- service operations
    public String buildGetDeviceEndpointURL(String hcDeviceName, String deviceId) {
        return http + hcDeviceName + api_url + devices_url + "/" + deviceId;
    }

    public String sendFibaroGET(String myURL, String login, String pwd) throws IOException
    {
        // Returns "401", "timeout" after the 6000 ms read timeout, or the body with a newline
        // after each line. Other error statuses make getInputStream throw an IOException, which
        // getStatusHTTP turns into null.
        try {
            URL url = new URL(myURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            String userCred = login + ":" + pwd;
            String basicAuth = "Basic " + Base64.encodeToString(userCred.getBytes(), Base64.NO_WRAP);

            conn.setRequestMethod("GET");

            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", basicAuth);
            conn.setReadTimeout(6000);

            try {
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
                    rd.close();
                }

                return sbResult.toString();
            } finally {
                // The connection is released on every path out of the inner block, including the
                // early "401" return.
                conn.disconnect();
            }
        } catch (SocketTimeoutException e) {

            return "timeout";
        }
    }

    private double convertFahrenheitToCelsius(double value) {
        // All arithmetic is in double, so fractions are kept: 50 gives (18 * 5) / 9 = 10.0, and
        // 212 gives 100.0.
        return (value - 32) * 5/9;
    }
}
