package mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.com.belkin.wemo.localsdk;

/**
 * One WeMo device found on the LAN by WeMoSDKContext: its UDN, the root URL of its UPnP server
 * ("http://ip:port") and the last binary state it reported ("1" on or motion, "0" off or quiet).
 * A device that stops answering stays listed but is no longer available.
 */
public class WeMoDevice {

    final String udn;
    final String serverRoot;
    private volatile String state;
    private volatile boolean available = true;

    WeMoDevice(String udn, String serverRoot) {
        this.udn = udn;
        this.serverRoot = serverRoot;
    }

    /**
     * The last state read, or null before the first answer.
     */
    public String getState() {
        return state;
    }

    void setState(String state) {
        this.state = state;
    }

    public boolean isAvailable() {
        return available;
    }

    void setAvailable(boolean available) {
        this.available = available;
    }
}
