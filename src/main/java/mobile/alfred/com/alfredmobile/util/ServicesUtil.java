/*
 * Stops and restarts the app's background services through explicit Intents, with an Activity
 * overload and a Context overload of identical logic for each operation. stopAllServices stops
 * three services. startAllServices restarts the first one every time and the second only when the
 * device list holds a device whose product and brand match two fixed names. startService restarts
 * a given intent, but on Android O and later only while Utils.isForeground reports true; otherwise
 * it just stops it.
 */
package mobile.alfred.com.alfredmobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import mobile.alfred.com.alfredmobile.service.BelkinWeMoService;
import mobile.alfred.com.alfredmobile.service.GideonService;
import mobile.alfred.com.alfredmobile.service.geofence.GeofenceTransitionsJobIntentService;

import unnamed.SmartDevice;

public class ServicesUtil {

    /**
     * Stopping a service that is not running does nothing, so this can be called at any time.
     */
    public void stopAllServices(Activity activity){


        Intent gideonService = new Intent(activity, GideonService.class);
        activity.stopService(gideonService);

        Intent belkinService = new Intent(activity, BelkinWeMoService.class);
        activity.stopService(belkinService);

        Intent geofenceService = new Intent(activity, GeofenceTransitionsJobIntentService.class);
        activity.stopService(geofenceService);
    }

    public void stopAllServices(Context context){


        Intent gideonService = new Intent(context, GideonService.class);
        context.stopService(gideonService);

        Intent belkinService = new Intent(context, BelkinWeMoService.class);
        context.stopService(belkinService);

        Intent geofenceService = new Intent(context, GeofenceTransitionsJobIntentService.class);
        context.stopService(geofenceService);
    }


    public void startAllServices(Activity activity, List<SmartDevice> devices){


        Intent gideonService = new Intent(activity, GideonService.class);
        // Stopping before starting makes a running instance be destroyed and created again,
        // instead of only receiving a new start command.
        activity.stopService(gideonService);
        activity.startService(gideonService);


        // A null or empty list skips the scan, so only the first service is restarted.
        if (devices != null && devices.size() > 0) {

            for (SmartDevice smartDevice : devices) {
                // Devices with a null brand are skipped; product and brand are both compared
                // ignoring case.
                if (smartDevice.getBrand() != null) {
                    if (smartDevice.getProduct().equalsIgnoreCase("BelkinMotionSensor") && smartDevice.getBrand().equalsIgnoreCase("Belkin")) {
                        Intent belkinService = new Intent(activity, BelkinWeMoService.class);
                        activity.stopService(belkinService);
                        activity.startService(belkinService);
                        // The break restarts the second service at most once, even when several
                        // devices match.
                        break;
                    }
                }
            }
        }
    }


    public void startAllServices(Context context, List<SmartDevice> devices){


        Intent gideonService = new Intent(context, GideonService.class);
        context.stopService(gideonService);
        context.startService(gideonService);


        if (devices != null && devices.size() > 0) {

            for (SmartDevice smartDevice : devices) {
                if (smartDevice.getBrand() != null) {
                    if (smartDevice.getProduct().equalsIgnoreCase("BelkinMotionSensor") && smartDevice.getBrand().equalsIgnoreCase("Belkin")) {
                        Intent belkinService = new Intent(context, BelkinWeMoService.class);
                        context.stopService(belkinService);
                        context.startService(belkinService);
                        break;
                    }
                }
            }
        }
    }


    public void startService(Activity activity, Intent intent){
        // Android O and later forbid starting a background service from an app that is not in the
        // foreground, so in that case the intent is only stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!Utils.isForeground(activity)) {
                //Alfred is in background --> inhibited
                activity.stopService(intent);
                return;
            }
        }
        activity.stopService(intent);
        activity.startService(intent);
    }
    public void startService(Context context, Intent intent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!Utils.isForeground(context)) {
                //Alfred is in background --> inhibited
                context.stopService(intent);
                return;
            }
        }
        context.stopService(intent);
        context.startService(intent);
    }
}
