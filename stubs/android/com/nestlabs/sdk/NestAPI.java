/* Stand-in for the Nest Android SDK's NestAPI (not served by any registry; the Nest cloud service
 * can't be reached from here): it keeps the access token it is given and the smoke/CO listeners
 * added to it, and hands every smoke/CO alarm update it receives (updateSmokeCOAlarms, as the
 * service's stream would) to those listeners on the main thread. */
package com.nestlabs.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NestAPI {

    private static Context appContext;
    private static NestAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<NestListener.SmokeCOAlarmListener> smokeCOAlarmListeners = new ArrayList<>();
    private String accessToken;
    private ArrayList<SmokeCOAlarm> lastSmokeCOAlarms;

    private NestAPI() {
    }

    public static void setAndroidContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NestAPI getInstance() {
        if (appContext == null) {
            throw new IllegalStateException("NestAPI.setAndroidContext must be called first");
        }
        if (instance == null) {
            instance = new NestAPI();
        }
        return instance;
    }

    /** An empty token fails; any other is kept for the session and reported authenticated. */
    public void authWithToken(final String token, final NestListener.AuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.trim().isEmpty()) {
                    accessToken = null;
                    listener.onAuthFailure(new NestException("no Nest access token"));
                } else {
                    accessToken = token;
                    listener.onAuthSuccess();
                }
            }
        });
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** A listener added after an update gets the last one at once; null adds nothing. */
    public void addSmokeCOAlarmListener(final NestListener.SmokeCOAlarmListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (smokeCOAlarmListeners) {
            smokeCOAlarmListeners.add(listener);
        }
        final ArrayList<SmokeCOAlarm> last = lastSmokeCOAlarms;
        if (last != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdate(new ArrayList<>(last));
                }
            });
        }
    }

    /** The listener gets no further updates. */
    public void removeListener(NestListener listener) {
        synchronized (smokeCOAlarmListeners) {
            smokeCOAlarmListeners.remove(listener);
        }
    }

    /** Delivers a smoke/CO alarm update to every listener, as the service's stream would. */
    public void updateSmokeCOAlarms(final List<SmokeCOAlarm> alarms) {
        lastSmokeCOAlarms = new ArrayList<>(alarms);
        final List<NestListener.SmokeCOAlarmListener> targets;
        synchronized (smokeCOAlarmListeners) {
            targets = new ArrayList<>(smokeCOAlarmListeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NestListener.SmokeCOAlarmListener l : targets) {
                    l.onUpdate(new ArrayList<>(lastSmokeCOAlarms));
                }
            }
        });
    }
}
