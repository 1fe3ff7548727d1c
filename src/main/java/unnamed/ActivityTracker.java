package unnamed;

import android.app.Activity;
import android.app.Application;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import mobile.alfred.com.alfredmobile.util.Log;

/**
 * Follows which of the app's screens is in front, through the activity lifecycle callbacks of the
 * application. Sign-in, sign-up and the start screen call refreshForeground once a user is stored;
 * log-out calls reset, which stops following.
 */
public class ActivityTracker {

    private static final String TAG = "ActivityTracker";

    private static ActivityLifecycleHelper helper;
    private static int startedActivities;
    private static final Set<Activity> countedActivities =
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private static String foregroundActivity;

    /**
     * Registers the listener with the application the first time; later calls keep the one
     * already registered, so each lifecycle event is counted once.
     */
    public static synchronized void refreshForeground(Application application) {
        if (helper != null) {
            Log.d(TAG, "foreground: " + foregroundActivity + ", started: " + startedActivities);
            return;
        }
        helper = new ActivityLifecycleHelper(application);
        helper.register(new ActivityLifecycleHelper.ActivityListener() {
            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (ActivityTracker.class) {
                    countedActivities.add(activity);
                    startedActivities++;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (ActivityTracker.class) {
                    foregroundActivity = activity.getClass().getSimpleName();
                }
                Log.d(TAG, "in foreground: " + foregroundActivity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (ActivityTracker.class) {
                    if (countedActivities.remove(activity) && startedActivities > 0) {
                        startedActivities--;
                    }
                    if (startedActivities == 0) {
                        foregroundActivity = null;
                        Log.d(TAG, "app in background");
                    }
                }
            }
        });
    }

    /**
     * Unregisters the listener and forgets the counts; the next refreshForeground starts again.
     */
    public static synchronized void reset(Application application) {
        if (helper != null) {
            helper.unregister();
            helper = null;
        }
        startedActivities = 0;
        countedActivities.clear();
        foregroundActivity = null;
    }
}
