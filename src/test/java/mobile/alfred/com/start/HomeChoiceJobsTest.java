/*
 * Robolectric tests that drive the no-home screen (GetInvitedOrCreateHome), the invitation list,
 * the create-home wizard and the home chooser through real clicks. Each test then checks the
 * screen the app opens next, the records in AppRun.backend().getStore() and what the application
 * Container holds. Every test builds its own users and homes with Steps, so e-mails are unique per
 * run and no test sees another's data, and signs one user in before it opens a screen. Background
 * work is awaited with Steps.waitFor, which idles the main looper until a condition holds or fails
 * after the timeout. setUp must run first so the device has the ANDROID_ID that signInAs and the
 * app's login send.
 */
package mobile.alfred.com.start;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;
import mobile.alfred.com.ui.login.ChooseHomeActivity;
import mobile.alfred.com.ui.login.ChooseLogInSignUp;
import mobile.alfred.com.ui.login.GetInvitedActivity;
import mobile.alfred.com.ui.login.GetInvitedOrCreateHome;
import unnamed.Home;
import unnamed.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Joining, creating and choosing a home against the backend stand-in, each with users and homes of its own. */
@RunWith(RobolectricTestRunner.class)
public class HomeChoiceJobsTest {

    /**
     * Fully qualified name of the screen that each successful path here must reach; it is compared
     * with getClass().getName() of the started activity.
     */
    private static final String HOME_SCREEN = "mobile.alfred.com.ui.PagerHomeTabActivity";

    /**
     * Runs before each test, so every test starts with the backend created and a device id set.
     */
    @Before
    public void setUp() {
        // Called for its effect only; the return value is dropped here and fetched again where the
        // store is read.
        AppRun.backend();
        // Sets ANDROID_ID to "test-device", the same uuid that Steps.signInAs passes to userLogin.
        Steps.deviceId();
    }

    /**
     * Reads the signed-in state through the application object, so the asserts see what the
     * screens wrote rather than a copy kept by the test.
     */
    private static Container container() {
        return ((GideonApplication) RuntimeEnvironment.getApplication()).getContainer();
    }

    /**
     * A new user without a home opens "get invited", declines one invitation (the backend marks
     * it declined) and accepts the other, joining that home and landing on the home screen.
     */
    @Test
    public void declineOneInvitationAcceptOtherJoinsHome() throws Exception {
        // The admin owns both homes so that it can send invitations to them.
        User admin = Steps.newUser("Admin");
        Home declined = Steps.newHome(admin, "Casa Nord");
        Home joined = Steps.newHome(admin, "Casa Sud");
        // The guest is created after the homes and belongs to neither, which is what sends the
        // flow through the no-home screen.
        User guest = Steps.newUser("Guest");
        // Both invitations are sent synchronously with execute(), so they are in the store before
        // the guest signs in and the list is loaded.
        Steps.client().notificationAddGuest(declined.getId(), "guest", guest.getEmail(), admin.getId()).execute();
        Steps.client().notificationAddGuest(joined.getId(), "flatmate", guest.getEmail(), admin.getId()).execute();
        // signInAs reloads the guest from the backend and puts that copy in the Container, so the
        // screens start from the backend's view of the user.
        Steps.signInAs(guest);

        GetInvitedOrCreateHome choice = (GetInvitedOrCreateHome) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), GetInvitedOrCreateHome.class));
        // The click only records the next intent; getNextStartedActivity returns it and
        // AppRun.start brings the invitation screen up.
        choice.findViewById(R.id.getInvited).performClick();
        GetInvitedActivity invited = (GetInvitedActivity) AppRun.start(shadowOf(choice).getNextStartedActivity());
        final ListView list = (ListView) invited.findViewById(R.id.invitations);
        // Both conditions are needed: the adapter count proves both invitations arrived, and the
        // child count proves rows are laid out, because row() searches only attached children.
        Steps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2 && list.getChildCount() > 0;
            }
        }, 5000);
        // Position 0 is asserted so that the later setSelection(1) is known to reach the other
        // invitation, Casa Sud.
        final View northRow = row(list, "Casa Nord");
        assertEquals(0, list.getPositionForView(northRow));
        northRow.findViewById(R.id.decline).performClick();
        // view29 turning visible is the sign that the decline request finished; the backend record
        // is checked only after that.
        Steps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return northRow.findViewById(R.id.view29).getVisibility() == View.VISIBLE;
            }
        }, 5000);
        // Reads the invitation state straight from the store by home id and e-mail, not from the
        // list row.
        assertEquals("declined", state(declined.getId(), guest.getEmail()));

        // The second row may not be attached yet, so the list is scrolled to it and the test waits
        // until row() can find it by name.
        list.setSelection(1);
        Steps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "Casa Sud") != null;
            }
        }, 5000);
        row(list, "Casa Sud").findViewById(R.id.accept).performClick();
        // nextScreen waits up to 5000 ms for the intent fired by the accept, and the started
        // activity must be the home screen.
        assertEquals(HOME_SCREEN, AppRun.start(AppRun.nextScreen(invited, 5000)).getClass().getName());
        assertEquals("accepted", state(joined.getId(), guest.getEmail()));
        // The joined home must be the first of the user's homes in the Container, and the guest
        // had none before this.
        assertEquals(joined.getId(), container().getUser().getHomes().get(0).getId());
    }

    /** The third button of the no-home screen logs the user out and returns to the login choice. */
    @Test
    public void logoutButtonLeavesForLoginChoice() throws Exception {
        // A fresh user with no home is signed in, so the Container holds a user before the logout.
        Steps.signInAs(Steps.newUser("Leaving"));
        GetInvitedOrCreateHome choice = (GetInvitedOrCreateHome) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), GetInvitedOrCreateHome.class));
        // The logout control is the back view inside the action bar's custom view, not a view of
        // the activity layout.
        choice.getSupportActionBar().getCustomView().findViewById(R.id.back).performClick();
        assertEquals(ChooseLogInSignUp.class.getName(), AppRun.nextScreen(choice, 1000).getComponent().getClassName());
        // After logging out the Container no longer holds a user.
        assertNull(container().getUser());
    }

    /**
     * The create-home wizard: name and category, an address picked from the Places
     * suggestions (details and geocoding through the services setting), the time zone looked up,
     * the home created, then the home screen.
     */
    @Test
    public void createHomeWizardLandsOnNewHome() throws Exception {
        Steps.signInAs(Steps.newUser("Builder"));
        GetInvitedOrCreateHome choice = (GetInvitedOrCreateHome) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), GetInvitedOrCreateHome.class));
        // The intent fired by createNewHome is started by hand as the wizard.
        choice.findViewById(R.id.createNewHome).performClick();
        final PagerSetUpHomeActivity wizard = (PagerSetUpHomeActivity) AppRun.start(shadowOf(choice).getNextStartedActivity());

        ListView categories = (ListView) wizard.findViewById(R.id.setting_category_home_listView);
        // Position 2 with id 2 selects the category that is later asserted as "Flat" in the stored
        // home.
        categories.performItemClick(null, 2, 2);
        ((EditText) wizard.findViewById(R.id.nameHouse)).setText("Casa al Mare");
        // nextBtnClick is called with a null view, so it must not use its argument; the pager must
        // move from page 0 to page 1.
        wizard.nextBtnClick(null);
        assertEquals(1, wizard.getPager().getCurrentItem());

        final AutoCompleteTextView address = (AutoCompleteTextView) wizard.findViewById(R.id.tvAddress);
        address.setText("Via Roma 1");
        // Waits until the address field's adapter holds exactly 3 suggestions before one is
        // picked.
        Steps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return address.getAdapter().getCount() == 3;
            }
        }, 5000);
        // The suggestion at index 1 is kept so that the stored address can be compared with it at
        // the end.
        String picked = (String) address.getAdapter().getItem(1);
        address.setText(picked);
        // The item listener is called with a null parent and view, so the wizard must rely on the
        // position and the text already set in the field.
        address.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // A latitude on the wizard's home shows that the place details and geocoding results have
        // come back; the city is asserted after that.
        Steps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wizard.getHome().getLat() != null;
            }
        }, 5000);
        assertEquals("Milano", wizard.getHome().getCity());
        wizard.nextBtnClick(null);
        assertEquals(2, wizard.getPager().getCurrentItem());

        // This step starts the time zone lookup, which ends by moving the pager to page 3; the
        // test waits for that page instead of checking it at once.
        wizard.nextBtnClick(null);
        Steps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wizard.getPager().getCurrentItem() == 3;
            }
        }, 5000);
        // The last step creates the home and opens the home screen within 5000 ms.
        wizard.nextBtnClick(null);
        assertEquals(HOME_SCREEN, AppRun.start(AppRun.nextScreen(wizard, 5000)).getClass().getName());

        // The new user owns exactly one home, and its name, category and address match what was
        // entered, including the picked suggestion text.
        List<JsonObject> homes = AppRun.backend().getStore().homesOf(container().getUser().getId());
        assertEquals(1, homes.size());
        assertEquals("Casa al Mare", homes.get(0).get("name").getAsString());
        assertEquals("Flat", homes.get(0).get("category").getAsString());
        assertEquals(picked, homes.get(0).get("address").getAsString());
    }

    /**
     * Error: on a phone whose time zone is none of the listed ones, a home whose address can't be
     * found is not created with no time zone chosen; continuing asks for one.
     */
    @Test
    public void createHomeWithoutAddressAsksForTimeZone() throws Exception {
        // The JVM-wide default time zone is saved and replaced by GMT+05:30, and the finally block
        // restores it so later tests start from the same zone.
        TimeZone phone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            Steps.signInAs(Steps.newUser("Nomad"));
            GetInvitedOrCreateHome choice = (GetInvitedOrCreateHome) AppRun.start(
                    new Intent(RuntimeEnvironment.getApplication(), GetInvitedOrCreateHome.class));
            choice.findViewById(R.id.createNewHome).performClick();
            PagerSetUpHomeActivity wizard = (PagerSetUpHomeActivity) AppRun.start(shadowOf(choice).getNextStartedActivity());
            ((ListView) wizard.findViewById(R.id.setting_category_home_listView)).performItemClick(null, 2, 2);
            ((EditText) wizard.findViewById(R.id.nameHouse)).setText("Casa Nomade");
            // No address is entered; the test moves on straight from the first page.
            wizard.nextBtnClick(null);

            // Tapping linearLayout18 opens the time zone picker dialog, which is taken as the
            // latest dialog.
            wizard.findViewById(R.id.linearLayout18).performClick();
            final Dialog picker = ShadowDialog.getLatestDialog();
            // The spinner is filled in the background, so Continue is pressed only once it has at
            // least one entry.
            Steps.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ((Spinner) picker.findViewById(R.id.spinnerTimezone)).getCount() > 0;
                }
            }, 5000);
            picker.findViewById(R.id.continueButton).performClick();
            // nextDialog skips the picker and any progress dialog and returns the first other
            // dialog shown within 3000 ms, which must carry the choose_timezone text.
            MaterialDialog ask = (MaterialDialog) Steps.nextDialog(picker, 3000);
            assertEquals(wizard.getString(R.string.choose_timezone), ask.getContentView().getText().toString());
        } finally {
            // Restored even when an assert fails, because the default time zone outlives this
            // test.
            TimeZone.setDefault(phone);
        }
    }

    /** A user with two homes picks the second on the chooser and lands on its home screen. */
    @Test
    public void chooseSecondHomeOpensIt() throws Exception {
        // Two homes are created so that the chooser has two pages and the second one must be
        // picked on purpose.
        User owner = Steps.newUser("Owner");
        Steps.newHome(owner, "Casa Uno");
        Home second = Steps.newHome(owner, "Casa Due");
        Steps.signInAs(owner);

        ChooseHomeActivity chooser = (ChooseHomeActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), ChooseHomeActivity.class));
        final ViewPager pager = (ViewPager) chooser.findViewById(R.id.pager);
        // Both the adapter and the attached pages are awaited, since the loop below reads the home
        // names from attached child views.
        Steps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2;
            }
        }, 5000);
        // The first page is the default; the loop replaces it with the page named "Casa Due" and
        // moves the pager there.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.nameHome)).getText().toString().equals("Casa Due")) {
                page = pager.getChildAt(i);
                pager.setCurrentItem(i);
            }
        }
        // AppRun.tap is used on mainLayout instead of performClick.
        AppRun.tap(page.findViewById(R.id.mainLayout));
        assertEquals(HOME_SCREEN, AppRun.start(AppRun.nextScreen(chooser, 5000)).getClass().getName());
        // The chooser must have made the second home the Container's default home.
        assertEquals(second.getId(), container().getDefaultHome().getId());
    }

    /**
     * Returns the first attached row whose houseName text equals homeName, or null; rows scrolled
     * out of view are not attached and are never found.
     */
    private static View row(ListView list, String homeName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.houseName)).getText().toString().equals(homeName)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Scans the store's invitations in order and returns the state of the first one that matches
     * both the home id and the e-mail, or null when none matches.
     */
    private static String state(String homeId, String email) {
        for (JsonObject inv : AppRun.backend().getStore().invitations) {
            if (inv.get("home_id").getAsString().equals(homeId) && inv.get("user_email").getAsString().equals(email)) {
                return inv.get("state").getAsString();
            }
        }
        return null;
    }
}
