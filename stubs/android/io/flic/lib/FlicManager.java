/* Stand-in for the Flic library's FlicManager (io.flic.lib, not served by any registry; the Flic app
 * it talks to isn't here): it takes the app's credentials, and knows the buttons the Flic app has
 * sent events from (kept in this app's preferences, with the events each is registered for). */
package io.flic.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlicManager {

    private static final String PREFS = "flic_buttons";
    private static String appId;
    private static String appSecret;
    private static String appName;
    private static Context appContext;
    private static FlicManager instance;

    private FlicManager() {
    }

    public static void setAppCredentials(String id, String secret, String name) {
        appId = id;
        appSecret = secret;
        appName = name;
    }

    public static String getAppName() {
        return appName;
    }

    /** The manager, handed to the callback on the main thread once ready. */
    public static void getInstance(Context context, final FlicManagerInitializedCallback callback) {
        if (appId == null || appSecret == null) {
            throw new IllegalStateException("FlicManager.setAppCredentials must be called first");
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (FlicManager.class) {
            if (instance == null) {
                instance = new FlicManager();
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitialized(instance);
            }
        });
    }

    public List<FlicButton> getKnownButtons() {
        List<FlicButton> buttons = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs(appContext).getAll().entrySet()) {
            buttons.add(new FlicButton(e.getKey(), (Integer) e.getValue()));
        }
        return buttons;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A button the Flic app sent an event from becomes known. */
    static FlicButton knownButton(Context context, String buttonId) {
        if (appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        SharedPreferences prefs = prefs(appContext);
        if (!prefs.contains(buttonId)) {
            prefs.edit().putInt(buttonId, FlicBroadcastReceiverFlags.NONE).apply();
        }
        return new FlicButton(buttonId, prefs.getInt(buttonId, FlicBroadcastReceiverFlags.NONE));
    }

    static void saveFlags(String buttonId, int flags) {
        if (appContext != null) {
            prefs(appContext).edit().putInt(buttonId, flags).apply();
        }
    }
}
