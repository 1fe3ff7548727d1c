/*
 * Keeps location geofences and Nest Protect alert monitoring running for the current home while
 * the service lives. onCreate reads the user, home and devices from the application container.
 * Only when a home exists does it register geofences (if fine-location permission is held) and
 * start the Nest SDK (if any device's product is NestProtect). addGeofences fills mGeofenceList
 * and submits it with one cached PendingIntent, which removeGeofences reuses later. Alarm updates
 * reach a listener that posts notifications and runs matching tricks, and onTaskRemoved silences
 * that listener through the shared onDestroyCalled flag.
 */
package mobile.alfred.com.alfredmobile.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import com.nestlabs.sdk.NestAPI;
import com.nestlabs.sdk.NestException;
import com.nestlabs.sdk.NestListener;
import com.nestlabs.sdk.SmokeCOAlarm;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.service.geofence.GeofenceBroadcastReceiver;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;
import mobile.alfred.com.ui.dashboard.DashboardSmokeAlarmActivity;

import unnamed.ArrivalGeofence;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.GeofencingRequest;
import unnamed.Home;
import unnamed.LinkedAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import unnamed.SmartDevice;
import com.google.android.gms.tasks.Task;
import unnamed.Trick;
import unnamed.TrickCondition2;
import unnamed.User;
import unnamed.VerifyTrickTask;

/**
 * Service that registers geofences for the current home and for the location tricks of the user.
 * When the home has Nest Protect devices it also listens to them and notifies smoke, CO and battery alerts.
 */

public class GideonService extends Service implements OnCompleteListener<Void> {

    private final IBinder mBinder = new LocalBinder();
    private String TAG = "GideonService";
    /**
     * Always this service instance; it is the Context passed to the Nest SDK, VerifyTrickTask and
     * the notification intents.
     */
    private GideonService context;
    private User user;
    private Home home;
    /**
     * Set in onCreate when a NestProtect device is found; only then is the Nest SDK started.
     */
    private boolean nestFound;
    private ArrayList<SmartDevice> allDevices;
    private NestAPI nest;
    /**
     * Set false before the Nest SDK starts and true in onTaskRemoved; while true the alarm
     * listener drops every update, so no alerts or tricks fire after the task is removed.
     */
    private boolean onDestroyCalled;
    /**
     * NestProtect devices of the home, filled by startNestAPI; the listener reacts only to alarms
     * whose device id matches one of these.
     */
    private List<SmartDevice> allProtects;
    private GeofencingClient mGeofencingClient;
    private ArrayList<Geofence> mGeofenceList;
    /**
     * Kept so onTaskRemoved and onDestroy can detach the same listener instance that was added.
     */
    private NestListener.SmokeCOAlarmListener smokeCOAlarmListener;

    /**
     * Used to handle gps
     */
    private PendingIntent mGeofencePendingIntent;

    public GideonService() {

        allProtects = new ArrayList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, "onCreate");
        context = this;
        // The container supplies the user and, when one is selected, the current home and its
        // device list; with no current home, home stays null and the rest of onCreate is skipped.
        Container container = ((GideonApplication) getApplication()).getContainer();
        this.user = container.getUser();
        if (container.getCurrentHome() != null) {

            this.home = container.getCurrentHome();
            this.allDevices = container.getDevices();

        }

        if (this.home != null) {

            // Without fine-location permission no geofencing client is created, so addGeofences
            // never runs and removeGeofences later does nothing.
            if (checkPermissions()) {

                mGeofenceList = new ArrayList<>();
                // Empty list for storing geofences.

                // Initially set the Pending Intent used in addGeofences() and removeGeofences() to null.
                mGeofencePendingIntent = null;
                // Get the client used to add and remove geofences.
                mGeofencingClient = LocationServices.getGeofencingClient(this);
                addGeofences();

            }

            // The label lets the break below leave the whole if block at the first NestProtect
            // device, matched ignoring case. The Nest SDK is therefore started at most once,
            // however many protects the home has.
            loop:
            if (allDevices.size() > 0) {

                for (SmartDevice smartDevice : allDevices) {

                    if (smartDevice.getProduct().equalsIgnoreCase("NestProtect")) {


                        nestFound = true;
                        onDestroyCalled = false;
                        startNestAPI();
                        break loop;

                    }
                }

            }

            if (!nestFound && nest != null) {

                this.nest.addSmokeCOAlarmListener(null);

            }

        }

    }

    /**
     * Returns the current GeofencingRequest object. This method is also used to build object.
     */
    private GeofencingRequest getGeofencingRequest() {

        // An empty list yields null, so addGeofences skips registration rather than building a
        // request with no geofences.
        if (mGeofenceList.size() > 0) {

            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

            // 4 is the dwell initial trigger: a geofence the device is already inside reports
            // dwell after the loitering delay, not an immediate transition at registration.
            builder.setInitialTrigger(4);
            builder.addGeofences(mGeofenceList);

            return builder.build();

        }

        return null;
    }

    private boolean checkIfTrickLocationForMe(ArrivalGeofence arrivalGeofence) {

        // A plain substring search over the userIds string decides whether this user takes part in
        // the location condition.
        String userIds = arrivalGeofence.getUserIds();
        if (userIds.contains(user.getId())) return true;

        return false;
    }

    /**
     * Adds a geofence for the home and one for each enabled location trick of this user,
     * then registers all of them with the geofencing client.
     */
    private void addGeofences() {

        // Both geofence kinds use a request id of kind, id and radius joined by "#####". For a
        // home with id h1 it is "home#####h1#####250", and the home geofence always has a 250
        // metre radius. A home without coordinates gets no home geofence, but trick geofences can
        // still be added.
        if (home != null) {

            if (home.getLat() != null && home.getLon() != null) {
                String geoString = "home#####" + home.getId() + "#####" + 250;
                addGeofence(geoString, Double.parseDouble(home.getLat()), Double.parseDouble(home.getLon()), 250f);
            }



            // Only enabled tricks count. Each of their conditions that carries a location
            // condition naming this user adds its own geofence, so one trick with two such
            // conditions adds two.
            for (Trick trick : home.getTricks()) {
                if (!trick.getEnabled()) continue;
                for (TrickCondition2 trickCondition2 : trick.getConditions()) {

                    if (trickCondition2.getLocationCondition() != null && checkIfTrickLocationForMe(trickCondition2.getLocationCondition())) {

                        String geoString = "locationCondition#####" + trickCondition2.getLocationCondition().getId() + "#####" + trickCondition2.getLocationCondition().getRadius();
                        // Latitude, longitude and radius arrive as strings; a non-numeric value
                        // throws NumberFormatException out of onCreate.
                        addGeofence(geoString, Double.parseDouble(trickCondition2.getLocationCondition().getLatitude()), Double.parseDouble(trickCondition2.getLocationCondition().getLongitude()), Float.parseFloat(trickCondition2.getLocationCondition().getRadius()));

                    }

                }
            }

        }

        // The request holds everything collected above; success or failure is reported to
        // onComplete, which does nothing with it.
        GeofencingRequest gRequest = getGeofencingRequest();

        if (null != gRequest) {

            // add all the geofences that I hold to Google
            mGeofencingClient.addGeofences(gRequest, getGeofencePendingIntent()).addOnCompleteListener(this);

        }
    }

    /**
     * Add a geofence to the list
     */
    private void addGeofence(String requestId, double latitude, double longitude, float radius) {
        Log.e(TAG, "addGeofence: " + requestId);
        // Each geofence never expires (-1). Transition type 6 combines the exit (2) and dwell (4)
        // flags, so entering alone does not notify; dwell fires after the device stays inside for
        // the 15 000 ms loitering delay.
        mGeofenceList.add(new Geofence.Builder()
                .setExpirationDuration(-1L)
                // Set the request ID of the geofence. This is a string to identify this geofence.
                .setRequestId(requestId)
                // Set the circular region of this geofence.
                .setCircularRegion(latitude, longitude, radius)
                // Set the transition types of interest. Alerts are only generated for these
                // transitions.
                .setTransitionTypes(6)
                // Set the delay
                .setLoiteringDelay(15 * 1000)
                .build());
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the receiver that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT gives one broadcast PendingIntent aimed at
        // GeofenceBroadcastReceiver. Caching it means removeGeofences targets the same intent that
        // addGeofences registered.
        Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
        mGeofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    /**
     * Check permission of fine location
     */
    private boolean checkPermissions() {

        // Only fine location is checked; coarse location alone counts as no permission.
        int permissionStateLocation = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionStateLocation == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            return false;

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; recreation runs
        // onCreate again, which re-reads the container and re-registers geofences.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding hands out a LocalBinder, which exposes no methods to the client.
        return mBinder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app away removes the geofences and silences alarm handling. The flag is
        // checked inside the listener, so updates are dropped even before the listener is
        // detached.
        removeGeofences();
        onDestroyCalled = true;
        if (nest != null && smokeCOAlarmListener != null) {
            nest.removeListener(smokeCOAlarmListener);
        }
    }

    @Override
    public void onDestroy() {
        // Unlike onTaskRemoved, destroy only detaches the Nest listener; the registered geofences
        // stay with Location Services.
        if (nest != null && smokeCOAlarmListener != null) {
            nest.removeListener(smokeCOAlarmListener);
        }
        super.onDestroy();
    }

    /**
     * Removes geofences, which stops further notifications when the device enters or exits
     * previously registered geofences.
     */
    private void removeGeofences() {

        // A null client means geofences were never registered (no home or no permission), so there
        // is nothing to remove.
        if (null != mGeofencingClient) {
            mGeofencingClient.removeGeofences(getGeofencePendingIntent()).addOnCompleteListener(this);
        }
    }

    /**
     * Runs when the result of adding or removing geofences is available.
     *
     * @param task the resulting Task, containing either a result or error.
     */
    @Override
    public void onComplete(@NonNull Task<Void> task) {

    }

    /**
     * The Android context is handed to the SDK before its singleton is fetched. Only the first
     * linked account whose brand is Nest authenticates and gets the alarm listener; with no such
     * account, nest is set but no listener is added. The protect list is then filled from
     * allDevices with the same case-insensitive product match as onCreate.
     */
    private void startNestAPI() {

        NestAPI.setAndroidContext(context);
        nest = NestAPI.getInstance();
        for (LinkedAccount linkedAccount : home.getAccounts()) {

            if (linkedAccount.getBrand().equalsIgnoreCase("Nest")) {

                acquireNestAccessToken(linkedAccount);
                addSmokeAlarmListener();
                break;

            }
        }
        for (SmartDevice smartDevice : allDevices) {

            if (smartDevice.getProduct().equalsIgnoreCase("NestProtect")) {

                allProtects.add(smartDevice);

            }
        }
    }

    private void addSmokeAlarmListener() {

        // Each alarm that matches a known protect by proprietary id is checked against five
        // states, and each state has a fixed notification id from 1001 to 1005. A newer alert of
        // the same kind therefore replaces the earlier one, even one from another protect; for
        // example, a CO state of "emergency" posts id 1003.
        smokeCOAlarmListener = new NestListener.SmokeCOAlarmListener() {
            @Override
            public void onUpdate(@NonNull ArrayList<SmokeCOAlarm> _smokeCOAlarms) {

                if (!onDestroyCalled) {

                    boolean sendNot = false;
                    for (SmokeCOAlarm smoke : _smokeCOAlarms) {

                        for (SmartDevice iNest : allProtects) {

                            if (iNest.getProprietaryId().equalsIgnoreCase(smoke.getDeviceId())) {

                                ArrayList<String> messages = new ArrayList<>();

                                if (smoke.getBatteryHealth().equalsIgnoreCase("replace")) {

                                    messages.add(getString(R.string.nest_protect_battery_low));
                                    messages.add(getString(R.string.replace_battery_notification));
                                    sendNotification(messages, smoke, 1 + 1000, iNest);
                                    sendNot = true;

                                }

                                if (smoke.getCOAlarmState().equalsIgnoreCase("warning")) {

                                    // The reused list is cleared so this alert shows only its own
                                    // line; the battery lines were already posted by the earlier
                                    // sendNotification call.
                                    messages.clear();
                                    messages.add(getString(R.string.carbon_monoxide_notification));
                                    sendNotification(messages, smoke, 2 + 1000, iNest);
                                    sendNot = true;

                                }

                                if (smoke.getCOAlarmState().equalsIgnoreCase("emergency")) {

                                    messages.clear();
                                    messages.add(getString(R.string.carbon_monoxide_notification_2));
                                    sendNotification(messages, smoke, 3 + 1000, iNest);
                                    sendNot = true;

                                }

                                if (smoke.getSmokeAlarmState().equalsIgnoreCase("warning")) {

                                    messages.clear();
                                    messages.add(getString(R.string.smoke_notification));
                                    sendNotification(messages, smoke, 4 + 1000, iNest);
                                    sendNot = true;

                                }

                                if (smoke.getSmokeAlarmState().equalsIgnoreCase("emergency")) {

                                    messages.clear();
                                    messages.add(getString(R.string.smmoke_notification_2));
                                    sendNotification(messages, smoke, 5 + 1000, iNest);
                                    sendNot = true;

                                }

                                // verifyTrick runs once per matched alarm that posted at least one
                                // alert; resetting sendNot keeps the next alarm in the same update
                                // from inheriting this result.
                                if (sendNot) {

                                    verifyTrick(smoke);
                                    sendNot = false;

                                }

                            }

                        }
                    }
                }
            }
        };
        nest.addSmokeCOAlarmListener(smokeCOAlarmListener);

    }

    /**
     * The alarm is traced back to its app device in allDevices by proprietary id, and only the
     * first such device is used. Each enabled trick with a device condition on that device's app
     * id is then run once through VerifyTrickTask. The inner break stops at the first matching
     * condition, so a trick with two conditions on the device is not run twice.
     */
    private void verifyTrick(SmokeCOAlarm smoke) {

        for (SmartDevice iNest : allDevices) {

            if (iNest.getProprietaryId().equalsIgnoreCase(smoke.getDeviceId())) {

                for (Trick trick : home.getTricks()) {
                    if (!trick.getEnabled()) continue;
                    for (TrickCondition2 trickCondition2 : trick.getConditions()) {

                        if (trickCondition2.getDeviceCondition() != null) {

                            if (trickCondition2.getDeviceCondition().getDeviceId().equalsIgnoreCase(iNest.getId())) {

                                new VerifyTrickTask(this.context, trick.getId(), this.user.getId()).execute();
                                break;

                            }

                        }

                    }
                }

                break;

            }
        }

    }

    /**
     * authWithToken completes asynchronously and its three callbacks do nothing, so startNestAPI
     * attaches the listener right after this call without waiting for authentication.
     */
    private void acquireNestAccessToken(LinkedAccount nestLinked) {

        String nestToken = nestLinked.getToken();

        nest.authWithToken(nestToken, new NestListener.AuthListener() {

            @Override
            public void onAuthSuccess() {

            }

            @Override
            public void onAuthFailure(NestException exception) {

            }

            @Override
            public void onAuthRevoked() {

            }

        });
    }

    /**
     * Used to show any custom notification related with the nest shield ( fire, co2, etc. )
     */
    private void sendNotification(ArrayList<String> message, SmokeCOAlarm smoke, int id, SmartDevice iNest) {

        // Notifications are posted only when the user's notificationEnabled string equals "true"
        // ignoring case; a null user or setting posts nothing.
        if (user != null && user.getNotificationEnabled() != null && user.getNotificationEnabled().equalsIgnoreCase("true")) {

            Intent intent = new Intent(context, DashboardSmokeAlarmActivity.class);
            intent.putExtra("device_name", DeviceProduct.getPrettyProduct(iNest));
            intent.putExtra("device_custom_name", iNest.getName());
            intent.putExtra("device_room_id", iNest.getRoomId());
            intent.putExtra("device_id", iNest.getId());
            // Using the device id's hash as request code gives each device its own PendingIntent,
            // and FLAG_UPDATE_CURRENT refreshes its extras, so a tap opens the smoke alarm screen
            // for the device that raised the alert.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, iNest.getId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "android_channel_id")
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentTitle(getResources().getString(R.string.gideon))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.logo)
                    .setSound(defaultSound)
                    .setAutoCancel(true);

            if (pendingIntent != null) {

                builder.setContentIntent(pendingIntent);

            }

            // The expanded view lists the message lines trimmed, skipping nulls, then the alarm's
            // name as the last line.
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Sets a title for the Inbox style big view
            inboxStyle.setBigContentTitle("Gideon Smart Home");
            // Moves events into the big view
            if (message.size() > 0) {

                for (String m : message) {
                    if (m != null) {
                        inboxStyle.addLine(m.trim());
                    }
                }

            }
            inboxStyle.addLine(smoke.getName());

            builder.setStyle(inboxStyle);

            Notification notification = builder.build();

            // notificationID allows you to update the notification later on.
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // On Android 8.0 and later the channel must exist before notify; creating the same
            // channel id on every call makes no duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel("android_channel_id", "Gideon Smart Home", importance);
                notificationChannel.setDescription("Gideon Smart Home");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(context.getColor(R.color.green_gideon));
                mNotificationManager.createNotificationChannel(notificationChannel);

            }

            // The per-alert id passed in decides which earlier notification this one replaces.
            mNotificationManager.notify(id, notification);
        }
    }

    class LocalBinder extends Binder {

        private LocalBinder() {
        }
    }
}
