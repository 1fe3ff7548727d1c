package unnamed;

import mobile.alfred.com.alfredmobile.util.Log;

/**
 * The login and sign-up analytics. Analytics is a service this app doesn't reach from here: each
 * event is written to the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static Analytics instance;

    private Analytics() {
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void logEvent(AnalyticsEvent event) {
        Log.i(TAG, event.toString());
    }

    public void log(SignUpEvent event) {
        logEvent(event);
    }
}
