package mobile.alfred.com.local;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.service.fcm.MyFcmListenerService;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.tasks.lifxlocal.client.LFXClient;
import mobile.alfred.com.ui.dashboard.DashboardBlindActivity;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;
import standin.devices.BelkinWemo;
import standin.devices.FibaroHomeCenter;
import standin.devices.HueBridge;
import standin.devices.LifxBulb;
import standin.devices.MusaicSpeaker;
import standin.devices.SonosPlayer;
import standin.devices.SsdpResponder;

import static mobile.alfred.com.AppRun.pull;
import static mobile.alfred.com.AppRun.seek;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Devices on the home network, driven from the seeded home's screens against their
 * stand-ins. The stand-ins take free ports (other runs on this machine may hold the default ones)
 * and the devices' addresses and the app's LAN settings point at them for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDevicesTest {

    private static final String WIFI = "HomeWifi";

    private static HueBridge hue;
    private static FibaroHomeCenter fibaro;
    private static BelkinWemo wemoPlug;
    private static BelkinWemo wemoBridge;
    private static SsdpResponder ssdp;
    private static LifxBulb lifx;
    private static SonosPlayer sonos;
    /** What a test changed in the backend stand-in's devices and the system properties, to be put back. */
    private final List<Runnable> undo = new ArrayList<Runnable>();

    private Container container;

    @Before
    public void signIn() throws Exception {
        AppRun.wifi(WIFI);
        container = AppRun.signIn();
    }

    /**
     * On the home's Wi-Fi the lights dashboard drives the Hue light on the bridge itself: on,
     * blink, colour loop on and off, a white kelvin, a colour and off; the screen shows local control.
     */
    @Test
    public void hueLightIsDrivenOnTheBridge() throws Exception {
        final HueBridge bridge = hue();
        point("dev-light", "ip", bridge.getAddress());
        final DashboardLightsActivity a = (DashboardLightsActivity) open(DashboardLightsActivity.class, "dev-light");
        final TextView onOff = a.findViewById(R.id.onBtn);
        waitFor(() -> onOff.isClickable());
        if (onOff.getText().toString().equals("ON")) {
            onOff.performClick();
            waitFor(() -> !bridge.isOn("1"));
        }
        onOff.performClick();
        waitFor(() -> bridge.isOn("1"));
        waitFor(() -> a.findViewById(R.id.localEnabled).getVisibility() == View.VISIBLE);
        assertEquals("ON", onOff.getText().toString());

        AppRun.tap(a.findViewById(R.id.blinkBtn));
        waitFor(() -> "lselect".equals(bridge.getAlert("1")));
        AppRun.tap(a.findViewById(R.id.rainbowOnBtn));
        waitFor(() -> "colorloop".equals(bridge.getEffect("1")));
        AppRun.tap(a.findViewById(R.id.rainbowOnBtn));
        waitFor(() -> "none".equals(bridge.getEffect("1")));

        AppRun.tap(a.findViewById(R.id.whiteMode));
        View white = a.findViewById(R.id.edit_white_picker);
        touch(white, white.getWidth() * 0.9f, white.getHeight() / 2f);
        String kelvin = ((TextView) a.findViewById(R.id.kelvinValue)).getText().toString();
        waitFor(() -> "ct".equals(bridge.getColorMode("1")) && bridge.getCt("1") == 1000000 / Integer.parseInt(kelvin.replace("K", "")));

        a.findViewById(R.id.colorText).performClick();
        View colour = a.findViewById(R.id.edit_color_picker);
        touch(colour, colour.getWidth() * 0.95f, colour.getHeight() / 2f);
        waitFor(() -> "xy".equals(bridge.getColorMode("1")));
        assertTrue(a.findViewById(R.id.localEnabled).getVisibility() == View.VISIBLE);

        onOff.performClick();
        waitFor(() -> !bridge.isOn("1"));
        assertEquals("OFF", onOff.getText().toString());
    }

    /**
     * Error: a bridge that does not answer at the light's address leaves the light to the cloud:
     * the on button turns it on there and the screen drops the local-control sign.
     */
    @Test
    public void unreachableBridgeFallsBackToTheCloud() throws Exception {
        point("dev-light2", "status", cloudState("dev-light2"));
        point("dev-light2", "ip", "127.0.0.1:" + freePort());
        final DashboardLightsActivity a = (DashboardLightsActivity) open(DashboardLightsActivity.class, "dev-light2");
        final TextView onOff = a.findViewById(R.id.onBtn);
        waitFor(() -> onOff.isClickable());
        boolean wasOn = cloudState("dev-light2").get("isOn").getAsBoolean();
        onOff.performClick();
        waitFor(() -> cloudState("dev-light2").get("isOn").getAsBoolean() != wasOn);
        assertEquals(View.GONE, a.findViewById(R.id.localEnabled).getVisibility());
    }

    /**
     * A WeMo plug without a local address is searched for from its screen ("enable local
     * access"): SSDP finds it, its setup.xml MAC matches, and the address is stored on the device;
     * the on and off buttons then switch the plug itself.
     */
    @Test
    public void wemoPlugIsFoundAndSwitchedOnTheLan() throws Exception {
        final BelkinWemo wemo = wemo();
        install(wemoDevice("plug", "Plug", "BelkinWemoSwitch", "'additional_id':'" + wemo.getMacAddress() + "'"));
        final DashboardPlugActivity plug = (DashboardPlugActivity) open(DashboardPlugActivity.class, "dev-wemo-local-plug");
        View enable = plug.findViewById(R.id.enableLocalAccessBtn);
        waitFor(() -> enable.getVisibility() == View.VISIBLE);
        enable.performClick();
        waitFor(() -> enable.getVisibility() == View.GONE, 15000);
        assertEquals(wemo.getLocation(), AppRun.backend().getStore().device("dev-wemo-local-plug").get("ip").getAsString());

        plug.findViewById(R.id.socket_on).performClick();
        waitFor(() -> wemo.isOn());
        plug.findViewById(R.id.socket_off).performClick();
        waitFor(() -> !wemo.isOn());
    }

    /**
     * A WeMo bulb without a local address is searched for from the lights screen: SSDP finds
     * the Link bridge, its bulb list holds the bulb, and the bridge's address is stored on it; the
     * bulb is then switched on, dimmed and switched off through the bridge.
     */
    @Test
    public void wemoBulbIsFoundOnItsBridgeAndDriven() throws Exception {
        wemo();
        install(wemoDevice("bulb", "Light", "BelkinWemoLight", "'proprietary_id':'94103EA2B2770001'"));
        final DashboardLightsActivity a = (DashboardLightsActivity) open(DashboardLightsActivity.class, "dev-wemo-local-bulb");
        View enable = a.findViewById(R.id.enableLocalAccessBtn);
        waitFor(() -> enable.getVisibility() == View.VISIBLE);
        enable.performClick();
        waitFor(() -> enable.getVisibility() == View.GONE, 15000);
        assertEquals(wemoBridge.getLocation(), AppRun.backend().getStore().device("dev-wemo-local-bulb").get("ip").getAsString());
        assertEquals("no \"same Wi-Fi\" error once the bridge is found", null, dialogText());

        TextView onOff = a.findViewById(R.id.onBtn);
        onOff.performClick();
        waitFor(() -> wemoBridge.isBulbOn("94103EA2B2770001"));
        seek(a.findViewById(R.id.seekBar1), 49);
        waitFor(() -> wemoBridge.getBulbLevel("94103EA2B2770001") == 127);
        onOff.performClick();
        waitFor(() -> !wemoBridge.isBulbOn("94103EA2B2770001"));
    }

    /**
     * On the hub's Wi-Fi the Fibaro wall plug, dimmer and roller shutter are read from the Home
     * Center and driven on it: the plug goes on (showing the power the hub reports), the dimmer on and
     * to a level, the shutter to a level and, with the bar dragged to its end, to level 0 (closed
     * fully, no error), and its Increase and Decrease buttons move it fully open (100) and closed
     * (0); each screen shows the state read back from the hub.
     */
    @Test
    public void fibaroPlugSwitchAndBlindAreDrivenOnTheHub() throws Exception {
        final FibaroHomeCenter hub = fibaro("admin");
        final DashboardPlugActivity plug = (DashboardPlugActivity) open(DashboardPlugActivity.class, "dev-fib-local-plug");
        waitFor(() -> plug.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        hub.setProperty(10, "power", "40.0");
        plug.findViewById(R.id.socket_on).performClick();
        waitFor(() -> "true".equals(hub.getValue(10)));
        pull(plug, R.id.refresh);
        waitFor(() -> ((TextView) plug.findViewById(R.id.consumption)).getText().toString().equals("40"));

        final DashboardSwitchActivity dimmer = (DashboardSwitchActivity) open(DashboardSwitchActivity.class, "dev-fib-local-dimmer");
        waitFor(() -> dimmer.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        dimmer.findViewById(R.id.onBtn).performClick();
        waitFor(() -> "99".equals(hub.getValue(11)));
        seek(dimmer.findViewById(R.id.seekBar1), 40);
        waitFor(() -> "41".equals(hub.getValue(11)));
        final DashboardSwitchActivity again = (DashboardSwitchActivity) open(DashboardSwitchActivity.class, "dev-fib-local-dimmer");
        waitFor(() -> ((SeekBar) again.findViewById(R.id.seekBar1)).getProgress() == 41);

        final DashboardBlindActivity blind = (DashboardBlindActivity) open(DashboardBlindActivity.class, "dev-fib-local-blind");
        waitFor(() -> blind.findViewById(R.id.relativeLayout22).getVisibility() == View.VISIBLE);
        seek(blind.findViewById(R.id.seekBarValue), 30);
        waitFor(() -> "70".equals(hub.getValue(12)));
        pull(blind, R.id.refresh);
        waitFor(() -> ((TextView) blind.findViewById(R.id.value)).getText().toString().equals("70 %"));
        seek(blind.findViewById(R.id.seekBarValue), 100);
        waitFor(() -> "0".equals(hub.getValue(12)));
        assertEquals("no error once the shutter is closed", null, dialogText());
        AppRun.tap(button(blind, "Increase"));
        waitFor(() -> "100".equals(hub.getValue(12)));
        AppRun.tap(button(blind, "Decrease"));
        waitFor(() -> "0".equals(hub.getValue(12)));
    }

    /** Error: with a wrong hub password the plug's screen shows it offline and the plug stays as it was. */
    @Test
    public void wrongFibaroPasswordShowsThePlugOffline() throws Exception {
        final FibaroHomeCenter hub = fibaro("wrong");
        String before = hub.getValue(10);
        final DashboardPlugActivity plug = (DashboardPlugActivity) open(DashboardPlugActivity.class, "dev-fib-local-plug");
        waitFor(() -> plug.findViewById(R.id.layoutDeviceOffline).getVisibility() == View.VISIBLE);
        assertEquals(before, hub.getValue(10));
    }

    /**
     * A trick's local music actions come as trick_action_notification pushes and run on the
     * players on the LAN: the home's Sonos plays and takes a volume, a Musaic speaker plays and
     * takes a volume.
     */
    @Test
    public void trickActionPushesDriveTheMusicPlayers() throws Exception {
        final SonosPlayer player = sonos();
        point("dev-music", "port", String.valueOf(player.getPort()));
        musaic();
        install(new JsonParser().parse("{'id':'dev-musaic-local','name':'Kitchen Musaic','type':'Music Player','brand':'Musaic','product':'MusaicPlayer',"
                + "'account_id':'acc-sonos','proprietary_id':'" + MusaicSpeaker.UDN + "','ip':'127.0.0.1','local_address':'127.0.0.1',"
                + "'home_id':'home-demo','room_id':'room-kitchen'}").getAsJsonObject());

        push("type", "trick_action_notification", "object_id", "dev-music", "method", "setMode", "parameters", "{\"mode\":\"play\"}");
        waitFor(() -> player.getTransportState().equals("PLAYING"));
        push("type", "trick_action_notification", "object_id", "dev-music", "method", "setLevel", "parameters", "{\"level\":30}");
        waitFor(() -> player.getVolume() == 30);

        // someone left a song paused on the speaker
        musaicDoes("{\"play_item\":{\"url\":\"http://127.0.0.1/song.mp3\",\"title\":\"Song\",\"album\":\"A\",\"artist\":\"B\"}}");
        musaicDoes("{\"transport\":\"pause\"}");
        push("type", "trick_action_notification", "object_id", "dev-musaic-local", "method", "setMode", "parameters", "{\"mode\":\"play\"}");
        waitFor(() -> musaicSays().getString("play_state").equals("playing"));
        push("type", "trick_action_notification", "object_id", "dev-musaic-local", "method", "setLevel", "parameters", "{\"level\":25}");
        waitFor(() -> musaicSays().getInt("player_volume") == 25);
    }

    /**
     * On the Wi-Fi the lights screen finds the LIFX bulb by its broadcast (the screen shows
     * local control) and drives it over the LAN: on, a brightness, a white kelvin and off.
     */
    @Test
    public void lifxBulbIsFoundAndDrivenOnTheLan() throws Exception {
        final LifxBulb bulb = lifx();
        JsonObject light = new JsonParser().parse("{'id':'dev-lifx-local','name':'Hall LIFX','type':'Light','brand':'Lifx','product':'LifxColor',"
                + "'account_id':'acc-lifx-local','proprietary_id':'d073d5000001','local_address':'127.0.0.1','home_id':'home-demo','room_id':'room-living'}").getAsJsonObject();
        light.addProperty("settings", "{\"color_model\":\"hsb\",\"kelvin_min\":\"2500\",\"kelvin_max\":\"9000\"}");
        install(light);
        final DashboardLightsActivity a = (DashboardLightsActivity) open(DashboardLightsActivity.class, "dev-lifx-local");
        // the screen looks the bulb up a second after its broadcast: the bulb answers first
        waitFor(() -> LFXClient.getSharedInstance(a).getLocalNetworkContext().getAllLightsCollection().getLightWithDeviceID(bulb.getDeviceId()) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.localEnabled).getVisibility());
        TextView onOff = a.findViewById(R.id.onBtn);
        waitFor(() -> onOff.isClickable());
        onOff.performClick();
        waitFor(() -> bulb.isOn());
        seek(a.findViewById(R.id.seekBar1), 59);
        waitFor(() -> bulb.getHsbk()[2] == Math.round(0.59f * 65535f));

        AppRun.tap(a.findViewById(R.id.whiteMode));
        View white = a.findViewById(R.id.edit_white_picker);
        touch(white, white.getWidth() * 0.9f, white.getHeight() / 2f);
        String kelvin = ((TextView) a.findViewById(R.id.kelvinValue)).getText().toString();
        waitFor(() -> (bulb.getHsbk()[3] + "K").equals(kelvin) && bulb.getHsbk()[1] == 0);
        onOff.performClick();
        waitFor(() -> !bulb.isOn());
    }

    @After
    public void restore() {
        for (int i = undo.size() - 1; i >= 0; i--) {
            undo.get(i).run();
        }
        dropDevices();
    }

    private static void dropDevices() {
        JsonObject home = AppRun.backend().getStore().homesOf("user-demo").get(0);
        synchronized (AppRun.backend().getStore()) {
            JsonArray accounts = new JsonArray();
            for (JsonElement a : home.getAsJsonArray("accounts")) {
                if (!a.getAsJsonObject().get("id").getAsString().equals("acc-fibaro-local-test")) {
                    accounts.add(a);
                }
            }
            home.add("accounts", accounts);
            for (JsonElement room : home.getAsJsonArray("rooms")) {
                JsonArray devices = new JsonArray();
                for (JsonElement d : room.getAsJsonObject().getAsJsonArray("devices")) {
                    String id = d.getAsJsonObject().get("id").getAsString();
                    if (!id.startsWith("dev-fib-local-") && !id.startsWith("dev-wemo-local-") && !id.equals("dev-lifx-local") && !id.equals("dev-musaic-local")) {
                        devices.add(d);
                    }
                }
                room.getAsJsonObject().add("devices", devices);
            }
        }
    }

    // ---- helpers ----

    /** Sets a value of a device in the backend stand-in for this test and signs in again, so the app knows it. */
    private void point(String deviceId, final String key, Object value) throws Exception {
        final JsonObject device = AppRun.backend().getStore().device(deviceId);
        synchronized (AppRun.backend().getStore()) {
            final JsonElement before = device.get(key);
            undo.add(new Runnable() {
                @Override
                public void run() {
                    synchronized (AppRun.backend().getStore()) {
                        if (before == null) {
                            device.remove(key);
                        } else {
                            device.add(key, before);
                        }
                    }
                }
            });
            device.add(key, value instanceof JsonElement ? (JsonElement) value : new JsonPrimitive(String.valueOf(value)));
        }
        container = AppRun.signIn();
    }

    /** Sets one of the app's LAN settings (a system property) for this test. */
    private void setting(final String name, String value) {
        final String before = System.getProperty(name);
        undo.add(new Runnable() {
            @Override
            public void run() {
                if (before == null) {
                    System.clearProperty(name);
                } else {
                    System.setProperty(name, before);
                }
            }
        });
        System.setProperty(name, value);
    }

    /**
     * A WeMo plug and a WeMo Link bridge with its bulbs, answering SSDP searches on this machine
     * where the app's SSDP settings point for this test (restored after it); the phone on the Wi-Fi
     * the devices' url names, as the home screen stores it.
     */
    private BelkinWemo wemo() throws Exception {
        synchronized (LocalDevicesTest.class) {
            if (wemoPlug == null) {
                wemoPlug = BelkinWemo.start(0);
                wemoBridge = BelkinWemo.startBridge(0);
                ssdp = SsdpResponder.start(0).add(wemoPlug.ssdpAnswer()).add(wemoBridge.ssdpAnswer());
            }
        }
        // a search started by an earlier test listens on the app's discovery port for 6 s more
        waitFor(() -> {
            try (java.net.DatagramSocket probe = new java.net.DatagramSocket(8901)) {
                return true;
            } catch (java.net.SocketException inUse) {
                return false;
            }
        });
        setting("alfred.ssdp.host", "127.0.0.1");
        setting("alfred.ssdp.port", String.valueOf(ssdp.getPort()));
        container.setUserSSID(WIFI);
        return wemoPlug;
    }

    /** A Belkin device of the home's Belkin account, with no local address yet, in the living room. */
    private static JsonObject wemoDevice(String name, String type, String product, String ids) {
        JsonObject device = new JsonParser().parse("{'id':'dev-wemo-local-" + name + "','name':'WeMo " + name + "','type':'" + type + "','brand':'Belkin',"
                + "'product':'" + product + "','account_id':'acc-belkin-local'," + ids + ",'url':'" + WIFI + "','local_address':'127.0.0.1',"
                + "'home_id':'home-demo','room_id':'room-living','status':{'isOnline':true,'isOn':false,'brightness':50}}").getAsJsonObject();
        device.addProperty("settings", type.equals("Light") ? "{\"color_model\":\"white\"}" : "{\"has_watt\":\"false\",\"has_level\":\"false\"}");
        return device;
    }

    private static synchronized SonosPlayer sonos() {
        if (sonos == null) {
            sonos = SonosPlayer.start(0);
        }
        return sonos;
    }

    /** A Musaic speaker on its fixed port 46000, unless one already answers there (the music tests start one too). */
    private static synchronized void musaic() {
        try {
            MusaicSpeaker.start(MusaicSpeaker.DEFAULT_PORT);
        } catch (IllegalStateException alreadyRunning) {
            // the speaker already there takes the commands; its state is read through its own API
        }
    }

    /** The Musaic speaker's status, as its own API gives it. */
    private static JSONObject musaicSays() throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://127.0.0.1:" + MusaicSpeaker.DEFAULT_PORT + "/api/speaker").openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** A command sent to the Musaic speaker by another hand than the app's. */
    private static void musaicDoes(String command) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + MusaicSpeaker.DEFAULT_PORT + "/api/speaker").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(command.getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
    }

    /** Hands a push message to the app's messaging service, as the Firebase stand-in does. */
    private static void push(String... data) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (int k = 0; k + 1 < data.length; k += 2) {
            message.putExtra(data[k], data[k + 1]);
        }
        Robolectric.buildService(MyFcmListenerService.class, message).create().startCommand(0, 1);
    }

    /** A port of this machine nothing listens on. */
    private static int freePort() throws Exception {
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /** The device's state as the backend stand-in keeps it. */
    private static JsonObject cloudState(String deviceId) {
        JsonObject d = AppRun.backend().getStore().device(deviceId);
        synchronized (AppRun.backend().getStore()) {
            return new JsonParser().parse(d.has("status") ? d.get("status").toString() : "{}").getAsJsonObject();
        }
    }

    /** The LIFX bulb, where the app's LAN broadcast and LIFX port settings point. */
    private LifxBulb lifx() {
        synchronized (LocalDevicesTest.class) {
            if (lifx == null) {
                lifx = LifxBulb.start(0);
            }
        }
        setting("alfred.lan.broadcast", "127.0.0.1");
        setting("alfred.lifx.port", String.valueOf(lifx.getPort()));
        return lifx;
    }

    /** Puts the device in its room of the seeded home and signs in again, so the app knows it. */
    private void install(JsonObject device) throws Exception {
        JsonObject home = AppRun.backend().getStore().homesOf("user-demo").get(0);
        synchronized (AppRun.backend().getStore()) {
            room(home, device.get("room_id").getAsString()).getAsJsonArray("devices").add(device);
        }
        container = AppRun.signIn();
    }

    /**
     * The Fibaro Home Center (admin/admin) and a linked hub account with the password given, on the
     * phone's Wi-Fi, with the hub's wall plug (10), dimmer (11) and roller shutter (12) in the
     * entryway; the user signed in again so the app knows them.
     */
    private FibaroHomeCenter fibaro(String password) throws Exception {
        synchronized (LocalDevicesTest.class) {
            if (fibaro == null) {
                fibaro = FibaroHomeCenter.start(0);
            }
        }
        JsonObject home = AppRun.backend().getStore().homesOf("user-demo").get(0);
        synchronized (AppRun.backend().getStore()) {
            home.getAsJsonArray("accounts").add(new JsonParser().parse("{'id':'acc-fibaro-local-test','home_id':'home-demo','brand':'Fibaro',"
                    + "'account_username':'admin','account_psw':'" + password + "','local_ip':'127.0.0.1','local_port':'" + fibaro.getPort() + "',"
                    + "'ssid':'" + WIFI + "','permission':'admin'}"));
            JsonArray entry = room(home, "room-entry").getAsJsonArray("devices");
            entry.add(fibaroDevice("plug", "Plug", "FibaroWallPlug", 10, "{\"has_watt\":\"true\",\"has_level\":\"false\"}"));
            entry.add(fibaroDevice("dimmer", "Switch", "FibaroSwitch", 11, "{\"has_level\":\"true\",\"has_watt\":\"false\"}"));
            entry.add(fibaroDevice("blind", "Blind", "FibaroBlind", 12, "{}"));
        }
        container = AppRun.signIn();
        return fibaro;
    }

    private static JsonObject fibaroDevice(String name, String type, String product, int hubId, String settings) {
        JsonObject device = new JsonParser().parse("{'id':'dev-fib-local-" + name + "','name':'Fibaro " + name + "','type':'" + type + "','brand':'Fibaro',"
                + "'product':'" + product + "','account_id':'acc-fibaro-local-test','proprietary_id':'" + hubId + "','local_address':'127.0.0.1',"
                + "'home_id':'home-demo','room_id':'room-entry'}").getAsJsonObject();
        device.addProperty("settings", settings);
        return device;
    }

    private static JsonObject room(JsonObject home, String id) {
        for (JsonElement room : home.getAsJsonArray("rooms")) {
            if (room.getAsJsonObject().get("id").getAsString().equals(id)) {
                return room.getAsJsonObject();
            }
        }
        throw new AssertionError("no room " + id);
    }

    /** The button of the screen with this label. */
    private static View button(Activity a, String label) {
        for (TextView v : AppRun.all(a.getWindow().getDecorView(), TextView.class)) {
            if (v.isClickable() && v.getText().toString().equals(label)) {
                return v;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** The text of the message dialog the app shows, if one is open. */
    private static String dialogText() {
        String text = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView() != null) {
                text = ((MaterialDialog) d).getContentView().getText().toString();
            }
        }
        return text;
    }


    private static synchronized HueBridge hue() {
        if (hue == null) {
            hue = HueBridge.start(0);
        }
        return hue;
    }

    /** Opens a dashboard with the extras the device card gives it for one device. */
    private Activity open(Class<? extends Activity> type, String deviceId) throws Exception {
        return AppRun.start(AppRun.deviceCard(type, deviceId));
    }

    /** Runs the main looper and the app's tasks until the condition holds (fails after 8 s, or the time given). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 8000);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        AppRun.waitFor(condition, millis, 0);
    }

    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x, y, 0));
    }
}
