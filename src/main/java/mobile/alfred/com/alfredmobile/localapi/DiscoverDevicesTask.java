/*
 * Sends one SSDP M-SEARCH per map entry on a background thread and turns the first reply to each
 * search into app package identifiers, which are passed to the install activity afterwards.
 * doInBackground walks the map keys as search targets and uses their values as MX delays.
 * sendBroadcast builds each request, waits up to timeout ms for a single datagram and checks it
 * for substrings. The list of identifiers and the last search target are fields written on the
 * worker thread and read by onPostExecute once the loop has finished.
 */
package mobile.alfred.com.alfredmobile.localapi;

import android.os.AsyncTask;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import unnamed.OperationResult;

public class DiscoverDevicesTask extends AsyncTask<Void, Void, OperationResult> {

    private PagerInstallDeviceActivity pagerInstallDeviceActivity;
    private String TAG = "DiscoverDevicesTask";
    private Map<String, String> mapData;
    /**
     * Package identifiers collected across all searches; if several searches match the same
     * identifier, it is added again.
     */
    private List<String> deviceFound = new ArrayList<>();
    /**
     * Holds the search target of the latest sendBroadcast call, so after the loop it is the last
     * key the map iterator returned.
     */
    private String current = "";
    /**
     * Receive timeout in milliseconds passed to setSoTimeout; a value of zero there waits without
     * limit.
     */
    private int timeout;

    public DiscoverDevicesTask(PagerInstallDeviceActivity pagerInstallDeviceActivity, Map<String, String> mapData, int timeout) {
        this.pagerInstallDeviceActivity = pagerInstallDeviceActivity;
        this.mapData = mapData;
        this.timeout = timeout;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {


        // Searches run one after another in the supplied map's iteration order, so the whole run
        // can take up to the number of keys times timeout.
        for (String data : mapData.keySet()) {
            Log.d("mando", "DATA " + data + " MX " + mapData.get(data));
            sendBroadcast(data, mapData.get(data));
        }

        // No result value is produced; what was found stays in deviceFound for onPostExecute to
        // read.
        return null;
    }

    private void sendBroadcast(String data, String mx) {
        this.current = data;
        DatagramSocket socket = null;

        try {

            // A reply is read into at most 1024 bytes; text beyond that is not seen by the checks
            // below.
            byte receiveData[] = new byte[1024];

            StringBuffer msg = new StringBuffer();
            // Each header line ends in CRLF and a blank line ends the request, as the HTTP-style
            // SSDP format requires.
            msg.append("M-SEARCH * HTTP/1.1\r\n");
            msg.append("HOST: 239.255.255.250:1900\r\n");
            msg.append("ST: " + data + "\r\n");
            msg.append("MAN: \"ssdp:discover\"\r\n");
            msg.append("MX: " + mx + "\r\n");
            msg.append("\r\n");
            Log.d(TAG, "request: " + msg.toString());
            byte[] sendData = msg.toString().getBytes();

            // The datagram goes to the SSDP host and port given by LocalNetworkSettings, not to
            // the HOST header literal above.
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(LocalNetworkSettings.ssdpHost()), LocalNetworkSettings.ssdpPort());

            socket = new DatagramSocket();
            socket.send(sendPacket);

            DatagramPacket receive = new DatagramPacket(receiveData, receiveData.length);
            socket.setSoTimeout(timeout);
            // Only one datagram is read per search, so the first device to answer decides what is
            // matched; a SocketTimeoutException after timeout ms ends up in the catch below and
            // adds nothing.
            socket.receive(receive);

            // The whole 1024-byte buffer is decoded, so the unused tail becomes NUL characters;
            // the substring tests are not affected by them.
            String responseFromServer = new String(receive.getData());

            // These checks are independent, so one reply can add more than one identifier.
            if (responseFromServer.toLowerCase().contains("belkin")) {
                deviceFound.add("com.belkin.wemoandroid");
            }


            if (responseFromServer.toLowerCase().contains("hue-bridgeid")) {
                deviceFound.add("com.philips.lighting.hue");
            }


            // This case needs three things at once: the root-device target line, a dmr.xml path
            // and a specific server string, the last matched ignoring case.
            if (responseFromServer.toLowerCase().contains("st: upnp:rootdevice")) {
                if (responseFromServer.contains("dmr.xml")) {
                    if (responseFromServer.toLowerCase().contains("nflc/2.3 upnp/1.0 dlnadoc/1.50")) {
                        deviceFound.add("com.musaic.musaiccontrol");
                    }
                }

            }

            if (responseFromServer.toLowerCase().contains("sonos")) {
                if (responseFromServer.contains("/device_description.xml")) {
                    //sonos music
                    deviceFound.add("com.sonos.acr");

                }
            }

            Log.d(TAG, "" + responseFromServer);
            // On success the socket is closed here; on any exception the catch closes it instead.
            socket.close();

        } catch (Exception e) {
            Log.e("exception", "" + e.getMessage());
            if(socket != null){
                socket.close();
            }
        }

    }

    @Override
    protected void onPostExecute(OperationResult postResultOperation) {
        Log.d(TAG, "4 onPostExecute");

        // The list reaches the activity only when the last search target was wifi_bulb, compared
        // ignoring case; for any other last target the findings are dropped.
        if (current.equalsIgnoreCase("wifi_bulb")) {
            this.pagerInstallDeviceActivity.updateDiscoverList(deviceFound);
        }

    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled");
    }
}
