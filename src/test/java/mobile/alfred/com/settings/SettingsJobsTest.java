/*
 * Walks the settings screens under Robolectric: each test signs in through Accounts or AppRun,
 * opens a screen, clicks through it, then reloads the user or home from the backend to confirm the
 * change persisted. The click and target helpers turn a tap into the intent it started and name
 * that intent's destination, and homeOf finds a home in a reloaded user. Dialog checks read
 * ShadowDialog.getLatestDialog right after the click that shows the dialog, and asynchronous saves
 * are awaited with waitFor, nextDialog or AppRun.nextScreen. Some tests change process-wide state,
 * the backend URL system property or Build.VERSION.SDK_INT, and set it back afterwards.
 */
package mobile.alfred.com.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.settings.QuickActionsActivity;
import mobile.alfred.com.ui.SimpleTransparentActivity;
import mobile.alfred.com.ui.login.ChooseHomeActivity;
import mobile.alfred.com.ui.login.ChooseLogInSignUp;
import mobile.alfred.com.ui.settings.ConnectedAccountsActivity;
import mobile.alfred.com.ui.settings.HomeSettingsActivity;
import mobile.alfred.com.ui.settings.InfoGideonActivity;
import mobile.alfred.com.ui.settings.SettingsAccountActivity;
import mobile.alfred.com.ui.settings.SettingsActivity;
import mobile.alfred.com.ui.settings.SettingsChangePasswordActivity;
import mobile.alfred.com.ui.settings.SettingsNameActivity;
import mobile.alfred.com.ui.settings.SettingsProfilePictureActivity;
import mobile.alfred.com.ui.settings.SlidingTabDetailHomeSettingActivity;
import mobile.alfred.com.ui.settings.VoiceControlGuideActivity;
import unnamed.Home;
import unnamed.TokenUtils;
import unnamed.User;

import static mobile.alfred.com.settings.Accounts.nextDialog;
import static mobile.alfred.com.settings.Accounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings jobs, through the app's own screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    static {
        // Spinners tell their listener after laying out the chosen row, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Clicks the view and returns the intent that click started, taken from the shadow's queue, so
     * each call only sees the screen its own click opened.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Explicit intents are named by class, implicit ones such as view or chooser by their action;
     * a null component picks the action.
     */
    private static String target(Intent i) {
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    /**
     * Each settings row opens its screen, and back closes home settings and about; the devices
     * guide loads the help site and shows a plain page when the site can't be reached; log out
     * wipes the user and opens the sign-in choice.
     */
    @Test
    public void settingsRowsOpenTheirScreensAndLogOut() throws Exception {
        Container c = AppRun.signIn();
        Activity settings = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        Intent homes = click(settings, R.id.homeSettings);
        assertEquals(HomeSettingsActivity.class.getName(), target(homes));
        assertEquals(SettingsAccountActivity.class.getName(), target(click(settings, R.id.accountSetting)));
        assertEquals(ConnectedAccountsActivity.class.getName(), target(click(settings, R.id.connectedAccounts)));
        assertEquals(VoiceControlGuideActivity.class.getName(), target(click(settings, R.id.voiceControlGuide)));
        Intent about = click(settings, R.id.aboutUs);
        assertEquals(InfoGideonActivity.class.getName(), target(about));
        // Home settings and about are started for real; back must finish each one.
        for (Intent row : new Intent[] {homes, about}) {
            Activity screen = AppRun.start(row);
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
        assertEquals(Intent.ACTION_VIEW, target(click(settings, R.id.rateOurApp)));
        assertEquals(Intent.ACTION_CHOOSER, target(click(settings, R.id.emailUs)));
        Intent guide = click(settings, R.id.connectedDevicesGuide);
        // The web screen picks its page from this extra.
        assertEquals("guide_devices", guide.getStringExtra("destinazione"));

        // The guide intent is started so its web view loads; the loaded URL is checked first.
        Activity web = AppRun.start(guide);
        WebView view = (WebView) web.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("http://homehub.example/supported-devices/", shadow.getLastLoadedUrl());
        // Reports a failed load to the page's client, which then loads a local page with the
        // not-available text.
        shadow.getWebViewClient().onReceivedError(view, -2, "host unknown", shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastLoadData().data.contains(web.getString(R.string.not_available)));

        Intent out = click(settings, R.id.logout);
        assertEquals(ChooseLogInSignUp.class.getName(), target(out));
        // Log out clears the container's user and finishes the settings screen.
        assertNull(c.getUser());
        assertTrue(settings.isFinishing());
    }

    /**
     * Newsletter and temperature unit are saved in the user's preferences, the name with
     * UpdateUserTask, and all three come back changed on the next load.
     */
    @Test
    public void accountPreferencesAndNameAreSavedAndReloaded() throws Exception {
        final String email = Accounts.newUser("Paula", "paula123");
        final Container c = Accounts.signIn(email, "paula123", null);
        Activity account = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SettingsAccountActivity.class));
        CompoundButton newsletter = (CompoundButton) account.findViewById(R.id.switchNewsletter);
        // The starting state is read first, so the test works whichever way the switch starts.
        boolean wasSubscribed = newsletter.isChecked();
        newsletter.performClick();
        // Waits for the flipped value in the preferences JSON; if the switch started off, it waits
        // for "is_subscribed":"true".
        assertTrue(waitFor(() -> c.getUser().getPreferences().contains("\"is_subscribed\":\"" + !wasSubscribed + "\""), 5000));

        account.findViewById(R.id.temperatureUnit).performClick();
        Dialog units = ShadowDialog.getLatestDialog();
        ((RadioButton) units.findViewById(R.id.radioButtonFarenight)).setChecked(true);
        units.findViewById(R.id.dialogButtonOK).performClick();
        // The unit dialog closes once the save is done, and the test waits for that.
        assertTrue(waitFor(() -> !units.isShowing(), 5000));

        Activity name = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SettingsNameActivity.class));
        ((EditText) name.findViewById(R.id.nameEditText)).setText("  Paulina ");
        name.findViewById(R.id.save).performClick();
        // The saved dialog is the next one shown after the unit dialog.
        MaterialDialog done = (MaterialDialog) nextDialog(units, 5000);
        assertEquals(name.getString(R.string.name_updated_successfully), done.getContentView().getText().toString());

        User reloaded = Accounts.userOf(email);
        // Reloading the user from the backend shows all three changes were saved, not only held in
        // memory.
        assertEquals("Paulina", reloaded.getFirstName());
        assertTrue(reloaded.getPreferences().contains("\"value_temperature\":\"f\""));
        assertTrue(reloaded.getPreferences().contains("\"is_subscribed\":\"" + !wasSubscribed + "\""));
    }

    /**
     * The password is changed through SimpleTransparentActivity (the new one signs in), and the
     * profile picture picked from the gallery is uploaded and saved on the user.
     */
    @Test
    public void passwordAndPictureChangeThroughTransparentScreen() throws Exception {
        String email = Accounts.newUser("Pietro", "pietro123");
        Container c = Accounts.signIn(email, "pietro123", null);
        Activity psw = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SettingsChangePasswordActivity.class));
        ((EditText) psw.findViewById(R.id.currentEditText)).setText("pietro123");
        ((EditText) psw.findViewById(R.id.newEditText)).setText("pietro456");
        ((EditText) psw.findViewById(R.id.confirmEditText)).setText("pietro456");
        psw.findViewById(R.id.saveBtn).performClick();
        Intent toTransparent = shadowOf(psw).getNextStartedActivity();
        // Built through a controller so the configuration change below can be applied while the
        // change runs.
        ActivityController<SimpleTransparentActivity> turning = Robolectric.buildActivity(SimpleTransparentActivity.class, toTransparent).setup();
        Configuration landscape = new Configuration(turning.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The change recreates the activity, so the instance is fetched again from the controller.
        turning.configurationChange(landscape); // the phone is turned while the password is changed
        SimpleTransparentActivity transparent = turning.get();
        assertTrue(waitFor(transparent::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(transparent).getResultCode());
        // The transparent screen's result is delivered by hand to the password screen, which then
        // shows its success dialog.
        shadowOf(psw).receiveResult(toTransparent, shadowOf(transparent).getResultCode(), shadowOf(transparent).getResultIntent());
        MaterialDialog ok = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(psw.getString(R.string.password_updated_successfully), ok.getContentView().getText().toString());
        // A fresh sign-in with the new password returns a user, so the change reached the backend.
        assertNotNull(Accounts.signIn(email, "pietro456", null).getUser());

        Activity picture = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SettingsProfilePictureActivity.class));
        picture.findViewById(R.id.uploadBtn).performClick();
        Intent toPicker = shadowOf(picture).getNextStartedActivity();
        // The upload button starts the transparent screen, which in turn starts the gallery pick.
        transparent = (SimpleTransparentActivity) AppRun.start(toPicker);
        Intent gallery = shadowOf(transparent).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A small 40x30 JPEG is written to the cache dir and returned as the picked image.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(transparent).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        final SimpleTransparentActivity uploading = transparent;
        // The upload gets up to 8 seconds before the screen must finish.
        assertTrue(waitFor(uploading::isFinishing, 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(uploading).getResultCode());
        String saved = Accounts.userOf(email).getImageUrl();
        // The URL saved on the backend user holds "/blob/" and matches the container's user.
        assertTrue(saved, saved.contains("/blob/"));
        assertEquals(saved, c.getUser().getImageUrl());

        // with the account deleted from another phone, saving the next picture fails and the screen closes cancelled
        Accounts.gideon().userRemove(TokenUtils.md5Of("pietro456", c.getSalt()), c.getUser().getId()).execute();
        picture.findViewById(R.id.uploadBtn).performClick();
        final SimpleTransparentActivity failing = (SimpleTransparentActivity) AppRun.start(shadowOf(picture).getNextStartedActivity());
        // The same photo is returned again; this time the screen must finish with a cancelled
        // result.
        shadowOf(failing).receiveResult(shadowOf(failing).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(waitFor(failing::isFinishing, 8000));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failing).getResultCode());
    }

    /** A wrong password keeps the account; the right one deletes it and logs out. */
    @Test
    public void deleteAccountNeedsThePassword() throws Exception {
        String email = Accounts.newUser("Dora", "dora1234");
        Accounts.signIn(email, "dora1234", null);
        Activity account = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SettingsAccountActivity.class));
        // The same delete flow runs twice: first with a wrong password, then with the right one.
        for (String password : new String[]{"wrong", "dora1234"}) {
            account.findViewById(R.id.deleteAccount).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            ((EditText) ask.findViewById(R.id.password)).setText(password);
            ask.findViewById(R.id.confirm).performClick();
            // After the password dialog, a second confirmation dialog must be accepted before
            // anything is sent.
            MaterialDialog sure = (MaterialDialog) ShadowDialog.getLatestDialog();
            sure.getActionButton(DialogAction.POSITIVE).performClick();
            if (password.equals("wrong")) {
                MaterialDialog error = (MaterialDialog) nextDialog(sure, 5000);
                assertEquals(account.getString(R.string.oops), error.getTitleView().getText().toString());
                // After the refusal the user can still be loaded, so nothing was deleted.
                assertNotNull(Accounts.userOf(email));
            }
        }
        // Only the right password leads to the sign-in choice screen, and the user is gone from
        // the backend.
        Intent out = AppRun.nextScreen(account, 5000);
        assertEquals(ChooseLogInSignUp.class.getName(), out.getComponent().getClassName());
        assertNull(Accounts.userOf(email));
    }

    /** A home of a new admin of its own, opened in the home settings detail from the homes list. */
    private static Activity openOwnHome(String name, String[] emailOut) throws Exception {
        // Two homes are created and the second is signed in as current, so the user is not left
        // with a single home.
        String email = Accounts.newUser(name, "secret12");
        Accounts.newHome(email, name + "'s first home");
        String homeId = Accounts.newHome(email, name + "'s home");
        Accounts.signIn(email, "secret12", homeId);
        // The e-mail goes back through a one-element array, since the method returns the detail
        // screen.
        emailOut[0] = email;
        return Accounts.openHomeDetail(homeId);
    }

    /**
     * The homes list opens a home's detail, whose name and type are saved with UpdateHomeTask
     * (with the backend out of reach the save says it failed) and come back changed on the next
     * load; the home is then deleted with the password.
     */
    @Test
    public void homeNameAndTypeSavedThenHomeDeleted() throws Exception {
        String[] email = new String[1];
        Activity detail = openOwnHome("Hugo", email);
        String homeId = ((SlidingTabDetailHomeSettingActivity) detail).getHome().getId();
        ((EditText) detail.findViewById(R.id.nameHouse)).setText("Hugo's seaside");
        ((Spinner) detail.findViewById(R.id.spinnerTypeHome)).setSelection(1);
        // Spinner position 1 sets the category "Beach House" on the screen's home; the wait lets
        // the selection callback run.
        assertTrue(waitFor(() -> "Beach House".equals(((SlidingTabDetailHomeSettingActivity) detail).getHome().getCategory()), 3000));
        String backend = System.getProperty("gideon.backend.url");
        // A free port is taken and released when the block ends, so the backend URL set here
        // points at a port with no listener.
        try (java.net.ServerSocket gone = new java.net.ServerSocket(0)) {
            System.setProperty("gideon.backend.url", "http://127.0.0.1:" + gone.getLocalPort() + "/_ah/api/");
        }
        detail.findViewById(R.id.textRight).performClick();
        // The failure dialog is awaited first, and only then is the real backend URL put back.
        MaterialDialog failed = (MaterialDialog) nextDialog(null, 5000);
        System.setProperty("gideon.backend.url", backend);
        assertEquals(detail.getString(R.string.error_saving_home), failed.getContentView().getText().toString());
        // The second save, with the URL restored, succeeds and shows the saved toast.
        detail.findViewById(R.id.textRight).performClick();
        assertTrue(waitFor(() -> detail.getString(R.string.home_saved).equals(ShadowToast.getTextOfLatestToast()), 5000));
        Home saved = homeOf(Accounts.userOf(email[0]), homeId);
        assertEquals("Hugo's seaside", saved.getName());
        assertEquals("Beach House", saved.getCategory());

        detail.findViewById(R.id.deleteHouse).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.password)).setText("secret12");
        ask.findViewById(R.id.confirm).performClick();
        // Deleting with the right password leads to the home chooser; the reloaded user no longer
        // has that home.
        Intent next = AppRun.nextScreen(detail, 5000);
        assertEquals(ChooseHomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(homeOf(Accounts.userOf(email[0]), homeId));
    }

    /**
     * A typed address is completed by the places service, its details and location found,
     * and saved with its time zone; the home comes back with the new address on the next load.
     */
    @Test
    public void homeAddressChangedThroughPlacesGeocodeAndTimeZone() throws Exception {
        String[] email = new String[1];
        Activity detail = openOwnHome("Ada", email);
        String homeId = ((SlidingTabDetailHomeSettingActivity) detail).getHome().getId();
        // A touch-down on the address field, not a click, opens the change-address screen.
        detail.findViewById(R.id.addressHouse).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        final Activity change = AppRun.start(shadowOf(detail).getNextStartedActivity());
        final AutoCompleteTextView address = (AutoCompleteTextView) change.findViewById(R.id.tvAddress);
        ((android.widget.Filterable) address.getAdapter()).getFilter().filter("Corso Como 10");
        // The filter query gives three suggestions; the third is picked.
        assertTrue(waitFor(() -> address.getAdapter().getCount() == 3, 5000));
        String picked = (String) address.getAdapter().getItem(2);
        assertEquals("Corso Como 10, SW1A 1AA London, United Kingdom", picked);
        address.setText(picked);
        // The item click at position 2 starts the details lookup for the picked suggestion.
        address.getOnItemClickListener().onItemClick(null, null, 2, 2);
        final View save = change.findViewById(R.id.textRight);
        // Save shows only once the address details are found, so the test waits for it.
        assertTrue(waitFor(() -> save.getVisibility() == View.VISIBLE, 5000));
        save.performClick();
        Intent after = AppRun.nextScreen(change, 5000);
        assertEquals(SlidingTabDetailHomeSettingActivity.class.getName(), after.getComponent().getClassName());
        assertEquals(change.getString(R.string.home_saved), ShadowToast.getTextOfLatestToast());

        Home saved = homeOf(Accounts.userOf(email[0]), homeId);
        // The saved home carries the full text and its city, postal code and country, plus a time
        // zone and latitude.
        assertEquals(picked, saved.getAddress());
        assertEquals("London", saved.getCity());
        assertEquals("SW1A 1AA", saved.getPostalCode());
        assertEquals("United Kingdom", saved.getCountry());
        assertNotNull(saved.getTimezone());
        assertNotNull(saved.getLat());
    }

    /**
     * Error: a home whose address can't be found is kept with a time zone only; continuing with
     * none chosen asks for one, and once one is chosen the screen goes on with it.
     */
    @Test
    public void cannotFindAddressAsksForTimeZone() throws Exception {
        String[] email = new String[1];
        Activity detail = openOwnHome("Iris", email);
        detail.findViewById(R.id.addressHouse).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Activity change = AppRun.start(shadowOf(detail).getNextStartedActivity());
        // This layout opens the time-zone picker dialog used when no address is found.
        change.findViewById(R.id.linearLayout18).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Continuing with no zone chosen opens a dialog asking for one.
        picker.findViewById(R.id.continueButton).performClick();
        MaterialDialog ask = (MaterialDialog) nextDialog(picker, 3000);
        assertEquals(change.getString(R.string.choose_timezone), ask.getContentView().getText().toString());

        Spinner zones = (Spinner) picker.findViewById(R.id.spinnerTimezone);
        // Selects the position whose entry is Europe/Rome; the spinner's order is not assumed.
        for (int i = 0; i < zones.getCount(); i++) {
            if ("Europe/Rome".equals(zones.getItemAtPosition(i))) {
                zones.setSelection(i);
            }
        }
        picker.findViewById(R.id.continueButton).performClick();
        // The next dialog's text names the chosen zone.
        MaterialDialog hint = (MaterialDialog) nextDialog(ask, 3000);
        assertTrue(hint.getContentView().getText().toString().contains("Europe/Rome"));
    }

    /**
     * The rooms-per-row count and the home's notification flag are saved in the user's
     * preferences for that home and come back changed on the next load.
     */
    @Test
    public void displayAndNotificationPreferencesSavedPerHome() throws Exception {
        String[] email = new String[1];
        Activity detail = openOwnHome("Gaia", email);
        String homeId = ((SlidingTabDetailHomeSettingActivity) detail).getHome().getId();
        detail.findViewById(R.id.generalSettings).performClick();
        final Activity general = AppRun.start(shadowOf(detail).getNextStartedActivity());
        // The picker sets 4 rooms per row; save closes it and the screen's right button saves the
        // preference.
        Accounts.clickText(general, general.getString(R.string.number_rooms_per_row));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np)).setValue(4);
        picker.findViewById(R.id.save).performClick();
        general.findViewById(R.id.textRight).performClick();
        assertTrue(waitFor(general::isFinishing, 5000));

        detail.findViewById(R.id.notificationSettings).performClick();
        final Activity notifications = AppRun.start(shadowOf(detail).getNextStartedActivity());
        CompoundButton enabled = (CompoundButton) notifications.findViewById(R.id.switchNotifications);
        // Notifications start enabled for a new home; one click turns them off before saving.
        assertTrue(enabled.isChecked());
        enabled.performClick();
        notifications.findViewById(R.id.textRight).performClick();
        assertTrue(waitFor(notifications::isFinishing, 5000));

        Home saved = homeOf(Accounts.userOf(email[0]), homeId);
        // The home preferences are JSON with number_rooms; the flag is stored as the string
        // "false".
        assertEquals(4, new JSONObject(saved.getHomePreferences()).getInt("number_rooms"));
        assertEquals("false", saved.getNotificationEnabled());
    }

    /**
     * A plug picked for quick action 1 is saved in the home preferences; below Android O the
     * home screen then posts the ongoing quick-actions notification.
     */
    @Test
    public void quickActionSavedAndShownInOngoingNotification() throws Exception {
        // A demo user and home already in the backend, with a plug device to pick.
        Container c = Accounts.signIn("anna@example.com", "anna1234", "home-demo");
        // The quick-actions screen works on the container's home-for-settings, set here to the
        // current home.
        c.setHomeForHomeSetting(c.getCurrentHome());
        Activity quick = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), QuickActionsActivity.class));
        ListView slots = (ListView) quick.findViewById(R.id.list);
        // The list is filled by hand so its children exist without a real layout pass.
        shadowOf(slots).populateItems();
        slots.getChildAt(0).findViewById(R.id.text).performClick();
        Intent choose = shadowOf(quick).getNextStartedActivity();
        // Row 0 maps to slot 1 in the deviceNumber extra.
        assertEquals(1, choose.getIntExtra("deviceNumber", 0));
        final Activity chooser = AppRun.start(choose);
        final RecyclerView cards = (RecyclerView) chooser.findViewById(R.id.cardList);
        View plug = null;
        // Scrolls to each position until a card named "TV plug" is found; the view holder only
        // exists once the scroll is laid out.
        for (int i = 0; plug == null && i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            final int at = i;
            assertTrue(waitFor(() -> cards.findViewHolderForAdapterPosition(at) != null, 2000));
            View card = cards.findViewHolderForAdapterPosition(i).itemView;
            plug = "TV plug".contentEquals(((TextView) card.findViewById(R.id.nameGroup)).getText()) ? card : null;
        }
        plug.findViewById(R.id.deviceImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The on action is picked and the widget created; the chooser then finishes.
        dialog.findViewById(R.id.socket_on).performClick();
        dialog.findViewById(R.id.createWidget).performClick();
        assertTrue(waitFor(chooser::isFinishing, 5000));

        String prefs = homeOf(Accounts.userOf("anna@example.com"), "home-demo").getHomePreferences();
        // The slot entry under "1" is itself a JSON string, so it is parsed a second time.
        JSONObject slot = new JSONObject(new JSONObject(prefs).getJSONObject("quick_action_device").getString("1"));
        assertEquals("dev-plug", slot.getString("device_id"));
        assertEquals("turnOn", slot.getString("action"));
        assertEquals("PlugSingle", slot.getString("type"));

        // Signing in again reloads the container with the saved quick action before the home
        // screen starts.
        Accounts.signIn("anna@example.com", "anna1234", "home-demo");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 7.1, below O, so the home screen takes its pre-O path; the finally
        // block puts the real value back for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            Activity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PagerHomeTabActivity.class));
            NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
            // The home screen posts the ongoing notification under this id; FLAG_NO_CLEAR marks it
            // as one the user cannot dismiss.
            Notification ongoing = shadowOf(nm).getNotification(432432);
            assertNotNull(ongoing);
            assertTrue((ongoing.flags & Notification.FLAG_NO_CLEAR) != 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Linear search in the reloaded user's homes; returns null when the home is gone, which the
     * delete check relies on.
     */
    static Home homeOf(User user, String homeId) {
        for (Home h : user.getHomes()) {
            if (h.getId().equals(homeId)) {
                return h;
            }
        }
        return null;
    }
}
