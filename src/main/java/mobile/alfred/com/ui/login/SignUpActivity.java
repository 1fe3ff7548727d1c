/*
 * Runs the account sign-up screen: it checks the form, builds a User with a salted password record
 * and saves the email and password under a "remember_me" preference file. It then shows a progress
 * dialog and starts NeedToUpdateAppTask. The sign-up request itself is sent only from
 * onNeedToUpdateChecked, and only when that method receives false; it then runs SignUpTask on this
 * activity's own thread pool. The fields user, signUpTask, progressDialog and executor carry state
 * between these steps, so attemptSignUp must build user before onNeedToUpdateChecked reads it. The
 * public callbacks onSignUpSuccess, showSignUpErrorDialog, showNeedToUpdateDialog and
 * onNeedToUpdateChecked are not called anywhere inside this class.
 */
package mobile.alfred.com.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.GideonUtils;
import mobile.alfred.com.alfredmobile.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SignUpEvent;
import com.google.android.gms.analytics.HitBuilders;
import unnamed.ActivityTracker;
import unnamed.Analytics;
import unnamed.NeedToUpdateAppTask;
import unnamed.PasswordRecord;
import unnamed.SignUpTask;
import unnamed.TokenUtils;
import unnamed.User;

public class SignUpActivity extends AppCompatActivity {

    /**
     * Holds this activity so that anonymous listeners and dialog callbacks, where `this` means the
     * inner object, can still reach it.
     */
    private SignUpActivity activity;
    // UI references.
    public CustomEditTextRegular emailEditText;
    private CustomEditTextRegular nameEditText;
    private CustomTextViewBold signUpButton;
    /**
     * A non-null value makes attemptSignUp return at once. It is set in onNeedToUpdateChecked and
     * is never reset here, so after one request is sent, later taps do nothing.
     */
    public SignUpTask signUpTask = null;
    /**
     * Replaced on each showProgressDialog call; dismissProgressDialog closes whichever dialog is
     * current.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until a validation pass succeeds in attemptSignUp; onNeedToUpdateChecked adds
     * preferences to it and sends it.
     */
    private User user;

    /**
     * Limits a failed validation pass to a single 300 ms vibration, however many fields fail; it
     * is reset to false when that pass ends in an error.
     */
    private boolean hasVibrated = false;

    private AppCompatCheckBox newsletterCheckBox;
    private AppCompatCheckBox termsCheckBox;
    private ThreadPoolExecutor executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        activity = this;

        setContentView(R.layout.activity_sign_up);

        // Bounded at 80 waiting tasks; once both the queue and all 80 threads are full, execute
        // throws RejectedExecutionException.
        BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>(80);
        // 60 core threads and at most 80 in total. Threads past the core count start only after
        // the queue is full. Idle threads end after 10 seconds.
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, poolWorkQueue);
        // Lets the core threads time out too, so an idle pool holds no threads at all.
        executor.allowCoreThreadTimeOut(true);

        // Set up the sign up form.
        nameEditText = (CustomEditTextRegular) findViewById(R.id.name);

        emailEditText = (CustomEditTextRegular) findViewById(R.id.email);

        signUpButton = (CustomTextViewBold) findViewById(R.id.signupButtonNormal);

        newsletterCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBoxNewsletter);
        termsCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBoxTerms);

        CustomTextViewRegular newsLetterTextView = (CustomTextViewRegular) findViewById(R.id.newsletterText);
        newsLetterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the label toggles the box through performClick, so the checked-change
                // listener fires just as it would on a direct tap.
                newsletterCheckBox.performClick();
            }
        });

        CustomTextViewRegular termsTextView = (CustomTextViewRegular) findViewById(R.id.termsText);
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsCheckBox.performClick();
            }
        });

        // The terms box gates the sign-up button: it is enabled and green only while the box is
        // checked.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    signUpButton.setBackgroundResource(R.drawable.custom_button_green_roudend);
                    signUpButton.setEnabled(true);
                    signUpButton.setTextColor(getResources().getColor(R.color.grey_gideon));
                } else {
                    signUpButton.setBackgroundResource(R.drawable.custom_button_green_rounded_disabled);
                    signUpButton.setEnabled(false);
                    signUpButton.setTextColor(getResources().getColor(R.color.grey_gideon_95));
                }
            }
        });

        // Linkify builds each link as the scheme string plus this filter's result. Returning ""
        // therefore makes every match open exactly the address passed below.
        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(final Matcher match, String url) {
                return "";
            }
        };

        // The resource text is compiled as a regular expression; matches of it inside the terms
        // label become the link.
        Pattern pattern = Pattern.compile(getResources().getString(R.string.privacy_policy));
        Linkify.addLinks(termsTextView, pattern, "http://www.homeapp.example/privacy", null, transformFilter);
    }


    /**
     * Replaces the bar's contents with a custom layout, sets its title and wires its back image to
     * onBackPressed.
     */
    private void setupActionBar() {

        // setDisplayOptions overwrites every display flag, so the flags set after it decide the
        // final state.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar bar = getSupportActionBar();

        ImageView backButton = (ImageView) bar.getCustomView().findViewById(R.id.back);

        CustomTextViewSemiBold title = (CustomTextViewSemiBold) bar.getCustomView().findViewById(R.id.title);
        title.setText(getResources().getString(R.string.create_account_gideon));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Public with a single View parameter, the signature an XML onClick attribute needs. It logs
     * the tap, hides the keyboard and empties the application container before validating, so the
     * container is cleared even if validation then fails.
     */
    public void signUpButtonClick(View view) {

        ((GideonApplication) getApplication()).getTracker().send((new HitBuilders.EventBuilder()
                .setCategory("button")
                .setAction("normal_signup")
                .setLabel("button_pressed").build()));

        Utils.hideKeyboard(activity);
        ((GideonApplication) activity.getApplication()).getContainer().eraseAll();
        attemptSignUp();
    }

    private void attemptSignUp() {
        CustomEditTextRegular passwordEditText = (CustomEditTextRegular) findViewById(R.id.password);
        CustomEditTextRegular confirmPasswordEditText = (CustomEditTextRegular) findViewById(R.id.confirmPassword);

        // Blocks a second attempt once a sign-up task exists.
        if (signUpTask != null) {
            return;
        }

        // Clears any errors left from the previous attempt before the new checks.
        emailEditText.setError(null);
        passwordEditText.setError(null);
        nameEditText.setError(null);
        confirmPasswordEditText.setError(null);

        // Store values at the time of the sign up attempt.
        String name = nameEditText.getText().toString().trim();
        // The email is lowercased and trimmed before it is checked and stored; the password is
        // kept exactly as typed.
        final String email = emailEditText.getText().toString().toLowerCase().trim();
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        Vibrator vibe = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        final Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake);

        //contains white spaces
        if (password.contains(" ")) {
            Toast.makeText(activity, R.string.psw_contains_white_spaces, Toast.LENGTH_LONG).show();
            return;
        }

        //contains white spaces
        if (confirmPassword.contains(" ")) {
            Toast.makeText(activity, R.string.confirm_psw_contains_white_spaces, Toast.LENGTH_LONG).show();
            return;
        }

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.error_field_required));
            focusView = passwordEditText;
            cancel = true;
            if (!hasVibrated) {
                vibe.vibrate(300);
                hasVibrated = true;
            }
            passwordEditText.startAnimation(animShake);
        }

        // Check that a confirm password was entered.
        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordEditText.setError(getString(R.string.error_field_required));
            focusView = confirmPasswordEditText;
            cancel = true;
            if (!hasVibrated) {
                vibe.vibrate(300);
                hasVibrated = true;
            }
            confirmPasswordEditText.startAnimation(animShake);
        }

        // Check for a valid name.
        if (TextUtils.isEmpty(name)) {
            nameEditText.setError(getString(R.string.error_field_required));
            focusView = nameEditText;
            if (!hasVibrated) {
                vibe.vibrate(300);
                hasVibrated = true;
            }
            nameEditText.startAnimation(animShake);
            cancel = true;
        }

        // Check for a valid email address.
        if (!isValidEmail(email)) {
            emailEditText.setError(getString(R.string.error_invalid_email));
            focusView = emailEditText;
            if (!hasVibrated) {
                vibe.vibrate(300);
                hasVibrated = true;
            }
            emailEditText.startAnimation(animShake);
            cancel = true;
        }

        // Check that the password is long enough.
        if (!isPasswordLongEnough(password)) {
            passwordEditText.setError(getResources().getString(R.string.password_longer_than_four));
            focusView = passwordEditText;
            if (!hasVibrated) {
                vibe.vibrate(300);
                hasVibrated = true;
            }
            passwordEditText.startAnimation(animShake);
            cancel = true;
        }

        // Check if password and confirm password are the same
        if (!password.equals(confirmPassword)) {
            passwordEditText.setError(getResources().getString(R.string.password_confirmation_different));
            focusView = confirmPasswordEditText;
            if (!hasVibrated) {
                vibe.vibrate(300);
                hasVibrated = true;
            }
            passwordEditText.startAnimation(animShake);
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also sets it.
        if (cancel) {
            // There was an error; don't attempt signup and focus a form field with an
            // error.
            hasVibrated = false;
            focusView.requestFocus();
        } else {

            // Built only after every check passes; the account starts inactive.
            user = new User();

            //set email
            this.user.setEmail(email);

            //set name
            this.user.setFirstName(name);
            this.user.setActive(false);

            // A fresh nonce salts the password hash, and the record keeps both the hash and the
            // nonce as its salt.
            String nonce = TokenUtils.generateNonce();
            String md5HashedPwd = TokenUtils.md5Of(password, nonce);
            PasswordRecord psw = new PasswordRecord();
            psw.setPsw(md5HashedPwd);
            psw.setSalt(nonce);

            user.setPassword(psw);

            // Saved before the outcome of sign-up is known, so the stored values stay even if
            // sign-up fails later.
            saveRememberMe(email, password);

            // Stops repeated taps while the request runs; getSignUpButton exposes the button so
            // other classes can reach it.
            signUpButton.setClickable(false);

            showProgressDialog(getString(R.string.wait_a_moment));

            // The progress dialog stays open until onNeedToUpdateChecked or onSignUpSuccess
            // dismisses it.
            new NeedToUpdateAppTask(this).execute();
        }
    }

    public CustomTextViewBold getSignUpButton() {
        return signUpButton;
    }

    /**
     * The dialog can't be closed by the back key or an outside touch, so only
     * dismissProgressDialog closes it.
     */
    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }


    /**
     * Writes the email, the raw password and a checked flag to the private "remember_me" file;
     * apply saves in the background.
     */
    private void saveRememberMe(String email, String password) {
        SharedPreferences prefs = getSharedPreferences("remember_me", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email_remember", email.trim());
        editor.putString("psw_remember", password);
        editor.putBoolean("ischecked", true);
        editor.apply();
    }

    /**
     * Null or empty input returns false before the platform email pattern is tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private boolean isPasswordLongEnough(String password) {
        return password.length() > 4;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * shutdown lets running and queued tasks finish but rejects new ones.
     */
    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the user in the application container, tags the tracker with the user id, logs the
     * event, then opens the next screen. This activity is not finished, so back returns here.
     */
    public void onSignUpSuccess(User user) {

        ((GideonApplication) activity.getApplication()).getContainer().setUser(user);
        GideonApplication app = (GideonApplication) activity.getApplication();
        app.getTracker().set("&uid", user.getId());
        unnamed.Analytics.getInstance().log(new unnamed.SignUpEvent()
                .setMethod("SignUp")
                .setSuccess(true)
                .putAttribute("userID", user.getId())
                .putAttribute("username", user.getFirstName())
                .putAttribute("email", user.getEmail()));

        ActivityTracker.refreshForeground(app);

        dismissProgressDialog();

        startActivity(new Intent(this, GetInvitedOrCreateHome.class));
    }

    /**
     * Any exception from dismiss is ignored, for example when the window is already gone.
     */
    public void dismissProgressDialog() {
        try {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        } catch (final Exception e) {
        }
    }

    /**
     * Shows an error dialog when the sign up fails.
     */
    public void showSignUpErrorDialog() {
        new MaterialDialog.Builder(activity)
                .title(getString(R.string.error_))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .content(getResources().getString(R.string.error_signup))
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Dismisses the progress dialog in both branches. On false it adds the newsletter choice and
     * sends the sign-up; on true it shows the update popup instead. It relies on user having been
     * built by attemptSignUp.
     */
    public void onNeedToUpdateChecked(boolean result) {
        dismissProgressDialog();
        if (!result) {
            JSONObject preferences = new JSONObject();
            try {
                if (newsletterCheckBox.isChecked()) {
                    // The value is stored as the string "true" or "false", not a JSON boolean; for
                    // example, a checked box gives {"is_subscribed":"true"}.
                    preferences.put("is_subscribed", "true");
                } else {
                    preferences.put("is_subscribed", "false");
                }
            } catch (JSONException e) {
            }
            user.setPreferences(preferences.toString());
            signUpTask = new SignUpTask(this, user);
            // Runs on this activity's pool, not AsyncTask's default serial executor.
            signUpTask.executeOnExecutor(executor);

        } else {
            (new GideonUtils()).showNeedToUpdatePopup(activity, true);
        }
    }

    /**
     * Neither a touch outside nor the back key closes it. Retry starts a new update check, and
     * cancel finishes the activity.
     */
    public void showNeedToUpdateDialog() {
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
                        new NeedToUpdateAppTask(activity).execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        finish();
                    }
                })
                .show();
    }
}
