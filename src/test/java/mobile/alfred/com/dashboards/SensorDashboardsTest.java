package mobile.alfred.com.dashboards;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.accessibility.AccessibilityManager;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.dashboard.DashboardAirMonitorActivity;
import mobile.alfred.com.ui.dashboard.DashboardDoorWindowSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardEnergyMeterActivity;
import mobile.alfred.com.ui.dashboard.DashboardFloodSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardMotionSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardPresenceSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardSmokeAlarmActivity;
import mobile.alfred.com.ui.dashboard.DashboardTemperatureSensorActivity;
import com.nestlabs.sdk.NestAPI;
import com.nestlabs.sdk.SmokeCOAlarm;

import standin.devices.BelkinWemo;
import standin.devices.FibaroHomeCenter;
import unnamed.DashboardItem;
import unnamed.SmartDevice;
import unnamed.ValueHolder;

import static mobile.alfred.com.AppRun.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sensor dashboards, opened as the device cards open them, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SensorDashboardsTest {

    private Container container;

    @Before
    public void signIn() throws Exception {
        container = AppRun.signIn();
        // a spinner tells its listener of a selection once it is laid out, as on a phone
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** The smoke alarm shows smoke, CO and battery as the cloud holds them; "away" sets the alarm away and a reopened screen shows it. */
    @Test
    public void smokeAlarmShowsItsStatesAndGoesAway() throws Exception {
        state("dev-smoke").addProperty("status", "home");
        final DashboardSmokeAlarmActivity a = (DashboardSmokeAlarmActivity) open(DashboardSmokeAlarmActivity.class, "dev-smoke");
        final ListView list = a.findViewById(R.id.listViewSettings);
        waitFor(() -> rows(list).size() >= 3);
        assertEquals("[SMOKE LEVEL, CARBON MONOXIDE, BATTERY LEVEL, TEMPERATURE=21 °C]", rows(list).toString());
        assertEquals(R.drawable.protect_green, shadowOf(((ImageView) a.findViewById(R.id.main_alarm)).getDrawable()).getCreatedFromResId());
        assertTrue(green(a, R.id.homeBtn));

        AppRun.tap(a.findViewById(R.id.awayBtn));
        waitFor(() -> "away".equals(state("dev-smoke").get("status").getAsString()));
        DashboardSmokeAlarmActivity again = (DashboardSmokeAlarmActivity) open(DashboardSmokeAlarmActivity.class, "dev-smoke");
        waitFor(() -> green(again, R.id.awayBtn) && !green(again, R.id.homeBtn));
    }

    /** The Energenie motion sensor lists its trigger counts per day and how often it fired lately. */
    @Test
    public void motionSensorShowsTriggerCounts() throws Exception {
        final DashboardMotionSensorActivity a = (DashboardMotionSensorActivity) open(DashboardMotionSensorActivity.class, "dev-motion");
        final ListView days = a.findViewById(R.id.listView);
        waitFor(() -> days.getAdapter().getCount() == 2);
        assertEquals("[Mon=3, Wed=2]", rows(days).toString());
        assertTrue(text(a, R.id.recentTrig).contains("1"));
    }

    /**
     * A Belkin WeMo motion sensor on the home's Wi-Fi, opened with an accessibility service on,
     * shows its trick and notification switches as the cloud keeps them (sending no update for the
     * trick it already has) and the motion the sensor senses; turning notifications off is saved
     * on the device.
     */
    @Test
    public void wemoMotionSensorShowsMotionAndSwitchesNotifications() throws Exception {
        final BelkinWemo sensor = wemo();
        JsonObject device = new JsonParser().parse("{'id':'dev-fib-wemo','name':'Hall motion','type':'Motion Sensor','brand':'Belkin',"
                + "'product':'BelkinMotionSensor','account_id':'acc-belkin','app_url':'" + sensor.getUdn() + "','first_action':'trick-movie',"
                + "'notification':true,'local_address':'127.0.0.1','home_id':'home-demo','room_id':'room-entry'}").getAsJsonObject();
        install(device);
        AppRun.wifi("HomeWifi");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        container = AppRun.signIn();
        // an accessibility service (TalkBack, say) is on: a spinner then reports its first selection later
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        final DashboardMotionSensorActivity a = (DashboardMotionSensorActivity) open(DashboardMotionSensorActivity.class, "dev-fib-wemo");
        final CompoundButton notifications = a.findViewById(R.id.switchNotification);
        assertTrue(((CompoundButton) a.findViewById(R.id.view18)).isChecked() && notifications.isChecked());
        assertEquals("Movie night", ((android.widget.Spinner) a.findViewById(R.id.spinner)).getSelectedItem());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("opening sends no update for the trick the sensor already has",
                ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog));
        try {
            sensor.sense(true);
            waitFor(() -> text(a, R.id.textMotion).equals(a.getString(R.string.i_sense_motion)));
        } finally {
            sensor.sense(false);
        }
        notifications.setChecked(false);
        waitFor(() -> !AppRun.backend().getStore().device("dev-fib-wemo").has("notification")
                || !AppRun.backend().getStore().device("dev-fib-wemo").get("notification").getAsBoolean());
    }

    /** A Fibaro motion sensor read from the hub on its Wi-Fi shows it disarmed; "armed" in its spinner arms it on the hub. */
    @Test
    public void fibaroMotionSensorArmsOnTheHub() throws Exception {
        final FibaroHomeCenter hub = fibaro("dev-fib-motion", "Motion Sensor", 13);
        hub.setProperty(13, "armed", "false");
        final DashboardMotionSensorActivity a = (DashboardMotionSensorActivity) open(DashboardMotionSensorActivity.class, "dev-fib-motion");
        final android.widget.Spinner mode = a.findViewById(R.id.spinnerStatusFibaro);
        waitFor(() -> a.findViewById(R.id.synchronizing).getVisibility() != android.view.View.VISIBLE && mode.getSelectedItemPosition() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        mode.setSelection(0);
        waitFor(() -> hub.isArmed(13));
    }

    /**
     * The Energenie door sensor lists its opening counts per day and the recent ones, and draws
     * neither the Fibaro banner, local icon and options, nor "Armed" (its status has no armed state),
     * nor a "Disarm" that nothing binds.
     */
    @Test
    public void doorWindowSensorShowsOpeningCounts() throws Exception {
        final DashboardDoorWindowSensorActivity a = (DashboardDoorWindowSensorActivity) open(DashboardDoorWindowSensorActivity.class, "dev-doorwindow");
        final ListView days = a.findViewById(R.id.listView);
        waitFor(() -> days.getAdapter().getCount() == 2);
        assertEquals("[Mon=4, Tue=2]", rows(days).toString());
        assertTrue(text(a, R.id.recentTrig).contains("2"));
        AppRun.notShown(a, R.id.localEnabled, R.id.localDevice, R.id.options, R.id.disarm, R.id.armed);
    }

    /** The flood sensor shows a leak the cloud reports, after a pull to refresh. */
    @Test
    public void floodSensorShowsDryThenLeak() throws Exception {
        final DashboardFloodSensorActivity a = (DashboardFloodSensorActivity) open(DashboardFloodSensorActivity.class, "dev-flood");
        waitFor(() -> !text(a, R.id.statusFlood).isEmpty());
        String dry = text(a, R.id.statusFlood);
        state("dev-flood").addProperty("state", "wet");
        state("dev-flood").addProperty("isAlarm", true);
        pull(a, R.id.refresh);
        waitFor(() -> !text(a, R.id.statusFlood).equals(dry));
        assertEquals("Dry", dry);
        state("dev-flood").addProperty("state", "dry");
        state("dev-flood").addProperty("isAlarm", false);
    }

    /** The temperature sensor shows its temperature and battery, and no options (they set up a Fibaro hub). */
    @Test
    public void temperatureSensorShowsTemperature() throws Exception {
        final DashboardTemperatureSensorActivity a = (DashboardTemperatureSensorActivity) open(DashboardTemperatureSensorActivity.class, "dev-tempsensor");
        waitFor(() -> text(a, R.id.tempTextView).equals("21.5 °C"));
        assertEquals("88%", text(a, R.id.batteryLevel));
        assertEquals(android.view.View.GONE, a.findViewById(R.id.options).getVisibility());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.localEnabled).getVisibility());
    }

    /** The presence sensor shows "present", and after the person leaves a pull to refresh shows all clear. */
    @Test
    public void presenceSensorRefreshesOnPull() throws Exception {
        final DashboardPresenceSensorActivity a = (DashboardPresenceSensorActivity) open(DashboardPresenceSensorActivity.class, "dev-presence");
        final String present = a.getString(R.string.status).toUpperCase() + a.getString(R.string.presence).toUpperCase();
        waitFor(() -> text(a, R.id.status).equals(present));
        state("dev-presence").addProperty("state", "not present");
        try {
            pull(a, R.id.refresh);
            waitFor(() -> text(a, R.id.status).endsWith(a.getString(R.string.all_clear).toUpperCase()));
        } finally {
            state("dev-presence").addProperty("state", "present");
        }
    }

    /** The weather station shows indoor and outdoor readings and the last measurement; its rain and wind modules show theirs. */
    @Test
    public void airMonitorShowsStationRainAndWindReadings() throws Exception {
        final DashboardAirMonitorActivity a = (DashboardAirMonitorActivity) open(DashboardAirMonitorActivity.class, "dev-airmonitor");
        waitFor(() -> text(a, R.id.indoor_temperature).equals("21.3°C"));
        assertEquals("11.2°C", text(a, R.id.outdoor_temperature));
        assertTrue(rows(a.findViewById(R.id.listViewSettingsDeviceInt)).contains("CO2=620.0"));
        assertTrue(text(a, R.id.lastMeasurement).contains("/05/2024"));

        final DashboardAirMonitorActivity rain = (DashboardAirMonitorActivity) open(DashboardAirMonitorActivity.class, "dev-raingauge");
        waitFor(() -> text(rain, R.id.rain_24h).equals("7 mm/h"));
        assertEquals("1", text(rain, R.id.rainValue));
        final DashboardAirMonitorActivity wind = (DashboardAirMonitorActivity) open(DashboardAirMonitorActivity.class, "dev-windgauge");
        waitFor(() -> text(wind, R.id.windSpeed).equals("8 km/h"));
        assertEquals("E", text(wind, R.id.direction));
        assertEquals("15 km/h", text(wind, R.id.gustSpeed));
    }

    /** The energy meter's arcs run up to the live and the day's consumption in kW. */
    @Test
    public void energyMeterArcsShowLiveAndDailyKw() throws Exception {
        final DashboardEnergyMeterActivity a = (DashboardEnergyMeterActivity) open(DashboardEnergyMeterActivity.class, "dev-energy");
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return text(a, R.id.dayWatt).equals("0.35") && text(a, R.id.allWatt).equals("4.2");
        });
    }

    /**
     * A Fibaro door sensor, with the phone on the hub's Wi-Fi, shows the hub's state read
     * locally; "armed" arms it on the hub; the local-control banner opens the Fibaro settings, whose
     * back arrow reopens the sensor's dashboard.
     */
    @Test
    public void fibaroDoorSensorArmsOnTheHubAndOpensFibaroSettings() throws Exception {
        final FibaroHomeCenter hub = fibaro("dev-fib-door", "Door Window Sensor", 14);
        hub.setProperty(14, "armed", "false");
        final DashboardDoorWindowSensorActivity a = (DashboardDoorWindowSensorActivity) open(DashboardDoorWindowSensorActivity.class, "dev-fib-door");
        final ListView list = a.findViewById(R.id.listViewSettings);
        waitFor(() -> rows(list).contains(a.getString(R.string.status).toUpperCase() + "=" + a.getString(R.string.closed).toUpperCase()));
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.localEnabled).getVisibility());
        assertTrue(a.findViewById(R.id.options).isShown());

        AppRun.tap(a.findViewById(R.id.armed));
        waitFor(() -> hub.isArmed(14));

        AppRun.tap(a.findViewById(R.id.localEnabled));
        Activity settings = AppRun.start(SensorDashboardsSpecialTest.next(a));
        assertEquals("mobile.alfred.com.ui.settings.FibaroSettingsActivity", settings.getClass().getName());
        SensorDashboardsSpecialTest.customView(settings).findViewById(R.id.back).performClick();
        Intent back = SensorDashboardsSpecialTest.next(settings);
        assertEquals(DashboardDoorWindowSensorActivity.class.getName(), back.getComponent().getClassName());
        final Activity again = AppRun.start(back);
        waitFor(() -> text(again, R.id.customNameView).equals("Fibaro Door Window Sensor"));
    }

    /** While the hub reports the door open, "armed" is refused with an explanation and the sensor stays disarmed. */
    @Test
    public void openDoorCannotBeArmed() throws Exception {
        final FibaroHomeCenter hub = fibaro("dev-fib-door", "Door Window Sensor", 14);
        hub.setProperty(14, "armed", "false");
        hub.setProperty(14, "value", "true");
        try {
            final DashboardDoorWindowSensorActivity a = (DashboardDoorWindowSensorActivity) open(DashboardDoorWindowSensorActivity.class, "dev-fib-door");
            final ListView list = a.findViewById(R.id.listViewSettings);
            waitFor(() -> rows(list).contains(a.getString(R.string.status).toUpperCase() + "=" + a.getString(R.string.open_tricks).toUpperCase()));
            a.findViewById(R.id.armed).performClick();
            assertEquals(a.getString(R.string.error_doorwindow_open),
                    ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
            Thread.sleep(300);
            assertTrue(!hub.isArmed(14));
        } finally {
            hub.setProperty(14, "value", "false");
        }
    }

    /** A Fibaro door sensor whose hub has a remote address is disarmed with the PIN through the cloud. */
    @Test
    public void fibaroDoorSensorDisarmsWithPinThroughTheCloud() throws Exception {
        fibaro("dev-fib-door", "Door Window Sensor", 14);
        com.google.gson.JsonArray accounts = AppRun.backend().getStore().homesOf("user-demo").get(0).getAsJsonArray("accounts");
        JsonObject hubAccount = accounts.get(accounts.size() - 1).getAsJsonObject();
        hubAccount.addProperty("remote_ip", "127.0.0.1");
        hubAccount.addProperty("remote_port", "80");
        container = AppRun.signIn();
        state("dev-fib-door").addProperty("isOpen", false);
        state("dev-fib-door").addProperty("isArmed", true);
        final DashboardDoorWindowSensorActivity a = (DashboardDoorWindowSensorActivity) open(DashboardDoorWindowSensorActivity.class, "dev-fib-door");
        waitFor(() -> a.findViewById(R.id.listViewSettings).getVisibility() == android.view.View.VISIBLE);
        a.findViewById(R.id.disarmed).performClick();
        android.app.Dialog pin = ShadowDialog.getLatestDialog();
        ((TextView) pin.findViewById(R.id.password)).setText("1234");
        pin.findViewById(R.id.confirm).performClick();
        waitFor(() -> !state("dev-fib-door").get("isArmed").getAsBoolean());
    }

    /** A smoke alarm the cloud reports offline shows the offline panel instead of its states. */
    @Test
    public void offlineSmokeAlarmShowsOffline() throws Exception {
        state("dev-smoke").addProperty("isOnline", false);
        try {
            final DashboardSmokeAlarmActivity a = (DashboardSmokeAlarmActivity) open(DashboardSmokeAlarmActivity.class, "dev-smoke");
            waitFor(() -> a.findViewById(R.id.layoutDeviceOffline).getVisibility() == android.view.View.VISIBLE);
            assertEquals(android.view.View.INVISIBLE, a.findViewById(R.id.mainLayout).getVisibility());
        } finally {
            state("dev-smoke").addProperty("isOnline", true);
        }
    }

    /**
     * Fibaro smoke, flood and temperature sensors, with the phone on the hub's Wi-Fi
     * and no remote address, read their state from the hub: smoke and a leak it reports show as
     * alarms, and its temperature is shown.
     */
    @Test
    public void fibaroSensorsReadTheirStateFromTheHub() throws Exception {
        FibaroHomeCenter hub = fibaro("dev-fib-smoke", "Smoke Alarm", 16);
        fibaro("dev-fib-flood", "Flood Sensor", 15);
        fibaro("dev-fib-temp", "Temperature Sensor", 17);
        hub.setProperty(16, "value", "true");
        hub.setProperty(15, "value", "true");
        hub.setProperty(17, "value", "19.5");
        try {
            final DashboardSmokeAlarmActivity smoke = (DashboardSmokeAlarmActivity) open(DashboardSmokeAlarmActivity.class, "dev-fib-smoke");
            waitFor(() -> shadowOf(((ImageView) smoke.findViewById(R.id.main_alarm)).getDrawable()).getCreatedFromResId() == R.drawable.protect_red);
            final DashboardFloodSensorActivity flood = (DashboardFloodSensorActivity) open(DashboardFloodSensorActivity.class, "dev-fib-flood");
            waitFor(() -> text(flood, R.id.statusFlood).equals(flood.getString(R.string.wet)));
            final DashboardTemperatureSensorActivity temp = (DashboardTemperatureSensorActivity) open(DashboardTemperatureSensorActivity.class, "dev-fib-temp");
            waitFor(() -> text(temp, R.id.tempTextView).equals("19.5 °C"));
        } finally {
            hub.setProperty(16, "value", "false");
            hub.setProperty(15, "value", "false");
            hub.setProperty(17, "value", "21.5");
        }
    }

    /**
     * A Nest Protect is followed live through the Nest SDK: after its first update, a second one
     * re-reads the alarm, whose smoke warning shows in yellow.
     */
    @Test
    public void nestProtectUpdateReloadsTheAlarm() throws Exception {
        JsonObject home = AppRun.backend().getStore().homesOf("user-demo").get(0);
        synchronized (AppRun.backend().getStore()) {
            home.getAsJsonArray("accounts").add(new JsonParser().parse("{'id':'acc-nest-test','home_id':'home-demo','brand':'Nest',"
                    + "'token':'standin-nest','expires':'4102444800000','permission':'admin'}"));
        }
        install(new JsonParser().parse("{'id':'dev-fib-nest','name':'Hall protect','type':'Smoke Alarm','brand':'Nest','product':'NestProtect',"
                + "'account_id':'acc-nest-test','proprietary_id':'nest-protect-1','device_manufacturer':'Nest','local_address':'127.0.0.1',"
                + "'home_id':'home-demo','room_id':'room-entry','status':{'status':'home','isOnline':true,'smoke_state':'ok','co2_state':'ok',"
                + "'battery_state':'ok'}}").getAsJsonObject());
        container = AppRun.signIn();
        final DashboardSmokeAlarmActivity a = (DashboardSmokeAlarmActivity) open(DashboardSmokeAlarmActivity.class, "dev-fib-nest");
        final ImageView icon = a.findViewById(R.id.main_alarm);
        waitFor(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.protect_green);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.wwn).getVisibility());

        state("dev-fib-nest").addProperty("smoke_state", "warning");
        ArrayList<SmokeCOAlarm> alarms = new ArrayList<>();
        alarms.add(new SmokeCOAlarm(new org.json.JSONObject("{'device_id':'nest-protect-1','smoke_alarm_state':'warning'}")));
        NestAPI.getInstance().updateSmokeCOAlarms(alarms);
        NestAPI.getInstance().updateSmokeCOAlarms(alarms);
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.protect_yellow);
    }

    // ---- helpers: the device card's intent, the user's gestures, the stand-in's state ----

    private static FibaroHomeCenter hub;
    static final String FIBARO_SSID = "FibaroHome";

    /**
     * A Fibaro Home Center on this machine linked to the seeded home (reached on its Wi-Fi, no
     * remote address), the hub's device hubId installed in the entryway as deviceId, and the phone
     * on the hub's Wi-Fi; the user signed in again so the app knows them. dropFibaro() undoes it.
     */
    FibaroHomeCenter fibaro(String deviceId, String type, int hubId) throws Exception {
        synchronized (SensorDashboardsTest.class) {
            if (hub == null) {
                hub = FibaroHomeCenter.start(0);
            }
        }
        JsonObject home = AppRun.backend().getStore().homesOf("user-demo").get(0);
        synchronized (AppRun.backend().getStore()) {
            boolean linked = home.getAsJsonArray("accounts").toString().contains("acc-fibaro-test");
            if (!linked) home.getAsJsonArray("accounts").add(new JsonParser().parse("{'id':'acc-fibaro-test','home_id':'home-demo','brand':'Fibaro',"
                    + "'account_username':'admin','account_psw':'admin','local_ip':'127.0.0.1','local_port':'" + hub.getPort() + "',"
                    + "'ssid':'" + FIBARO_SSID + "','expires':'4102444800000','permission':'admin'}"));
            for (com.google.gson.JsonElement room : home.getAsJsonArray("rooms")) {
                if (room.getAsJsonObject().get("id").getAsString().equals("room-entry")) {
                    room.getAsJsonObject().getAsJsonArray("devices").add(new JsonParser().parse("{'id':'" + deviceId + "','name':'Fibaro " + type
                            + "','type':'" + type + "','brand':'Fibaro','product':'Fibaro" + type.replace(" ", "") + "','account_id':'acc-fibaro-test',"
                            + "'proprietary_id':'" + hubId + "','local_address':'127.0.0.1','home_id':'home-demo','room_id':'room-entry',"
                            + "'status':{'status':'ok','isOnline':true}}"));
                }
            }
        }
        AppRun.wifi(FIBARO_SSID);
        container = AppRun.signIn();
        return hub;
    }

    @After
    public void dropFibaro() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        JsonObject home = AppRun.backend().getStore().homesOf("user-demo").get(0);
        synchronized (AppRun.backend().getStore()) {
            com.google.gson.JsonArray accounts = new com.google.gson.JsonArray();
            for (com.google.gson.JsonElement a : home.getAsJsonArray("accounts")) {
                if (!a.getAsJsonObject().get("id").getAsString().endsWith("-test")) {
                    accounts.add(a);
                }
            }
            home.add("accounts", accounts);
            for (com.google.gson.JsonElement room : home.getAsJsonArray("rooms")) {
                com.google.gson.JsonArray devices = new com.google.gson.JsonArray();
                for (com.google.gson.JsonElement d : room.getAsJsonObject().getAsJsonArray("devices")) {
                    if (!d.getAsJsonObject().get("id").getAsString().startsWith("dev-fib-")) {
                        devices.add(d);
                    }
                }
                room.getAsJsonObject().add("devices", devices);
            }
        }
    }

    private static BelkinWemo sensor;

    /** A WeMo motion sensor answering SSDP searches on this machine, as the app's LAN settings point at it. */
    static synchronized BelkinWemo wemo() {
        if (sensor == null) {
            sensor = AppRun.wemoSensor();
        }
        AppRun.ssdp();
        return sensor;
    }

    /** Puts a device (whose id starts with dev-fib-, so dropFibaro() takes it away) in the seeded entryway. */
    static void install(JsonObject device) {
        JsonObject home = AppRun.backend().getStore().homesOf("user-demo").get(0);
        synchronized (AppRun.backend().getStore()) {
            for (com.google.gson.JsonElement room : home.getAsJsonArray("rooms")) {
                if (room.getAsJsonObject().get("id").getAsString().equals("room-entry")) {
                    room.getAsJsonObject().getAsJsonArray("devices").add(device);
                }
            }
        }
    }

    /** Opens a dashboard with the extras DevicesCardAdapter gives it for one device. */
    Activity open(Class<? extends Activity> type, String deviceId) throws Exception {
        SmartDevice d = AppRun.device(deviceId);
        Intent i = AppRun.deviceCard(type, deviceId);
        if (d.getType().equals("Air Monitor")) {
            i.putExtra("module_id", d.getAdditionalId());
        }
        return AppRun.start(i);
    }

    /** The device's status as the stand-in keeps it (live: a change is what the next request sees). */
    static JsonObject state(String deviceId) {
        return AppRun.backend().getStore().device(deviceId).getAsJsonObject("status");
    }

    /** Runs the main looper and the app's tasks until the condition holds (fails after 8 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 8000);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        AppRun.waitFor(condition, millis, 0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean green(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor() == ContextCompat.getColor(a, R.color.green_gideon);
    }

    /** The rows a list shows: name=value (or the name alone) of each item. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            if (o instanceof DashboardItem) {
                Object value = ((DashboardItem) o).getValue();
                rows.add(((DashboardItem) o).getName() + (value instanceof String ? "=" + value : ""));
            } else if (o instanceof ValueHolder) {
                rows.add(((ValueHolder) o).getName() + "=" + ((ValueHolder) o).getCount());
            } else {
                rows.add(String.valueOf(o));
            }
        }
        return rows;
    }
}
