/*
 * Finds devices on the local network over SSDP on a background thread and reports them to
 * whichever of three screens created the task: the install pager, the plug dashboard or the lights
 * dashboard. wemoDiscovery sends one M-SEARCH over multicast and the same packet again from a
 * plain socket bound to socket_port. It then reads replies until a receive times out, fetching
 * setup.xml from each reply's LOCATION to read the device's MAC address. Results are kept in
 * fields (deviceFound, deviceToSend, the bridge map) that onPostExecute reads after the worker
 * finishes. manageErrors sends the not-found outcome from the worker thread, at most once.
 */
package mobile.alfred.com.alfredmobile.localapi.belkinwemo;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import mobile.alfred.com.alfredmobile.localapi.LocalNetworkSettings;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import unnamed.OperationResult;
import unnamed.SmartDevice;
import unnamed.StringExtractor;

public class DiscoverBelkinAsyncTask extends AsyncTask<Void, Void, OperationResult> {


    private DashboardLightsActivity dashboardLightsActivity;
    private DashboardPlugActivity dashboardPlugActivity;
    /**
     * Bridges found for the lights dashboard, keyed by the id taken from the USN; the key check
     * keeps a bridge that answers more than once from being added twice.
     */
    private HashMap<String, SmartDevice> wemoLightsConfigMap = new HashMap<>();
    /**
     * Set on the first match that matters to the current screen; both manageErrors and
     * onPostExecute check it before sending any not-found callback.
     */
    private boolean deviceFound = false;

    /**
     * Both sockets use this local port, so replies to the first, multicast send can still reach
     * the second socket, which is the only one that reads.
     */
    private int socket_port;
    private String TAG = "DiscoverBelkinAsyncTask";
    /**
     * Keeps manageErrors to one run per task, even though the timeout, per-reply failure, finally
     * and outer catch paths all call it.
     */
    private boolean manageErrorCalled = false;
    private String myDeviceMacAddress;
    /**
     * In milliseconds. Used both as the receive timeout between replies and as the HTTP connect
     * and read timeouts.
     */
    private int timeout = 6000;
    /**
     * First device matched for the install pager in a non-camera search; it is handed over in
     * onPostExecute.
     */
    private SmartDevice deviceToSend;
    /**
     * The plug constructor leaves this null; it is read only on the install-pager and lights
     * paths, and the constructors for those screens set it.
     */
    private String typeToInstall;
    private PagerInstallDeviceActivity pagerInstallDeviceActivity;

    /**
     * Lights dashboard mode: the type is fixed to Light so that bridges pass the filter in
     * wemoDiscovery.
     */
    public DiscoverBelkinAsyncTask(DashboardLightsActivity dashboardLightsActivity, int socket_port, String myDeviceMacAddress) {
        this.dashboardLightsActivity = dashboardLightsActivity;
        this.myDeviceMacAddress = myDeviceMacAddress;
        this.socket_port = socket_port;
        typeToInstall = "Light";
    }

    /**
     * Plug dashboard mode: myDeviceMacAddress picks which answering device enables local control.
     */
    public DiscoverBelkinAsyncTask(DashboardPlugActivity dashboardPlugActivity, int socket_port, String myDeviceMacAddress) {
        this.dashboardPlugActivity = dashboardPlugActivity;
        this.myDeviceMacAddress = myDeviceMacAddress;
        this.socket_port = socket_port;

    }


    /**
     * Install mode: no MAC address is set, and type chooses between the camera path and the
     * first-device path.
     */
    public DiscoverBelkinAsyncTask(PagerInstallDeviceActivity pagerInstallDeviceActivity, int socket_port, String type) {
        this.pagerInstallDeviceActivity = pagerInstallDeviceActivity;
        this.socket_port = socket_port;
        this.typeToInstall = type;
    }


    @Override
    protected OperationResult doInBackground(Void... params) {
        wemoDiscovery();
        return null;
    }


    @Override
    protected void onPostExecute(OperationResult postResultOperation) {
        Log.d(TAG, "4 onPostExecute");

        //update fragment controller that loop is finished
        if (pagerInstallDeviceActivity != null) {
            // When a device was found but deviceToSend is still null (the camera path), neither
            // call is made here, because cameras were already reported during the loop.
            if (!deviceFound) {
                pagerInstallDeviceActivity.onBelkinNotFound();
            } else {
                if (deviceToSend != null) {
                    pagerInstallDeviceActivity.onBelkinDiscovered(deviceToSend);
                }
            }
        }

        if (dashboardPlugActivity != null) {
            // A plug match was already reported from inside the loop, so only the not-found case
            // is sent here; when nothing matched, the plug screen gets null both from manageErrors
            // and from here.
            if (!deviceFound) {
                dashboardPlugActivity.enableBelkinLocalControl(null);
            }
        }


        if (dashboardLightsActivity != null) {
            // The lights screen always gets the map here; it is empty when no bridge matched.
            dashboardLightsActivity.onBelkinBulbsFound(wemoLightsConfigMap);
        }
    }


    private void wemoDiscovery() {
        Log.d(TAG, " is called!");
        MulticastSocket multicastSocket = null;
        DatagramSocket datagramSocket = null;
        try {
            InetAddress group_address = null;
            InetSocketAddress source_address = null;
            DatagramPacket datagramPacket;
            InetSocketAddress endpoint = null;
            // getLocalHost resolves this device's own host name, and the multicast socket binds to
            // that address on socket_port.
            source_address = new InetSocketAddress(InetAddress.getLocalHost(), socket_port);
            Log.d(TAG, source_address.getAddress() + "");
            group_address = InetAddress.getByName(LocalNetworkSettings.ssdpHost());
            endpoint = new InetSocketAddress(group_address, LocalNetworkSettings.ssdpPort());



            // The search target is the vendor device URN prefix; MX 5 lets devices delay their
            // answer by up to 5 seconds, which is inside the 6000 ms receive timeout.
            StringBuffer msg = new StringBuffer();
            msg.append("M-SEARCH * HTTP/1.1\r\n");
            msg.append("HOST: 239.255.255.250:1900\r\n");
            msg.append("ST: urn:Belkin:device:\r\n");
            msg.append("MAN: \"ssdp:discover\"\r\n");
            msg.append("MX: 5\r\n");
            msg.append("\r\n");
            Log.d(TAG, "request: " + msg.toString());
            byte[] sendData = msg.toString().getBytes();

            datagramPacket = new DatagramPacket(sendData, sendData.length, endpoint);

            try {
                // Created unbound so that address reuse can be turned on before bind; this socket
                // only sends and is closed right afterwards.
                multicastSocket = new MulticastSocket(null);
                multicastSocket.setReuseAddress(true);
                multicastSocket.bind(source_address);
                Log.d(TAG, "Source-Address =" + source_address.getAddress());
                // A TTL of 4 lets the multicast packet cross up to four router hops.
                multicastSocket.setTimeToLive(4);
                Log.d(TAG, "Send multicast request.");
                multicastSocket.send(datagramPacket);
            } finally {
                Log.d(TAG, "Multicast ends. Close connection.");
                multicastSocket.disconnect();
                multicastSocket.close();
            }

            try {
                // The same packet is sent a second time from a socket that stays open to read the
                // replies.
                datagramSocket = new DatagramSocket(socket_port);
                datagramSocket.setSoTimeout(timeout);
                Log.d(TAG, "Send datagram packet.");
                datagramSocket.send(datagramPacket);

                try {
                    // This loop has no normal exit: it ends when receive waits timeout ms without
                    // a datagram, or when another exception leaves through the finally to the
                    // outer catch.
                    while (true) {
                        // Each reply gets a fresh 1536-byte buffer, so no text is left over from
                        // an earlier, longer reply.
                        DatagramPacket response = new DatagramPacket(new byte[1536], 1536);
                        datagramSocket.receive(response);
                        String responseFromServer = new String(response.getData());
                        Log.d(TAG, "Receive message: " + responseFromServer);
                        // I've got a response.
                        Log.d(TAG, "Receive SSDP Message. " + responseFromServer);
                        String clearResponse = responseFromServer;
                        String responseAddress = StringExtractor.extractBetween(responseFromServer, "LOCATION: ", "/setup.xml"); // location
                        // URL
                        int usnIndex = clearResponse.indexOf("USN: ");
                        // Keeps everything from USN: to the end of the buffer, later headers
                        // included; the cut below trims it down.
                        String deviceName = usnIndex >= 0 ? clearResponse.substring(usnIndex) : null; // USN (UUID
                        // from device)
                        if (responseAddress != null && deviceName != null) { // the response
                            // was successful
                            Log.d(TAG, "Wemo device found at URL " + responseAddress);
                            try {
                                // This holds the whole setup.xml body joined into one line. On
                                // HTTP failure it is "".
                                String setupXml = performGetCall(responseAddress + "/setup.xml");
                                Log.d(TAG, "friendlyNameResponse" + setupXml);
                                SmartDevice smartDevice = new SmartDevice();
                                deviceName = deviceName.replace("USN: ", "");
                                // Example: a USN value of uuid:Lightswitch-1_0-X followed by
                                // ::urn:Belkin:device: and a type becomes uuid:Lightswitch-1_0-X.
                                // If the marker is absent, indexOf gives -1, substring throws, and
                                // the catch below handles it.
                                deviceName = deviceName.substring(0, deviceName.indexOf("::urn:Belkin:device:"));
                                String macAddress = StringExtractor.extractBetween(setupXml, "<macAddress>", "</macAddress>");

                                // Plug mode matches the MAC address ignoring case; only the first
                                // matching reply enables local control, with the reply's base URL
                                // as the address.
                                if (dashboardPlugActivity != null && macAddress != null && macAddress.equalsIgnoreCase(myDeviceMacAddress)) {
                                    if (dashboardPlugActivity != null && !deviceFound) {
                                        deviceFound = true;
                                        dashboardPlugActivity.enableBelkinLocalControl(responseAddress);
                                    }
                                }
                                smartDevice.setAdditionalId(macAddress);
                                smartDevice.setIp(responseAddress);
                                Log.d(TAG, "DEVICE found " + smartDevice + " deviceFound " + deviceFound);
                                if (pagerInstallDeviceActivity != null) {
                                    // A camera search reports every reply whose USN contains
                                    // netcam, more than once if a camera answers repeatedly; other
                                    // types keep only the first device.
                                    if (typeToInstall.equalsIgnoreCase("Camera")) {
                                        String tempName = deviceName.toLowerCase();
                                        Log.d(TAG, "DEVICE found sono qui");
                                        if (tempName.toLowerCase().contains("netcam")) {
                                            smartDevice.setProprietaryId(deviceName);
                                            deviceFound = true;
                                            pagerInstallDeviceActivity.onBelkinCameraFound(smartDevice);
                                        }
                                    } else {
                                        if (!deviceFound) {
                                            deviceFound = true;
                                            Log.d(TAG, "DEVICE found 2");
                                            smartDevice.setProprietaryId(deviceName);
                                            deviceToSend = smartDevice;
                                        }
                                    }


                                } else {
                                    if (dashboardLightsActivity != null) {
                                        smartDevice.setProprietaryId(deviceName);
                                        String tempName = deviceName.toLowerCase();
                                        // On the lights screen a device is added only if its id is
                                        // new and its USN contains bridge; all other devices are
                                        // ignored.
                                        if (!wemoLightsConfigMap.containsKey(smartDevice.getProprietaryId())) {
                                            if (tempName.toLowerCase().contains("bridge") && typeToInstall.equals("Light")) {
                                                //filter only belkin bulbs on lights activity
                                                wemoLightsConfigMap.put(smartDevice.getProprietaryId(), smartDevice);
                                                deviceFound = true;
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // A failure on one reply is logged and the loop continues; if
                                // nothing had matched yet, manageErrors may already have told the
                                // screen not-found before a later reply matches.
                                Log.d(TAG, "Could not find wemo friendlyName " + e);
                                if (!manageErrorCalled) {
                                    manageErrors();
                                }
                            }
                        }

                    }

                } catch (SocketTimeoutException sto) {
                    // The usual end of discovery: the first gap of timeout ms between replies.
                    Log.d(TAG, "Message receive timed out. manageErrorCalled? " + manageErrorCalled + " - device found? " + deviceFound);
                    if (!manageErrorCalled) {
                        manageErrors();
                    }
                }
            } finally {
                {
                    Log.d(TAG, "finally");
                    if (datagramSocket != null) {
                        datagramSocket.disconnect();
                        datagramSocket.close();
                    }


                    // Reached on both the timeout and the failure paths; the flag keeps this to
                    // one call.
                    if (!manageErrorCalled) {
                        manageErrors();
                    }

                }
            }
        } catch (Exception e) {
            // Also covers failures before the read loop, such as the host lookup, and anything
            // thrown out of the finally block.
            e.printStackTrace();
            if (!manageErrorCalled) {
                manageErrors();
            }

            Log.d(TAG, "Could not start wemo device discovery " + e.getMessage());
        }


    }

    /**
     * Called from doInBackground, so these callbacks run on the worker thread, not the UI thread.
     * The lights activity gets null here only when no bridge was found; onPostExecute then passes
     * the (empty) map.
     */
    private void manageErrors() {
        // Set first, so every later caller sees it and skips the call.
        manageErrorCalled = true;

        // When something matched, nothing is sent here and onPostExecute delivers the result; the
        // install pager is never told from here.
        if (!deviceFound) {
            if (dashboardLightsActivity != null) {
                dashboardLightsActivity.onBelkinBulbsFound((HashMap<String, SmartDevice>) null);
            } else {
                if (dashboardPlugActivity != null) {
                    dashboardPlugActivity.enableBelkinLocalControl(null);
                }
            }
        }
    }

    // HTTP GET request
    public String performGetCall(String url) {

        URL obj = null;
        HttpURLConnection con = null;
        BufferedReader in = null;
        try {
            obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();

            con.setRequestMethod("GET");
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);

            // getResponseCode sends the request; getInputStream then throws an IOException for
            // error status codes, which makes this method return the empty string.
            int responseCode = con.getResponseCode();
            System.out.println("\nSending 'GET' request to URL : " + url);
            System.out.println("Response Code : " + responseCode);

            in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine drops line breaks, so the XML comes back joined into one line.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            return response.toString();

        } catch (MalformedURLException e) {

            // Returning "" lets the caller keep handling the reply; a device not found is
            // reported when discovery ends, so a later reply can still match.
            return "";
        } catch (ProtocolException e) {

            return "";

        } catch (IOException e) {

            return "";
        } finally {
            // Closing the reader a second time after the success path has no effect; the reader
            // and the connection are released on every path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }


    }


}
