package mobile.alfred.com.alfredmobile.localapi.musaic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import mobile.alfred.com.alfredmobile.util.Log;

public class MusaicApi {

    /**
     * play, next, previous and pause share one body shape, {"transport":"<command>"}, differing
     * only in the command word.
     */
    public static String play(String location){
        String url = location+"/api/speaker";
        String body = "{\"transport\":\"play\"}";
        return performPostCall(url, body);
    }

    public static String next(String location){
        String url = location+"/api/speaker";
        String body = "{\"transport\":\"skip_forward\"}";
        return performPostCall(url, body);
    }

    public static String previous(String location){
        String url = location+"/api/speaker";
        String body = "{\"transport\":\"skip_back\"}";
        return performPostCall(url, body);
    }

    /**
     * mute is written as a JSON boolean, so true gives {"volume":{"mute":true}}.
     */
    public static String mute(String location,boolean mute){
        String url = location+"/api/speaker";
        String body = "{\"volume\":{\"mute\":"+mute+"}}";
        return performPostCall(url, body);
    }

    /**
     * level is inserted unchanged, e.g. 30 gives {"volume":{"set":30}}; no range check is done
     * here.
     */
    public static String volume(String location,int level){
        String url = location+"/api/speaker";
        String body = "{\"volume\":{\"set\":"+level+"}}";
        return performPostCall(url, body);
    }

    /**
     * The position is nested under transport, e.g. 90 gives {"transport":{"seek":90}}.
     */
    public static String seek(String location,int level){
        String url = location+"/api/speaker";
        String body = "{\"transport\":{\"seek\":"+level+"}}";
        return performPostCall(url, body);
    }

    /**
     * Starts playing the item at url_uri, sending title, album and artist as metadata in a
     * play_item object.
     */
    public static String playURL(String location, String url_uri, String title,String album, String author, String formattedUri) {

        String url = location+"/api/speaker";
        String body = "{\"play_item\":{\"url\":\""+url_uri+"\",\"title\":\""+title+"\",\"album\":\""+album+"\",\"artist\":\""+author+"\"}}";

        Log.d("URL_BODY", body + "");
        return performPostCall(url, body);
    }

    public static String pause(String location){
        String url = location+"/api/speaker";
        String body = "{\"transport\":\"pause\"}";
        return performPostCall(url, body);
    }

    public static String getStatus(String location){
        String url = location+"/api/speaker";
        return performGetCall(url);
    }

    public static String getQueue(String location){
        String url = location+"/api/queue";
        return performGetCall(url);
    }

    public static String getTime(String location){
        String url = location+"/api/time";
        return performGetCall(url);
    }

    /**
     * Opens a GET with default timeouts. The body is read only on 200; any other status or an I/O
     * error returns "".
     */
    public static String performGetCall(String requestURL) {
        URL url;
        String response = "";
        try {
            url = new URL(requestURL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            int responseCode= conn.getResponseCode();

            if (responseCode== HttpURLConnection.HTTP_OK) {
                response= readGetStream(conn.getInputStream());
            }
            else {
                response="";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Reads line by line and joins lines without separators, so a body "a\nb" comes back as "ab".
     * The reader is closed in finally. A read error returns whatever was collected before it.
     */
    private static String readGetStream(InputStream is) {
        BufferedReader br = null;
        StringBuffer response = new StringBuffer();
        String line = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }

    /**
     * Sends body as UTF-8 JSON with 5-second connect and read timeouts. The body has to be written
     * and the stream closed before getResponseCode, which completes the request and waits for the
     * reply.
     */
    public static String performPostCall(String requestURL, String body) {
        Log.d("REQUEST_URL", "" + requestURL);
        URL url;
        String response = "";
        try {
            url = new URL(requestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(body);
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Response lines are concatenated without line breaks, as in readGetStream.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = "";
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
            } else {
                response = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("RESPONSE",response+" ");
        return response;
    }


    /**
     * Encodes params as form data. Each key and value is URL-encoded in UTF-8 and pairs are joined
     * with "&", so {a="x y"} gives "a=x+y". Pair order follows HashMap iteration and is not fixed.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    public static String addSongToQueue( String location, String uri, String title,String album, String author, String formattedUri) {
        String url = location + "/api/speaker";
        // The add_playlist_to_queue list holds a single entry carrying only title and url.
        String body = "{\"add_playlist_to_queue\":[{\"title\":\"" + title + "\",\"url\":\"" + uri + "\"}]}";
        return performPostCall(url, body);
    }

}
