package mobile.alfred.com.dashboards;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CircularSeekBar;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.ColorPicker;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.entity.gideon.LockStateUser;
import mobile.alfred.com.ui.dashboard.DashboardAirConditionerActivity;
import mobile.alfred.com.ui.dashboard.DashboardBlindActivity;
import mobile.alfred.com.ui.dashboard.DashboardGarageDoorActivity;
import mobile.alfred.com.ui.dashboard.DashboardHomeAlarmActivity;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dashboard.DashboardLockActivity;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.dashboard.DashboardRadiatorValveActivity;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;
import mobile.alfred.com.ui.dashboard.DashboardThermostatActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterHeaterActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterValveActivity;
import mobile.alfred.com.ui.dashboard.IottySwitchSettingsActivity;
import mobile.alfred.com.ui.dashboard.locksettings.AddNewAccessPersonActivity;
import mobile.alfred.com.ui.dashboard.locksettings.LockStateUsersActivity;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import static mobile.alfred.com.AppRun.field;
import static mobile.alfred.com.AppRun.pull;
import static mobile.alfred.com.AppRun.seek;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The control dashboards, opened as the device cards open them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControlDashboardsTest {

    private Container container;

    @Before
    public void signIn() throws Exception {
        container = AppRun.signIn();
    }

    /** The light's on/off button turns the Hue light on through the cloud (no Wi-Fi), and a refresh shows it on with its brightness. */
    @Test
    public void lightOnAndBrightnessShowAfterRefresh() throws Exception {
        arrange("dev-light", "isOn", "false");
        Activity a = open(DashboardLightsActivity.class, "dev-light", null);
        TextView onOff = a.findViewById(R.id.onBtn);
        waitFor(() -> onOff.isClickable());
        onOff.performClick();
        waitFor(() -> state("dev-light").get("isOn").getAsBoolean());
        seek(a.findViewById(R.id.seekBar1), 41);
        waitFor(() -> state("dev-light").get("brightness").getAsInt() == 42);
        pull(a, R.id.refresh);
        TextView perc = a.findViewById(R.id.brightnessPerc);
        waitFor(() -> perc.getText().toString().equals("42%"));
        assertEquals("ON", onOff.getText().toString());
    }

    /** The white picker sends a kelvin; the light's screen opened again is in white mode with that kelvin. */
    @Test
    public void whitePickerKelvinShowsAfterReopen() throws Exception {
        arrange("dev-light", "isOn", "true");
        Activity a = open(DashboardLightsActivity.class, "dev-light", null);
        waitFor(() -> a.findViewById(R.id.onBtn).isClickable());
        AppRun.tap(a.findViewById(R.id.whiteMode));
        View picker = a.findViewById(R.id.edit_white_picker);
        touch(picker, picker.getWidth() * 0.9f, picker.getHeight() / 2f);
        String kelvin = ((TextView) a.findViewById(R.id.kelvinValue)).getText().toString();
        waitFor(() -> "white".equals(state("dev-light").get("dashboard").getAsString())
                && kelvin.equals(state("dev-light").get("kelvin").getAsInt() + "K"));
        Activity again = open(DashboardLightsActivity.class, "dev-light", null);
        TextView kelvinAgain = again.findViewById(R.id.kelvinValue);
        waitFor(() -> kelvinAgain.getText().toString().equals(kelvin) && kelvinAgain.getVisibility() == View.VISIBLE);
    }

    /** A finger on the one colour ring drawn on the lit light's screen turns the green light red (three o'clock) in the stand-in. */
    @Test
    public void colorRingDrawnSendsTheColor() throws Exception {
        arrange("dev-light", "isOn", "true");
        arrange("dev-light", "dashboard", "\"xy\"");
        arrange("dev-light", "x", "0.3");
        arrange("dev-light", "y", "0.6");
        Activity a = open(DashboardLightsActivity.class, "dev-light", null);
        waitFor(() -> a.findViewById(R.id.onBtn).isClickable());
        List<ColorPicker> rings = new ArrayList<>();
        for (ColorPicker p : AppRun.all(a.getWindow().getDecorView(), ColorPicker.class)) {
            if (p.isShown() && p.getWidth() > 0) rings.add(p);
        }
        assertEquals("colour rings drawn", 1, rings.size());
        touch(rings.get(0), rings.get(0).getWidth() * 0.9f, rings.get(0).getHeight() / 2f);
        waitFor(() -> state("dev-light").get("x").getAsDouble() > state("dev-light").get("y").getAsDouble());
    }

    /** A SmartThings switch whose account link has no expiry asks to update the account; the update removes it and opens the SmartThings installation. */
    @Test
    public void smartThingsSwitchAsksToRelinkItsAccount() throws Exception {
        JsonObject home = AppRun.backend().getStore().homesOf("user-demo").get(0);
        synchronized (AppRun.backend().getStore()) {
            home.getAsJsonArray("accounts").add(new JsonParser().parse("{'id':'acc-st-old','brand':'SmartThings','permission':'admin','home_id':'home-demo'}"));
        }
        JsonObject room = addDevice("{'id':'dev-st-switch','name':'Hall switch','type':'Switch','brand':'SmartThings',"
                + "'product':'SmartThingsSwitch','account_id':'acc-st-old','proprietary_id':'st-sw-1','settings':'{}'}");
        try {
            Activity a = open(DashboardSwitchActivity.class, "dev-st-switch", null);
            ShadowDialog.getLatestDialog().findViewById(R.id.updateAccount).performClick();
            Intent next = AppRun.nextScreen(a, 5000);
            assertEquals(PagerInstallDeviceActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("goToSmartThingsInstallation", false));
            assertTrue(a.isFinishing());
            assertEquals(null, AppRun.backend().getStore().device("dev-st-switch"));
        } finally {
            synchronized (AppRun.backend().getStore()) {
                remove(home, "accounts", "acc-st-old");
                remove(room, "devices", "dev-st-switch");
            }
        }
    }

    /** An Iotty switch's options button opens IottySwitchSettingsActivity with the switch's name. */
    @Test
    public void iottySwitchOptionsOpenItsSettings() throws Exception {
        JsonObject room = addDevice("{'id':'dev-iotty','name':'Stairs switch','type':'Switch','brand':'Iotty',"
                + "'product':'IottySmartSwitch','account_id':'acc-tplink','proprietary_id':'iotty-1',"
                + "'settings':'{}','status':{'status':'enabled','isOnline':true,'isOn':false,'level':0,'json_settings':'{}'}}");
        try {
            Activity a = open(DashboardSwitchActivity.class, "dev-iotty", null);
            waitFor(() -> a.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
            a.findViewById(R.id.options).performClick();
            Activity settings = AppRun.start(shadowOf(a).getNextStartedActivity());
            assertEquals(IottySwitchSettingsActivity.class, settings.getClass());
            assertEquals("Stairs switch", settings.getIntent().getStringExtra("nameSwitch"));
        } finally {
            synchronized (AppRun.backend().getStore()) {
                remove(room, "devices", "dev-iotty");
            }
        }
    }

    /** The switch's on button and level bar reach the stand-in, and the switch screen opened again shows it on at that level. */
    @Test
    public void switchOnAndLevel() throws Exception {
        arrange("dev-switch", "isOn", "false");
        Activity a = open(DashboardSwitchActivity.class, "dev-switch", null);
        waitFor(() -> a.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.synchronizing), ((TextView) a.findViewById(R.id.synchronizing)).getText().toString());
        AppRun.tap(a.findViewById(R.id.onBtn));
        waitFor(() -> state("dev-switch").get("isOn").getAsBoolean());
        seek(a.findViewById(R.id.seekBar1), 59);
        waitFor(() -> state("dev-switch").get("level").getAsInt() == 60);
        Activity again = open(DashboardSwitchActivity.class, "dev-switch", null);
        SeekBar level = again.findViewById(R.id.seekBar1);
        waitFor(() -> level.getProgress() == 60 && !again.findViewById(R.id.onBtn).isEnabled());
    }

    /** Turning the plug on shows its live watts on the consumption arc. */
    @Test
    public void plugOnShowsLiveWatts() throws Exception {
        arrange("dev-plug", "isOn", "false");
        Activity a = open(DashboardPlugActivity.class, "dev-plug", null);
        waitFor(() -> a.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.socket_on).performClick();
        waitFor(() -> state("dev-plug").get("isOn").getAsBoolean());
        TextView watts = a.findViewById(R.id.consumption);
        waitFor(() -> watts.getText().toString().equals("60"));
    }

    /** A Fibaro plug of a home with no Fibaro account linked, the phone on Wi-Fi, opens offline with the wrong-network error. */
    @Test
    public void fibaroPlugWithoutItsHubOnWifiOpensOffline() throws Exception {
        JsonObject room = addDevice("{'id':'dev-fibaro-plug','name':'Lamp plug','type':'Plug','brand':'Fibaro',"
                + "'product':'FibaroWallPlug','account_id':'acc-fibaro','proprietary_id':'12','settings':'{}'}");
        try {
            AppRun.wifi("HomeWifi");
            Activity a = open(DashboardPlugActivity.class, "dev-fibaro-plug", null);
            waitFor(() -> a.findViewById(R.id.layoutDeviceOffline).getVisibility() == View.VISIBLE);
            assertEquals(a.getString(R.string.error_wifi_fibaro), dialogText());
            assertTrue("local device button", a.findViewById(R.id.localDevice).isShown());
        } finally {
            synchronized (AppRun.backend().getStore()) {
                remove(room, "devices", "dev-fibaro-plug");
            }
        }
    }

    /** Dragging the thermostat dial sets the heat set point, and a refresh shows it. */
    @Test
    public void thermostatHeatSetPoint() throws Exception {
        arrange("dev-thermostat", "specific_mode", "\"heat\"");
        Activity a = open(DashboardThermostatActivity.class, "dev-thermostat", null);
        TextView target = a.findViewById(R.id.tempTextView);
        waitFor(() -> a.findViewById(R.id.synchronizing).getVisibility() == View.GONE);
        a.findViewById(R.id.heatBtn).performClick();
        dial(a.findViewById(R.id.circularSeekBar), 34);
        waitFor(() -> state("dev-thermostat").get("target").getAsDouble() == 22.0);
        pull(a, R.id.refresh);
        waitFor(() -> target.getText().toString().equals("22.0\u00b0"));
    }

    /** Group mode: on "Control all" thermostats, Away then a drag of the dial sends the dragged set point to the home's thermostats. */
    @Test
    public void groupThermostatsAwayThenDial() throws Exception {
        arrange("dev-thermostat", "specific_mode", "\"heat\"");
        arrange("dev-thermostat", "target", "21.0");
        Activity a = open(DashboardThermostatActivity.class, "dev-thermostat", "group");
        AppRun.tap(a.findViewById(R.id.awayBtn));
        waitFor(() -> "away".equals(state("dev-thermostat").get("specific_mode").getAsString()));
        dial(a.findViewById(R.id.circularSeekBar), 26);
        assertEquals("23.0\u00b0", ((TextView) a.findViewById(R.id.tempTextView)).getText().toString());
        waitFor(() -> state("dev-thermostat").get("target").getAsDouble() == 23.0);
    }

    /** The radiator valve's slider sets its target temperature, and a refresh shows it. */
    @Test
    public void radiatorValveTarget() throws Exception {
        Activity a = open(DashboardRadiatorValveActivity.class, "dev-radiator", null);
        waitFor(() -> a.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        seek(a.findViewById(R.id.seekBarTargetTemperature), 16);
        waitFor(() -> state("dev-radiator").get("target").getAsDouble() == 23.0);
        pull(a, R.id.refresh);
        TextView target = a.findViewById(R.id.targetTemperature);
        waitFor(() -> target.getText().toString().equals("23 \u00b0C"));
    }

    /** The air conditioner's on button turns it on, and a refresh shows its watts. */
    @Test
    public void airConditionerOnShowsWatts() throws Exception {
        arrange("dev-aircon", "isOn", "false");
        arrange("dev-aircon", "watt", "0.0");
        Activity a = open(DashboardAirConditionerActivity.class, "dev-aircon", null);
        AppRun.notShown(a, R.id.back_arrow);
        TextView target = a.findViewById(R.id.temperature);
        waitFor(() -> target.getText().toString().equals("OFF"));
        AppRun.tap(a.findViewById(R.id.onBtn));
        waitFor(() -> state("dev-aircon").get("isOn").getAsBoolean());
        pull(a, R.id.refresh);
        TextView watts = a.findViewById(R.id.watt);
        waitFor(() -> watts.getText().toString().equals("900 W"));
        assertFalse("synchronizing after the status", a.findViewById(R.id.synchronizing).isShown());
    }

    /** For a user in Fahrenheit the air conditioner shows its target in Fahrenheit, and its up and down arrows send the set point in Celsius. */
    @Test
    public void airConditionerInFahrenheit() throws Exception {
        container.setUser(container.getUser().setPreferences("{\"value_temperature\":\"f\"}"));
        arrange("dev-aircon", "isOn", "true");
        arrange("dev-aircon", "target", "22.0");
        Activity a = open(DashboardAirConditionerActivity.class, "dev-aircon", null);
        TextView target = a.findViewById(R.id.temperature);
        waitFor(() -> !a.findViewById(R.id.synchronizing).isShown());
        assertEquals("72", target.getText().toString());
        touch(a.findViewById(R.id.fan_up));
        assertEquals("74", target.getText().toString());
        waitFor(() -> state("dev-aircon").get("target").getAsDouble() == 23.0);
        touch(a.findViewById(R.id.fan_down));
        assertEquals("72", target.getText().toString());
        waitFor(() -> state("dev-aircon").get("target").getAsDouble() == 22.0);
    }

    /** A press on the water heater's up arrow (RepeatListener) sends the raised set point. */
    @Test
    public void waterHeaterUpArrow() throws Exception {
        arrange("dev-waterheater", "isOn", "true");
        Activity a = open(DashboardWaterHeaterActivity.class, "dev-waterheater", null);
        TextView temperature = a.findViewById(R.id.temperature);
        waitFor(() -> temperature.getText().toString().equals("50"));
        assertFalse("synchronizing after the status", a.findViewById(R.id.synchronizing).isShown());
        touch(a.findViewById(R.id.fan_up));
        assertEquals("50.5", temperature.getText().toString());
        waitFor(() -> state("dev-waterheater").get("set_point").getAsDouble() == 50.5);
    }

    /** The water valve's close button closes it, and a refresh shows it closed. */
    @Test
    public void waterValveClose() throws Exception {
        arrange("dev-watervalve", "state", "\"open\"");
        Activity a = open(DashboardWaterValveActivity.class, "dev-watervalve", null);
        TextView close = a.findViewById(R.id.closeBtn);
        TextView open = a.findViewById(R.id.openBtn);
        waitFor(() -> open.getCurrentTextColor() == green(a));
        close.performClick();
        waitFor(() -> "closed".equals(state("dev-watervalve").get("state").getAsString()));
        Activity again = open(DashboardWaterValveActivity.class, "dev-watervalve", null);
        TextView closeAgain = again.findViewById(R.id.closeBtn);
        waitFor(() -> closeAgain.getCurrentTextColor() == green(again));
    }

    /** The blind's slider sets its level, and a refresh shows it; the room's slider sets the level it shows. */
    @Test
    public void blindLevel() throws Exception {
        arrange("dev-blind", "level", "0");
        Activity a = open(DashboardBlindActivity.class, "dev-blind", null);
        waitFor(() -> a.findViewById(R.id.relativeLayout22).getVisibility() == View.VISIBLE);
        seek(a.findViewById(R.id.seekBarValue), 30);
        waitFor(() -> state("dev-blind").get("level").getAsInt() == 70);
        pull(a, R.id.refresh);
        TextView value = a.findViewById(R.id.value);
        waitFor(() -> value.getText().toString().equals("70 %"));
        Activity room = open(DashboardBlindActivity.class, "dev-blind", "room");
        seek(room.findViewById(R.id.seekBarValue), 20);
        assertEquals("80 %", ((TextView) room.findViewById(R.id.value)).getText().toString());
        waitFor(() -> state("dev-blind").get("level").getAsInt() == 80);
    }

    /** A SmartThings blind's three-stop slider shows the level of its status, and the stop sent shows on the screen opened again. */
    @Test
    public void smartThingsBlindShowsItsLevel() throws Exception {
        JsonObject room = addDevice("{'id':'dev-st-blind','name':'Hall blind','type':'Blind','brand':'SmartThings',"
                + "'product':'SmartThingsBlind','account_id':'acc-st','proprietary_id':'st-bl-1','settings':'{}',"
                + "'status':{'status':'ok','isOnline':true,'level':100}}");
        try {
            Activity a = open(DashboardBlindActivity.class, "dev-st-blind", null);
            TextView value = a.findViewById(R.id.value);
            waitFor(() -> value.getText().toString().equals("100 %"));
            seek(a.findViewById(R.id.seekBarValue), 1);
            waitFor(() -> state("dev-st-blind").get("level").getAsInt() == 50);
            Activity again = open(DashboardBlindActivity.class, "dev-st-blind", null);
            waitFor(() -> ((TextView) again.findViewById(R.id.value)).getText().toString().equals("50 %"));
        } finally {
            synchronized (AppRun.backend().getStore()) {
                remove(room, "devices", "dev-st-blind");
            }
        }
    }

    /** The garage door's open button opens it, and the screen opened again shows it open. */
    @Test
    public void garageDoorOpen() throws Exception {
        arrange("dev-garage", "state", "\"closed\"");
        Activity a = open(DashboardGarageDoorActivity.class, "dev-garage", null);
        waitFor(() -> a.findViewById(R.id.synchronizing).getVisibility() == View.GONE);
        a.findViewById(R.id.openBtn).performClick();
        waitFor(() -> "open".equals(state("dev-garage").get("state").getAsString()));
        Activity again = open(DashboardGarageDoorActivity.class, "dev-garage", null);
        TextView openAgain = again.findViewById(R.id.openBtn);
        waitFor(() -> openAgain.getCurrentTextColor() == green(again));
    }

    /** A tap on the lock's handle unlocks it; its settings screen saves mute through update_lock. */
    @Test
    public void lockHandleAndSettings() throws Exception {
        arrange("dev-lock", "state", "\"locked\"");
        Activity a = open(DashboardLockActivity.class, "dev-lock", null);
        waitFor(() -> a.findViewById(R.id.options).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.maniglia).performClick();
        waitFor(() -> "unlocked".equals(state("dev-lock").get("state").getAsString()));
        pull(a, R.id.refresh);
        waitFor(() -> a.findViewById(R.id.options).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) a.findViewById(R.id.textBelow)).getText().toString().contains(a.getString(R.string.to_lock).toUpperCase()));
        a.findViewById(R.id.options).performClick();
        Activity settings = AppRun.start(shadowOf(a).getNextStartedActivity());
        boolean muted = state("dev-lock").get("muted").getAsBoolean();
        settings.findViewById(R.id.muteLayout).performClick();
        settings.findViewById(R.id.saveSettings).performClick();
        waitFor(() -> state("dev-lock").get("muted").getAsBoolean() != muted && settings.isFinishing());
    }

    /** From the lock's settings, the user codes list opens; a new PIN user saved in UserCodeDetailActivity reaches the lock and the list. */
    @Test
    public void lockUserCodeCreated() throws Exception {
        Activity settings = lockSettings();
        settings.findViewById(R.id.userAccessesCode).performClick();
        Activity users = AppRun.start(shadowOf(settings).getNextStartedActivity());
        ListView list = users.findViewById(R.id.user_codes);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int before = list.getAdapter().getCount();
        users.findViewById(R.id.addUserAccessCode).performClick();
        Activity detail = AppRun.start(shadowOf(users).getNextStartedActivity());
        ((TextView) detail.findViewById(R.id.userName)).setText("Zoe");
        ((TextView) detail.findViewById(R.id.accessCode)).setText("4321");
        detail.findViewById(R.id.saveSettings).performClick();
        waitFor(() -> detail.isFinishing());
        Activity usersAgain = AppRun.start(new Intent(users, users.getClass()));
        ListView listAgain = usersAgain.findViewById(R.id.user_codes);
        waitFor(() -> listAgain.getAdapter().getCount() == before + 1);
    }

    /** Error path: user codes that come back unreadable when the list is reloaded show the error; the list is not left stale. */
    @Test
    public void unreadableUserCodesOnReloadShowTheError() throws Exception {
        Activity settings = lockSettings();
        settings.findViewById(R.id.userAccessesCode).performClick();
        ActivityController<LockStateUsersActivity> users = Robolectric.buildActivity(LockStateUsersActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        ListView list = users.get().findViewById(R.id.user_codes);
        waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        JsonObject anna = null;
        for (JsonElement p : AppRun.backend().getStore().device("dev-lock").getAsJsonObject("data").getAsJsonArray("persons")) {
            anna = "lockuser-anna".equals(p.getAsJsonObject().get("id").getAsString()) ? p.getAsJsonObject() : anna;
        }
        JsonElement pin;
        synchronized (AppRun.backend().getStore()) {
            pin = anna.getAsJsonObject("attributes").remove("pin");
        }
        try {
            users.pause().resume();
            waitFor(() -> users.get().getString(R.string.error_retriveing_devices_information).equals(dialogText()));
            // no row is left on screen for a code the list no longer has (a tap on it would crash)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            assertEquals(0, list.getChildCount());
        } finally {
            synchronized (AppRun.backend().getStore()) {
                anna.getAsJsonObject("attributes").add("pin", pin);
            }
        }
    }

    /** A guest from the guest codes list gets access to the lock through AllUserAccessesActivity and AddNewAccessPersonActivity. */
    @Test
    public void guestGetsAccessToTheLock() throws Exception {
        Activity accesses = paulsAccesses();
        ListView accessList = accesses.findViewById(R.id.accesses);
        int before = accessList.getAdapter().getCount();
        accesses.findViewById(R.id.grantAccessPersonAccess).performClick();
        Activity add = AppRun.start(shadowOf(accesses).getNextStartedActivity());
        ((ListView) add.findViewById(R.id.locks)).performItemClick(null, 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> add.isFinishing());
        Activity accessesAgain = AppRun.start(new Intent(accesses, accesses.getClass()).putExtras(accesses.getIntent()));
        ListView again = accessesAgain.findViewById(R.id.accesses);
        waitFor(() -> again.getAdapter().getCount() == before + 1);
    }

    /** The screen that grants a guest a lock keeps its locks when it is made again (a rotation). */
    @Test
    public void grantAccessScreenKeepsItsLocksOnRotation() throws Exception {
        Activity accesses = paulsAccesses();
        accesses.findViewById(R.id.grantAccessPersonAccess).performClick();
        ActivityController<AddNewAccessPersonActivity> add = Robolectric.buildActivity(AddNewAccessPersonActivity.class,
                shadowOf(accesses).getNextStartedActivity()).setup();
        int locks = ((ListView) add.get().findViewById(R.id.locks)).getAdapter().getCount();
        add.recreate();
        assertEquals(locks, ((ListView) add.get().findViewById(R.id.locks)).getAdapter().getCount());
    }

    /** The guest Paul's accesses (AllUserAccessesActivity), opened from the lock's guest codes list, once they are loaded. */
    private Activity paulsAccesses() throws Exception {
        Activity settings = lockSettings();
        settings.findViewById(R.id.guestAccessCode).performClick();
        Activity guests = AppRun.start(shadowOf(settings).getNextStartedActivity());
        ListView list = guests.findViewById(R.id.user_codes);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int paul = 0;
        while (!"lockuser-paul".equals(((LockStateUser) list.getAdapter().getItem(paul)).getId())) {
            paul++;
        }
        list.performItemClick(null, paul, paul);
        Activity accesses = AppRun.start(shadowOf(guests).getNextStartedActivity());
        ListView accessList = accesses.findViewById(R.id.accesses);
        waitFor(() -> accesses.findViewById(R.id.noCodes).getVisibility() == View.VISIBLE || accessList.getAdapter().getCount() > 0);
        return accesses;
    }

    /** A guest code created with its dates and times picked in GuestCodeDetailActivity, on a phone in UTC, shows in the guest list. */
    @Test
    public void guestCodeCreatedInUtcShowsInTheList() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Activity settings = lockSettings();
            settings.findViewById(R.id.guestAccessCode).performClick();
            Activity guests = AppRun.start(shadowOf(settings).getNextStartedActivity());
            ListView list = guests.findViewById(R.id.user_codes);
            waitFor(() -> list.getAdapter().getCount() > 0);
            int before = list.getAdapter().getCount();
            guests.findViewById(R.id.addGuestAccessCode).performClick();
            Activity detail = AppRun.start(shadowOf(guests).getNextStartedActivity());
            ((TextView) detail.findViewById(R.id.userName)).setText("Gina");
            ((TextView) detail.findViewById(R.id.accessCode)).setText("9999");
            pickDate(detail, R.id.dateStart, 2031, 5, 1);
            pickDate(detail, R.id.dateEnd, 2031, 5, 7);
            pickTime(detail, R.id.timeStart, 9, 0);
            pickTime(detail, R.id.timeEnd, 18, 0);
            detail.findViewById(R.id.saveSettings).performClick();
            waitFor(() -> detail.isFinishing());
            Activity guestsAgain = AppRun.start(new Intent(guests, guests.getClass()));
            ListView again = guestsAgain.findViewById(R.id.user_codes);
            waitFor(() -> again.getAdapter().getCount() == before + 1);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Arming the home alarm reaches the stand-in, and the screen opened again shows it armed. */
    @Test
    public void homeAlarmArm() throws Exception {
        arrange("dev-alarm", "security_level", "\"disarmed\"");
        Activity a = open(DashboardHomeAlarmActivity.class, "dev-alarm", null);
        waitFor(() -> a.findViewById(R.id.synchronizing).getVisibility() == View.GONE);
        a.findViewById(R.id.armBtn).performClick();
        waitFor(() -> "armed".equals(state("dev-alarm").get("security_level").getAsString()));
        Activity again = open(DashboardHomeAlarmActivity.class, "dev-alarm", null);
        TextView status = again.findViewById(R.id.alarmStatusTextView);
        waitFor(() -> status.getText().toString().endsWith(again.getString(R.string.armed).toUpperCase()));
    }

    /** Room mode: a command to a room without lights is refused by the stand-in, and the screen shows the app's error. */
    @Test
    public void roomWithoutTheTypeShowsTheRefusal() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DashboardLightsActivity.class);
        i.putExtra("provenienza", "room");
        i.putExtra("device_room_id", "room-kitchen");
        Activity a = AppRun.start(i);
        a.findViewById(R.id.tempOnBtn).performClick();
        waitFor(() -> dialogText() != null);
        assertEquals(ServerErrorMessages.getPrettyMessage(null, a, "no devices found"), dialogText());
    }

    /** A command for a plug the backend no longer has is refused; the screen shows the app's error and, after the reload, the plug offline. */
    @Test
    public void refusedDeviceCommandShowsTheError() throws Exception {
        JsonObject room = addDevice("{'id':'dev-plug-gone','name':'Old plug','type':'Plug','brand':'TPLink',"
                + "'product':'TPLinkHS110','account_id':'acc-tplink','proprietary_id':'tplink-plug-9',"
                + "'settings':'{}'}");
        try {
            Activity a = open(DashboardPlugActivity.class, "dev-plug-gone", null);
            waitFor(() -> a.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
            synchronized (AppRun.backend().getStore()) {
                remove(room, "devices", "dev-plug-gone");
            }
            a.findViewById(R.id.socket_on).performClick();
            waitFor(() -> a.findViewById(R.id.layoutDeviceOffline).getVisibility() == View.VISIBLE);
            assertEquals(ServerErrorMessages.getPrettyMessage(null, a, "no devices found"), dialogText());
        } finally {
            synchronized (AppRun.backend().getStore()) {
                remove(room, "devices", "dev-plug-gone");
            }
        }
    }

    /** Group mode: the valves of the whole home get the all/close command, sent with the type's spaces taken out. */
    @Test
    public void groupModeClosesEveryValve() throws Exception {
        arrange("dev-watervalve", "state", "\"open\"");
        Activity a = open(DashboardWaterValveActivity.class, "dev-watervalve", "group");
        a.findViewById(R.id.closeBtn).performClick();
        waitFor(() -> "closed".equals(state("dev-watervalve").get("state").getAsString()));
    }

    /** Room mode: the room's plugs get the room/turnon command, other rooms' devices keep their state. */
    @Test
    public void roomModeTurnsOnTheRoomsPlugs() throws Exception {
        arrange("dev-plug", "isOn", "false");
        arrange("dev-light", "isOn", "false");
        Activity a = open(DashboardPlugActivity.class, "dev-plug", "room");
        a.findViewById(R.id.socket_on).performClick();
        waitFor(() -> state("dev-plug").get("isOn").getAsBoolean());
        assertEquals(false, state("dev-light").get("isOn").getAsBoolean());
    }

    /** A room's group card and a group's "Control all" (no device) say no "Synchronizing…", and every control drawn takes a tap. */
    @Test
    @SuppressWarnings("unchecked")
    public void groupAndRoomScreensShowNoSyncingAndTakeEveryTap() throws Exception {
        Class<?>[] screens = {DashboardSwitchActivity.class, DashboardPlugActivity.class, DashboardBlindActivity.class, DashboardWaterHeaterActivity.class,
                DashboardAirConditionerActivity.class, DashboardHomeAlarmActivity.class, DashboardRadiatorValveActivity.class,
                DashboardWaterValveActivity.class, DashboardGarageDoorActivity.class};
        String[] devices = {"dev-switch", "dev-plug", "dev-blind", "dev-waterheater", "dev-aircon", "dev-alarm", "dev-radiator", "dev-watervalve", "dev-garage"};
        for (String mode : new String[] {"group", "room"}) {
            for (int i = 0; i < screens.length; i++) {
                Activity a = open((Class<? extends Activity>) screens[i], devices[i], mode);
                assertFalse(screens[i].getSimpleName() + " " + mode, a.findViewById(R.id.synchronizing).isShown());
                AppRun.tapEveryControl(a);
            }
        }
    }

    // ---- helpers: the device card's intent, the user's gestures, waiting for the app ----

    /** Opens a dashboard as DevicesCardAdapter (one device), DevicesCardAdapterGroups ("room") or GroupsCardAdapter ("group") does. */
    private Activity open(Class<? extends Activity> type, String deviceId, String mode) throws Exception {
        if (mode == null) {
            return AppRun.start(AppRun.deviceCard(type, deviceId));
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        i.putExtra("provenienza", mode);
        if (mode.equals("room")) {
            i.putExtra("device_room_id", AppRun.device(deviceId).getRoomId());
        }
        return AppRun.start(i);
    }

    /** The Lockstate lock's settings screen, opened from its dashboard's settings button. */
    private Activity lockSettings() throws Exception {
        Activity a = open(DashboardLockActivity.class, "dev-lock", null);
        waitFor(() -> a.findViewById(R.id.options).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.options).performClick();
        return AppRun.start(shadowOf(a).getNextStartedActivity());
    }

    /** The device's state as the stand-in keeps it. */
    private static JsonObject state(String deviceId) {
        JsonObject d = AppRun.backend().getStore().device(deviceId);
        synchronized (AppRun.backend().getStore()) {
            return new JsonParser().parse(d.has("status") ? d.get("status").toString() : "{}").getAsJsonObject();
        }
    }

    /** Runs the main looper and the app's tasks until the condition holds (fails after 5 s). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AppRun.waitFor(condition, 5000, 50);
    }


    /** Sets one value of the device's state in the stand-in before the test (a JSON value). */
    private static void arrange(String deviceId, String key, String json) {
        JsonObject d = AppRun.backend().getStore().device(deviceId);
        synchronized (AppRun.backend().getStore()) {
            if (!d.has("status")) {
                d.add("status", new JsonObject());
            }
            d.getAsJsonObject("status").add(key, new JsonParser().parse(json));
        }
    }

    /** A drag of the thermostat's dial to progress. */
    private static void dial(CircularSeekBar bar, int progress) throws Exception {
        CircularSeekBar.OnCircularSeekBarChangeListener l = (CircularSeekBar.OnCircularSeekBarChangeListener) field(CircularSeekBar.class, "listener").get(bar);
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    /** A press and release of the finger on the view. */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Adds a device of the test's own to the living room in the stand-in, and signs in again so the app has it. */
    private JsonObject addDevice(String json) throws Exception {
        JsonObject room = AppRun.backend().getStore().homesOf("user-demo").get(0).getAsJsonArray("rooms").get(0).getAsJsonObject();
        JsonObject d = new JsonParser().parse(json).getAsJsonObject();
        d.addProperty("home_id", "home-demo");
        d.addProperty("room_id", room.get("id").getAsString());
        d.addProperty("local_address", "127.0.0.1");
        synchronized (AppRun.backend().getStore()) {
            room.getAsJsonArray("devices").add(d);
        }
        container = AppRun.signIn();
        return room;
    }

    /** Takes the item with this id out of parent's list (Gson 2.1 arrays have no remove). */
    private static void remove(JsonObject parent, String key, String id) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : parent.getAsJsonArray(key)) {
            if (!id.equals(e.getAsJsonObject().get("id").getAsString())) {
                kept.add(e);
            }
        }
        parent.add(key, kept);
    }

    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void pickDate(Activity a, int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(Activity a, int field, int hour, int minute) {
        a.findViewById(field).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int green(Activity a) {
        return ContextCompat.getColor(a, R.color.green_gideon);
    }

    /** The text of the error dialog the app shows last. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() ? ((MaterialDialog) d).getContentView().getText().toString() : null;
    }
}
