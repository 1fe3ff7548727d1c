/* Stand-in for Firebase's FirebaseMessagingService (the served one is AndroidX-based; this app is
 * on the support library): push delivery is a service. The app's subclass is started with a
 * messaging intent, as Firebase starts it: "com.google.firebase.MESSAGING_EVENT" carries a message
 * (its extras are the data), "com.google.firebase.messaging.NEW_TOKEN" a new token (extra
 * "token"). Each is handed, off the main thread, to onMessageReceived or onNewToken. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    private static final String TAG = "FirebaseMessaging";
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "message from " + message.getFrom() + " not handled by " + getClass().getName());
    }

    public void onNewToken(String token) {
        Log.d(TAG, "new token for " + getClass().getName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handleIntent(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    /** Dispatches one messaging intent to onMessageReceived or onNewToken, on the calling thread. */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /** Starts the app's messaging service (the one declared for MESSAGING_EVENT) with a new token. */
    public static void deliverNewToken(Context context, String token) {
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty()) {
            Log.w(TAG, "no messaging service declared for the new token");
            return;
        }
        ResolveInfo info = services.get(0);
        Intent intent = new Intent(ACTION_NEW_TOKEN)
                .setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name))
                .putExtra(EXTRA_TOKEN, token);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            Log.w(TAG, "messaging service not started for the new token: " + e);
        }
    }
}
