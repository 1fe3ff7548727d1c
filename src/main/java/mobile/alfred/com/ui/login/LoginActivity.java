/*
 * Login screen that signs a user in either with an email and password form or through a Facebook
 * account. Both paths first run NeedToUpdateAppTask, with mode 0 from the form and 1 from
 * Facebook. onVersionCheckResult then either starts LoginTask on this activity's thread pool with
 * the stored email, password and mode, or shows the update popup. A "remember me" checkbox saves
 * its state, and a valid form submit saves the credentials, in the "remember_me" preferences,
 * which onCreate reads back to pre-fill the form. Any Facebook session is cleared on create and
 * again on each resume.
 */
package mobile.alfred.com.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookException;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegularWithSuggestionLogin;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.GideonUtils;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.installation.GeenyAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import unnamed.LoginTask;
import unnamed.NeedToUpdateAppTask;

public class LoginActivity extends AppCompatActivity {

    /**
     * Refers to this activity and is used as the Context inside anonymous listeners and callbacks.
     */
    private LoginActivity activity;
    private ProgressDialog progressDialog;
    private CustomTextViewBold loginButton;
    /**
     * Public fields, assigned in onCreate and null before then.
     */
    public CustomEditTextRegularWithSuggestionLogin passwordField, emailField;
    private CallbackManager callbackManager;
    private ThreadPoolExecutor executor;
    /**
     * Set by attemptLogin (email lowercased and trimmed) or, for email only, by the Facebook
     * profile callback; onVersionCheckResult reads both when starting LoginTask. The Facebook path
     * leaves password as the last form attempt stored it, or null if there was none.
     */
    private String email, password;
    private AppCompatCheckBox rememberCheckBox;
    /**
     * user info
     */
    private Container container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_login);
        BlockingQueue<Runnable> b = new LinkedBlockingQueue<Runnable>(80);
        // The bounded queue of 80 means 60 tasks run on core threads, the next 80 wait, and only
        // then does the pool grow to 80 threads; a task arriving when 80 are running and 80 are
        // queued is rejected. Idle core threads also end after 10 seconds.
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, b);
        executor.allowCoreThreadTimeOut(true);
        // Defaults to true; when a caller passes false, a successful Facebook login does nothing
        // further here.
        final boolean includeFacebook = getIntent().getBooleanExtra("to_start_facebook", true);
        // Clears any Facebook session before the button is wired up, so the button starts logged
        // out.
        logOutFacebook();
        activity = this;
        container = ((GideonApplication) activity.getApplication()).getContainer();
        CustomTextViewRegular forgot = (CustomTextViewRegular) findViewById(R.id.forgotClickText);
        // ORs in the underline flag so the existing paint flags are kept.
        forgot.setPaintFlags(forgot.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ForgotPswActivity.class);
                // Passes whatever is typed, possibly an empty string, on to the reset screen.
                i.putExtra("email", emailField.getText().toString());
                startActivity(i);
            }
        });
        final LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
        emailField = (CustomEditTextRegularWithSuggestionLogin) findViewById(R.id.email);

        // One preferences file holds the checkbox state and the remembered email and password.
        final SharedPreferences prefs = getSharedPreferences("remember_me", MODE_PRIVATE);

        rememberCheckBox = (AppCompatCheckBox) findViewById(R.id.loginCheckBox);

        // Each change is written at once with apply(), even without a login attempt; unchecking
        // does not remove credentials that were already saved.
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("ischecked", b);
                edit.apply();
                Utils.hideKeyboard(activity);
            }
        });

        boolean isChecked = prefs.getBoolean("ischecked", false);
        Log.d("ischeck", "" + isChecked);
        // The listener above is already registered, so restoring the checked state also runs it:
        // it writes true again and hides the keyboard.
        if (isChecked)
            rememberCheckBox.setChecked(true);

        passwordField = (CustomEditTextRegularWithSuggestionLogin) findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Fires for the keyboard action with id R.id.login or for IME_NULL, which a
                // hardware Enter key sends; returning true consumes the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        callbackManager = CallbackManager.Factory.create();
        authButton.setReadPermissions("public_profile");
        authButton.setReadPermissions("email");
        // callbackManager only gets results through onActivityResult below; without that
        // forwarding this callback would not run.
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (includeFacebook) {
                    ((GideonApplication) getApplication()).getTracker()
                            .send(new HitBuilders.EventBuilder()
                            .setCategory("button")
                            .setAction("facebook_login")
                            .setLabel("button_pressed")
                            .build());
                    Log.d("onSuccess", "" + loginResult);
                    // Asks the Graph API for the signed-in user's profile; onCompleted reads the
                    // email and id from the returned JSON.
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(
                                        JSONObject object,
                                        GraphResponse response) {
                                    Log.v("onSuccess", response.toString());
                                    // A null object means the request gave nothing usable, so the
                                    // user is offered another Facebook login.
                                    if (object == null) {
                                        showFacebookRetryDialog();
                                        return;
                                    }
                                    try {
                                        // getString throws JSONException when a field is absent,
                                        // which leads to the retry dialog.
                                        String email = object.getString("email");
                                        String fbId = object.getString("id");
                                        // Stores the Facebook id in the shared container before
                                        // the login starts.
                                        container.setFbUserId(fbId);
                                        LoginActivity.this.email = email;
                                        if (email != null) {
                                            showProgressDialog(getResources().getString(R.string.wait_a_moment));
                                            // Runs the version check on the pool with mode 1; the
                                            // password field is not touched on this path.
                                            new NeedToUpdateAppTask(activity, 1).executeOnExecutor(executor);
                                        }
                                        else
                                            showFacebookRetryDialog();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showFacebookRetryDialog();
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    // Only the listed fields come back; email and id must be among them for
                    // onCompleted to succeed.
                    parameters.putString("fields", "id,name,email,gender,birthday");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }

            @Override
            public void onCancel() {
                Log.d("onCancel", "");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("onError", "" + error);
                // SDK errors only show a message; the user has to press the Facebook button again.
                new MaterialDialog.Builder(
                        activity)
                        .title(getResources()
                                .getString(R.string.facebook_error))
                        .icon(getResources().getDrawable(
                                R.drawable.errore))
                        .content(getResources().getString(R.string.facebook_error_text_login))
                        .positiveText(R.string.ok)
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon)).show();
            }
        });
        // Pre-fills the form: the email is written lowercased, and the password only when an email
        // was saved too. For example, an empty saved email with a saved password leaves both
        // fields empty.
        if (rememberCheckBox.isChecked()) {
            String email = prefs.getString("email_remember", "");
            String psw = prefs.getString("psw_remember", "");
            if (!email.equalsIgnoreCase("")) {
                emailField.setText(email.toLowerCase());
                if (!psw.equalsIgnoreCase("")) {
                    passwordField.setText(psw);
                }
            }

        }

        loginButton = (CustomTextViewBold) findViewById(R.id.email_sign_in_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GideonApplication) getApplication()).getTracker()
                        .send(new HitBuilders.EventBuilder()
                        .setCategory("button")
                        .setAction("normal_login")
                        .setLabel("button_pressed")
                        .build());
                Utils.hideKeyboard(activity);
                attemptLogin();
            }
        });
        RelativeLayout buttonGeeny = (RelativeLayout) findViewById(R.id.buttonGeeny);
        // Hidden on every launch.
        buttonGeeny.setVisibility(View.GONE);
    }


    /**
     * This activity does not override onBackPressed, so the bar's back image acts like the system
     * back key.
     */
    @SuppressWarnings("deprecation")
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar mActionBar = getSupportActionBar();
        ImageView img = (ImageView) mActionBar.getCustomView().findViewById(R.id.back);
        CustomTextViewSemiBold mTitleTextView = (CustomTextViewSemiBold) mActionBar
                .getCustomView().findViewById(
                        R.id.title);
        mTitleTextView.setText(getResources().getString(R.string.login));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Each call creates a new dialog and overwrites progressDialog, so only the latest one can be
     * dismissed through the field; back presses and outside taps cannot cancel it.
     */
    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(
                Color.RED, 10));
        // An exception from show() is ignored, and in that case no dialog appears.
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Validates the form and, only if every check passes, saves credentials when requested, locks
     * the login button and starts the version check; the login itself follows in
     * onVersionCheckResult.
     */
    public void attemptLogin() {

        Log.d("attemptdlogin", "comincio login");

        // reset errors
        emailField.setError(null);
        passwordField.setError(null);

        // store values at the time of the login attempt
        String mEmail = emailField.getText().toString().toLowerCase().trim();
        String mPassword = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;
        // Checks run password, then email, then password again, and each failure overwrites
        // focusView, so the last failing check decides the focus. For example, email "abc" with
        // password "123" puts errors on both fields and focuses the password field.
        if (TextUtils.isEmpty(mPassword)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }
        // check for a valid email address
        if (TextUtils.isEmpty(mEmail)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isEmailValid(mEmail)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }
        // An empty password also fails here, so its "invalid" error from above is replaced by the
        // length message. The length must exceed 4: "abcd" fails and "abcde" passes.
        if (!isPasswordValid(mPassword)) {
            passwordField.setError(getResources()
                    .getString(R.string.password_longer_than_four));
            focusView = passwordField;
            cancel = true;
        }

        if (cancel) {
            // there was an error; don't attempt login and focus
            // a form field with an error
            focusView.requestFocus();
        } else {
            // remember the credentials if requested
            if (rememberCheckBox.isChecked()) {
                // Stores the lowercased, trimmed email and the password exactly as typed.
                SharedPreferences prefs = getSharedPreferences("remember_me", MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("email_remember", mEmail);
                edit.putString("psw_remember", mPassword);
                edit.apply();
            }

            // The button stays unclickable after this; no method in this class makes it clickable
            // again, and getLoginButton returns the same view.
            loginButton.setClickable(false);
            showProgressDialog(getString(R.string.wait_a_moment));
            email = mEmail;
            password = mPassword;
            // execute() is used rather than executeOnExecutor, so this check does not go through
            // the pool built in onCreate.
            new NeedToUpdateAppTask(activity, 0).execute();
        }

    }

    public CustomTextViewBold getLoginButton() {
        return loginButton;
    }

    /**
     * validate if email contains "@"
     */
    private boolean isEmailValid(String email) {

        // Only requires an "@" somewhere: "a@" passes and "abc" fails.
        return email.contains("@");
    }

    /**
     * validate if password contains more than 4 chars
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any progress dialog still showing on return, and clears the Facebook session each
        // time the screen resumes.
        dismissProgressDialog();
        logOutFacebook();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Must be forwarded so that the Facebook callback registered in onCreate receives the
        // login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one loginWithGeeny uses; any result other than RESULT_OK shows a
        // generic error.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                data.getBooleanExtra("backpressed", false);
            } else {
                ErrorManager.showMessage(activity, getResources().getString(R.string.oops),
                        getResources().getString(R.string.error));
            }
        }
    }

    private void showFacebookRetryDialog() {
        new MaterialDialog.Builder(
                activity)
                .title(
                        getResources()
                                .getString(R.string.facebook_error))
                .icon(getResources().getDrawable(
                        R.drawable.errore))
                .content(getResources().getString(R.string.fb_error))
                .positiveText(R.string.continuee)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Starts a fresh Facebook login with the email and public_profile
                        // permissions.
                        LoginManager.getInstance().logInWithReadPermissions(activity,
                                Arrays.asList("email", "public_profile"));
                    }
                }).show();
    }

    public void logOutFacebook() {

        LoginManager.getInstance().logOut();
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }


    public void goToHome() {
        // Unlike GetInvitedActivity.goToHome, this closes no loading UI; finish() removes the
        // login screen.
        Intent intent = new Intent(this, PagerHomeTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Clears the container's update flag before the home screen opens.
        container.setContainerToUpdate(false);
        startActivity(intent);
        finish();
    }

    /**
     * When mustUpdate is false, the old dialog is replaced and LoginTask starts on the pool with
     * the trimmed email, the stored password and the mode from the check; when true, only the
     * update popup is shown and no login starts.
     */
    public void onVersionCheckResult(boolean mustUpdate, int mode) {
        dismissProgressDialog();
        if (!mustUpdate) {
            showProgressDialog(getString(R.string.wait_a_moment));
            new LoginTask(this, email.trim(), password, mode).executeOnExecutor(executor);
        } else {
            GideonUtils gideonUtils = new GideonUtils();
            gideonUtils.showNeedToUpdatePopup(activity, true);
        }
    }

    /**
     * Modal: touches and back presses cannot dismiss it. Retry runs the version check again with
     * the same mode, outside the pool, and cancel closes the login screen.
     */
    public void showUpdateRequiredDialog(final int mode) {
        new MaterialDialog.Builder(activity)
                .title(getString(R.string.oops))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .content(getResources().getString(R.string.error_need_to_update))
                .positiveText(getString(R.string.retry))
                .negativeText(getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        new NeedToUpdateAppTask(activity, mode).execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        finish();
                    }
                })
                .show();
    }

    public void loginWithGeeny(View v) {
        // Without a connection only a snackbar is shown.
        if (Utils.isConnectionAvailable(this)) {
            Intent i = new Intent(activity, GeenyAuthActivity.class);
            // Sets the static mode field on GeenyAuthActivity before starting it; its result comes
            // back to onActivityResult with request code 1.
            GeenyAuthActivity.mode = "login";
            startActivityForResult(i, 1);
        } else {
            Utils.showSnackbar(activity, getResources().getString(R.string.no_internet_connection));
        }
    }
}
