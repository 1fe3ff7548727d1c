package mobile.alfred.com.tasks.lifxlocal.client;

import android.content.Context;

import mobile.alfred.com.tasks.lifxlocal.network_context.LFXNetworkContext;

/**
 * The app-wide entry point to the LIFX LAN: one shared client holding one local network context,
 * which is connected and disconnected by the screens that use it.
 */
public class LFXClient {

    private static LFXClient sharedInstance;

    private final LFXNetworkContext localNetworkContext = new LFXNetworkContext();

    private LFXClient() {
    }

    public static synchronized LFXClient getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new LFXClient();
        }
        return sharedInstance;
    }

    public LFXNetworkContext getLocalNetworkContext() {
        return localNetworkContext;
    }
}
