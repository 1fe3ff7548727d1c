/*
 * Handles the actions sent by the app's notification buttons and dismissals. Each action drops the
 * matching records from the stored-notification list kept in the application container, and most
 * also cancel the posted notification. Accept actions then start a background task on a thread
 * pool built for that broadcast: turning brain mode off on a device, running a proposed rule as a
 * trick, or adding a user to a home. A guest refusal also starts a task, to decline the
 * invitation.
 */
package mobile.alfred.com.alfredmobile.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddUserToHomeTask;
import unnamed.GuestNotificationFetchTask;
import unnamed.Home;
import unnamed.SmartDevice;
import unnamed.UpdateDeviceTask;
import unnamed.User;
import unnamed.VerifyTrickTask;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Read at the start of every onReceive and used by removeNotifications.
     */
    private Container container;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        container =  ((GideonApplication) context.getApplicationContext()).getContainer();
        // A missing id extra gives 0, so cancel and removeNotifications then act on id 0.
        int id = intent.getIntExtra("id", 0);
        // A fresh pool per broadcast, with 60 core threads, 80 threads at most and a queue of 80
        // tasks. Allowing core timeout lets every idle thread end after 10 seconds, so the pool
        // holds no threads once its task is done.
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        threadPoolExecutor.allowCoreThreadTimeOut(true);

        Log.d("notification listener", "action " + action);

        //Obtain the notification manager
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is set up before any action so it exists on Android 8.0 and later;
        // re-creating the same id adds no duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("android_channel_id", "Gideon Smart Home", importance);
            notificationChannel.setDescription("Gideon Smart Home");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(context.getColor(R.color.green_gideon));
            mNotificationManager.createNotificationChannel(notificationChannel);

        }


        if (action != null) {

            switch (action) {
                // A dismissed notification only loses its stored record; nothing is cancelled or
                // sent.
                case "notification_cancelled":

                    removeNotifications(context, id);

                    break;
                case "brain_accept":

                    Log.d("notification listener", "brain_accept");

                    mNotificationManager.cancel(id);
                    removeNotifications(context, id);

                    // Device ids are compared ignoring case, and with no match no update is sent.
                    // Accepting sets brain mode to "off" and saves the device through
                    // UpdateDeviceTask.
                    String brainDeviceId = intent.getStringExtra("device_id");

                    SmartDevice brainDevice = null;

                    for (SmartDevice iDevice : container.getDevices()) {

                        if (iDevice.getId().equalsIgnoreCase(brainDeviceId)) {
                            brainDevice = iDevice;
                            break;

                        }
                    }

                    if (brainDevice != null) {

                        brainDevice.setBrainMode("off");
                        UpdateDeviceTask updateDeviceTask = new UpdateDeviceTask(context, brainDevice);
                        updateDeviceTask.executeOnExecutor(threadPoolExecutor);

                    }

                    break;

                case "enable_rule":

                    // The proposed rule arrives as JSON in the rule_action extra and is parsed
                    // into a trick, whose id is run for the signed-in user. On a JSONException the
                    // notification stays posted, because cancelling comes after the task is
                    // started inside the try.
                    try {
                        MyParser myParser = new MyParser();
                        JSONObject rule = new JSONObject(intent.getStringExtra("rule_action"));
                        // Applying the proposed rule runs it, as a trick is applied everywhere else.
                        new VerifyTrickTask(context, myParser.getTrickFromJsonObject(rule).getId(), container.getUser().getId()).executeOnExecutor(threadPoolExecutor);


                            mNotificationManager.cancel(id);
                            removeNotifications(context, id);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case "guest_accept":

                    // The invitation notification is cleared before any checks, so it goes away
                    // even when no user is loaded or the user already belongs to the home.
                    mNotificationManager.cancel(id);
                    removeNotifications(context, id);

                    String role = intent.getStringExtra("role");
                    String userID = intent.getStringExtra("userid");
                    String adminID = intent.getStringExtra("adminid");
                    String homeID = intent.getStringExtra("homeid");

                    Log.d("notification listener", "guest_accept\nrole: " + role + "\nuserID: " + userID + "\nadminID: " + adminID + "\nhomeID " + homeID + "\n\n");

                    User myUser = container.getUser();
                    boolean isGood = true;
                    boolean contains = false;

                    // The invitation is accepted only when a user is loaded and none of their
                    // homes has the invited home id; otherwise a toast says why.
                    if ( myUser != null ) {

                        for (Home h : myUser.getHomes()) {

                            if ( h.getId().equals(homeID) ) {

                                contains = true;
                                break;

                            }

                        }

                    } else {

                        Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        isGood = false;

                    }

                    if ( isGood ) {

                        if ( !contains ) {

                            AddUserToHomeTask addUserToHomeTask = new AddUserToHomeTask(context, role, userID, adminID, homeID);
                            addUserToHomeTask.executeOnExecutor(threadPoolExecutor);

                        } else {

                            Toast.makeText(context, context.getResources().getString(R.string.already_in_this_home), Toast.LENGTH_SHORT).show();

                        }

                    }

                    break;
                // All three refusals cancel and unstore the notification; only guest_refuse passes
                // the idGuestNotification extra to GuestNotificationFetchTask.
                case "not_enable_rule":
                case "brain_refuse":
                case "guest_refuse":

                    //Used for all the refusals
                    Log.d("notification listener", "refuse");

                    //getting the idGuestNotificaiton
                    String guestNotificationId = intent.getStringExtra("idGuestNotification");

                    mNotificationManager.cancel(id);
                    removeNotifications(context, id);
                    // Only a guest refusal declines an invitation; the brain and rule refusals just close.
                    if (action.equals("guest_refuse")) {
                    GuestNotificationFetchTask guestNotificationFetchTask1 = new GuestNotificationFetchTask(context, guestNotificationId);
                    guestNotificationFetchTask1.executeOnExecutor(threadPoolExecutor);
                    }

                    break;
                case "netatmo_notification_cancelled":
                    // Removes stored entries whose id equals the fixed value 234345, not the
                    // intent's id, and cancels no notification. Matches are collected first and
                    // removed afterwards, because removing inside the for-each loop would throw
                    // ConcurrentModificationException.
                    ArrayList<NotificationStored> notificationStorage = container.getNotificationStored();
                    List<NotificationStored> toDelete = new ArrayList<>();

                    for(NotificationStored notif: notificationStorage){
                        if(notif.getId() == 234345){
                            toDelete.add(notif);
                        }
                    }
                    notificationStorage.removeAll(toDelete);
                    container.setNotificationStored(notificationStorage);
                    break;
            }

        }
    }

    /**
     * Removes every stored record with the given id, so duplicates all go. A null stored list
     * becomes an empty one, which is written back. The iterator's remove keeps the loop valid
     * while deleting.
     */
    private void removeNotifications(Context context, int id) {

        ArrayList<NotificationStored> notificationsStored = container.getNotificationStored();
        if (notificationsStored == null) {
            notificationsStored = new ArrayList<>();
        }
        Iterator<NotificationStored> iterator = notificationsStored.iterator();
        while (iterator.hasNext()) {

            NotificationStored temp = iterator.next();

            if (temp.getId() == id) {
                iterator.remove();
            }

        }
        container.setNotificationStored(notificationsStored);

    }
}
