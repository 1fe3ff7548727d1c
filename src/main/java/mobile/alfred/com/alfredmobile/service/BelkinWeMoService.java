/*
 * A started service. Each onStartCommand re-reads the home's devices, then either stops or reuses
 * one WeMo context, created on the first start, and asks it to rescan the LAN. The context's
 * callbacks are moved to the main thread and go through onWemoEvent, which filters for motion and
 * hands the matching home sensor to onMotion. onMotion logs the event, runs the trick and calls
 * sendNotification. onDestroy detaches and stops the context, and the null field then makes late
 * callbacks do nothing.
 */
package mobile.alfred.com.alfredmobile.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.com.belkin.wemo.localsdk.WeMoDevice;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.com.belkin.wemo.localsdk.WeMoSDKContext;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;
import mobile.alfred.com.ui.dashboard.DashboardPagerController;

import unnamed.Home;
import unnamed.LogEventManager;
import unnamed.SmartDevice;
import unnamed.Trick;
import unnamed.User;
import unnamed.VerifyTrickTask;

/**
 * Watches the home's Belkin motion sensors on the local network while no sensor screen does. It
 * keeps its own WeMo context; when a sensor's state turns to "1" (motion) it logs a "senseMotion"
 * event, runs the trick set as the sensor's first action and, if the sensor's notifications are on,
 * posts a notification that opens the sensor's dashboard. It stops itself when the home has no
 * Belkin motion sensor.
 */
public class BelkinWeMoService extends Service {

    private static final String TAG = "BelkinWeMoService";

    private WeMoSDKContext wemoContext;
    private WeMoSDKContext.NotificationListener listener;
    private Handler mainHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked on every start, so once the home has lost its last motion sensor the next start
        // request stops the service.
        if (motionSensors().isEmpty()) {
            Log.d(TAG, "no Belkin motion sensor in the home");
            stopSelf();
            return START_NOT_STICKY;
        }
        // Set up once per service instance; later start requests only trigger the rescan below.
        if (wemoContext == null) {
            mainHandler = new Handler(Looper.getMainLooper());
            wemoContext = new WeMoSDKContext(getApplicationContext());
            listener = new WeMoSDKContext.NotificationListener() {
                @Override
                public void onNotify(final String event, final String deviceUDN) {
                    // The context may call back on its own thread; posting keeps onWemoEvent,
                    // onMotion and the wemoContext checks on the main thread, where onDestroy also
                    // runs.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onWemoEvent(event, deviceUDN);
                        }
                    });
                }
            };
            wemoContext.addNotificationListener(listener);
        }
        wemoContext.refreshListOfWeMoDevicesOnLAN();
        // START_STICKY lets the system restart the service after killing it, which runs the sensor
        // check and the setup again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null test covers a service that stopped early, and clearing the field makes
        // runnables that are already posted return at once in onWemoEvent.
        if (wemoContext != null) {
            wemoContext.removeNotificationListener(listener);
            wemoContext.stop();
            wemoContext = null;
        }
    }

    /**
     * Read from the Container on every call instead of cached, so device changes are seen at the
     * next start or event. A null device list counts as no sensors, and brand and product must
     * both match, ignoring case.
     */
    private List<SmartDevice> motionSensors() {
        List<SmartDevice> sensors = new ArrayList<>();
        Container container = ((GideonApplication) getApplication()).getContainer();
        List<SmartDevice> devices = container.getDevices();
        if (devices == null) {
            return sensors;
        }
        for (SmartDevice device : devices) {
            if (device.getBrand() != null && device.getBrand().equalsIgnoreCase("Belkin")
                    && device.getProduct() != null && device.getProduct().equalsIgnoreCase("BelkinMotionSensor")) {
                sensors.add(device);
            }
        }
        return sensors;
    }

    /**
     * Only a state change to "1" of a sensor of the home counts as motion; the sensor is matched by
     * comparing its app URL (the WeMo UDN) with the event's UDN, trimmed and ignoring case.
     */
    private void onWemoEvent(String event, String deviceUDN) {
        if (wemoContext == null || !event.equals("change_state")) {
            return;
        }
        WeMoDevice changed = wemoContext.getWeMoDeviceByUDN(deviceUDN);
        // The device's state is read again here, so only an available sensor now reporting "1"
        // counts; a change back to "0" is ignored.
        if (changed == null || !changed.isAvailable() || !"1".equals(changed.getState())) {
            return;
        }
        for (SmartDevice sensor : motionSensors()) {
            if (sensor.getAppUrl() != null && sensor.getAppUrl().trim().equalsIgnoreCase(deviceUDN.trim())) {
                onMotion(sensor);
                break;
            }
        }
    }

    private void onMotion(SmartDevice sensor) {
        Container container = ((GideonApplication) getApplication()).getContainer();
        User user = container.getUser();
        Home home = container.getCurrentHome();
        // Without a signed-in user or a current home, nothing is logged, run or notified.
        if (user == null || home == null) {
            return;
        }
        String message = sensor.getName() + " sensed a motion";
        new LogEventManager().logContextEvent(this, home.getTimezone(), user, sensor, "senseMotion", message, false);

        String trickId = sensor.getFirstAction();
        // A null or empty first action, or a home without tricks, skips this; otherwise the trick
        // runs only if one with exactly that id exists.
        if (trickId != null && !trickId.equalsIgnoreCase("") && home.getTricks() != null) {
            for (Trick trick : home.getTricks()) {
                if (trick.getId().equals(trickId)) {
                    new VerifyTrickTask(this, trick.getId(), user.getId()).execute();
                    break;
                }
            }
        }

        // getNotification is a Boolean, so null is tested before unboxing and counts as off.
        if (sensor.getNotification() != null && sensor.getNotification()) {
            sendNotification(message, sensor);
        }
    }

    private void sendNotification(String message, SmartDevice sensor) {
        Intent intent = new Intent(this, DashboardPagerController.class);
        intent.putExtra("device_name", DeviceProduct.getPrettyProduct(sensor));
        intent.putExtra("device_custom_name", sensor.getName());
        intent.putExtra("device_room_id", sensor.getRoomId());
        intent.putExtra("device_id", sensor.getId());
        // The request code is the id's hash, so each sensor keeps its own pending intent and
        // FLAG_UPDATE_CURRENT refreshes its extras; a null id falls back to 0, which all such
        // sensors share.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, sensor.getId() != null ? sensor.getId().hashCode() : 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating a channel with an id that already exists
        // adds no second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("android_channel_id", "Gideon Smart Home", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Gideon Smart Home");
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "android_channel_id")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(getResources().getString(R.string.gideon))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // one notification per sensor, replaced by its next motion
        notificationManager.notify(sensor.getId() != null ? sensor.getId().hashCode() : 0, builder.build());
    }
}
