/*
 * Drives the app's background entry points directly under Robolectric and checks what they leave
 * behind. These are the push message service, the notification button receiver, the geofence
 * receiver and its job, the Flic receiver and the update prompt. Results are read from the shadow
 * notification manager, the started activities, services and broadcasts, and the backend records
 * read back through the controller. Before each test a signed-in session is set up and the
 * container, app and controller are kept in fields. After each test the backend's Android version
 * goes back to "216", since the update tests raise it. Most effects happen on other threads, so
 * checks poll through until.
 */
package mobile.alfred.com.background;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.nestlabs.sdk.NestAPI;
import com.nestlabs.sdk.SmokeCOAlarm;
import com.sun.net.httpserver.HttpServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.flic.lib.FlicBroadcastReceiver;
import mobile.alfred.com.AppRun;
import mobile.alfred.com.settings.Accounts;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.service.GideonService;
import mobile.alfred.com.alfredmobile.service.MyFlicBroadcastReceiver;
import mobile.alfred.com.alfredmobile.service.NotificationBroadcastReceiver;
import mobile.alfred.com.alfredmobile.service.fcm.MyFcmListenerService;
import mobile.alfred.com.alfredmobile.service.geofence.GeofenceBroadcastReceiver;
import mobile.alfred.com.alfredmobile.service.geofence.GeofenceTransitionsJobIntentService;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.dialog.DialogUpdateHome;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import unnamed.ArrivalGeofence;
import unnamed.DeviceGroup;
import unnamed.GideonController;
import unnamed.Home;
import unnamed.LinkedAccount;
import unnamed.SmartDevice;
import unnamed.Trick;
import unnamed.User;

import static mobile.alfred.com.AppRun.out;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, notification buttons, geofences, the Flic button and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private Application app;
    /**
     * The session returned by sign-in; tests read and replace its user and read flags the app sets
     * on it.
     */
    private Container container;
    /**
     * Built from the app's own config loader; tests use it to create, change and read backend
     * records around each action.
     */
    private GideonController gideon;
    private NotificationManager notifications;

    @Before
    public void signIn() throws Exception {
        container = AppRun.signIn();
        app = RuntimeEnvironment.getApplication();
        gideon = Controllers.getGideonController(new EncryptedConfigLoader(app));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void backToVersion216() {
        // Runs after every test because the two update-prompt tests set "217";
        // version216ShowsNoPrompt relies on the backend being at "216".
        AppRun.backend().getStore().androidVersion = "216";
    }

    /** Hands a push message to the app's messaging service, as the Firebase stand-in does. */
    private void push(String... data) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Arguments are key/value pairs. The k + 1 bound drops a trailing key without a value,
        // e.g. ("type", "logout", "title") only puts type.
        for (int k = 0; k + 1 < data.length; k += 2) {
            message.putExtra(data[k], data[k + 1]);
        }
        // Creating the service and starting it with startId 1 delivers the message intent through
        // its normal start path, as a delivered push would.
        Robolectric.buildService(MyFcmListenerService.class, message).create().startCommand(0, 1);
    }

    private static boolean until(Callable<Boolean> done) throws Exception {
        // Polls up to 8000 ms and returns whether the condition came true, so callers wrap it in
        // assertTrue.
        return Accounts.waitFor(done, 8000);
    }

    private Notification withButtons() {
        // Returns the first posted notification that has action buttons; tests call it when
        // exactly one such notification is up.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (n.actions != null) {
                return n;
            }
        }
        return null;
    }

    private static String text(Notification n) {
        // String.valueOf turns missing text into "null" instead of throwing, so a later contains
        // or startsWith check simply fails.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The next screen the app opens from the background. */
    private Intent nextScreen() throws Exception {
        // The one-element array lets the lambda keep the intent it found, since
        // getNextStartedActivity removes it from the queue and a second call would miss it.
        Intent[] next = new Intent[1];
        assertTrue(until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0];
    }

    /** The next service the app started of this class (other libraries start theirs too). */
    private Intent startedService(Class<?> type) {
        Intent next;
        // Drains the started-service queue and discards intents for other classes; each one read
        // here is gone for later calls.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    private static Intent opened(PendingIntent pending) {
        // The intent the pending intent would deliver when tapped, read from its shadow without
        // firing it.
        return shadowOf(pending).getSavedIntent();
    }

    /** The demo user as a member of a home (with role and state), or null. */
    private JSONObject demoIn(String homeId) throws Exception {
        // Fetches the home's member list and searches it linearly for id "user-demo"; null means
        // the demo user is not a member.
        JSONArray users = new JSONArray(out(gideon.homeGetAllUserFromHome(homeId)));
        for (int i = 0; i < users.length(); i++) {
            if ("user-demo".equals(users.getJSONObject(i).getString("id"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Lets the main looper and background work run a while, for checks that nothing happened. */
    private static void settle() throws Exception {
        // About 60 × 20 ms, roughly 1.2 s of idling the main looper with sleeps between rounds for
        // other threads.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A trick of the demo home with no actions, so running it changes nothing but its record. */
    private String newTrick(String name) throws Exception {
        Trick trick = new Trick().setName(name).setHomeId("home-demo").setEnabled(true);
        // Inserted through the backend and returned by id; callers remove it in a finally block.
        return new JSONObject(out(gideon.trickInsert("user-demo", trick))).getString("id");
    }

    private boolean applied(String trickId) throws Exception {
        // optBoolean reads a missing "applied" field as false, so polling simply keeps waiting.
        return new JSONObject(out(gideon.trickGet(trickId))).optBoolean("applied");
    }

    /** Each push type raises its notification (with its buttons and the screen it opens) or its reload. */
    @Test
    public void pushesRaiseNotificationsAndReloads() throws Exception {
        // A lock push is expected to post notification 2222 carrying the lock name, and tapping it
        // opens the splash screen.
        push("type", "lockstate_notification", "lock_name", "Front door lock",
                "message", "{\"data\":{\"attributes\":{\"type\":\"lock\"}}}");
        assertTrue(until(() -> shadowOf(notifications).getNotification(2222) != null));
        Notification lock = shadowOf(notifications).getNotification(2222);
        assertTrue(text(lock).contains("Front door lock"));
        assertEquals("mobile.alfred.com.ui.intro.SplashActivity", opened(lock.contentIntent).getComponent().getClassName());

        push("type", "brain_notification", "reason", "toohot", "device_id", "dev-thermostat");
        // The count is 2 because the lock notification is still posted; the brain one is the only
        // notification with buttons, and button 1 carries the accept action and the device id.
        assertTrue(until(() -> shadowOf(notifications).size() == 2));
        Notification brain = withButtons();
        assertEquals(2, brain.actions.length);
        assertEquals("brain_accept", opened(brain.actions[1].actionIntent).getAction());
        assertEquals("dev-thermostat", opened(brain.actions[1].actionIntent).getStringExtra("device_id"));

        // A snapshot event is expected to post notification 234345, which opens the camera
        // dashboard for the camera named in the push.
        push("type", "netatmo_notification", "home_id", "home-demo", "event_type", "movement_snapshot", "camera_id", "dev-netatmocam",
                "camera_name", "Hall camera", "snapshot_id", "snap-1", "snapshot_key", "key-snap-1", "message", "Movement");
        assertTrue(until(() -> shadowOf(notifications).getNotification(234345) != null));
        Intent live = opened(shadowOf(notifications).getNotification(234345).contentIntent);
        assertEquals("mobile.alfred.com.ui.dashboard.DashboardCameraActivity", live.getComponent().getClassName());
        assertEquals("dev-netatmocam", live.getStringExtra("device_id"));

        push("type", "update_trick_notification", "home_id", "home-demo",
                "trick", "{\"id\":\"trick-goodnight\",\"name\":\"Good night later\",\"enabled\":true}");
        // A trick update posts no notification but sends two broadcasts, in order: the general
        // list refresh, then one whose action is the refresh name followed by the trick id.
        assertTrue(until(() -> shadowOf(app).getBroadcastIntents().size() >= 2));
        assertEquals("updateListTricks", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("updateListTrickstrick-goodnight", shadowOf(app).getBroadcastIntents().get(1).getAction());

        // A running task with the home tab activity on top is faked, so the update push treats the
        // home screen as in front and opens the update dialog.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, "mobile.alfred.com.ui.PagerHomeTabActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        push("type", "update_notification", "home_id", "home-demo");
        assertEquals("mobile.alfred.com.ui.dialog.DialogUpdateHome", nextScreen().getComponent().getClassName());

        push("type", "logout", "title", "Signed out", "body", "Signed out");
        // Logout opens the sign-in chooser and leaves the container with no user.
        assertEquals("mobile.alfred.com.ui.login.ChooseLogInSignUp", nextScreen().getComponent().getClassName());
        assertNull(container.getUser());
    }

    /** Two camera snapshot pushes back to back, before either camera status is in: each asks for its own picture. */
    @Test
    public void backToBackSnapshotPushesAskForTheirOwnPictures() throws Exception {
        // Synchronized because the HTTP handler thread adds queries while the test thread polls
        // the size.
        List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the OS pick a free port, read back below to build the base URL.
        HttpServer services = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        services.createContext("/api/getcamerapicture", ex -> {
            asked.add(ex.getRequestURI().getQuery());
            // A 404 with length -1 sends no body; the test only cares which picture each request
            // asked for.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        services.start();
        // setProperty returns the previous value, which the finally block puts back.
        String standIn = System.setProperty("gideon.services.url", "http://127.0.0.1:" + services.getAddress().getPort() + "/");
        try {
            // One service instance gets both messages through handleIntent with no wait between
            // them, so the second arrives while the first is still pending.
            MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
            for (String snapshot : new String[]{"snap-1", "snap-2"}) {
                service.handleIntent(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("type", "netatmo_notification")
                        .putExtra("home_id", "home-demo").putExtra("event_type", "movement_snapshot").putExtra("camera_id", "dev-netatmocam")
                        .putExtra("camera_name", "Hall camera").putExtra("snapshot_id", snapshot).putExtra("snapshot_key", "key-" + snapshot)
                        .putExtra("message", "Movement"));
            }
            // Both requests must arrive; anyMatch checks each snapshot's id and key pairing
            // regardless of the order the requests land in.
            assertTrue(until(() -> asked.size() == 2));
            assertTrue(asked.toString(), asked.stream().anyMatch(q -> q.endsWith("&image_id=snap-1&key=key-snap-1")));
            assertTrue(asked.toString(), asked.stream().anyMatch(q -> q.endsWith("&image_id=snap-2&key=key-snap-2")));
        } finally {
            System.setProperty("gideon.services.url", standIn);
            services.stop(0);
        }
    }

    /** Error path: a push of a type the app doesn't know raises nothing and opens nothing. */
    @Test
    public void unknownPushTypeDoesNothing() throws Exception {
        push("type", "something_new", "title", "Hello", "body", "Hello");
        // Waits a fixed while first, since there is no event to poll for when nothing should
        // happen.
        settle();
        assertEquals(0, shadowOf(notifications).size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /**
     * Error path: the home update the update push opens is refused (the user is not yet in the home); the
     * dialog's button runs it again, and once the backend takes it the app goes to the home screen.
     */
    @Test
    public void refusedHomeUpdateRetriesAndGoesHome() throws Exception {
        // nanoTime keeps the home name unique. The demo user is inserted as admin and then
        // removed, so the update the dialog runs is refused.
        String homeId = new JSONObject(out(gideon.homeInsert(new Home().setName("Retry flat " + System.nanoTime()).setAdminId("user-demo")))).getString("id");
        gideon.userRemoveFromHome(homeId, "user-demo", "user-demo").execute();
        try {
            // Opens the dialog directly with the extras the update push would pass.
            Intent update = new Intent(app, DialogUpdateHome.class).putExtra("currentHomeId", homeId).putExtra("userId", "user-demo");
            DialogUpdateHome dialog = Robolectric.buildActivity(DialogUpdateHome.class, update).setup().get();
            // The MaterialDialog appears only after the refused update, so waiting for it proves
            // the first attempt failed.
            assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
            // The user is added back before the click, so the retried update is accepted.
            gideon.homeAddUser(homeId, "admin", "user-demo", "user-demo").execute();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals(PagerHomeTabActivity.class.getName(), AppRun.nextScreen(dialog, 8000).getComponent().getClassName());
            // Success is shown both by the next screen and by the container switching its current
            // home to the new one.
            assertEquals(homeId, container.getCurrentHomeId());
        } finally {
            // Removes the membership again; the home record itself stays on the backend.
            gideon.userRemoveFromHome(homeId, "user-demo", "user-demo").execute();
        }
    }

    /**
     * A new token is handed to the service that takes the messaging event; it reaches the
     * backend for the signed-in user and the install subscribes to the shared topic.
     */
    @Test
    public void newTokenReachesBackendAndTopic() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // Fetching the token is expected to start the messaging service with a new-token intent,
        // which is then picked out of the started services and run.
        String token = FirebaseInstanceId.getInstance().getToken();
        Intent newToken = startedService(MyFcmListenerService.class);
        assertEquals(MyFcmListenerService.class.getName(), newToken.getComponent().getClassName());
        Robolectric.buildService(MyFcmListenerService.class, newToken).create().startCommand(0, 1);
        // The backend's home data for the demo user must hold the same token as its notification
        // id.
        assertTrue(until(() -> token.equals(new JSONObject(out(gideon.userGetHomeData("home-demo", "user-demo"))).optString("notification_id"))));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("mytopic"));
    }

    /**
     * A guest request's accept button joins the home it invites to; its refuse button
     * declines the invitation; a rule's apply button runs the rule; a brain yes switches the brain
     * mode off.
     */
    @Test
    public void notificationButtonsDoWhatTheySay() throws Exception {
        Home flat = new Home().setName("Anna's flat").setAdminId("user-anna");
        String flatId = new JSONObject(out(gideon.homeInsert(flat))).getString("id");
        // An invitation from another user's new home to the demo user's address; its JSON goes
        // into the push as "n".
        String invitation = out(gideon.notificationAddGuest(flatId, "guest", "demo@example.com", "user-anna"));
        push("type", "guest_request", "body", "Anna invites you", "n", invitation);
        assertTrue(until(() -> shadowOf(notifications).size() == 1));
        Notification request = withButtons();
        Intent accept = opened(request.actions[1].actionIntent);
        // The receiver is called directly with the accept button's intent instead of firing the
        // pending intent.
        new NotificationBroadcastReceiver().onReceive(app, accept);
        try {
            assertTrue(until(() -> demoIn(flatId) != null));
            assertEquals("guest", demoIn(flatId).getString("role"));
        } finally {
            // Takes the demo user back out of that home even if the checks fail.
            gideon.userRemoveFromHome(flatId, "user-demo", "user-anna").execute();
        }

        String second = new JSONObject(out(gideon.notificationAddGuest("home-demo", "guest", "visitor@example.com", "user-demo"))).getString("id");
        // Refusal is sent straight to the receiver with the invitation id; the backend must then
        // mark that invitation declined.
        new NotificationBroadcastReceiver().onReceive(app, new Intent("guest_refuse").putExtra("idGuestNotification", second));
        assertTrue(until(() -> out(gideon.guestGetAll("visitor@example.com")).contains("\"state\":\"declined\"")));

        String rule = newTrick("Suggested rule");
        // The rule is passed as JSON holding only its id; the rule has no actions, so applying it
        // only changes its applied flag.
        new NotificationBroadcastReceiver().onReceive(app, new Intent("enable_rule").putExtra("rule_action", "{\"id\":\"" + rule + "\"}"));
        try {
            assertTrue(until(() -> applied(rule)));
        } finally {
            gideon.trickRemove("user-demo", rule).execute();
        }

        new NotificationBroadcastReceiver().onReceive(app, new Intent("brain_accept").putExtra("device_id", "dev-thermostat"));
        // The brain yes for the thermostat must switch the user's brain mode to "off" on the
        // backend.
        assertTrue(until(() -> out(gideon.userGetHomeData("home-demo", "user-demo")).contains("\"brain_mode\":\"off\"")));
    }

    /** Error path: the brain refusal (with no invitation id) only closes its notification. */
    @Test
    public void brainRefusalOnlyClosesItsNotification() throws Exception {
        push("type", "brain_notification", "reason", "toocold", "device_id", "dev-thermostat");
        assertTrue(until(() -> shadowOf(notifications).size() == 1));
        // Button 0 is the refusal, and it carries no invitation id, unlike the guest refusal.
        Intent no = opened(withButtons().actions[0].actionIntent);
        assertEquals("brain_refuse", no.getAction());
        assertNull(no.getStringExtra("idGuestNotification"));
        new NotificationBroadcastReceiver().onReceive(app, no);
        // Checked right away with no polling, so the notification must be gone and nothing stored
        // once onReceive returns.
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(container.getNotificationStored().isEmpty());
    }

    /**
     * Started by ServicesUtil, GideonService asks Location Services for the home fence and
     * the fence of the trick that includes this user, and watches the home's Nest Protect: a
     * smoke emergency raises a notification that opens the smoke alarm dashboard.
     */
    @Test
    public void serviceAsksForFencesAndWatchesNestProtect() throws Exception {
        // A Nest account and a Protect device are added to the cached user's first home (room
        // index 1) and saved back with setUser before the services start.
        User user = container.getUser();
        Home home = user.getHomes().get(0);
        home.getAccounts().add(new LinkedAccount().setId("acc-nest").setBrand("Nest").setToken("nest-token"));
        DeviceGroup kitchen = home.getRooms().get(1);
        kitchen.getDevices().add(new SmartDevice().setId("dev-protect").setName("Kitchen Protect").setType("Smoke Alarm")
                .setBrand("Nest").setProduct("NestProtect").setProprietaryId("protect-1").setRoomId(kitchen.getId()));
        container.setUser(user);
        // Fine location is granted so the service can go on to build its geofence request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        new ServicesUtil().startAllServices(app, container.getDevices());
        Intent start = startedService(GideonService.class);
        assertEquals(GideonService.class.getName(), start.getComponent().getClassName());
        GideonService service = Robolectric.buildService(GideonService.class, start).create().startCommand(0, 1).get();
        // The request builder is private, so it is reached by reflection. The home fence must come
        // first and the trick condition fence second.
        Method asked = GideonService.class.getDeclaredMethod("getGeofencingRequest");
        asked.setAccessible(true);
        GeofencingRequest request = (GeofencingRequest) asked.invoke(service);
        assertEquals(2, request.getGeofences().size());
        assertEquals("home#####home-demo#####250", request.getGeofences().get(0).getRequestId());
        assertEquals("locationCondition#####sub-wh-1#####250", request.getGeofences().get(1).getRequestId());

        // Runs pending main-looper work first, so whatever the service posted there is in place
        // before the alarm update arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm's device_id matches the proprietary id given to the added device; an emergency
        // smoke state must post notification 1005, which opens the smoke alarm dashboard.
        NestAPI.getInstance().updateSmokeCOAlarms(Collections.singletonList(new SmokeCOAlarm(
                new JSONObject("{\"device_id\":\"protect-1\",\"name\":\"Kitchen Protect\",\"smoke_alarm_state\":\"emergency\"}"))));
        assertTrue(until(() -> shadowOf(notifications).getNotification(1005) != null));
        assertEquals("mobile.alfred.com.ui.dashboard.DashboardSmokeAlarmActivity",
                opened(shadowOf(notifications).getNotification(1005).contentIntent).getComponent().getClassName());
    }

    /** A transition as Location Services sends it to the pending intent GideonService registered. */
    private Intent transition(int kind, String requestId) {
        Geofence fence = new Geofence.Builder().setRequestId(requestId).setCircularRegion(45.4642, 9.19, 250f)
                .setTransitionTypes(6).setLoiteringDelay(15000).setExpirationDuration(-1L).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        parcel.recycle();
        Location where = new Location("fused");
        where.setAccuracy(20f);
        return new Intent(app, GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", kind)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", where);
    }

    /** The receiver enqueues job 573; the job then handles the same intent. */
    private void deliver(Intent transition) throws Exception {
        // The receiver is expected only to enqueue job 573. The job's onHandleWork is protected
        // and never run by the scheduler here, so it is invoked by reflection with the same
        // intent.
        new GeofenceBroadcastReceiver().onReceive(app, transition);
        assertTrue(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(573) != null);
        GeofenceTransitionsJobIntentService job = Robolectric.buildService(GeofenceTransitionsJobIntentService.class).create().get();
        Method work = GeofenceTransitionsJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(job, transition);
    }

    private ArrivalGeofence cachedWelcomeFence() {
        // Reads the first condition's location fence of "trick-welcome" from the locally cached
        // home, to check the app updated its own copy too.
        for (Trick trick : container.getCurrentHome().getTricks()) {
            if (trick.getId().equals("trick-welcome")) {
                return trick.getConditions().get(0).getLocationCondition();
            }
        }
        return null;
    }

    private boolean insideWelcomeFence() throws Exception {
        JSONObject trick = new JSONObject(out(gideon.trickGet("trick-welcome")));
        // The location condition and its user_ids are stored as JSON text inside the trick, so
        // each is parsed again.
        JSONObject location = new JSONObject(trick.getJSONArray("conditions").getJSONObject(0).getString("location_condition"));
        return new JSONObject(location.getString("user_ids")).getBoolean("user-demo");
    }

    /**
     * Leaving the home fence sets the user away and dwelling in it sets them home; dwelling
     * in the fence of an arriving trick condition sets that condition for the user, and leaving
     * it clears it again.
     */
    @Test
    public void fenceTransitionsSetHomeStateAndTrickCondition() throws Exception {
        // Transition 2 is exit and 4 is dwell: leaving the home fence must set the demo user away
        // on the backend and in the cached user, and dwelling sets home.
        deliver(transition(2, "home#####home-demo#####250"));
        assertTrue(until(() -> "away".equals(demoIn("home-demo").getString("state"))));
        assertTrue(until(() -> "away".equals(container.getUser().getState())));
        deliver(transition(4, "home#####home-demo#####250"));
        assertTrue(until(() -> "home".equals(demoIn("home-demo").getString("state"))));

        // Dwelling in the welcome trick's fence must mark the demo user true in that condition on
        // the backend and in the cache; exiting clears it.
        deliver(transition(4, "locationCondition#####sub-wh-1#####250"));
        assertTrue(until(this::insideWelcomeFence));
        assertEquals("{\"user-demo\":true}", cachedWelcomeFence().getUserIds());
        deliver(transition(2, "locationCondition#####sub-wh-1#####250"));
        assertTrue(until(() -> !insideWelcomeFence()));
    }

    /** A hold of the Flic button runs the trick set as its third action and notifies. */
    @Test
    public void flicHoldRunsItsTrickAndNotifies() throws Exception {
        String trickId = newTrick("Flic hold");
        User user = container.getUser();
        Home home = user.getHomes().get(0);
        // The new trick is added to the cached home and set as the third action of the controller
        // device, then saved with setUser so the receiver finds it.
        home.getTricks().add(new Trick().setName("Flic hold").setHomeId("home-demo").setEnabled(true).setId(trickId));
        for (SmartDevice d : home.getRooms().get(0).getDevices()) {
            if ("dev-controller".equals(d.getId())) {
                d.setThirdAction(trickId);
            }
        }
        container.setUser(user);

        // A hold event for the button's address is expected to run the device's third action.
        new MyFlicBroadcastReceiver().onReceive(app, new Intent(FlicBroadcastReceiver.ACTION_BUTTON_EVENT)
                .putExtra(FlicBroadcastReceiver.EXTRA_BUTTON_ID, "80:e4:da:00:00:01")
                .putExtra(FlicBroadcastReceiver.EXTRA_EVENT, "hold"));
        try {
            assertTrue(until(() -> applied(trickId)));
        } finally {
            gideon.trickRemove("user-demo", trickId).execute();
        }
        // After the trick is applied, notification id 0 reports the button and opens the dashboard
        // pager.
        Notification done = shadowOf(notifications).getNotification(0);
        assertTrue(text(done).startsWith("Flic button: "));
        assertEquals("mobile.alfred.com.ui.dashboard.DashboardPagerController", opened(done.contentIntent).getComponent().getClassName());
    }

    /** A need_to_update push, with the backend at a version above 216, opens the update prompt. */
    @Test
    public void needToUpdatePushAbove216OpensPrompt() throws Exception {
        // Any version above 216 counts as newer, so the push opens the update prompt.
        AppRun.backend().getStore().androidVersion = "217";
        push("type", "need_to_update");
        assertEquals("mobile.alfred.com.ui.dialog.DialogNeedToUpdate", nextScreen().getComponent().getClassName());
    }

    /** The same push while the app is in the background is kept, and the home screen offers the update. */
    @Test
    public void needToUpdatePushInBackgroundPromptsOnHome() throws Exception {
        AppRun.backend().getStore().androidVersion = "217";
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // A cached-importance process makes the app look backgrounded, so the push only sets the
        // container flag and opens no screen.
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(away));
        push("type", "need_to_update");
        assertTrue(until(() -> container.getNeedToUpdateToDisplay()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Opening the home screen shows the offer titled from important_update and clears the
        // flag.
        AppRun.start(new Intent(app, PagerHomeTabActivity.class));
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.important_update), offer.getTitleView().getText().toString());
        assertFalse(container.getNeedToUpdateToDisplay());
    }

    /** Error path: with the backend at version 216 the push shows no prompt. */
    @Test
    public void version216ShowsNoPrompt() throws Exception {
        // The backend is still at "216" here, so nothing opens and the flag stays false.
        push("type", "need_to_update");
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(container.getNeedToUpdateToDisplay());
    }
}
