/*
 * Handles incoming Firebase Cloud Messaging data messages by switching on their "type" value.
 * Depending on the type, it updates the user and home data held in the application's Container,
 * starts activities, services or background tasks, or posts system notifications.
 * onMessageReceived first fills per-message fields (payload, type, builder, executor, user), and
 * sendNotification, setNotificationButtons and the inner tasks read those fields later, so that
 * setup has to come first. Text messages become big-text notifications that are also recorded in
 * the Container's stored list. Camera snapshots go through a status task and an image download
 * into a picture or inbox notification under one shared id, and ads use a custom layout with an
 * optional downloaded image.
 */
package mobile.alfred.com.alfredmobile.service.fcm;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.service.GideonService;
import mobile.alfred.com.alfredmobile.service.NotificationBroadcastReceiver;
import mobile.alfred.com.alfredmobile.service.NotificationStored;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ManagerLocalTricks;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.dashboard.DashboardCameraActivity;
import mobile.alfred.com.ui.dialog.DialogNeedToUpdate;
import mobile.alfred.com.ui.dialog.DialogUpdateHome;
import mobile.alfred.com.ui.intro.SplashActivity;
import mobile.alfred.com.ui.login.ChooseHomeActivity;
import mobile.alfred.com.ui.login.ChooseLogInSignUp;
import mobile.alfred.com.ui.login.GetInvitedOrCreateHome;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.messaging.RemoteMessage;
import unnamed.LinkedAccount;
import unnamed.SmartDevice;
import unnamed.HomeMember;
import unnamed.Home;
import unnamed.Trick;
import unnamed.TrickAction;
import unnamed.User;
import unnamed.ActivityTracker;
import unnamed.CameraStatusTask;
import unnamed.HomeDataUpdateTask;
import unnamed.NeedToUpdateAppTask;
import unnamed.UpdateUserInfoTask;

public class MyFcmListenerService extends RegistrationIntentService {

    /**
     * Shared id for every Netatmo notification. getDeleteIntent gives it its own cancel action,
     * and showCameraNotification searches the stored list for it to choose between a single
     * picture and a stacked inbox.
     */
    private static int NETATMO_WELCOME_NOTIFICATION_ID = 234345;
    /**
     * initChannels replaces this builder on each message. The helpers and the inner tasks read the
     * field when they run rather than keeping their own copy, so everything they set accumulates
     * on whichever builder is current at that moment.
     */
    private NotificationCompat.Builder builder;
    /**
     * Only the guest_request case sets this. setNotificationButtons reads it to fill the extras of
     * the accept intent.
     */
    private HomeMember guestNotification = null;
    private Container container;
    /**
     * Self-reference assigned at the start of each message. The inner tasks and helpers use it as
     * the Context for resources, intents and pending intents.
     */
    private MyFcmListenerService myFcmListenerService;
    private NotificationManager notificationManager;
    /**
     * Payload of the message being handled. Besides onMessageReceived, setNotificationButtons
     * reads device_id from it for brain notifications.
     */
    private Map<String, String> data;
    /**
     * Values that onMessageReceived passes to the helpers through fields. type selects the action
     * buttons and is stored with each saved notification. The snapshot and camera fields carry the
     * Netatmo picture details into the camera status task. ruleActionNestString is sent as the
     * rule_action extra.
     */
    private String idGuestNotification, ruleActionNestString, snapshotID, snapshotKEY, cameraID, cameraName, type;
    private User user;
    /**
     * A new executor is built for each message. The update, home-data and camera status tasks run
     * on it through executeOnExecutor, while AdImageTask, CameraPictureTask and UpdateUserInfoTask
     * use AsyncTask.execute instead.
     */
    private ThreadPoolExecutor threadPoolExecutor;

    /**
     * Entry point for every message. It resets the shared fields, then dispatches on type: each
     * case builds lines of text for sendNotification, takes the ad path, changes the user held in
     * the Container, or starts a task or activity. A type that no case names gets only the setup
     * steps.
     */
    @Override
    public void onMessageReceived(final RemoteMessage message) {
        myFcmListenerService = this;
        data = message.getData();
        // Has to run before the switch, because every case that notifies relies on the builder and
        // notificationManager this call sets.
        initChannels();
        container = ((GideonApplication) getApplication()).getContainer();
        // Sizing follows ThreadPoolExecutor rules. Up to 60 tasks run at once and the next 80 wait
        // in the bounded queue. Only once the queue is full are up to 20 extra threads added. With
        // 60 running, 80 queued and 20 extra busy (160 in flight), the next submission is rejected
        // with RejectedExecutionException under the default policy. The 10-second timeout retires
        // any idle thread, core ones included.
        final int corePoolSize = 60;
        final int maximumPoolSize = 80;
        final int timeout = 10;
        final int concurrentTasksCount = 80;
        final LinkedBlockingQueue<Runnable> linkedBlockingQueue = new LinkedBlockingQueue<>(concurrentTasksCount);
        threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, timeout, TimeUnit.SECONDS, linkedBlockingQueue);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // With no user in the Container, the whole switch is skipped and the message is dropped. A
        // null type gives the same result through the check below.
        user = container.getUser();
        type = data.get("type");
        Log.d("DATA", "" + data);
        Log.d("TYPE", "" + type);
        // Each entry becomes one line of the notification. sendNotification drops null entries,
        // trims the rest and joins them with newlines.
        ArrayList<String> messaggiNotifiche = new ArrayList<>();


        // Random ids let several notifications of the same kind sit side by side. For example,
        // nextInt(10000) gives 0 to 9999, and a repeated value replaces the notification already
        // shown under it.
        final Random rand = new Random();

        if (user != null) {

            final List<Home> homes = user.getHomes();
            final int notificationId;
            if (type != null) {
                switch (type) {
                    case "camera_notification":
                        // Prefixing with "" turns a missing cam_name into the literal text null
                        // instead of throwing.
                        String cam_name = "" + data.get("cam_name");
                        // All spaces are removed before matching, so " 50 1" is treated as "501".
                        // The switch also trims the code.
                        String codice_errore = "" + data.get("error_code").replace(" ", "");
                        Log.d("CODICE_ERRORE_NOTI_CAM", "" + codice_errore);
                        String additional = "" + data.get("additional").replace(" ", "");
                        // Codes 501, 500, 502 and 404 each get a line naming the camera, and all
                        // except 502 also get a follow-up line. Any other code gets only the
                        // generic video history error line.
                        switch (codice_errore.trim()) {
                            case "501":
                                messaggiNotifiche.add(getString(R.string.streaming_not_supported) + " \"" + cam_name + "\".");
                                messaggiNotifiche.add(getString(R.string.cant_save_clips));
                                break;
                            case "500":
                                messaggiNotifiche.add(getString(R.string.tecnical_error) + " \"" + cam_name + "\".");
                                messaggiNotifiche.add(getString(R.string.try_record_again));
                                break;
                            case "502":
                                messaggiNotifiche.add(getString(R.string.url_not_work) + " \"" + cam_name + " \". " + getString(R.string.already_rec));
                                break;
                            case "404":
                                messaggiNotifiche.add(getString(R.string.seems_ip_camera) + " \"" + cam_name + "\" " + getString(R.string.not_reac));
                                messaggiNotifiche.add(getString(R.string.try_record_again));
                                break;
                            default:
                                messaggiNotifiche.add(getString(R.string.video_history_error));
                                break;
                        }
                        // additional adds one more line for "yes" or "no", ignoring case, and
                        // nothing for other values. For example, code 404 with "yes" produces
                        // three lines: unreachable camera, try again, and meantime.
                        if (additional.equalsIgnoreCase("yes")) {
                            messaggiNotifiche.add(getString(R.string.meantime));
                        }
                        if (additional.equalsIgnoreCase("no")) {
                            messaggiNotifiche.add(getString(R.string.no_saved));
                        }
                        notificationId = rand.nextInt(10000);
                        Log.d("MESSAGGI", messaggiNotifiche + " aa");
                        sendNotification("Gideon Smart Home", messaggiNotifiche, notificationId, false);
                        break;
                    // The message value is a JSON string. If data.attributes.type equals "lock"
                    // (ignoring case), the text says locked; any other value says unlocked.
                    case "lockstate_notification":
                        String messageLockState = data.get("message");
                        Log.d("messageLockstate", "" + messageLockState);
                        String lockName = data.get("lock_name");
                        Log.d("lockName", "" + lockName);
                        try {
                            JSONObject jsonObject = new JSONObject(messageLockState);
                            String stato_blocco;
                            if (jsonObject.getJSONObject("data").getJSONObject("attributes").getString("type").equalsIgnoreCase("lock")) {
                                stato_blocco = myFcmListenerService.getResources().getString(R.string.locked);
                            } else {
                                stato_blocco = myFcmListenerService.getResources().getString(R.string.unlocked);
                            }
                            messaggiNotifiche.add(myFcmListenerService.getResources().getString(R.string.Lockkk) + " \"" + lockName + "\" " + stato_blocco);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }
                        // Fixed id 2222, so each new lock event updates the same system
                        // notification instead of adding another one.
                        sendNotification("Gideon Smart Home", messaggiNotifiche, 2222, false);
                        break;
                    // Shows the payload title together with the body, after
                    // ServerErrorMessages.getPrettyMessage has reformatted the body.
                    case "accept_invite":
                        messaggiNotifiche.add(data.get("title"));
                        messaggiNotifiche.add(ServerErrorMessages.getPrettyMessage(this, data.get("body")));
                        notificationId = rand.nextInt(10000);
                        sendNotification("Gideon Smart Home", messaggiNotifiche, notificationId, false);
                        break;
                    // Removes the first home whose id matches home_id (ignoring case) and saves
                    // the user. The break right after the remove also stops the loop from going on
                    // over the list it just changed.
                    case "update_user_notification":
                        String currentHomeId2 = container.getCurrentHomeId();
                        String homeId = data.get("home_id");
                        for (Home home : homes) {
                            if (home.getId().equalsIgnoreCase(homeId)) {
                                homes.remove(home);
                                break;
                            }
                        }
                        user.setHomes(homes);
                        container.setUser(user);
                        // Only when the removed home was the current one does the user get sent
                        // elsewhere: to ChooseHomeActivity if any homes remain, otherwise to
                        // GetInvitedOrCreateHome. FLAG_ACTIVITY_NEW_TASK is needed to start an
                        // activity from a service. Notification 1010 is shown only in this branch.
                        if (homeId.equalsIgnoreCase(currentHomeId2)) {
                            if (homes.size() > 0) {
                                Intent chooseHomeActivity = new Intent(this, ChooseHomeActivity.class);
                                chooseHomeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(chooseHomeActivity);
                            } else {
                                Intent intent2 = new Intent(this, GetInvitedOrCreateHome.class);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent2);
                            }
                            messaggiNotifiche.add(data.get("title"));
                            messaggiNotifiche.add(ServerErrorMessages.getPrettyMessage(this, data.get("body")));
                            sendNotification("Gideon Smart Home", messaggiNotifiche, 1010, false);
                        }

                        break;
                    case "update_notification":
                        String currentHomeId1 = container.getCurrentHomeId();
                        String homeId1 = data.get("home_id");

                        // Update messages for any home other than the current one are ignored.
                        if (homeId1.equalsIgnoreCase(currentHomeId1)) {
                            final String product = data.get("product");
                            if (product != null) {
                                // A BelkinMotionSensor update stops and restarts all services with
                                // the Container's device list. A product containing "scenario"
                                // reloads the home data. Both checks can apply to the same
                                // message.
                                if (product.equalsIgnoreCase("BelkinMotionSensor")) {
                                    ServicesUtil servicesUtil = new ServicesUtil();
                                    servicesUtil.stopAllServices(myFcmListenerService);
                                    servicesUtil.startAllServices(myFcmListenerService, container.getDevices());
                                }
                                if (product.contains("scenario")) {
                                    callGetUserHomeData(data.get("home_id"));
                                }
                            }
                            // Marks the Container as stale first. In the foreground, the user is
                            // offered the update dialog. In the background, the flag is cleared
                            // because the data is reloaded right away and the pager is told to
                            // return to the home page.
                            container.setContainerToUpdate(true);
                            if (Utils.isForeground(this)) {
                                String currentActivity = getCurrentActivity();
                                // The dialog is held back while the top activity belongs to the
                                // login or intro packages.
                                if (!currentActivity.contains("mobile.alfred.com.ui.login") && !currentActivity.contains("mobile.alfred.com.ui.intro") && !currentActivity.contains("mobile.alfred.com.ui.login.ChooseHomeActivity")) {
                                    showDialog(container.getCurrentHomeId(), container.getUser().getId());
                                }
                            } else if (Utils.isBackground(this)) {
                                container.setContainerToUpdate(false);
                                container.goToPagerHome(true);
                                callGetUserHomeData(data.get("home_id"));
                            }
                        }

                        break;
                    case "trick_notification":
                        String currentHomeId3 = container.getCurrentHomeId();
                        String homeId2 = data.get("home_id");
                        // Shown only for the current home, under fixed id 6060, with the body
                        // converted by DeviceType.getCorrectNameTrickForNotification.
                        if (homeId2.equalsIgnoreCase(currentHomeId3)) {
                            messaggiNotifiche.add(DeviceType.getCorrectNameTrickForNotification(data.get("body")));
                            sendNotification("Gideon Smart Home", messaggiNotifiche, 6060, false);
                        }

                        break;
                    case "trick_custom_notification":
                        // Custom trick messages skip the home check and use a random id.
                        messaggiNotifiche.add(data.get("body"));
                        sendNotification("Gideon Smart Home", messaggiNotifiche, rand.nextInt(10000), false);
                        break;
                    case "guest_request":
                        String notificationString = data.get("n");
                        try {
                            // guestNotification and idGuestNotification have to be set before
                            // sendNotification, because setNotificationButtons reads them to build
                            // the accept and refuse actions.
                            guestNotification = new MyParser().getGuestNotificationFromJsonObject(
                                    new JSONObject(notificationString));
                            String userEmail = guestNotification.getUserEmail();
                            idGuestNotification = guestNotification.getId();
                            // The request is shown only when its email equals the logged-in user's
                            // email, ignoring case. A null email suppresses it.
                            boolean equals = userEmail != null && user != null
                                    && userEmail.equalsIgnoreCase(user.getEmail());
                            if (equals) {
                                notificationId = rand.nextInt(10000);
                                messaggiNotifiche.add(ServerErrorMessages.getPrettyMessage(this, data.get("body")));
                                sendNotification("Gideon Smart Home", messaggiNotifiche, notificationId, false);
                            }
                        } catch (JSONException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case "brain_notification":
                        String reason = data.get("reason");
                        // toohot, toocold and toolate each add one explanatory line, and other
                        // reasons add none. The two brain_message lines are added in every case.
                        // The id is drawn from 0 to 8079.
                        switch (reason) {
                            case "toohot":
                                messaggiNotifiche.add(getString(R.string.error_brain_1));
                                break;
                            case "toocold":
                                messaggiNotifiche.add(getString(R.string.errore_brain_2));
                                break;
                            case "toolate":
                                messaggiNotifiche.add(getString(R.string.errore_brain_3));
                                break;
                        }
                        messaggiNotifiche.add(getString(R.string.brain_message));
                        messaggiNotifiche.add(getString(R.string.brain_message_2));
                        notificationId = rand.nextInt(8080);
                        sendNotification("Gideon Smart Home", messaggiNotifiche, notificationId, false);
                        Log.d("BRAINNOTI", messaggiNotifiche + " " + reason);
                        break;
                    case "ads":
                        // Ads with and without an image use different fixed ids, so a new ad of
                        // either kind replaces the previous one of the same kind.
                        sendAdsNotification(data.get("title"), data.get("message"), data.get("image"), 123234);
                        break;
                    case "ads_no_image":
                        sendAdsNotification(data.get("title"), data.get("message"), null, 234687);
                        break;
                    case "need_to_update":
                        // Runs the version check as a task on this message's executor.
                        callNeedToUpdate();
                        break;

                    case "netatmo_notification":
                        // The home name becomes the notification title. It stays empty when no
                        // home of the user matches home_id.
                        String homeId3 = data.get("home_id");
                        String homeName = "";
                        List<Home> homes1 = container.getUser().getHomes();
                        for (Home home : homes1) {
                            if (home.getId().equalsIgnoreCase(homeId3)) {
                                homeName = home.getName();
                                break;
                            }
                        }

                        String event_type = data.get("event_type");
                        if (event_type != null) {
                            // Status events show the camera name and message as text under the
                            // shared Netatmo id. Snapshot events take the picture path. A null or
                            // unlisted event_type shows nothing.
                            switch (event_type) {
                                case "movement":
                                case "person":
                                case "person_away":
                                case "connection":
                                case "disconnection":
                                case "boot":
                                case "on":
                                case "off":
                                    messaggiNotifiche.add(data.get("camera_name"));
                                    messaggiNotifiche.add(data.get("message"));
                                    sendNotification(homeName, messaggiNotifiche, NETATMO_WELCOME_NOTIFICATION_ID, false);
                                    break;
                                case "movement_snapshot":
                                    // sendNotification hands these to the camera status task,
                                    // which brings them back for the camera picture request and
                                    // getMyCamera.
                                    snapshotID = data.get("snapshot_id");
                                    cameraID = data.get("camera_id");
                                    snapshotKEY = data.get("snapshot_key");
                                    cameraName = data.get("camera_name");
                                    if (snapshotID != null) {
                                        // The snapshot path uses only the first line. For example,
                                        // message "Motion detected" and camera "Entrance" give
                                        // "Motion detected from Entrance".
                                        messaggiNotifiche.add(data.get("message")+" from "+cameraName);
                                        sendNotification(homeName, messaggiNotifiche, NETATMO_WELCOME_NOTIFICATION_ID, true);
                                    }
                                    break;
                                case "person_away_snapshot":
                                case "person_snapshot":
                                    cameraID = data.get("camera_id");
                                    cameraName = data.get("camera_name");
                                    messaggiNotifiche.add(data.get("message"));
                                    // For person events, the snapshot id and key come from face_id
                                    // and face_key in the person JSON. Malformed JSON or a missing
                                    // key skips the notification.
                                    String person_string = data.get("person");
                                    try {
                                        JSONObject jsonObject = new JSONObject(person_string);
                                        snapshotID = jsonObject.getString("face_id");
                                        snapshotKEY = jsonObject.getString("face_key");
                                        if (snapshotID != null) {
                                            sendNotification(homeName, messaggiNotifiche, NETATMO_WELCOME_NOTIFICATION_ID, true);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                        break;
                    case "update_trick_notification":
                        // Replaces the trick with the same id in the matching home, or appends it
                        // if there is none. The home is then re-added at the end of the user's
                        // homes, the user and the trick preferences are saved, and the broadcasts
                        // refresh the trick list and that trick's own screen.
                        for (Home home : homes) {
                            if (home.getId().equalsIgnoreCase(data.get("home_id"))) {
                                try {
                                    Trick updatedTrick = new MyParser().getTrickFromJsonObject(
                                            new JSONObject(data.get("trick")));
                                    List<Home> homesUpdate = user.getHomes();
                                    homesUpdate.remove(home);
                                    List<Trick> tricks = home.getTricks();
                                    Trick toRemove = null;
                                    for (Trick trick : tricks) {
                                        if (trick.getId().equalsIgnoreCase(updatedTrick.getId())) {
                                            toRemove = trick;
                                            break;
                                        }
                                    }
                                    if (toRemove != null) {
                                        tricks.remove(toRemove);
                                    }
                                    tricks.add(updatedTrick);
                                    home.setTricks(tricks);
                                    user.getHomes().add(home);
                                    container.setUser(user);

                                    ItemsSorting.updateTricksInPreferences(container);
                                    Intent intent = new Intent();
                                    intent.setAction("updateListTricks");
                                    sendBroadcast(intent);

                                    Intent intent2 = new Intent();
                                    intent2.setAction("updateListTricks" + updatedTrick.getId());
                                    sendBroadcast(intent2);

                                } catch (JSONException ignored) {
                                }
                                // Ends the search after the matching home, whether or not its
                                // trick JSON parsed. A parse error is ignored, so nothing is
                                // changed.
                                break;
                            }
                        }
                        // GideonService is started even when no home matched.
                        new ServicesUtil().startService(this, new Intent(this, GideonService.class));
                        break;
                    case "logout":
                        // Logs out first, then shows the title and reformatted body under fixed id
                        // 3030.
                        logOut(user, false);
                        messaggiNotifiche.add(data.get("title"));
                        messaggiNotifiche.add(ServerErrorMessages.getPrettyMessage(this, data.get("body")));
                        sendNotification("Gideon Smart Home", messaggiNotifiche, 3030, false);
                        break;
                    case "silent_logout":
                        Log.d("SONO QUI", "4");
                        // Silent logout clears the session without any notification.
                        logOut(user, true);

                        break;
                    case "restart_services":
                        // Reloads data for whatever home is current in the Container.
                        callGetUserHomeData(container.getCurrentHomeId());
                        break;
                    case "trick_action_notification":
                        // Runs the given object_id, method and parameters as one local trick
                        // action.
                        manageMusicPlayer(data.get("object_id"), data.get("method"), data.get("parameters"));
                        break;
                    case "nest_rule_notification":
                        // Uses the ad path with the same id as ads that have an image, so the two
                        // replace each other.
                        sendAdsNotification(data.get("title"), data.get("message"), data.get("image"), 123234);
                        break;
                    case "update_account_notification":
                        LinkedAccount accountToUpdate = null;
                        try {
                            // Replaces the current home's account with the same id. Fibaro
                            // accounts also trigger a broadcast so that listeners refresh. A parse
                            // error changes nothing.
                            accountToUpdate = new MyParser().getAccountFromJsonObject(new JSONObject(data.get("account")));
                            updateAccount(accountToUpdate);
                            if (accountToUpdate.getBrand().equalsIgnoreCase("Fibaro")) {
                                Intent intent = new Intent();
                                intent.setAction("updateFibaroNotification");
                                sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }


    /**
     * On Android 8.0 and later, registers the channel that the builder below targets. Creating an
     * existing channel id again is allowed, so calling this on every message only refreshes its
     * name and description. Earlier versions ignore the channel id given to the builder.
     */
    private void initChannels() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "android_channel_id";
            String channelDescription = "Gideon Smart Home";
            NotificationChannel channel = new NotificationChannel(channelId, channelDescription, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.setLightColor(getColor(R.color.green_gideon));
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        builder = new NotificationCompat.Builder(this, "android_channel_id")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.logo);
    }

    /**
     * The task takes no parameters, so an empty Void array is passed and it runs on the
     * per-message executor.
     */
    private void callNeedToUpdate() {
        NeedToUpdateAppTask needToUpdateAppTask = new NeedToUpdateAppTask(this);
        Void v[] = {};
        needToUpdateAppTask.executeOnExecutor(threadPoolExecutor, v);
    }

    /**
     * Uses the user field's id, so it relies on onMessageReceived having found a non-null user,
     * which every caller inside the switch has.
     */
    private void callGetUserHomeData(String currentHomeId) {
        HomeDataUpdateTask homeDataUpdateTask = new HomeDataUpdateTask(this, currentHomeId, user.getId());

        Void v[] = {};
        homeDataUpdateTask.executeOnExecutor(threadPoolExecutor, v);
    }


    /**
     * Builds the broadcast that NotificationBroadcastReceiver gets when the user dismisses a
     * notification, with the id as an extra. Extras do not make PendingIntents distinct, so
     * request code 0 plus the action decides which earlier one FLAG_CANCEL_CURRENT cancels and
     * recreates.
     */
    protected PendingIntent getDeleteIntent(int id) {
        Intent intent = new Intent(this, NotificationBroadcastReceiver.class);
        intent.putExtra("id", id);
        if (id == NETATMO_WELCOME_NOTIFICATION_ID) {
            intent.setAction("netatmo_notification_cancelled");
        } else {
            intent.setAction("notification_cancelled");
        }
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Adds two action buttons for guest, Nest rule and brain notifications, and nothing for other
     * types. The pair shares the notification id as request code but has different actions, so
     * they are two separate PendingIntents. FLAG_ONE_SHOT lets each fire only once. The negative
     * button is added first, so it appears before the positive one.
     */
    private void setNotificationButtons(int notificationId) {
        if (type.equalsIgnoreCase("guest_request")) {
            PendingIntent accept, refuse;
            Log.d("guestNotification", "" + guestNotification);
            Intent intentAccept = new Intent(this, NotificationBroadcastReceiver.class);
            intentAccept.setAction("guest_accept");
            intentAccept.putExtra("id", notificationId);
            // Accept carries the role and the user, admin and home ids needed to grant access.
            // Refuse carries only the guest notification id.
            intentAccept.putExtra("role", guestNotification.getRole());
            intentAccept.putExtra("userid", guestNotification.getUserId());
            intentAccept.putExtra("adminid", guestNotification.getAdminId());
            intentAccept.putExtra("homeid", guestNotification.getHomeId());

            accept = PendingIntent.getBroadcast(this, notificationId, intentAccept, PendingIntent.FLAG_ONE_SHOT);

            Intent intentRefuse = new Intent(this, NotificationBroadcastReceiver.class);
            intentRefuse.setAction("guest_refuse");
            intentRefuse.putExtra("id", notificationId);
            intentRefuse.putExtra("idGuestNotification", idGuestNotification);

            refuse = PendingIntent.getBroadcast(this, notificationId, intentRefuse, PendingIntent.FLAG_ONE_SHOT);

            builder.addAction(R.drawable.close, getResources().getString(R.string.notification_refuse), refuse);
            builder.addAction(R.drawable.check, getResources().getString(R.string.notification_accept), accept);
        } else if (type.equalsIgnoreCase("nest_rule_notification")) {
            PendingIntent yes, no;
            Intent intentYes = new Intent(this, NotificationBroadcastReceiver.class);
            intentYes.setAction("enable_rule");
            intentYes.putExtra("rule_action", ruleActionNestString);
            intentYes.putExtra("id", notificationId);

            yes = PendingIntent.getBroadcast(this, notificationId, intentYes, PendingIntent.FLAG_ONE_SHOT);

            Intent intentNo = new Intent(this, NotificationBroadcastReceiver.class);
            intentNo.setAction("not_enable_rule");
            intentNo.putExtra("id", notificationId);

            no = PendingIntent.getBroadcast(this, notificationId, intentNo, PendingIntent.FLAG_ONE_SHOT);

            builder.addAction(R.drawable.close, getResources().getString(R.string.not_apply_rule), no);
            builder.addAction(R.drawable.check, getResources().getString(R.string.apply_rule), yes);
        } else if (type.equalsIgnoreCase("brain_notification")) {
            PendingIntent yes, no;

            Intent intentYes = new Intent(this, NotificationBroadcastReceiver.class);
            intentYes.setAction("brain_accept");
            intentYes.putExtra("id", notificationId);

            // Passes the payload's device_id so the receiver knows which device the suggestion is
            // about.
            intentYes.putExtra("device_id", data.get("device_id"));

            yes = PendingIntent.getBroadcast(this, notificationId, intentYes, PendingIntent.FLAG_ONE_SHOT);

            Intent intentNo = new Intent(this, NotificationBroadcastReceiver.class);
            intentNo.setAction("brain_refuse");
            intentNo.putExtra("id", notificationId);

            no = PendingIntent.getBroadcast(this, notificationId, intentNo, PendingIntent.FLAG_ONE_SHOT);

            builder.addAction(R.drawable.close, getResources().getString(R.string.no), no);
            builder.addAction(R.drawable.check, getResources().getString(R.string.yes), yes);
        }
    }

    /**
     * Shows an ad notification, downloading its image first when one is given.
     */
    private void sendAdsNotification(String title, String message, String image, int kod_notifica) {
        // With an image URL, the notification waits for the download in AdImageTask. Without one,
        // it is shown right away with the picture hidden.
        if (image != null) {
            new AdImageTask(image, title, message, kod_notifica).execute(new String[0]);
        } else {
            createCustomNotification(null, title, message, kod_notifica);
        }
    }

    /**
     * Posts text notifications when widthSnapshot is false. When it is true, it hands the first
     * line and the snapshot fields to the camera status task and builds no notification here.
     */
    private void sendNotification(String title, ArrayList<String> messages, int notificationId, boolean widthSnapshot) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder.setContentTitle(title)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logo)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setDeleteIntent(getDeleteIntent(notificationId));


        if (!widthSnapshot) {
            ArrayList<NotificationStored> storedNotifiche;
            Intent resultIntent = new Intent(this, SplashActivity.class);
            // Tapping opens SplashActivity. The delete intent set above reports a dismissal
            // instead.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
            if (resultPendingIntent != null) {
                builder.setContentIntent(resultPendingIntent);
            }
            // Reads the type field, so buttons match the current message's type.
            setNotificationButtons(notificationId);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle(title);
            // Skips null lines, trims the rest and joins them with newlines. For example, [" A ",
            // null, "B"] gives "A\nB". If every line is null, textToShow stays null and the big
            // text shows "null".
            String textToShow = null;
            if (messages.size() > 0) {
                for (String message : messages) {
                    if (message != null) {
                        Log.d("MESSAGGIO", "ENTRO " + message);
                        if (textToShow == null) {
                            textToShow = message.trim();
                        } else {
                            textToShow = textToShow + "\n" + message.trim();
                        }
                    }
                }
            }
            bigText.bigText("" + textToShow);
            Log.d("MESSAGGIO", "" + textToShow);
            boolean giaVista = false;
            // Notifications already stored in the Container are checked next for earlier entries
            // under the same id.
            storedNotifiche = container.getNotificationStored();
            giaVista = checkIfDisplayOldNotifications(notificationId, textToShow, bigText,
                    storedNotifiche);
            builder.setStyle(bigText);
            builder.setContentText(textToShow);
            // The notification is posted and saved only when giaVista is false. If a stored entry
            // has id 2020 or 8080, nothing is shown or saved.
            if (!giaVista) {
                notifyAndSaveNotification(messages, notificationId, storedNotifiche);
            }//fine notifica
        } else {
            // messages must have at least one entry on this path, since only element 0 is sent
            // along with the camera and snapshot fields.
            CameraStatusTask statusTask = new CameraStatusTask(this, cameraID, title, messages.get(0), cameraName, snapshotID, snapshotKEY);
            Void voids[] = {};
            statusTask.executeOnExecutor(threadPoolExecutor, voids);
        }

    }

    /**
     * Check if display old notifications.
     *
     * @param id              the id
     * @param textToShow      the new text to show
     * @param bigText         the big text
     * @param storedNotifiche the stored notifiche
     * @return the boolean
     */
    private boolean checkIfDisplayOldNotifications(int id,
                                                   String textToShow, NotificationCompat.BigTextStyle bigText,
                                                   ArrayList<NotificationStored> storedNotifiche) {
        // For each stored entry with the same id, appends its trimmed message under the new text
        // and puts the result into the big text. For example, id 6060 with stored "\nOld" and new
        // "New" gives "New\nOld". Returns true only when a matching stored entry has id 2020 or
        // 8080.
        boolean giaVista;
        giaVista = false;
        for (NotificationStored notificationStored : storedNotifiche) {
            if (notificationStored.getId() == id) {
                if (notificationStored.getMessage() != null) {
                    textToShow =
                            textToShow
                                    + "\n"
                                    + notificationStored.getMessage()
                                    .trim();
                }

                if (notificationStored.getId() == 2020
                        || notificationStored.getId() == 8080) {
                    giaVista = true;
                }
            }
        }
        bigText.bigText(textToShow);
        return giaVista;
    }

    /**
     * Notify and save notification.
     *
     * @param messages        the messages
     * @param id              the id
     * @param storedNotifiche the stored notifiche
     */
    private void notifyAndSaveNotification(ArrayList<String> messages, int id,
                                           ArrayList<NotificationStored> storedNotifiche) {
        // Records the notification in the Container and then posts it. Each line is preceded by a
        // newline, so ["A","B"] is stored as "\nA\nB". The trim in checkIfDisplayOldNotifications
        // removes that leading newline later.
        NotificationStored ns = new NotificationStored();
        ns.setType(type);
        String tempSottoMessaggio = "";
        Log.d("notifyAndSaveNotification", "" + messages);
        for (String message :
                messages) {
            if (message != null)
                tempSottoMessaggio = tempSottoMessaggio + "\n" + message.trim();
        }
        ns.setMessage(tempSottoMessaggio);
        ns.setId(id);
        storedNotifiche.add(ns);
        container.setNotificationStored(storedNotifiche);
        // This title overrides the one sendNotification set, such as a Netatmo home name. The
        // expanded big text keeps its own title.
        builder.setContentTitle("Gideon Smart Home");
        builder.setContentText(tempSottoMessaggio);
        // Posting under an id that is already showing replaces that notification, which is how the
        // fixed ids update in place.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Downloads the ad image off the main thread and then builds the custom notification on it.
     * The execute parameters are ignored, and the URL comes from the field.
     */
    class AdImageTask extends AsyncTask {
        private String imageUrl;
        private String title;
        private String message;
        private int kod_notifica;

        AdImageTask(String imageUrl, String title, String message, int kod_notifica) {
            this.imageUrl = imageUrl;
            this.title = title;
            this.message = message;
            this.kod_notifica = kod_notifica;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadBitmap((String[]) params);
        }

        /**
         * Returns null for a malformed URL, an I/O failure or data that BitmapFactory cannot
         * decode. The stream and the connection are closed in finally in every case.
         */
        protected Bitmap downloadBitmap(String... images) {
            Bitmap bitmap = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                URL url = new URL(imageUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object object) {
            // Runs on the main thread. A null bitmap still produces a notification, with the image
            // view hidden.
            onBitmapLoaded((Bitmap) object);
        }

        protected void onBitmapLoaded(Bitmap bitmap) {
            createCustomNotification(bitmap, title, message, kod_notifica);
        }
    }

    /**
     * Wraps one local TrickAction in a temporary Trick so ManagerLocalTricks can run it. The
     * second argument is passed as null.
     */
    private void manageMusicPlayer(String id, String method, String param) {
        Trick mockTrick = new Trick();
        TrickAction action = new TrickAction();
        action.setMethod(method);
        action.setParameters(param);
        action.setObjectId(id);
        action.setLocal(true);
        ArrayList<TrickAction> actions = new ArrayList<>();
        actions.add(action);
        mockTrick.setActions(actions);


        ManagerLocalTricks trick = new ManagerLocalTricks();

        Log.e("mockTrick", "" + mockTrick);
        trick.execute(this, null, mockTrick);
    }

    /**
     * Log out.
     *
     * @param user the user
     */
    public void logOut(User user, boolean silent) {
        ActivityTracker.reset(((GideonApplication) getApplication()));
        Intent i = new Intent(this, ChooseLogInSignUp.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (silent) {
            UpdateUserInfoTask updateUserInfoTask = new UpdateUserInfoTask(this, user, "", "");
            Void v[] = {};
            updateUserInfoTask.execute(v);
        }
        String userSSID = container.getUserSSID();
        container.eraseAll();
        container.setUserSSID(userSSID);
        ServicesUtil servicesUtil = new ServicesUtil();
        servicesUtil.stopAllServices(this);
        container.setUserToLogoutAtNextOpenApp(true);
        if (Utils.isForeground(this)) {
            container.setUserToLogoutAtNextOpenApp(false);
            startActivity(i);
        }

    }

    /**
     * The Container flag is set before the dialog starts, so further update messages do not stack
     * more dialogs while it is showing.
     */
    private void showDialog(String currentHomeId, String userId) {
        Log.d("DIALOG IS SHOWING??", "" + container.getDialogUpdateIsShowing());
        if (!container.getDialogUpdateIsShowing()) {
            container.setDialogUpdateIsShowing(true);
            Intent dialogUpdateHome = new Intent(this, DialogUpdateHome.class);
            dialogUpdateHome.putExtra("currentHomeId", currentHomeId);
            dialogUpdateHome.putExtra("userId", userId);
            dialogUpdateHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialogUpdateHome);
        }
    }

    public String getCurrentActivity() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The first in the list of RunningTasks is always the foreground task.
        ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
        return foregroundTaskInfo.topActivity.getClassName();
    }

    /**
     * Removes the current home from the user's list, swaps in the account with the same id
     * (matched case-sensitively) or appends it, then re-adds the home at the end and saves the
     * user. A null account list starts as empty.
     */
    private void updateAccount(LinkedAccount accountToUpdate) {
        Home currentHome = container.getCurrentHome();
        List<LinkedAccount> accounts = currentHome.getAccounts();
        user.getHomes().remove(currentHome);
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        LinkedAccount myAccount = null;
        for (LinkedAccount account : accounts) {
            if (account.getId().equals(accountToUpdate.getId())) {
                myAccount = account;
                break;
            }
        }
        if (myAccount != null) {
            accounts.remove(myAccount);
        }
        accounts.add(accountToUpdate);
        currentHome.setAccounts(accounts);
        user.getHomes().add(currentHome);
        container.setUser(user);
    }

    /**
     * If update is true, shows the update dialog now in the foreground, or sets a Container flag
     * so it is shown later. If update is false, nothing happens.
     */
    public void needToUpdateCompleted(boolean update) {
        if (update) {
            if (Utils.isForeground(this)) {
                Intent needToUpdateDialog = new Intent(this, DialogNeedToUpdate.class);
                needToUpdateDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(needToUpdateDialog);
            } else {
                container.setNeedToUpdateToDisplay(true);
            }
        }
    }

    public void getStatusCameraCompleted(String token, String title, String message, String summaryTemp, String cameraId, String snapshotId, String snapshotKey) {
        // Built from the token plus the snapshot id and key of the message that started the status
        // task.
        final String imageUrl = EncryptedConfigLoader.servicesUrl() + "api/getcamerapicture?access_token=" + token + "&image_id=" + snapshotId + "&key=" + snapshotKey;
        // summaryTemp becomes the inbox summary prefix and message becomes the description shown
        // in the notification.
        new CameraPictureTask(imageUrl, title, message, summaryTemp, token, cameraId).execute(new String[0]);

    }

    /**
     * Downloads the snapshot picture for a camera status result and shows it as the shared Netatmo
     * notification.
     */
    class CameraPictureTask extends AsyncTask {

        private String title;
        private String description;
        private String imageUrl;
        private String summaryPrefix;
        private String accessToken;
        private String cameraId;

        CameraPictureTask(String imageUrl, String title, String description, String summaryPrefix, String accessToken, String cameraId) {
            this.imageUrl = imageUrl;
            this.title = title;
            this.description = description;
            this.summaryPrefix = summaryPrefix;
            this.accessToken = accessToken;
            this.cameraId = cameraId;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadBitmap((String[]) params);
        }

        /**
         * Any exception yields a null bitmap, and the notification is still posted. Only HTTP or
         * HTTPS connections are disconnected, since HttpsURLConnection extends HttpURLConnection.
         */
        protected Bitmap downloadBitmap(String... urls) {
            Bitmap bitmap = null;
            final String imageUrl2 = imageUrl;
            URLConnection c = null;
            InputStream in = null;
            try {
                URL url = new URL(imageUrl2);
                c = url.openConnection();
                in = c.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (c instanceof HttpURLConnection) {
                    ((HttpURLConnection) c).disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object object) {
            onBitmapLoaded((Bitmap) object);
        }

        protected void onBitmapLoaded(Bitmap bitmap) {
            showCameraNotification(bitmap);
        }

        /**
         * If no stored entry has the Netatmo id, posts a big-picture notification. Otherwise it
         * posts an inbox that lists those stored messages. Entries saved by sendNotification for
         * Netatmo status events also count. The current description is stored at the end, so the
         * next snapshot finds it.
         */
        private void showCameraNotification(Bitmap bitmap) {
            boolean found = false;
            GideonApplication gideonApplication = ((GideonApplication) getApplication());
            // Reads the Container again from the application and writes it back to the outer
            // field, because this runs after the message handler has returned.
            container = gideonApplication.getContainer();
            for (NotificationStored notificationStored : container.getNotificationStored()) {
                if (notificationStored.getId() == NETATMO_WELCOME_NOTIFICATION_ID) {
                    found = true;
                    break;
                }
            }
            Intent resultIntent2;
            SmartDevice device = getMyCamera(cameraId);
            // The content intent opens the camera dashboard only when cameraId matches a known
            // device. Otherwise the builder keeps whatever content intent it already had.
            if (device != null) {
                resultIntent2 = new Intent(myFcmListenerService, DashboardCameraActivity.class);
                resultIntent2.putExtra("device_name", DeviceProduct.getPrettyProduct(device));
                resultIntent2.putExtra("device_room_id", device.getRoomId());
                resultIntent2.putExtra("device_custom_name", device.getName());
                resultIntent2.putExtra("device_id", device.getId());
                resultIntent2.putExtra("provenienza", "notification");
                PendingIntent resultPendingIntent2 = PendingIntent.getActivity(myFcmListenerService, 0, resultIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
                if (resultPendingIntent2 != null) {
                    builder.setContentIntent(resultPendingIntent2);
                }
            }


            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (!found) {

                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.activity_motion);
                NotificationCompat.BigPictureStyle bigPictureStyle
                        = new NotificationCompat.BigPictureStyle(builder);
                bigPictureStyle.bigPicture(bitmap).
                        bigLargeIcon(icon).
                        setBigContentTitle(title).
                        setSummaryText(description);


                Notification myNotification = builder
                        .setContentTitle("Gideon - " + title)
                        .setContentText(description)
                        .setStyle(bigPictureStyle)
                        .setWhen(System.currentTimeMillis())
                        .setDeleteIntent(getDeleteIntent(NETATMO_WELCOME_NOTIFICATION_ID))
                        .setAutoCancel(true)
                        .setSound(defaultSound)
                        .setOngoing(false)
                        .setSmallIcon(R.drawable.logo)
                        .build();

                notificationManager.notify(NETATMO_WELCOME_NOTIFICATION_ID, myNotification);
            } else {
                ArrayList<NotificationStored> stored = container.getNotificationStored();
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
                // The inbox lines are read before the current description is saved. For example,
                // with "A" and "B" stored, a third snapshot "C" lists A and B and shows C as the
                // content text.
                for (NotificationStored notificationStored : stored) {
                    if (notificationStored.getId() == NETATMO_WELCOME_NOTIFICATION_ID) {
                        inboxStyle.addLine(notificationStored.getMessage());
                    }
                }
                // For example, a summaryPrefix of " 3 " becomes "3 " followed by the lower-cased
                // notifications string.
                summaryPrefix = summaryPrefix.trim();
                inboxStyle.setSummaryText(summaryPrefix + " " + getString(R.string.notifications).toLowerCase());


                Notification myNotification = builder
                        .setContentTitle("Gideon - " + title)
                        .setContentText(description)
                        .setStyle(inboxStyle)
                        .setDeleteIntent(getDeleteIntent(NETATMO_WELCOME_NOTIFICATION_ID))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setSound(defaultSound)
                        .setSmallIcon(R.drawable.logo)
                        .build();
                notificationManager.notify(NETATMO_WELCOME_NOTIFICATION_ID, myNotification);
            }
            NotificationStored notificationStored = new NotificationStored();
            notificationStored.setId(NETATMO_WELCOME_NOTIFICATION_ID);
            notificationStored.setMessage(description);
            // Appends the new entry so that the next snapshot uses the inbox layout. The updated
            // list is written back to the Container.
            ArrayList<NotificationStored> storedNotifiche = container.getNotificationStored();
            storedNotifiche.add(notificationStored);
            container.setNotificationStored(storedNotifiche);
        }
    }

    /**
     * Case-insensitive linear search of the Container's devices. Returns null when no device id
     * matches.
     */
    private SmartDevice getMyCamera(String cameraId) {
        for (SmartDevice device : container.getDevices()) {
            if (device.getId().equalsIgnoreCase(cameraId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Fills the custom_push layout and uses it for both the collapsed and expanded views. With no
     * bitmap, the image view is hidden. The time is hour of day plus zero-padded minutes, for
     * example 9:05 or 14:30.
     */
    private void createCustomNotification(Bitmap imageBitmap, String title, String message, int id) {

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_push);
        Date currentTime = new Date();
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(currentTime);
        if (imageBitmap == null) {
            contentView.setViewVisibility(R.id.image, View.GONE);
        } else {
            contentView.setImageViewBitmap(R.id.image, imageBitmap);
        }
        contentView.setTextViewText(R.id.time, cal.get(Calendar.HOUR_OF_DAY) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" : "") + cal.get(Calendar.MINUTE));
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.description, message);

        builder.setSmallIcon(R.drawable.logo)
                .setContent(contentView);
        Intent resultIntent = new Intent(myFcmListenerService, SplashActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(myFcmListenerService, 0, resultIntent, 0);
        //CALL WHEN NOTIFICATION CLICK
        builder.setContentIntent(resultPendingIntent);

        Notification customNotification = builder.build();
        // The flags are combined with OR after build, so auto-cancel, default sound and vibration
        // are added without clearing what the builder already set.
        customNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        customNotification.defaults |= Notification.DEFAULT_SOUND;
        customNotification.defaults |= Notification.DEFAULT_VIBRATE;
        customNotification.bigContentView = contentView;
        notificationManager.notify(id, customNotification);
    }

    private boolean isWiFiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wi.isConnected();
    }

}
