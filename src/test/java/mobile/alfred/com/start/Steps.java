package mobile.alfred.com.start;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import unnamed.GideonController;
import unnamed.Home;
import unnamed.PasswordRecord;
import unnamed.TokenUtils;
import unnamed.User;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiting on the app's background work, and users and homes of their own for tests that change them. */
final class Steps {

    static final String PASSWORD = "secret12";

    private Steps() {
    }

    /** A device always has an ANDROID_ID, which the login and sign-up send as uuid. */
    static void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        AppRun.waitFor(condition, timeoutMillis, 0);
    }

    /** The latest dialog that is showing and is not a progress dialog, once one other than {@code before} shows. */
    static Dialog nextDialog(final Dialog before, long timeoutMillis) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != before && d.isShowing() && !(d instanceof ProgressDialog);
            }
        }, timeoutMillis);
        return ShadowDialog.getLatestDialog();
    }

    static GideonController client() {
        AppRun.backend();
        return Controllers.getGideonController(new EncryptedConfigLoader(RuntimeEnvironment.getApplication()));
    }

    /** A new account with a unique e-mail and {@link #PASSWORD}, stored by the backend as a sign-up does. */
    static User newUser(String name) throws Exception {
        User u = new User();
        u.setEmail(name.toLowerCase() + System.nanoTime() + "@example.com");
        u.setFirstName(name);
        u.setActive(false);
        PasswordRecord psw = new PasswordRecord();
        psw.setSalt(TokenUtils.generateNonce());
        psw.setPsw(TokenUtils.md5Of(PASSWORD, psw.getSalt()));
        u.setPassword(psw);
        return new MyParser().getUserFromJsonObject(new JSONObject((String) client().userInsert(u).execute().getOutputObject()));
    }

    /** A new home with the given admin, made as the create-home wizard makes it. */
    static Home newHome(User admin, String name) throws Exception {
        Home h = new Home();
        h.setName(name);
        h.setAdminId(admin.getId());
        h.setCategory("Flat");
        h.setAddress("Via Roma 1, Milano");
        h.setTimezone("Europe/Rome");
        h.setRooms(new ArrayList<>());
        return new MyParser().getHomeFromJsonObject(new JSONObject((String) client().homeInsert(h).execute().getOutputObject()));
    }

    /** The user as the backend has them now (with their homes), stored in the app as signed in. */
    static User signInAs(User user) throws Exception {
        GideonController g = client();
        String salt = (String) g.userAuth(user.getEmail()).execute().getOutputObject();
        User fresh = new MyParser().getUserFromJsonObject(new JSONObject(
                (String) g.userLogin(TokenUtils.md5Of(PASSWORD, salt), user.getEmail(), "test-device").execute().getOutputObject()));
        ((mobile.alfred.com.GideonApplication) RuntimeEnvironment.getApplication()).getContainer().setUser(fresh);
        return fresh;
    }
}
