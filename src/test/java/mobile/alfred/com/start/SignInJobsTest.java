/*
 * Robolectric tests for the app's entry paths: the launch-time version check, routing of a stored
 * inactive user, skipping the intro, log-in, sign-up by e-mail and with a social profile, the
 * OAuth redirect, and the forgotten password. Screens are started with open() or AppRun.start, and
 * the next screen is read from the shadow's started intents or from AppRun.nextScreen. Results are
 * checked in the backend store and the Container. Dialog text is read through Steps.nextDialog,
 * which waits for a showing dialog that is not a progress dialog.
 */
package mobile.alfred.com.start;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.installation.GeenyAuthActivity;
import mobile.alfred.com.ui.intro.PagerIntro;
import mobile.alfred.com.ui.login.AddSocialPswActivity;
import mobile.alfred.com.ui.login.ChooseLogInSignUp;
import mobile.alfred.com.ui.login.ForgotPswActivity;
import mobile.alfred.com.ui.login.GetInvitedOrCreateHome;
import mobile.alfred.com.ui.login.LoginActivity;
import mobile.alfred.com.ui.login.SignUpActivity;
import standin.Store;
import unnamed.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, onboarding, log-in, sign-up and password jobs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Same setup as the home tests: the backend is created and ANDROID_ID is set before every
     * test.
     */
    @Before
    public void setUp() {
        AppRun.backend();
        Steps.deviceId();
    }

    /**
     * Builds an explicit intent for the screen class and starts it through AppRun.start.
     */
    private static Activity open(Class<? extends Activity> screen) throws Exception {
        return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * No earlier dialog is excluded, so the latest showing non-progress dialog qualifies even if
     * it was already up; the result is cast to MaterialDialog and its title text is returned.
     */
    private static String title(Activity a) throws Exception {
        return ((MaterialDialog) Steps.nextDialog(null, 5000)).getTitleView().getText().toString();
    }

    /**
     * The version check stays in force: a server version above 216 shows the update popup and
     * opens no screen; 216 shows none and goes on to the intro.
     */
    @Test
    public void versionAbove216ShowsUpdatePopupAnd216DoesNot() throws Exception {
        // The version value lives on the shared store, so it is changed inside try and set back to
        // "216" in finally, where later launches expect no popup.
        Store store = AppRun.backend().getStore();
        try {
            store.androidVersion = "217";
            Activity splash = AppRun.launch();
            assertEquals(splash.getString(R.string.important_update), title(splash));
            // The update popup blocks navigation, so no screen is started.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            store.androidVersion = "216";
        }
        // The latest dialog is remembered so that the second launch can be shown to add none.
        Object before = ShadowDialog.getLatestDialog();
        Activity splash = AppRun.launch();
        // With version 216 the splash goes on to the intro within 5000 ms, and the latest dialog
        // is still the one recorded before.
        assertEquals(PagerIntro.class.getName(), AppRun.nextScreen(splash, 5000).getComponent().getClassName());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /** A stored user who is inactive and past the e-mail confirmation deadline goes to the intro. */
    @Test
    public void inactiveExpiredUserIsRoutedToIntro() throws Exception {
        // AppRun.signIn returns the Container with the seeded user, and that user is changed and
        // stored back before launch.
        Container container = AppRun.signIn();
        User user = container.getUser();
        user.setActive(false);
        // The deadline is epoch milliseconds as a string; 60000 ms ago makes it already past when
        // the splash reads it.
        user.setExpires(String.valueOf(System.currentTimeMillis() - 60000));
        container.setUser(user);
        Activity splash = AppRun.launch();
        assertEquals(PagerIntro.class.getName(), AppRun.nextScreen(splash, 5000).getComponent().getClassName());
    }

    /** The onboarding slides' skip opens the choice of log-in or sign-up. */
    @Test
    public void skipIntroOpensLoginChoice() throws Exception {
        Activity intro = open(PagerIntro.class);
        // The skip control is the skipRL layout; its click records the login-choice intent without
        // starting it.
        intro.findViewById(R.id.skipRL).performClick();
        assertEquals(ChooseLogInSignUp.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /** The seeded user logs in by e-mail from the login choice and lands on the home screen. */
    @Test
    public void loginByEmailLandsOnHome() throws Exception {
        Activity choose = open(ChooseLogInSignUp.class);
        choose.findViewById(R.id.loginText).performClick();
        LoginActivity login = (LoginActivity) AppRun.start(shadowOf(choose).getNextStartedActivity());
        // Uses the seeded account's credentials from AppRun.
        login.emailField.setText(AppRun.EMAIL);
        login.passwordField.setText(AppRun.PASSWORD);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The login finishes in the background, so nextScreen waits up to 5000 ms for the home
        // screen intent.
        assertEquals("mobile.alfred.com.ui.PagerHomeTabActivity", AppRun.nextScreen(login, 5000).getComponent().getClassName());
    }

    /** A wrong password shows the server's error on the password field and opens nothing. */
    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        final LoginActivity login = (LoginActivity) open(LoginActivity.class);
        login.emailField.setText(AppRun.EMAIL);
        login.passwordField.setText("wrong-password");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The error is set only after the server answers, so the test waits for any error before
        // comparing its text.
        Steps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.passwordField.getError() != null;
            }
        }, 5000);
        // The field shows the error_message_15 string and no screen is opened.
        assertEquals(login.getString(R.string.error_message_15), login.passwordField.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Sign-up by e-mail stores the account (not yet rated, as the home screen reads it) and offers joining or creating a home. */
    @Test
    public void signUpByEmailCreatesAccountAndOffersHomes() throws Exception {
        ChooseLogInSignUp choose = (ChooseLogInSignUp) open(ChooseLogInSignUp.class);
        // createAccount is called directly with a null view.
        choose.createAccount(null);
        SignUpActivity signUp = (SignUpActivity) AppRun.start(shadowOf(choose).getNextStartedActivity());
        // nanoTime makes the e-mail unique, so the sign-up never collides with an account from an
        // earlier run or test.
        String email = "nuova" + System.nanoTime() + "@example.com";
        ((EditText) signUp.findViewById(R.id.name)).setText("Nuova");
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(Steps.PASSWORD);
        ((EditText) signUp.findViewById(R.id.confirmPassword)).setText(Steps.PASSWORD);
        ((CheckBox) signUp.findViewById(R.id.checkBoxTerms)).setChecked(true);
        // The click handler receives the real signupButtonNormal view.
        signUp.signUpButtonClick(signUp.findViewById(R.id.signupButtonNormal));
        // The next screen is started, not just inspected, before the Container is read, and the
        // new user must be stored in the backend.
        assertEquals(GetInvitedOrCreateHome.class.getName(), AppRun.start(AppRun.nextScreen(signUp, 5000)).getClass().getName());
        assertNotNull(AppRun.backend().getStore().userByEmail(email));
        // Boolean.FALSE, not null, is expected, so getRated() must hold an explicit false right
        // after sign-up.
        assertEquals(Boolean.FALSE, ((GideonApplication) signUp.getApplication()).getContainer().getUser().getRated());
    }

    /** After Facebook, choosing a password signs the account up with the profile Facebook gave. */
    @Test
    public void facebookProfileWithPasswordSignsUp() throws Exception {
        String email = "fb" + System.nanoTime() + "@example.com";
        // The extras carry the e-mail, birthday, gender and name as the social log-in step hands
        // them over; only the password and terms are typed here.
        Intent fromFacebook = new Intent(RuntimeEnvironment.getApplication(), AddSocialPswActivity.class)
                .putExtra("email", email).putExtra("birthday", "01/02/1990").putExtra("gender", "female").putExtra("name", "Giulia");
        AddSocialPswActivity social = (AddSocialPswActivity) AppRun.start(fromFacebook);
        ((EditText) social.findViewById(R.id.password)).setText(Steps.PASSWORD);
        ((EditText) social.findViewById(R.id.confirmPassword)).setText(Steps.PASSWORD);
        ((CheckBox) social.findViewById(R.id.checkBoxTerms)).setChecked(true);
        social.signUpButtonClick(social.findViewById(R.id.email_sign_in_button));
        assertEquals(GetInvitedOrCreateHome.class.getName(), AppRun.nextScreen(social, 5000).getComponent().getClassName());
        // The stored record keeps the profile's gender and takes its first name from the name
        // extra.
        assertEquals("female", AppRun.backend().getStore().userByEmail(email).get("gender").getAsString());
        assertEquals("Giulia", AppRun.backend().getStore().userByEmail(email).get("firstName").getAsString());
    }

    /** The Geeny sign-in page's redirect carries the code back to the screen that asked for it. */
    @Test
    public void geenyRedirectReturnsCode() throws Exception {
        ChooseLogInSignUp choose = (ChooseLogInSignUp) open(ChooseLogInSignUp.class);
        // The OAuth sign-up is started for a result; getNextStartedActivityForResult returns the
        // intent and request that the next lines use.
        choose.signUpWithGeeny(null);
        ShadowActivity.IntentForResult asked = shadowOf(choose).getNextStartedActivityForResult();
        GeenyAuthActivity geeny = (GeenyAuthActivity) AppRun.start(asked.intent);
        WebView web = (WebView) geeny.findViewById(R.id.auth_webview);
        // The web view must first load the provider's authorize page.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("oauth2-provider/authorize"));
        // Feeding the redirect URL to the web view client must return true, meaning the client
        // handles it rather than loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://com.example.app?code=abc123"));
        assertTrue(geeny.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(geeny).getResultCode());
        // The code parameter of the redirect, abc123, comes back under the "token" extra with
        // RESULT_OK, and the activity is finishing.
        assertEquals("abc123", shadowOf(geeny).getResultIntent().getStringExtra("token"));
    }

    /** Forgot password from the login screen sends the reset e-mail and says so. */
    @Test
    public void forgotPasswordSendsEmail() throws Exception {
        LoginActivity login = (LoginActivity) open(LoginActivity.class);
        // The e-mail is typed on the login screen before Forgot is tapped, and the reset screen is
        // expected to send to that address.
        login.emailField.setText(AppRun.EMAIL);
        login.findViewById(R.id.forgotClickText).performClick();
        ForgotPswActivity forgot = (ForgotPswActivity) AppRun.start(shadowOf(login).getNextStartedActivity());
        AppRun.tap(forgot.findViewById(R.id.email_sign_in_button));
        // The success dialog's title is read with title(), which waits up to 5000 ms.
        assertEquals(forgot.getString(R.string.success), title(forgot));
        // The backend marks the user record with password_reset_sent.
        assertTrue(AppRun.backend().getStore().userByEmail(AppRun.EMAIL).has("password_reset_sent"));
    }
}
