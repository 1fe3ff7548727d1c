package mobile.alfred.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import standin.BackendServer;
import unnamed.GideonController;
import unnamed.OperationResult;
import unnamed.SmartDevice;
import unnamed.TokenUtils;
import unnamed.User;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: the backend stand-in up on this machine, the
 * launcher found through the manifest, and each screen the app starts followed to the next.
 */
public final class AppRun {

    private static BackendServer backend;

    private AppRun() {
    }

    /** Starts the backend stand-in once per JVM and points the app's backend setting at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("gideon.backend.url", backend.getRootUrl());
        System.setProperty("gideon.services.url", "http://127.0.0.1:" + backend.getPort() + "/");
        return backend;
    }

    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "demo1234";

    /**
     * Signs the seeded user in as the app's LoginTask and HomeDataUpdateTask do (salt, hash, login,
     * then the home's data) and stores what they store in the app's Container: the user, its salt,
     * the default home when it has one home, and the current home.
     */
    public static Container signIn() throws Exception {
        backend();
        GideonApplication app = (GideonApplication) RuntimeEnvironment.getApplication();
        GideonController gideon = Controllers.getGideonController(new EncryptedConfigLoader(app));
        String salt = (String) gideon.userAuth(EMAIL).execute().getOutputObject();
        String hash = TokenUtils.md5Of(PASSWORD, salt);
        MyParser parser = new MyParser();
        User user = parser.getUserFromJsonObject(new JSONObject(
                (String) gideon.userLogin(hash, EMAIL, "test-device").execute().getOutputObject()));
        String homeId = user.getHomes().get(0).getId();
        User withHome = parser.getUserFromJsonObject(new JSONObject(
                (String) gideon.userGetHomeData(homeId, user.getId()).execute().getOutputObject()));
        Container container = app.getContainer();
        container.setUser(withHome);
        container.setSalt(user.getPassword().getSalt());
        if (user.getHomes().size() == 1) {
            container.setDefaultHome(user.getHomes().get(0));
        }
        container.setCurrentHomeId(homeId);
        return container;
    }

    /** The launcher activity of the manifest, created, started and resumed. */
    public static Activity launch() throws ClassNotFoundException {
        backend();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(launcher);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Lets the main looper and the app's background tasks run until the activity starts another
     * screen, and returns that screen's intent (null after the timeout).
     */
    public static Intent nextScreen(Activity from, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Follows the app from the launcher through every screen it opens by itself. */
    public static Activity follow(Activity first, long timeoutMillis) throws Exception {
        Activity current = first;
        Intent next;
        while ((next = nextScreen(current, timeoutMillis)) != null && next.getComponent() != null) {
            current = start(next);
        }
        return current;
    }

    private static standin.devices.SmarterKettle kettle;

    /**
     * The kettle stand-in, once per JVM: its command port on 2000 of this machine (the seeded
     * dev-kettle's address), its set-up shell where the app's kettle settings point, and the
     * discovery sweep on this machine's 127.0.0 subnet.
     */
    public static synchronized standin.devices.SmarterKettle kettle() {
        if (kettle == null) {
            kettle = standin.devices.SmarterKettle.start(standin.devices.SmarterKettle.DEFAULT_PORT, 0);
            System.setProperty("alfred.kettle.setup.host", "127.0.0.1");
            System.setProperty("alfred.kettle.setup.port", String.valueOf(kettle.getSetupPort()));
            System.setProperty("alfred.kettle.subnet", "127.0.0");
        }
        return kettle;
    }

    /** A kettle answering on 2000 of this machine: the one kettle() starts, or one already listening there. */
    public static synchronized void kettleOn2000() {
        try {
            kettle();
        } catch (IllegalStateException alreadyListening) {
            System.setProperty("alfred.kettle.subnet", "127.0.0");
        }
    }

    /** The phone on the named Wi-Fi network (connected), with an address of this machine. */
    public static void wifi(String ssid) throws java.net.UnknownHostException {
        Context app = RuntimeEnvironment.getApplication();
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    private static standin.devices.SsdpResponder ssdp;
    private static standin.devices.BelkinWemo wemoSensor;

    /**
     * The SSDP stand-in, once per JVM, where the app's SSDP settings point (set again on each call);
     * tests add their devices' answers to it.
     */
    public static synchronized standin.devices.SsdpResponder ssdp() {
        if (ssdp == null) {
            ssdp = standin.devices.SsdpResponder.start(0);
        }
        System.setProperty("alfred.ssdp.host", "127.0.0.1");
        System.setProperty("alfred.ssdp.port", String.valueOf(ssdp.getPort()));
        return ssdp;
    }

    /** A WeMo motion sensor stand-in, once per JVM, answering SSDP searches through ssdp(). */
    public static synchronized standin.devices.BelkinWemo wemoSensor() {
        if (wemoSensor == null) {
            wemoSensor = standin.devices.BelkinWemo.startSensor(0);
            ssdp().add(wemoSensor.ssdpAnswer());
        }
        ssdp();
        return wemoSensor;
    }

    /**
     * Runs the main looper (moving its clock on by clockStepMillis each turn, or running only what is
     * due when 0) and lets the app's background tasks work until the condition holds; fails after the
     * timeout. A condition that throws counts as not met yet.
     */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis, long clockStepMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            if (clockStepMillis > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStepMillis));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Boolean ok;
            try {
                ok = condition.call();
            } catch (RuntimeException e) {
                ok = false;
            }
            if (Boolean.TRUE.equals(ok)) {
                return;
            }
            assertTrue("condition not met in " + timeoutMillis + " ms", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
    /** The device with this id among the signed-in home's devices in the app's Container. */
    public static SmartDevice device(String id) {
        for (SmartDevice x : ((GideonApplication) RuntimeEnvironment.getApplication()).getContainer().getDevices()) {
            if (x.getId().equals(id)) {
                return x;
            }
        }
        throw new AssertionError("no device " + id);
    }

    /** The intent with which the device card (DevicesCardAdapter) opens this screen for one device. */
    public static Intent deviceCard(Class<? extends Activity> screen, String deviceId) {
        SmartDevice d = device(deviceId);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("device_name", DeviceProduct.getPrettyProduct(d));
        i.putExtra("device_custom_name", d.getName());
        i.putExtra("device_room_id", d.getRoomId());
        i.putExtra("device_id", d.getId());
        return i;
    }

    /** A drag of the seek bar to progress, as the user's finger gives it. */
    public static void seek(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    /** Pull to refresh. */
    public static void pull(Activity a, int id) throws Exception {
        SwipeRefreshLayout s = a.findViewById(id);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener").get(s)).onRefresh();
    }

    /** A private field of the class, made readable. */
    public static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Every view of this type in the tree, the root first. */
    public static <T> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /**
     * A finger's tap on the view: it fails when the view is not shown or is drawn at zero width or
     * height, where no finger can reach it, and otherwise clicks it.
     */
    public static void tap(View v) {
        reachable(v);
        v.performClick();
    }

    /** Taps every clickable view of the screen that is shown and drawn, as a user trying each control. */
    public static void tapEveryControl(Activity a) {
        for (View v : all(a.getWindow().getDecorView(), View.class)) {
            if (v.isClickable() && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
                tap(v);
            }
        }
    }

    /** Fails when any of these views of the screen is shown, naming the first that is. */
    public static void notShown(Activity a, int... ids) {
        for (int id : ids) {
            assertTrue(a.getResources().getResourceEntryName(id) + " is shown", !a.findViewById(id).isShown());
        }
    }

    /** A finger's long press on the view: it fails where tap fails, and otherwise long-clicks it. */
    public static void longTap(View v) {
        reachable(v);
        v.performLongClick();
    }

    /** Fails when the view is not shown or is drawn at zero width or height, after the main looper has run. */
    private static void reachable(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
        assertTrue(name + " is not shown", v.isShown());
        assertTrue(name + " is drawn at " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
    }

    /** Opens the home's FAB menu with its own button, as a finger does, and taps the menu's button of this id. */
    public static void tapFab(Activity home, int id) {
        FloatingActionsMenu menu = (FloatingActionsMenu) home.findViewById(R.id.multiple_actions);
        if (!menu.isExpanded()) {
            tap(menu.findViewById(R.id.fab_expand_menu_button));
        }
        assertTrue("the FAB menu is not open", menu.isExpanded());
        tap(home.findViewById(id));
    }

    /** The output of a backend request, run now, as text. */
    public static String out(AbstractGoogleClientRequest<OperationResult> request) throws Exception {
        return String.valueOf(request.execute().getOutputObject());
    }
}
