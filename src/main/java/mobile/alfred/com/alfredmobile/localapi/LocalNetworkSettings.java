package mobile.alfred.com.alfredmobile.localapi;

/**
 * Where the local-network discovery and set-up messages are sent. On a phone these are the
 * standard SSDP multicast group and port, the LAN broadcast address, the LIFX port, the iKettle's
 * Wi-Fi set-up address and the phone's own /24; for runs and tests on one machine the system
 * properties "alfred.ssdp.host", "alfred.ssdp.port", "alfred.lan.broadcast", "alfred.lifx.port",
 * "alfred.kettle.setup.host", "alfred.kettle.setup.port" and "alfred.kettle.subnet" point them at
 * the device stand-ins (for example 127.0.0.1).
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

    /**
     * The port M-SEARCH requests go to: SSDP_PORT (1900) unless "alfred.ssdp.port" is set.
     */
    public static int ssdpPort() {
        return Integer.getInteger("alfred.ssdp.port", SSDP_PORT);
    }

    /**
     * The UDP port LIFX discovery broadcasts go to: 56700 unless "alfred.lifx.port" is set.
     */
    public static int lifxPort() {
        return Integer.getInteger("alfred.lifx.port", 56700);
    }

    /**
     * The iKettle's Wi-Fi module while it is in set-up mode: 169.254.1.1 unless
     * "alfred.kettle.setup.host" is set.
     */
    public static String kettleSetupHost() {
        return System.getProperty("alfred.kettle.setup.host", "169.254.1.1");
    }

    /**
     * The telnet port of the iKettle's Wi-Fi module: 23 unless "alfred.kettle.setup.port" is set.
     */
    public static int kettleSetupPort() {
        return Integer.getInteger("alfred.kettle.setup.port", 23);
    }

    /**
     * The /24 the iKettle discovery sweeps (three octets, e.g. "192.168.1"): the phone's own,
     * passed in, unless "alfred.kettle.subnet" is set.
     */
    public static String kettleSubnet(String wifiSubnet) {
        return System.getProperty("alfred.kettle.subnet", wifiSubnet);
    }
}
