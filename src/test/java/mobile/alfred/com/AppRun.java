package mobile.alfred.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONObject;

import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import standin.BackendServer;
import unnamed.GideonController;
import unnamed.TokenUtils;
import unnamed.User;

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
            System.setProperty("gideon.backend.url", backend.getRootUrl());
        }
        return backend;
    }

    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "demo1234";

    /**
     * Signs the seeded user in as the app's LoginTask and HomeDataUpdateTask do (salt, hash, login,
     * then the home's data) and stores the user and the current home in the app's Container.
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
}
