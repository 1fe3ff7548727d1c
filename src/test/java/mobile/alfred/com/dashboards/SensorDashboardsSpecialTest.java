package mobile.alfred.com.dashboards;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.MapViewShadow;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.dashboard.DashboardKettleActivity;
import mobile.alfred.com.ui.dashboard.DashboardPagerController;
import mobile.alfred.com.ui.dashboard.DashboardSpeakerActivity;
import mobile.alfred.com.ui.dashboard.DashboardSprinklerActivity;
import mobile.alfred.com.ui.dashboard.DashboardTrackerActivity;

import standin.devices.SmarterKettle;
import unnamed.Trick;

import static mobile.alfred.com.AppRun.field;
import static mobile.alfred.com.dashboards.SensorDashboardsTest.green;
import static mobile.alfred.com.dashboards.SensorDashboardsTest.state;
import static mobile.alfred.com.dashboards.SensorDashboardsTest.text;
import static mobile.alfred.com.dashboards.SensorDashboardsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sprinkler, tracker, kettle, smart button and voice speaker dashboards. */
@RunWith(RobolectricTestRunner.class)
public class SensorDashboardsSpecialTest {

    private final SensorDashboardsTest cards = new SensorDashboardsTest();

    @Before
    public void signIn() throws Exception {
        cards.signIn();
    }

    @After
    public void restore() {
        cards.dropFibaro();
    }

    /**
     * The GreenIQ hub lists its shown zones; a zone started by hand waters in the cloud; a zone's
     * program opens from its row and an edit of its duration is saved on the hub.
     */
    @Test
    public void sprinklerZonesWaterAndProgramsSave() throws Exception {
        final DashboardSprinklerActivity a = (DashboardSprinklerActivity) cards.open(DashboardSprinklerActivity.class, "dev-sprinkler");
        final RecyclerView zones = a.findViewById(R.id.zones);
        waitFor(() -> zones.getAdapter().getItemCount() == 2);
        assertEquals("Lawn", text(row(zones, 0), R.id.name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.addZone).getVisibility());

        row(zones, 1).findViewById(R.id.imageView45).performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        ((NumberPicker) start.findViewById(R.id.minutesIrrigation)).setValue(15);
        start.findViewById(R.id.closeDialog).performClick();
        waitFor(() -> zone("dev-sprinkler", 2).get("configuration").getAsString().equals("On"));
        assertEquals("15", zone("dev-sprinkler", 2).get("duration").getAsString());
        waitFor(() -> text(row(zones, 1), R.id.enabled).startsWith(a.getString(R.string.watering_now)));

        AppRun.tap(shown(zones, 0).findViewById(R.id.allLayout));
        Intent programIntent = next(a);
        Activity programs = AppRun.start(programIntent);
        ListView list = programs.findViewById(R.id.listPrograms);
        assertEquals(1, list.getAdapter().getCount());
        AppRun.tap(shown(list, 0).findViewById(R.id.allLayout));
        Activity detail = AppRun.start(next(programs));
        NumberPicker duration = detail.findViewById(R.id.numberPicker);
        duration.setValue(25);
        ((NumberPicker.OnValueChangeListener) field(NumberPicker.class, "mOnValueChangeListener").get(duration)).onValueChange(duration, 10, 25);
        customView(detail).findViewById(R.id.textRight).performClick();
        waitFor(() -> program("dev-sprinkler", "1", "1").get("duration").getAsString().equals("25"));
    }

    /** A watering day the zone's program already has (Tuesday) shows its check and is cleared in the days popup, and the hub keeps the program without it. */
    @Test
    public void sprinklerProgramDayCleared() throws Exception {
        JsonObject kept = new JsonParser().parse(program("dev-sprinkler", "1", "1").toString()).getAsJsonObject();
        try {
            final DashboardSprinklerActivity a = (DashboardSprinklerActivity) cards.open(DashboardSprinklerActivity.class, "dev-sprinkler");
            final RecyclerView zones = a.findViewById(R.id.zones);
            waitFor(() -> zones.getAdapter().getItemCount() == 2);
            AppRun.tap(shown(zones, 0).findViewById(R.id.allLayout));
            Activity programs = AppRun.start(next(a));
            AppRun.tap(shown((ListView) programs.findViewById(R.id.listPrograms), 0).findViewById(R.id.allLayout));
            Activity detail = AppRun.start(next(programs));
            find((View) detail.findViewById(R.id.startAt).getParent(), detail.getString(R.string.days_of_the_week)).performClick();
            Dialog days = ShadowDialog.getLatestDialog();
            ListView list = days.findViewById(R.id.listViewDays);
            assertEquals(View.VISIBLE, shown(list, 1).findViewById(R.id.imageViewCheck).getVisibility());
            list.performItemClick(shown(list, 1), 1, 1);
            days.findViewById(R.id.closeDialog).performClick();
            customView(detail).findViewById(R.id.textRight).performClick();
            waitFor(() -> program("dev-sprinkler", "1", "1").get("weekdays").getAsString().equals("1000100"));
        } finally {
            AppRun.backend().getStore().device("dev-sprinkler").getAsJsonObject("data").getAsJsonObject("programs")
                    .getAsJsonObject("1").add("1", kept);
        }
    }

    /**
     * The hub's lighting shows its programs; turning the lighting off and moving a program's
     * start to sunset are kept on the hub.
     */
    @Test
    public void sprinklerLightingProgramsSave() throws Exception {
        final DashboardSprinklerActivity a = (DashboardSprinklerActivity) cards.open(DashboardSprinklerActivity.class, "dev-sprinkler");
        waitFor(() -> a.findViewById(R.id.light).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.light).performClick();
        final Activity lighting = AppRun.start(next(a));
        final ListView programs = lighting.findViewById(R.id.programs);
        waitFor(() -> programs.getAdapter().getCount() == 1);
        CompoundButton enabled = lighting.findViewById(R.id.switchEnabled);
        assertTrue(enabled.isChecked());
        shadowOf(Looper.getMainLooper()).idle();
        enabled.setChecked(false);
        press(DialogAction.POSITIVE);
        waitFor(() -> new JsonParser().parse(state("dev-sprinkler").get("json_lighting").getAsString())
                .getAsJsonObject().get("configuration").getAsString().equals("Off"));

        AppRun.tap(shown(programs, 0).findViewById(R.id.allLayout));
        Activity detail = AppRun.start(next(lighting));
        ((CompoundButton) detail.findViewById(R.id.sunsetCB)).setChecked(true);
        customView(detail).findViewById(R.id.textRight).performClick();
        waitFor(() -> program("dev-sprinkler", "8", "1").getAsJsonObject("on").get("method").getAsString().equals("Sunset"));
    }

    /**
     * The Weenect tracker shows its last position on the map and its mode; a new mode, SOS,
     * ring and vibrate reach the tracker in the cloud.
     */
    @Test
    public void trackerShowsPositionAndTakesCommands() throws Exception {
        final DashboardTrackerActivity a = tracker();
        waitFor(() -> MapViewShadow.call("addMarker") != null && MapViewShadow.call("moveCamera") != null);
        MarkerOptions marker = (MarkerOptions) MapViewShadow.call("addMarker")[1];
        assertEquals(45.4642, marker.getPosition().latitude, 1e-6);
        assertEquals("Last seen: 03/05/2024 at 08:00", marker.getSnippet());
        final Spinner mode = a.findViewById(R.id.view18);
        assertEquals("Smart", mode.getSelectedItem());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        mode.setSelection(2);
        waitFor(() -> state("dev-tracker").get("mode").getAsString().equals("live"));
        for (int button : new int[]{R.id.sos, R.id.ring, R.id.vibrate}) {
            a.findViewById(button).performClick();
        }
        waitFor(() -> data("dev-tracker").has("sos") && data("dev-tracker").has("ring") && data("dev-tracker").has("vibrate"));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue("no error dialog", !(shown instanceof MaterialDialog && shown.isShowing()));
    }

    /**
     * From the tracker's options, the settings change the SOS number, the notifications switch
     * a flag, and the activity history draws the route the cloud holds.
     */
    @Test
    public void trackerSettingsNotificationsAndHistory() throws Exception {
        final DashboardTrackerActivity a = tracker();
        waitFor(() -> a.findViewById(R.id.options).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.options).performClick();
        Activity settings = AppRun.start(next(a));

        tap(settings, settings.getString(R.string.tracker_settings));
        Activity sos = AppRun.start(next(settings));
        EditText number = sos.findViewById(R.id.sosET);
        assertEquals("+390000000000", number.getText().toString());
        assertEquals(1, ((ListView) sos.findViewById(R.id.listNumbers)).getAdapter().getCount());
        number.setText("+391112223334");
        tap(sos, "Save the SOS number");
        waitFor(() -> state("dev-tracker").get("sos_phone").getAsString().equals("+391112223334"));

        tap(settings, settings.getString(R.string.tracker_notifications));
        Activity flags = AppRun.start(next(settings));
        CompoundButton lowBatteryMail = flags.findViewById(R.id.lowBatteryMail);
        assertTrue(((CompoundButton) flags.findViewById(R.id.geoFencesApp)).isChecked());
        lowBatteryMail.setChecked(true);
        customView(flags).findViewById(R.id.textRight).performClick();
        waitFor(() -> new JsonParser().parse(state("dev-tracker").get("notification").getAsString())
                .getAsJsonObject().get("battery_mail_notification").getAsBoolean());

        tap(settings, settings.getString(R.string.tracker_history));
        final Activity history = AppRun.start(next(settings));
        waitFor(() -> text(history.getWindow().getDecorView(), R.id.totDistance).equals("1.23 km"));
        assertEquals("12.5 km/h", text(history.getWindow().getDecorView(), R.id.speedMax));
    }

    /** A route whose lowest speed the cloud gives as "0" (shorter than four characters) shows its figures. */
    @Test
    public void trackerHistoryShowsShortFigures() throws Exception {
        JsonObject activity = data("dev-tracker").getAsJsonObject("activity");
        String kept = activity.get("status").getAsString();
        JsonObject figures = new JsonParser().parse(kept).getAsJsonObject();
        figures.addProperty("min_speed", "0");
        activity.addProperty("status", figures.toString());
        try {
            final Activity history = history(tracker());
            waitFor(() -> text(history.getWindow().getDecorView(), R.id.totDistance).equals("1.23 km"));
            assertEquals("0 km/h", text(history.getWindow().getDecorView(), R.id.speedMin));
        } finally {
            activity.addProperty("status", kept);
        }
    }

    /** The activity history opened before location is allowed shows the route's figures while it asks for location. */
    @Test
    public void trackerHistoryWithoutLocationShowsFigures() throws Exception {
        final Activity history = history(tracker(new String[0]));
        waitFor(() -> text(history.getWindow().getDecorView(), R.id.totDistance).equals("1.23 km"));
        assertEquals("12.5 km/h", text(history.getWindow().getDecorView(), R.id.speedMax));
    }

    /**
     * The kettle dashboard sets the kettle (on 2000 of this machine) boiling at 95 degrees, then
     * keeps it warm and turns it off; set to 80 on the kettle itself, the next status poll shows 80.
     */
    @Test
    public void kettleBoilsAt95KeepsWarmAndShowsItsState() throws Exception {
        AppRun.kettleOn2000();
        AppRun.wifi("HomeWifi");
        final DashboardKettleActivity a = (DashboardKettleActivity) cards.open(DashboardKettleActivity.class, "dev-kettle");
        AppRun.tap(a.findViewById(R.id.kettle_95));
        waitFor(() -> (kettleStatus() & 0x11) == 0x11);
        AppRun.tap(a.findViewById(R.id.kettle_10min));
        waitFor(() -> (kettleStatus() & 0x02) != 0);
        AppRun.tap(a.findViewById(R.id.kettleOffBtn));
        waitFor(() -> (kettleStatus() & 0x01) == 0);
        // someone sets 80 degrees on the kettle itself: the next status poll (every 5 s) shows it
        kettleSays("set sys output 0x4000");
        kettleSays("set sys output 0x4");
        waitFor(() -> green(a, R.id.kettle_80) && !a.findViewById(R.id.kettle_80).isEnabled(), 12000);
        assertTrue(!green(a, R.id.kettle_95));
        kettleSays("set sys output 0x0");
        a.finish();
    }

    /**
     * A kettle that no longer answers at its stored address offers a search; the sweep of the
     * Wi-Fi's subnet finds it on port 2000 and its new address is stored on the device.
     */
    @Test
    public void lostKettleIsFoundOnTheSubnetAndItsAddressSaved() throws Exception {
        AppRun.kettleOn2000();
        AppRun.wifi("HomeWifi");
        AppRun.backend().getStore().device("dev-kettle").addProperty("ip", "127.0.0.3");
        try {
            cards.signIn();
            final DashboardKettleActivity a = (DashboardKettleActivity) cards.open(DashboardKettleActivity.class, "dev-kettle");
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().equals(a.getString(R.string.message_kettle)));
            press(DialogAction.POSITIVE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            waitFor(() -> "127.0.0.1".equals(str(AppRun.backend().getStore().device("dev-kettle"), "ip")));
            waitFor(() -> a.getString(R.string.kettle_updated).equals(ShadowToast.getTextOfLatestToast()));
            // the sweep's connection to the kettle it found is closed
            waitFor(() -> kettleConnections() == 0);
            a.finish();
        } finally {
            AppRun.backend().getStore().device("dev-kettle").addProperty("ip", "127.0.0.1");
        }
    }

    /**
     * A lost kettle the sweep of the subnet does not find gets the not-found dialog, and the
     * screen then still takes a tap on 95 degrees.
     */
    @Test
    public void kettleNotFoundOnTheSubnetStillTakesTaps() throws Exception {
        AppRun.kettleOn2000();
        AppRun.wifi("HomeWifi");
        String subnet = System.getProperty("alfred.kettle.subnet");
        AppRun.backend().getStore().device("dev-kettle").addProperty("ip", "127.0.0.3");
        try {
            cards.signIn();
            final DashboardKettleActivity a = (DashboardKettleActivity) cards.open(DashboardKettleActivity.class, "dev-kettle");
            waitFor(() -> shows(a, R.string.message_kettle));
            System.setProperty("alfred.kettle.subnet", "127.0.1");
            press(DialogAction.POSITIVE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            waitFor(() -> shows(a, R.string.ikettle_message), 30000);
            press(DialogAction.POSITIVE);
            AppRun.tap(a.findViewById(R.id.kettle_95));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!a.isFinishing() && green(a, R.id.kettle_95));
            a.finish();
        } finally {
            System.setProperty("alfred.kettle.subnet", subnet);
            AppRun.backend().getStore().device("dev-kettle").addProperty("ip", "127.0.0.1");
        }
    }

    /**
     * A kettle kept warm at 80 degrees has the status byte 0x0A, a line feed, so its status line
     * ends at "key=": the screen reads that status and still takes a tap on 95 degrees.
     */
    @Test
    public void kettleKeptWarmAt80StillTakesTaps() throws Exception {
        AppRun.kettleOn2000();
        AppRun.wifi("HomeWifi");
        kettleSays("set sys output 0x4000");
        kettleSays("set sys output 0x8");
        try {
            final DashboardKettleActivity a = (DashboardKettleActivity) cards.open(DashboardKettleActivity.class, "dev-kettle");
            final java.lang.reflect.Field pending = field(DashboardKettleActivity.class, "requestPending");
            final boolean[] asked = {false};
            waitFor(() -> (asked[0] |= (Boolean) pending.get(a)) && !(Boolean) pending.get(a), 12000);
            AppRun.tap(a.findViewById(R.id.kettle_95));
            assertTrue(!a.isFinishing() && green(a, R.id.kettle_95));
            a.finish();
        } finally {
            kettleSays("set sys output 0x0");
            kettleSays("set sys output 0x80");
        }
    }

    /**
     * A tracker without a valid GPS signal refuses SOS, ring and vibrate with an explanation,
     * and sends nothing; a tap on its disabled mode spinner explains the same.
     */
    @Test
    public void trackerWithoutSignalRefusesCommands() throws Exception {
        state("dev-tracker").addProperty("valid_signal", false);
        try {
            final DashboardTrackerActivity a = tracker();
            waitFor(() -> a.findViewById(R.id.options).getVisibility() == View.VISIBLE);
            data("dev-tracker").remove("sos");
            a.findViewById(R.id.sos).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(a.getString(R.string.error_tracker_1), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
            Thread.sleep(300);
            assertTrue(!data("dev-tracker").has("sos"));
            assertTrue(!a.findViewById(R.id.view18).isEnabled());
            ShadowDialog.getLatestDialog().dismiss();
            AppRun.tap(a.findViewById(R.id.rr));
            MaterialDialog why = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(why.isShowing() && why.getContentView().getText().toString().equals(a.getString(R.string.error_tracker_1)));
        } finally {
            state("dev-tracker").addProperty("valid_signal", true);
        }
    }

    /**
     * A tracker opened before location is allowed shows its mode while it asks for location;
     * once allowed, the screen coming back puts its position on the map.
     */
    @Test
    public void trackerWithoutLocationShowsStatusThenMapOnceAllowed() throws Exception {
        final DashboardTrackerActivity a = tracker(new String[0]);
        final Spinner mode = a.findViewById(R.id.view18);
        waitFor(() -> mode.getSelectedItem().toString().equalsIgnoreCase(state("dev-tracker").get("mode").getAsString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.updateAccount).performClick();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        Instrumentation system = (Instrumentation) field(Activity.class, "mInstrumentation").get(a);
        system.callActivityOnPause(a);
        a.onRequestPermissionsResult(300, asked, new int[]{0, 0});
        system.callActivityOnResume(a);
        waitFor(() -> MapViewShadow.call("addMarker") != null);
    }

    /**
     * The Flic button shows the tricks of its click types; a trick picked for the hold is saved
     * on the device, and a long press on the button runs it in the cloud.
     */
    @Test
    public void smartButtonSavesATrickPerClickAndRunsIt() throws Exception {
        final DashboardPagerController a = (DashboardPagerController) cards.open(DashboardPagerController.class, "dev-controller");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        final ViewPager pager = a.findViewById(R.id.pager);
        waitFor(() -> a.findViewById(R.id.oneClick) != null);
        assertEquals("Good night", text(a.getWindow().getDecorView(), R.id.oneClick));
        assertEquals("Welcome home", text(a.getWindow().getDecorView(), R.id.doubleClick));
        assertTrue("the applied icon is shown before a trick is applied", !a.findViewById(R.id.imageViewApplied).isShown());

        AppRun.tap(a.findViewById(R.id.holdButton));
        waitFor(() -> pager.getCurrentItem() == 1 && a.findViewById(R.id.tricks) != null);
        ListView tricks = a.findViewById(R.id.tricks);
        assertEquals("Movie night", ((Trick) tricks.getAdapter().getItem(0)).getName());
        tricks.performItemClick(tricks.getAdapter().getView(0, null, tricks), 0, 0);
        a.onBackPressed();
        waitFor(() -> "trick-movie".equals(str(AppRun.backend().getStore().device("dev-controller"), "third_action")));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Movie night", text(a.getWindow().getDecorView(), R.id.longClick));

        state("dev-light").addProperty("isOn", true);
        a.findViewById(R.id.controller_icon).performLongClick();
        waitFor(() -> !state("dev-light").get("isOn").getAsBoolean());
        assertEquals(0, state("dev-blind").get("level").getAsInt());
    }

    /** A trick run from the button (a double tap) closes its wait dialog once the cloud has applied it. */
    @Test
    public void trickRunFromTheButtonClosesItsWaitDialog() throws Exception {
        final DashboardPagerController a = (DashboardPagerController) cards.open(DashboardPagerController.class, "dev-controller");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> a.findViewById(R.id.oneClick) != null);
        View button = a.findViewById(R.id.controller_icon);
        button.performClick();
        button.performClick();
        waitFor(() -> a.findViewById(R.id.imageViewApplied).isShown());
        assertTrue("the wait dialog is still showing", !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The Echo dashboard lists the conversation the cloud holds for it, a reload shows a new
     * exchange, and the held options icon opens the Alexa settings on the current home.
     */
    @Test
    public void speakerShowsConversationAndOpensAlexaSettings() throws Exception {
        final DashboardSpeakerActivity a = (DashboardSpeakerActivity) cards.open(DashboardSpeakerActivity.class, "dev-speaker");
        final RecyclerView messages = a.findViewById(R.id.messages);
        waitFor(() -> messages.getAdapter().getItemCount() == 2 && messages.getVisibility() == View.VISIBLE);
        AppRun.notShown(a, R.id.backArrow, R.id.fab_volume_down, R.id.fab_volume_up, R.id.reloadData);
        assertEquals("turn off the sofa lamp", text(row(messages, 0), R.id.query));

        List<JsonObject> conversation = AppRun.backend().getStore().conversations.get("conv-echo");
        JsonObject said = new JsonParser().parse("{'id':'msg-echo-3','conversationId':'conv-echo','type':'alexa','title':'Alexa',"
                + "'query':'good night','answer':'Good night','description':'Good night','timestamp':1714680000000}").getAsJsonObject();
        conversation.add(0, said);
        try {
            a.findViewById(R.id.options).performClick();
            waitFor(() -> messages.getAdapter().getItemCount() == 3);
            assertEquals("good night", text(row(messages, 0), R.id.query));
        } finally {
            conversation.remove(said);
        }

        a.findViewById(R.id.options).performLongClick();
        Intent settings = next(a);
        assertEquals("dev-speaker", settings.getStringExtra("id_device"));
        Activity alexa = AppRun.start(settings);
        assertEquals("Demo Home", ((Spinner) alexa.findViewById(R.id.spinnerHomes)).getSelectedItem());
    }

    // ---- helpers ----

    DashboardTrackerActivity tracker() throws Exception {
        return tracker(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The tracker's screen opened from its card, with these permissions granted. */
    DashboardTrackerActivity tracker(String... granted) throws Exception {
        MapViewShadow.CALLS.clear();
        System.setProperty("gideon.services.url", AppRun.backend().getRootUrl().replace("_ah/api/", ""));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return (DashboardTrackerActivity) cards.open(DashboardTrackerActivity.class, "dev-tracker");
    }

    /** The tracker's activity history, opened from its options. */
    static Activity history(final DashboardTrackerActivity a) throws Exception {
        waitFor(() -> a.findViewById(R.id.options).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.options).performClick();
        Activity settings = AppRun.start(next(a));
        tap(settings, settings.getString(R.string.tracker_history));
        return AppRun.start(next(settings));
    }

    /** Taps the button that shows this text. */
    static void tap(Activity a, String label) {
        View v = find(a.getWindow().getDecorView(), label);
        assertTrue("no button " + label, v != null);
        v.performClick();
    }

    static View find(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A command sent to the kettle on 2000 by another hand than the app's; returns its answer. */
    static String kettleSays(String line) throws Exception {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", SmarterKettle.DEFAULT_PORT)) {
            s.getOutputStream().write((line + "\n").getBytes("ISO-8859-1"));
            return new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), "ISO-8859-1")).readLine();
        }
    }

    /** The connections the kettle stand-in of this JVM holds open (command port and set-up shell). */
    static long kettleConnections() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("kettle-session") && t.isAlive()).count();
    }

    /** The kettle's status byte: 0x20/0x10/0x08/0x04 for 100/95/80/65 degrees, 0x02 keep warm, 0x01 on. */
    static int kettleStatus() throws Exception {
        String answer = kettleSays("get sys status");
        return answer.charAt(answer.indexOf('=') + 1);
    }

    /** Whether the latest dialog is a shown MaterialDialog with this text. */
    static boolean shows(Activity a, int message) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing()
                && ((MaterialDialog) d).getContentView().getText().toString().equals(a.getString(message));
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonObject data(String deviceId) {
        return AppRun.backend().getStore().device(deviceId).getAsJsonObject("data");
    }

    /** A list row as the RecyclerView shows it: a view holder of its adapter, bound to the position. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A list row as the screen shows it, laid out in the list. */
    private static View shown(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A list row as the screen shows it, laid out in the list. */
    private static View shown(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static Intent next(Activity a) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(a).getNextStartedActivity()) != null);
        return found[0];
    }

    static View customView(Activity a) {
        return ((android.support.v7.app.AppCompatActivity) a).getSupportActionBar().getCustomView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** One zone of the sprinkler's zone list as the stand-in keeps it. */
    static JsonObject zone(String deviceId, int number) {
        for (com.google.gson.JsonElement e : new JsonParser().parse(state(deviceId).get("json_response").getAsString()).getAsJsonArray()) {
            if (e.getAsJsonObject().get("number").getAsInt() == number) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no zone " + number);
    }

    static JsonObject program(String deviceId, String port, String number) {
        return AppRun.backend().getStore().device(deviceId).getAsJsonObject("data").getAsJsonObject("programs")
                .getAsJsonObject(port).getAsJsonObject(number);
    }

    static void press(DialogAction which) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getActionButton(which).performClick();
    }
}
