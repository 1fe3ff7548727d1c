package mobile.alfred.com.alfredmobile.localapi;

/**
 * Where the local-network discovery messages are sent. On a phone these are the standard SSDP
 * multicast group and the LAN broadcast address; for runs and tests on one machine the system
 * properties "alfred.ssdp.host" and "alfred.lan.broadcast" point them at the device stand-ins
 * (for example 127.0.0.1).
 */
public class LocalNetworkSettings {

    public static final int SSDP_PORT = 1900;

    /**
     * The address M-SEARCH requests go to: 239.255.255.250 unless "alfred.ssdp.host" is set.
     */
    public static String ssdpHost() {
        return System.getProperty("alfred.ssdp.host", "239.255.255.250");
    }

    /**
     * The address LAN broadcasts (LIFX discovery) go to: 255.255.255.255 unless
     * "alfred.lan.broadcast" is set.
     */
    public static String broadcastHost() {
        return System.getProperty("alfred.lan.broadcast", "255.255.255.255");
    }
}
