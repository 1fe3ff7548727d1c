package mobile.alfred.com.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.settings.Accounts;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.widget.groupdevices.WidgetGroupConfigureActivity;
import mobile.alfred.com.ui.widget.groupdevices.WidgetGroupControl;
import mobile.alfred.com.ui.widget.quicksettings.WidgetQuickSettings;
import mobile.alfred.com.ui.widget.quicksettings.WidgetQuickSettingsConfigureActivity;
import mobile.alfred.com.ui.widget.tricks.WidgetTrick;
import mobile.alfred.com.ui.widget.tricks.WidgetTrickConfigureActivity;
import mobile.alfred.com.ui.widget.voice.WidgetVoiceConfigureActivity;
import mobile.alfred.com.ui.widget.voice.WidgetVoiceControl;
import standin.devices.SmarterKettle;

import static mobile.alfred.com.AppRun.all;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widgets: added, configured, drawn and tapped as Android does it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    /** The voice widget opens the voice dialog; the spoken phrase goes to the bot, which switches the desk lamp, and the answer is shown. */
    @Test
    public void voiceWidgetSendsPhraseAndShowsAnswer() throws Exception {
        AppRun.signIn();
        int id = add(WidgetVoiceControl.class, R.layout.widget_voicecontrol, WidgetVoiceConfigureActivity.class);
        Activity dialog = AppRun.start(tap(id));
        ShadowActivity.IntentForResult speech = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        boolean wasOn = isOn("dev-light2");
        String phrase = "turn " + (wasOn ? "off" : "on") + " the desk lamp";
        shadowOf(dialog).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrase))));
        waitUntil(dialog::isFinishing);
        assertEquals("OK, Desk lamp is now " + (wasOn ? "off" : "on") + ".", ShadowToast.getTextOfLatestToast());
        assertEquals(!wasOn, isOn("dev-light2"));
    }

    /** The device-group widget is set to switch every plug of the home; a tap switches the home's plug on the stand-in. */
    @Test
    public void groupWidgetSwitchesAllPlugs() throws Exception {
        AppRun.signIn();
        int id = shadowOf(widgets()).createWidget(WidgetGroupControl.class, R.layout.widget_groupcontrol);
        WidgetGroupConfigureActivity configure = (WidgetGroupConfigureActivity) configure(WidgetGroupConfigureActivity.class, id);
        View groups = configure.getPagerAdapter().getGroupsFragment().getView();
        AppRun.tap(row((RecyclerView) groups.findViewById(R.id.cardList), "Plug").findViewById(R.id.card_view));
        idle();
        boolean wasOn = isOn("dev-plug");
        android.app.Dialog plugs = ShadowDialog.getLatestDialog();
        plugs.findViewById(wasOn ? R.id.socket_off : R.id.socket_on).performClick();
        AppRun.tap(plugs.findViewById(R.id.createWidget));
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        tap(id);
        waitUntil(() -> isOn("dev-plug") != wasOn);
    }

    /**
     * Branches: one-device widgets set on the devices tab (a lock) and drawn as that tab draws
     * them (home alarm, camera, kettle on the LAN), an all-thermostats and a room lights widget:
     * each tap reaches its devices on the stand-ins.
     */
    @Test
    public void groupWidgetTapsReachEachKindOfDevice() throws Exception {
        AppRun.signIn();
        int lock = shadowOf(widgets()).createWidget(WidgetGroupControl.class, R.layout.widget_groupcontrol);
        WidgetGroupConfigureActivity configure = (WidgetGroupConfigureActivity) configure(WidgetGroupConfigureActivity.class, lock);
        click((RecyclerView) configure.getPagerAdapter().getDevicesFragment().getView().findViewById(R.id.cardList), "Front door lock", R.id.deviceImage);
        boolean locked = "locked".equals(status("dev-lock", "state"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(locked ? R.id.unlock : R.id.lock).performClick();
        AppRun.tap(dialog.findViewById(R.id.createWidget));
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        tap(lock);
        waitUntil(() -> locked != "locked".equals(status("dev-lock", "state")));

        String level = status("dev-alarm", "security_level");
        String alarm = "armed".equals(level) ? "alarmOff" : "alarmOn";
        tap(drawn("Home Alarm", alarm, null, "dev-alarm", "Home alarm", null));
        waitUntil(() -> ("alarmOn".equals(alarm) ? "armed" : "disarmed").equals(status("dev-alarm", "security_level")));

        boolean recording = recording("dev-camera");
        tap(drawn("Camera", recording ? "stopRecording" : "startRecording", null, "dev-camera", "Entrance camera", null));
        waitUntil(() -> recording != recording("dev-camera"));

        double target = "19.5".equals(status("dev-thermostat", "target")) ? 20.5 : 19.5;
        tap(drawn("Thermostat", "setHeatTemperature", String.valueOf(target), null, null, null));
        waitUntil(() -> String.valueOf(target).equals(status("dev-thermostat", "target")));

        boolean sofaOn = isOn("dev-light");
        tap(drawn("Light", sofaOn ? "turnOff" : "turnOn", null, null, null, "room-living"));
        waitUntil(() -> sofaOn != isOn("dev-light"));

        SmarterKettle kettle = AppRun.kettle();
        kettle.setOnBase(true);
        AppRun.wifi("HomeNet");
        tap(drawn("Kettle", "turnOn", null, "dev-kettle", "iKettle", null));
        waitUntil(kettle::isBoiling);
    }

    /** A room widget whose room is no longer in the home is still drawn, labelled with its action alone. */
    @Test
    public void groupWidgetOfARemovedRoomIsStillDrawn() throws Exception {
        AppRun.signIn();
        int id = drawn("Light", "turnOn", null, null, null, "room-removed");
        TextView label = (TextView) shadowOf(widgets()).getViewFor(id).findViewById(R.id.nameWidget);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.turn_on).toLowerCase(), label.getText().toString());
    }

    /** An action picked in a closed device dialog is not sent for the next device opened (a lock's lock for the camera). */
    @Test
    public void actionOfAClosedDialogIsNotSentForTheNextDevice() throws Exception {
        AppRun.signIn();
        int id = shadowOf(widgets()).createWidget(WidgetGroupControl.class, R.layout.widget_groupcontrol);
        WidgetGroupConfigureActivity configure = (WidgetGroupConfigureActivity) configure(WidgetGroupConfigureActivity.class, id);
        RecyclerView devices = configure.getPagerAdapter().getDevicesFragment().getView().findViewById(R.id.cardList);
        click(devices, "Front door lock", R.id.deviceImage);
        android.app.Dialog lock = ShadowDialog.getLatestDialog();
        lock.findViewById(R.id.lock).performClick();
        lock.dismiss();
        click(devices, "Entrance camera", R.id.deviceImage);
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.createWidget));
        assertEquals(configure.getString(R.string.choose_an_action_before), ShadowToast.getTextOfLatestToast());
        assertFalse(configure.isFinishing());
    }

    /** The widget drawn as the configure screen draws it for its choice (WidgetGroupControl.updateWidget). */
    static int drawn(String type, String action, String value, String deviceId, String deviceName, String roomId) {
        int id = shadowOf(widgets()).createWidget(WidgetGroupControl.class, R.layout.widget_groupcontrol);
        WidgetGroupControl.updateWidget(RuntimeEnvironment.getApplication(), widgets(), id, type, action, value, deviceId, deviceName,
                "home-demo", true, 1, roomId);
        return id;
    }

    /** The trick widget is set to the manual trick "Movie night" on its configure screen; a tap runs the trick on the stand-in and says so. */
    @Test
    public void trickWidgetRunsTheChosenTrick() throws Exception {
        AppRun.signIn();
        int id = add(WidgetTrick.class, R.layout.widget_trick, null);
        Activity configure = configure(WidgetTrickConfigureActivity.class, id);
        RecyclerView tricks = (RecyclerView) configure.findViewById(R.id.cardList);
        AppRun.tap(row(tricks, "Movie night").findViewById(R.id.card_view));
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        long start = System.currentTimeMillis();
        tap(id);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Movie night"));
        waitUntil(() -> event("rule_id", "trick-movie", start));
    }

    /** The home/away widget set to the other state than the user's; a tap changes the user's state on the stand-in. */
    @Test
    public void homeAwayWidgetChangesUserState() throws Exception {
        AppRun.signIn();
        String before = userState();
        int id = add(WidgetQuickSettings.class, R.layout.widget_quick_settings, null);
        Activity configure = configure(WidgetQuickSettingsConfigureActivity.class, id);
        clickText(configure, configure.getString("away".equals(before) ? R.string.set_state_home : R.string.set_state_away));
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        tap(id);
        String after = "away".equals(before) ? "home" : "away";
        waitUntil(() -> after.equals(userState()));
        waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Signed out: a configure screen refuses the widget; taps on widgets already on
     * the home screen say the user is not signed in and send nothing.
     */
    @Test
    public void signedOutWidgetsRefuseAndSendNothing() throws Exception {
        AppRun.backend();
        String notSignedIn = RuntimeEnvironment.getApplication().getString(R.string.not_logged_in_gideon);
        // the launcher binds a new id and opens the configure screen before any update
        shadowOf(widgets()).bindAppWidgetId(77, new android.content.ComponentName(RuntimeEnvironment.getApplication(), WidgetQuickSettings.class));
        Activity configure = configure(WidgetQuickSettingsConfigureActivity.class, 77);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_widget_error), ShadowToast.getTextOfLatestToast());

        long start = System.currentTimeMillis();
        tap(shadowOf(widgets()).createWidget(WidgetTrick.class, R.layout.widget_trick));
        assertEquals(notSignedIn, ShadowToast.getTextOfLatestToast());

        Activity voice = AppRun.start(tap(shadowOf(widgets()).createWidget(WidgetVoiceControl.class, R.layout.widget_voicecontrol)));
        assertTrue(voice.isFinishing());
        for (Intent next; (next = shadowOf(voice).getNextStartedActivity()) != null; ) {
            assertNotEquals("no speech is asked for", RecognizerIntent.ACTION_RECOGNIZE_SPEECH, next.getAction());
        }
        assertEquals(notSignedIn, ShadowToast.getTextOfLatestToast());
        assertFalse(event("user_id", "user-demo", start));
    }

    /** Signed out: a home/away widget on the home screen is drawn by its update; its tap says the user is not signed in. */
    @Test
    public void signedOutHomeAwayWidgetIsDrawnAndRefuses() throws Exception {
        AppRun.backend();
        int id = shadowOf(widgets()).createWidget(WidgetQuickSettings.class, R.layout.widget_quick_settings);
        tap(id);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_logged_in_gideon), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- the launcher's part

    static AppWidgetManager widgets() {
        return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The launcher adds the widget (its provider draws the initial layout) and, where given, runs its configure screen. */
    static int add(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> configure) throws Exception {
        int id = shadowOf(widgets()).createWidget(provider, layout);
        if (configure != null) {
            Activity screen = configure(configure, id);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        }
        return id;
    }

    static Activity configure(Class<? extends Activity> screen, int id) throws Exception {
        return AppRun.start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(RuntimeEnvironment.getApplication(), screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    /** Taps the drawn widget (a broadcast is delivered to its receiver); returns the intent its PendingIntent sent. */
    static Intent tap(int id) {
        View drawn = shadowOf(widgets()).getViewFor(id);
        drawn.findViewById(R.id.widget).performClick();
        idle();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (sent == null) {
            List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            sent = broadcasts.get(broadcasts.size() - 1);
        }
        return sent;
    }

    // ---------------------------------------------------------------- the stand-in's state

    static JsonObject home() {
        for (JsonObject h : AppRun.backend().getStore().homesOf("user-demo")) {
            if ("home-demo".equals(h.get("id").getAsString())) {
                return h;
            }
        }
        throw new AssertionError("home-demo");
    }

    static String userState() {
        synchronized (AppRun.backend().getStore()) {
            for (JsonElement m : home().getAsJsonArray("members")) {
                if ("user-demo".equals(m.getAsJsonObject().get("user_id").getAsString())) {
                    JsonElement state = m.getAsJsonObject().get("state");
                    return state == null ? null : state.getAsString();
                }
            }
        }
        return null;
    }

    static boolean isOn(String deviceId) {
        synchronized (AppRun.backend().getStore()) {
            JsonObject d = AppRun.backend().getStore().device(deviceId);
            return d.has("status") && d.getAsJsonObject("status").has("isOn") && d.getAsJsonObject("status").get("isOn").getAsBoolean();
        }
    }

    static String status(String deviceId, String key) {
        synchronized (AppRun.backend().getStore()) {
            JsonObject d = AppRun.backend().getStore().device(deviceId);
            JsonElement v = d.has("status") ? d.getAsJsonObject("status").get(key) : null;
            return v == null || v.isJsonNull() ? null : v.getAsString();
        }
    }

    static boolean recording(String deviceId) {
        synchronized (AppRun.backend().getStore()) {
            JsonObject d = AppRun.backend().getStore().device(deviceId);
            return d.has("isRecording") && d.get("isRecording").getAsBoolean();
        }
    }

    static boolean event(String key, String value, long since) {
        for (JsonObject e : AppRun.backend().getStore().events()) {
            if (e.has(key) && value.equals(e.get(key).getAsString()) && e.has("timestamp") && e.get("timestamp").getAsLong() >= since) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    /** Clicks the card of the list row showing the text. */
    static void click(RecyclerView list, String text, int card) {
        row(list, text).findViewById(card).performClick();
        idle();
    }

    /** The list row showing the text, scrolled to and laid out. */
    private static View row(RecyclerView list, String text) {
        idle();
        for (int shown = 0; shown < list.getAdapter().getItemCount(); shown += Math.max(1, list.getChildCount())) {
            list.scrollToPosition(shown);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                for (TextView t : all(list.getChildAt(i), TextView.class)) {
                    if (t.getText().toString().startsWith(text)) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void clickText(Activity activity, String text) {
        Accounts.clickText(activity, text);
        idle();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
