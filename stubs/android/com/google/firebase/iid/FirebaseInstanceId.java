/* Stand-in for Firebase's FirebaseInstanceId (the served one is AndroidX-based; this app is on the
 * support library): the id of this install and its push token, made once and kept in the app's
 * preferences. When a token is first made it is handed to the app's FirebaseMessagingService
 * (onNewToken), as Firebase does. */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null || instance.context != FirebaseApp.getInstance().getApplicationContext()) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String getId() {
        synchronized (FirebaseInstanceId.class) {
            String id = prefs().getString(KEY_ID, null);
            if (id == null) {
                id = random(8);
                prefs().edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }

    /** The push token; made on first call, which also hands it to the app's messaging service. */
    public String getToken() {
        String token;
        boolean made = false;
        synchronized (FirebaseInstanceId.class) {
            token = prefs().getString(KEY_TOKEN, null);
            if (token == null) {
                token = getId() + ":" + random(105);
                prefs().edit().putString(KEY_TOKEN, token).commit();
                made = true;
            }
        }
        if (made) {
            FirebaseMessagingService.deliverNewToken(context, token);
        }
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String id = getId();
        final String token = getToken();
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
