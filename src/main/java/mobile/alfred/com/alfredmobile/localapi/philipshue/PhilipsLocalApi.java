package mobile.alfred.com.alfredmobile.localapi.philipshue;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobile.alfred.com.alfredmobile.util.Log;

import org.json.JSONObject;

/**
 * This class declares the operations which can be done with Philips Hue products.
 * Apart from the bridge discovery, all the methods send their requests to the bridge's local api.
 */
public class PhilipsLocalApi {

    /**
     * Connect timeout in milliseconds, shared by every request. Only the GET methods also use it
     * as the read timeout, so POST and PUT replies are not cut off by this value while being read.
     */
    private static int timeout = 800;

    /**
     * Returns {id, internalipaddress} for the bridge listed by the discovery service. On any
     * failure the same array comes back with null slots, so the result itself is never null.
     */
    public static String[] getBridgeIPID(){


        // The path is appended with no separator, so the configured base URL must end with a
        // slash.
        String hostString = EncryptedConfigLoader.servicesUrl() + "api/nupnp";

        URL host;
        HttpURLConnection connection;
        String[] bridgeIpId = new String[2];

        try {
            host = new URL(hostString);
            connection = (HttpURLConnection) host.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.connect();

            // getResponseCode already sends the request and waits for the status line, so the read
            // below works on a reply that has already arrived.
            Log.d("TAGPRINT",connection.getResponseCode()+" "+connection.getResponseMessage());
            try {
                // getInputStream throws for 4xx and 5xx statuses, so an error reply lands in the
                // inner catch and leaves both slots null.
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    // A newline is appended after every line, so any non-empty body ends in \n,
                    // and the trimming below relies on that.
                    sb.append(line+"\n");
                }
                br.close();
                String responseStr = sb.toString();
                String resp = responseStr.substring(1, responseStr.length() - 1);

                // replace removes every ] in the text, not only the last one.
                JSONObject jsonObj = new JSONObject(resp.replace("]", "") );
                // getString throws on a missing key, and id is stored first. A reply with id but
                // no internalipaddress therefore fills slot 0 and leaves slot 1 null.
                bridgeIpId[0] = jsonObj.getString("id");
                bridgeIpId[1] = jsonObj.getString("internalipaddress");

                Log.d("TAGPRINT", bridgeIpId[0]+" "+bridgeIpId[1] + " "+resp);

            } catch (Exception ex) {
                // Read and parse failures end here, and the method still returns the partly filled
                // array.
                ex.printStackTrace();
                Log.d("TAGPRINT",ex.toString());
            }

        } catch (Exception e) {
            // URL and connection setup failures end here, with both slots still null.
            Log.d("TAGPRINT",e.toString());
            e.printStackTrace();
        }


        return bridgeIpId;

    }

    /**
     * POSTs devicetype alfred with the given bridgeId as the username and returns {username} from
     * the reply's success object. It returns null on any failure, including a first reply entry
     * that has no success object.
     */
    public static String[] validateUser(String bridgeIP, String bridgeId){

        // bridgeId is spliced into the JSON text unescaped, so it must not contain quotes or
        // backslashes.
        String postLocalUsername = "{\"devicetype\":\"alfred\",\"username\":\""+bridgeId+"\"}";
        String url = "http://"+bridgeIP+"/api";

        URL host;
        HttpURLConnection connection;
        String[] postReplyAsString = new String[1];

        try {
            host = new URL(url);
            // Content-Length comes from the UTF-8 byte count, which differs from the character
            // count when the id has non-ASCII characters.
            byte[] postData = postLocalUsername.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) host.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeout);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            connection.setDoOutput(true);

            try {
                // Opening the output stream connects implicitly, so this POST has no separate
                // connect() call.
                OutputStream os = connection.getOutputStream();
                os.write(postData);
                os.close();

                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                String responseStr = sb.toString();
                // Only the first character is cut, which skips the opening bracket of an array
                // reply. The parsed text still ends with ] and a newline after the first object.
                String resp = responseStr.substring(1, responseStr.length());

                JSONObject jsonObj = new JSONObject(resp);

                // getJSONObject throws when that object has no success key, for example when it
                // carries error instead. Control then goes to the catch, which returns null.
                JSONObject jsonObj2 = jsonObj.getJSONObject("success");

                postReplyAsString[0] = jsonObj2.getString("username");

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("TAGPRINT",ex.toString());
                // Unlike the GET and PUT methods, failures here return null rather than an array
                // with a null slot. Callers must check for both.
                return null;
            } finally {
                // The finally block disconnects on both paths before either return takes effect.
                connection.disconnect();
            }

        } catch (Exception e) {
            Log.d("TAGPRINT",e.toString());
            e.printStackTrace();
            return null;
        }


        return postReplyAsString;

    }

    /**
     * Fetches /api/<user>/config and returns the raw body, unparsed, with a newline after each
     * line read. Slot 0 stays null if the request or the read fails.
     */
    public static String[] getUserConfig(String bridgeIP, String hueUsername){

        String fullAddress = "http://"+bridgeIP+"/api/"+hueUsername+"/config";

        URL host;
        HttpURLConnection connection;
        String[] postReplyAsString = new String[1];

        try {
            host = new URL(fullAddress);
            connection = (HttpURLConnection) host.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.connect();

            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                String responseStr = sb.toString();
                Log.d("TAGPRINT", responseStr);
                postReplyAsString[0] = responseStr;

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("TAGPRINT",ex.toString());
            }

        } catch (Exception e) {
            Log.d("TAGPRINT",e.toString());
            e.printStackTrace();
        }

        return postReplyAsString;
    }

    /**
     * Same request and result shape as getUserConfig, but for the path /api/<user> with no suffix.
     */
    public static String[] getUserFullState(String bridgeIP, String hueUsername){

        String fullAddress = "http://"+bridgeIP+"/api/"+hueUsername;

        URL host;
        HttpURLConnection connection;
        String[] fullState = new String[1];

        try {
            host = new URL(fullAddress);
            connection = (HttpURLConnection) host.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.connect();

            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                String responseStr = sb.toString();
                Log.d("TAGPRINT", responseStr);
                fullState[0] = responseStr;

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("TAGPRINT",ex.toString());
            }

        } catch (Exception e) {
            Log.d("TAGPRINT",e.toString());
            e.printStackTrace();
        }

        return fullState;
    }

    /**
     * PUTs {"on": false} to the light's state path. The outcome is "200 OK", "error", or a null
     * slot 0 when an exception is thrown. The array is never null, which TurnOnOffPhilipsLocalTask
     * relies on when it indexes the array unchecked.
     */
    public static String[] turnOffPhilipsLight(String bridgeIP, String hueUsername, String lightId){

        URL host;
        String[] postReplyAsString = new String[1];
        HttpURLConnection connection;

        try {
            host = new URL("http://"+bridgeIP+"/api/"+hueUsername+"/lights/"+lightId+"/state");
            Log.d("TAGPRINT", host.toString());
            String postTurnOff = "{\"on\": false}";
            byte[] postData = postTurnOff.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) host.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            connection.setDoOutput(true);

            try {
                OutputStream os = connection.getOutputStream();
                os.write(postData);
                os.close();
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                String responseStr = sb.toString();
                // This is a substring test. A reply that mentions success maps to "200 OK" even if
                // it also lists errors, and any other reply, including an empty body, maps to
                // "error".
                if (responseStr.contains("success")) {
                    postReplyAsString[0] = "200 OK";
                } else {
                    postReplyAsString[0] = "error";
                }

            } catch (Exception ex) {
                // This catch only prints the stack trace and writes no Log entry, so the failure
                // shows only as a null slot 0.
                ex.printStackTrace();
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return postReplyAsString;
    }


    /**
     * Same flow and outcomes as turnOffPhilipsLight, with on set to true.
     */
    public static String[] turnOnPhilipsLight(String bridgeIP, String hueUsername, String lightId){

        URL host;
        String[] postReplyAsString = new String[1];
        HttpURLConnection connection;

        try {
            host = new URL("http://"+bridgeIP+"/api/"+hueUsername+"/lights/"+lightId+"/state");
            Log.d("TAGPRINT", host.toString());
            String postTurnOn = "{\"on\": true}";
            byte[] postData = postTurnOn.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) host.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            connection.setDoOutput(true);

            try {
                OutputStream os = connection.getOutputStream();
                os.write(postData);
                os.close();
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                String responseStr = sb.toString();
                if (responseStr.contains("success")) {
                    postReplyAsString[0] = "200 OK";
                } else {
                    postReplyAsString[0] = "error";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return postReplyAsString;
    }

    /**
     * Turns the light on and sets bri in the same PUT. valueIntensity is written as given, without
     * range checks. For example, 128 gives {"on": true, "bri": 128}.
     */
    public static String[] setBriPhilipsLight(String bridgeIP, String hueUsername, String lightId, int valueIntensity){

        String url = "http://"+bridgeIP+"/api/"+hueUsername+"/lights/"+lightId+"/state";

        URL host;
        HttpURLConnection connection;
        String[] postReplyAsString = new String[1];

        try {
            host = new URL(url);
            String jsonInputString = "{\"on\": true, \"bri\": "+valueIntensity+"}";

            byte[] postData = jsonInputString.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) host.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            connection.setDoOutput(true);

            try {
                OutputStream os = connection.getOutputStream();
                os.write(postData);
                os.close();
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                String responseStr = sb.toString();
                if (responseStr.contains("success")) {
                    postReplyAsString[0] = "200 OK";
                } else {
                    postReplyAsString[0] = "error";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("TAGPRINT",ex.toString());
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            Log.d("TAGPRINT",e.toString());
            e.printStackTrace();
        }

        return postReplyAsString;
    }

    /**
     * Turns the light on and sets ct from a Kelvin input. The outcomes match the other light
     * setters, except for the zero case noted below.
     */
    public static String[] setKelvinPhilipsLight(String bridgeIP, String hueUsername, String lightId, int valueKelvin){

        String response[] = new String[1];

        // Integer division converts Kelvin to mireds: 4000 gives 250, and 2700 gives 370 (370.37
        // truncated). This line runs before the try, so a valueKelvin of 0 throws
        // ArithmeticException to the caller instead of returning an array.
        int kelvinValue = 1000000/valueKelvin;

        try {
            URL host = new URL("http://"+bridgeIP+"/api/"+hueUsername+"/lights/"+lightId+"/state");
            String jsonInputString = "{\"on\": true,  \"ct\": "+kelvinValue+"}";

            byte[] postData = jsonInputString.toString().getBytes("UTF-8");
            final HttpURLConnection connection = (HttpURLConnection) host.openConnection();
            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(timeout);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            connection.setDoOutput(true);

            try {
                OutputStream os = connection.getOutputStream();
                os.write(postData);
                os.close();
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                String responseStr = sb.toString();
                if (responseStr.contains("success")) {
                    response[0] = "200 OK";
                } else {
                    response[0] = "error";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("TAGPRINT",ex.toString());
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            Log.d("TAGPRINT",e.toString());
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Turns the light on and sets its xy colour point. The outcome is "200 OK", "error", or a null
     * slot 0.
     */
    public static String[] setColorPhilipsLight(String bridgeIP, String hueUsername, String lightId, double valX, double valY){

        String url = "http://"+bridgeIP+"/api/"+hueUsername+"/lights/"+lightId+"/state";

        URL host;
        HttpURLConnection connection;
        String[] postReplyAsString = new String[1];

        try {
            host = new URL(url);
            // The doubles print through Double.toString, so x 0.3 and y 0.25 give "xy": [0.3,
            // 0.25].
            String jsonInputString = "{\"on\": true,  \"xy\": ["+valX+", "+valY+"]}";

            byte[] postData = jsonInputString.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) host.openConnection();
            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(timeout);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            connection.setDoOutput(true);

            try {
                OutputStream os = connection.getOutputStream();
                os.write(postData);
                os.close();
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                String responseStr = sb.toString();
                if (responseStr.contains("success")) {
                    postReplyAsString[0] = "200 OK";
                } else {
                    postReplyAsString[0] = "error";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("TAGPRINT",ex.toString());
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            Log.d("TAGPRINT", e.toString());
            e.printStackTrace();
        }

        return postReplyAsString;
    }

    /**
     * Turns the light on and starts the colorloop effect, with the same result mapping as the
     * other setters.
     */
    public static String[] setColorLoopOn(String bridgeIP, String hueUsername, String lightId){

        String url = "http://"+bridgeIP+"/api/"+hueUsername+"/lights/"+lightId+"/state";

        URL host;
        HttpURLConnection connection;
        String[] postReplyAsString = new String[1];

        try {
            host = new URL(url);
            String jsonInputString = "{\"on\": true, \"effect\": \"colorloop\"}";

            byte[] postData = jsonInputString.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) host.openConnection();
            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(timeout);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            connection.setDoOutput(true);

            try {
                OutputStream os = connection.getOutputStream();
                os.write(postData);
                os.close();
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                String responseStr = sb.toString();
                if (responseStr.contains("success")) {
                    postReplyAsString[0] = "200 OK";
                } else {
                    postReplyAsString[0] = "error";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("TAGPRINT",ex.toString());
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            Log.d("TAGPRINT",e.toString());
            e.printStackTrace();
        }

        return postReplyAsString;
    }

    /**
     * Sends effect none. Because on is also set to true, stopping the loop switches on a light
     * that was off.
     */
    public static String[] setColorLoopOff(String bridgeIP, String hueUsername, String lightId){

        String url = "http://"+bridgeIP+"/api/"+hueUsername+"/lights/"+lightId+"/state";

        URL host;
        HttpURLConnection connection;
        String[] postReplyAsString = new String[1];

        try {
            host = new URL(url);
            String jsonInputString = "{\"on\": true, \"effect\": \"none\"}";

            byte[] postData = jsonInputString.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) host.openConnection();
            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(timeout);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            connection.setDoOutput(true);

            try {
                OutputStream os = connection.getOutputStream();
                os.write(postData);
                os.close();
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                String responseStr = sb.toString();
                if (responseStr.contains("success")) {
                    postReplyAsString[0] = "200 OK";
                } else {
                    postReplyAsString[0] = "error";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("TAGPRINT",ex.toString());
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            Log.d("TAGPRINT",e.toString());
            e.printStackTrace();
        }

        return postReplyAsString;
    }

    /**
     * Turns the light on and requests the lselect alert through the same PUT flow as the other
     * light setters.
     */
    public static String[] setAlertOn(String bridgeIP, String hueUsername, String lightId){

        String url = "http://"+bridgeIP+"/api/"+hueUsername+"/lights/"+lightId+"/state";

        URL host;
        HttpURLConnection connection;
        String[] postReplyAsString = new String[1];

        try {
            host = new URL(url);
            String jsonInputString = "{\"on\": true, \"alert\": \"lselect\"}";

            byte[] postData = jsonInputString.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) host.openConnection();
            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(timeout);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            connection.setDoOutput(true);

            try {
                OutputStream os = connection.getOutputStream();
                os.write(postData);
                os.close();
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                String responseStr = sb.toString();
                if (responseStr.contains("success")) {
                    postReplyAsString[0] = "200 OK";
                } else {
                    postReplyAsString[0] = "error";
                }
                postReplyAsString[0] = responseStr;

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("TAGPRINT",ex.toString());
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            Log.d("TAGPRINT",e.toString());
            e.printStackTrace();
        }

        return postReplyAsString;
    }

    /**
     * Manual entry point: switches off light 1 at a fixed LAN address and logs the outcome string.
     */
    public static void main(String args[]){
        Log.d("TAGPRINT", turnOffPhilipsLight("192.168.1.66", "YOUR_HUE_USERNAME", "1")[0] );
    }

}
