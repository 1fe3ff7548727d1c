/*
 * Lets callers observe the lifecycle of every Activity in the application through ActivityListener
 * subclasses. The helper creates LifecycleCallbacks only on API 14 or newer; on older versions
 * register returns false and unregister does nothing. Each registration wraps the listener in a
 * framework callback, registers it with the Application and remembers it in a set, so that
 * unregister can remove all of them at once.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * A helper class for adding new Activity lifecycle callbacks on API 14+.
 */

public class ActivityLifecycleHelper {
    private final Application application;

    private LifecycleCallbacks lifecycleCallbacks;


    public ActivityLifecycleHelper(Context context) {
        // Uses the application context so no Activity is held; the cast throws ClassCastException
        // if that context is not an Application.
        application = (Application) context.getApplicationContext();
        // Application lifecycle callbacks exist only from ICE_CREAM_SANDWICH (API 14), so below
        // that lifecycleCallbacks stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            lifecycleCallbacks = new LifecycleCallbacks(application);
        }
    }



    public boolean register(ActivityListener listener) {
        // Returns false when lifecycleCallbacks is null (below API 14) or when the stored
        // Application is null.
        return lifecycleCallbacks != null && lifecycleCallbacks. register(listener);
    }

    /**
     * Unregisters all callbacks registered through this helper.
     */
    public void unregister() {
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.unregisterAll();
        }
    }

    static class LifecycleCallbacks {
        private final Application application;
        /**
         * Each register call adds a new anonymous wrapper, so registering the same listener twice
         * adds two entries and the listener is called twice per event.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();

        LifecycleCallbacks(Application application) {
            this.application = application;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void unregisterAll() {
            // Entries stay in the set after being unregistered, so a later unregisterAll
            // unregisters them again and new registrations join the same set.
            for (Application.ActivityLifecycleCallbacks callback : this.callbacks) {
                this.application.unregisterActivityLifecycleCallbacks(callback);
            }
        }


        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private boolean register(final ActivityListener listener) {
            if (this.application != null) {
                // Forwards each event unchanged to the listener, whose methods are empty unless
                // the subclass overrides them.
                final Application.ActivityLifecycleCallbacks c = new Application.ActivityLifecycleCallbacks() {
                     @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                         listener.onActivityCreated(activity, bundle);
                    }

                     @Override
                    public void onActivityStarted(Activity activity) {
                         listener.onActivityStarted(activity);
                    }

                     @Override
                    public void onActivityResumed(Activity activity) {
                         listener.onActivityResumed(activity);
                    }

                     @Override
                    public void onActivityPaused(Activity activity) {
                         listener.onActivityPaused(activity);
                    }

                     @Override
                    public void onActivityStopped(Activity activity) {
                         listener.onActivityStopped(activity);
                    }

                     @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                         listener.onActivitySaveInstanceState(activity, bundle);
                    }

                     @Override
                    public void onActivityDestroyed(Activity activity) {
                         listener.onActivityDestroyed(activity);
                    }
                };
                application.registerActivityLifecycleCallbacks(c);
                callbacks.add(c);
                return true;
            }
            return false;
        }

    }

    /**
     * Abstract only to force subclassing; a subclass overrides just the events it cares about.
     */
    public static abstract class ActivityListener {
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

}
