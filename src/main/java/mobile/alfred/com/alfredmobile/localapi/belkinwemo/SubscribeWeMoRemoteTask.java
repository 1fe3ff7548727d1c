/*
 * Asks a device on the local network for remote-access credentials by posting a SOAP RemoteAccess
 * request over a raw socket, then routes the outcome to the install pager. The constructor reads
 * the current home id from the application container, and that id is sent as DeviceId.
 * doInBackground runs subscribeWemoRemote; onPostExecute passes a three-string result to the
 * credentials callback, or shows a retry dialog when the result is null. An I/O failure, a missing
 * homeId or key, or a key reading fail all end as null.
 */
package mobile.alfred.com.alfredmobile.localapi.belkinwemo;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import unnamed.StringExtractor;

public class SubscribeWeMoRemoteTask extends AsyncTask<Void, Void, String[]> {

    private PagerInstallDeviceActivity pagerInstallDeviceActivity;
    private String TAG = "SubscribeWeMoRemoteTask";
    private String ip;
    private String additionalID;
    private String homeID;

    public SubscribeWeMoRemoteTask(PagerInstallDeviceActivity pagerInstallDeviceActivity, String ip, String additionalID) {
        Log.d("SubscribeWeMoRemoteTask", "IP " + ip + " additionalID " + additionalID);
        this.pagerInstallDeviceActivity = pagerInstallDeviceActivity;
        this.ip = ip;
        this.additionalID = additionalID;
        // The home id is read once, when the task is built; later changes to the current home do
        // not affect this task.
        homeID = ((GideonApplication) pagerInstallDeviceActivity.getApplication()).getContainer().getCurrentHomeId();
    }

    @Override
    protected String[] doInBackground(Void... params) {
        try {
            // ip is used as a URL base, so it must include the scheme and port; example_controller
            // is sent as the DeviceName, and additionalID is only logged.
            return subscribeWemoRemote(ip, homeID, "example_controller", additionalID);
        } catch (IOException e) {
            Log.d("subscribeWemoRemote", "e " + e);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (result != null) {
            this.pagerInstallDeviceActivity.onBelkinCredentials(result, ip, additionalID);
        } else {
            this.pagerInstallDeviceActivity.showBelkinRetryDialog(ip, additionalID);
        }
    }


    private String[] subscribeWemoRemote(String location, String device_id, String phone_name, String mac_address) throws IOException {

        Log.d("wemoLocation", "" + location);
        Log.d("device_id", "" + device_id);
        Log.d("phone_name", "" + phone_name);
        Log.d("mac_address", "" + mac_address);


        // HomeId, MacAddr and the smart-device fields are sent empty, and dst is 0.
        String postData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<s:Body><u:RemoteAccess xmlns:u=\"urn:Belkin:service:remoteaccess:1\">" +
                "<DeviceId>" + device_id + "</DeviceId>" +
                "<dst>0</dst>" +
                "<HomeId></HomeId>" +
                "<DeviceName>" + phone_name + "</DeviceName>" +
                "<MacAddr></MacAddr>" +
                "<smartUniqueId></smartUniqueId>" +
                "<numSmartDev></numSmartDev>" +
                "</u:RemoteAccess>" +
                "</s:Body></s:Envelope>";
        // location needs an explicit port, because url.getPort() returns -1 when the URL has none.
        URL url = new URL(location + "/upnp/control/remoteaccess1");
        Log.d(TAG, "url: " + location + "/upnp/control/remoteaccess1");


        Socket socket;

        socket = new Socket(InetAddress.getByName(url.getHost()), url.getPort());
        // A Connection: close header is sent, so the read loop below ends when the device closes
        // the stream, or after 30000 ms without data. A timeout is an IOException and yields null.
        socket.setSoTimeout(30000);


        try {
            OutputStream out = socket.getOutputStream();

            StringBuffer msg = new StringBuffer();
            // The request line carries the full URL rather than just the path.
            msg.append("POST " + url + " HTTP/1.1\r\n");
            msg.append("Content-Type: text/xml; charset=utf-8\r\n");
            // Content-Length counts the bytes of postData in the platform default charset, the
            // same encoding used to write the body below, so the header and the body agree.
            msg.append("Content-Length: " + postData.getBytes().length + "\r\n");
            msg.append("SOAPACTION: \"" + "urn:Belkin:service:remoteaccess:1#RemoteAccess" + "\"\r\n");
            msg.append("TIMEOUT: Second-1800\r\n");
            msg.append("Connection: close\r\n");
            msg.append("\r\n");
            out.write(msg.toString().getBytes());
            out.write(postData.getBytes());
            out.flush();


            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int br;
            InputStream is = socket.getInputStream();
            // Reads until the device closes the stream; the whole reply, headers included, is
            // decoded as UTF-8.
            while ((br=is.read(buff)) != -1) {
                os.write(buff,0,br);
            }
            String reply = os.toString("UTF-8");

            // the response carries the private key, so only its size is logged
            Log.d(TAG, "InputStream 2 length " + reply.length());


            // Both values are searched in the raw reply text, HTTP headers included.
            String homeId = StringExtractor.extractBetween(reply, "<homeId>", "</homeId>");
            String smartPrivateKey = StringExtractor.extractBetween(reply, "<smartprivateKey>", "</smartprivateKey>");
            // The order is fixed: the sent device id, then homeId, then the private key; the
            // credentials callback receives it in that order.
            String[] response = new String[3];
            response[0] = device_id;
            response[1] = homeId;
            response[2] = smartPrivateKey;

            if(homeId == null){
                return null;
            }

            if(smartPrivateKey == null){
                return  null;
            }

            // A key reading fail, in any letter case and with surrounding spaces, counts as a
            // refusal.
            if(smartPrivateKey.toLowerCase().trim().equalsIgnoreCase("fail")){
                return null;
            }

            return response;


        } catch (IOException e) {
            return null;
        } finally {
            // Closes the socket on every path, including the null returns.
            socket.close();
        }

    }
}
