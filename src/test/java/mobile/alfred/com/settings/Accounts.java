package mobile.alfred.com.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.settings.HomeSettingsActivity;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import unnamed.GideonController;
import unnamed.Home;
import unnamed.PasswordRecord;
import unnamed.TokenUtils;
import unnamed.User;

import static org.robolectric.Shadows.shadowOf;

/** Users and homes of their own for the settings and shop tests, made through the backend's own calls. */
public final class Accounts {

    private static int count;

    private Accounts() {
    }

    static GideonController gideon() {
        AppRun.backend();
        return Controllers.getGideonController(new EncryptedConfigLoader(RuntimeEnvironment.getApplication()));
    }

    /** Signs up a new user with this password (as SignUpActivity stores it) and returns its e-mail. */
    public static String newUser(String name, String password) throws Exception {
        String email = name.toLowerCase() + "-" + System.nanoTime() + "-" + (++count) + "@example.com";
        String salt = TokenUtils.generateNonce();
        User user = new User();
        user.setEmail(email);
        user.setFirstName(name);
        user.setPassword(new PasswordRecord().setSalt(salt).setPsw(TokenUtils.md5Of(password, salt)));
        gideon().userInsert(user).execute();
        return email;
    }

    /** A new home with the user as admin; returns its id. */
    static String newHome(String adminEmail, String name) throws Exception {
        User admin = userOf(adminEmail);
        Home home = new Home();
        home.setName(name);
        home.setCategory("Flat");
        home.setAddress("Via Verdi 3, 20121 Milano, Italy");
        home.setAdminId(admin.getId());
        return new JSONObject((String) gideon().homeInsert(home).execute().getOutputObject()).getString("id");
    }

    public static User userOf(String email) throws Exception {
        unnamed.OperationResult r = gideon().userLoginFb(email, "test-device").execute();
        return r.getCode() != 200 ? null : new MyParser().getUserFromJsonObject(new JSONObject((String) r.getOutputObject()));
    }

    /**
     * Signs the user in as LoginTask does (salt, hash, login, the home's data, the salt kept in the
     * Container) and makes the home current.
     */
    public static Container signIn(String email, String password, String homeId) throws Exception {
        GideonController g = gideon();
        String salt = (String) g.userAuth(email).execute().getOutputObject();
        MyParser parser = new MyParser();
        User user = parser.getUserFromJsonObject(new JSONObject((String) g.userLogin(TokenUtils.md5Of(password, salt), email,
                "test-device").execute().getOutputObject()));
        Container container = ((GideonApplication) RuntimeEnvironment.getApplication()).getContainer();
        if (homeId != null) {
            user = parser.getUserFromJsonObject(new JSONObject((String) g.userGetHomeData(homeId, user.getId()).execute().getOutputObject()));
            container.setCurrentHomeId(homeId);
        }
        container.setUser(user);
        container.setSalt(salt);
        return container;
    }

    /** Runs the main looper and the background tasks until the condition holds (false after the timeout). */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The next dialog shown after the given one (not a progress dialog), or null after the timeout. */
    public static Dialog nextDialog(final Dialog before, long timeoutMillis) throws Exception {
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d != before && d.isShowing() && !(d instanceof android.app.ProgressDialog)) {
                    found[0] = d;
                }
                return found[0] != null;
            }
        }, timeoutMillis);
        return found[0];
    }
    /** Clicks the first view in the activity showing this text. */
    public static void clickText(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        v.performClick();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    /** The home settings list with the home picked: its detail screen, both tabs created. */
    static Activity openHomeDetail(final String homeId) throws Exception {
        final Activity homes = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeSettingsActivity.class));
        final ListView list = (ListView) homes.findViewById(R.id.listHomes);
        if (!waitFor(() -> position(list, homeId) >= 0, 5000)) {
            throw new AssertionError("home " + homeId + " not listed");
        }
        shadowOf(list).performItemClick(position(list, homeId));
        Activity detail = AppRun.start(shadowOf(homes).getNextStartedActivity());
        waitFor(() -> true, 100);
        return detail;
    }

    private static int position(ListView list, String homeId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Home) list.getAdapter().getItem(i)).getId().equals(homeId)) {
                return i;
            }
        }
        return -1;
    }

    /** Joins a user to a home with a role, as an accepted invitation does. */
    static void addMember(String homeId, String email, String role) throws Exception {
        gideon().homeAddUser(homeId, role, userOf(email).getId(), "").execute();
    }

    /** Links an account of this brand to the home; returns its id. */
    static String addAccount(String email, String homeId, unnamed.LinkedAccount account) throws Exception {
        account.setHomeId(homeId);
        return new JSONObject((String) gideon().accountAdd(userOf(email).getId(), account).execute().getOutputObject()).getString("id");
    }

    /** The user's view of one home after a fresh load (null when the user is no member). */
    static Home homeOf(String email, String homeId) throws Exception {
        for (Home h : userOf(email).getHomes()) {
            if (h.getId().equals(homeId)) {
                return h;
            }
        }
        return null;
    }

    /** A member's role in the home as the backend keeps it (null when not a member). */
    static String roleIn(String adminEmail, String homeId, String memberEmail) throws Exception {
        for (User u : homeOf(adminEmail, homeId).getUsers()) {
            if (u.getEmail().equalsIgnoreCase(memberEmail)) {
                return u.getRole();
            }
        }
        return null;
    }

    /** Clicks the view whose layout names this android:onClick handler. */
    public static void clickHandler(Activity a, String method) {
        View v = withHandler(a.getWindow().getDecorView(), method);
        if (v == null) {
            throw new AssertionError("no view calls " + method);
        }
        v.performClick();
    }

    private static View withHandler(View v, String method) {
        Object info = org.robolectric.util.ReflectionHelpers.getField(v, "mListenerInfo");
        Object listener = info == null ? null : org.robolectric.util.ReflectionHelpers.getField(info, "mOnClickListener");
        if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")
                && method.equals(org.robolectric.util.ReflectionHelpers.getField(listener, "mMethodName"))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withHandler(((ViewGroup) v).getChildAt(i), method);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user's orders as the shop's backend lists them (the payment client's getorder). */
    public static java.util.ArrayList<unnamed.Order> ordersOf(String userId) throws Exception {
        String json = (String) Controllers.getPaymentController(new EncryptedConfigLoader(RuntimeEnvironment.getApplication()))
                .getOrder(userId).execute().getOutputObject();
        return new MyParser().getOrdersFromJsonArray(new org.json.JSONArray(json));
    }

    /** The first view of this type in the tree. */
    public static <T extends View> T firstOf(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = firstOf(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
