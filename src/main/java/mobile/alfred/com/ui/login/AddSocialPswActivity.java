/*
 * Finishes sign-up for an account that came from social login by asking the user for a password.
 * onCreate reads name, birthday, email and gender from intent extras, builds a thread pool and
 * wires the terms checkbox so sign-up is enabled only while it is checked. signUpButtonClick
 * validates the two password fields, builds a new inactive User with a salted password hash and
 * the newsletter choice, and runs SignUpTask on the pool. onUserInserted stores the new user in
 * the shared container and opens the home-creation screen, while showSignUpError reports failure
 * and re-enables the button. The button is made unclickable for the whole time a request is
 * pending.
 */
package mobile.alfred.com.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PasswordRecord;
import unnamed.User;
import unnamed.ActivityTracker;
import unnamed.TokenUtils;
import unnamed.SignUpTask;

/**
 * This class is used to add a password for an account that was created using social login
 */
public class AddSocialPswActivity extends AppCompatActivity {

    private Container container;
    /**
     * Each is null when its extra is missing; gender is then simply left off the new user.
     */
    private String name, birthday, email, gender;
    private CustomTextViewBold signUpButton;
    private ThreadPoolExecutor executor;
    private ProgressDialog progressDialog;
    private CustomTextViewSemiBold step_title;
    private CustomEditTextRegular password_tv;
    private AppCompatCheckBox newsletterCheckBox, termsCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_social_psw);
        Intent mIntent = getIntent();
        container = ((GideonApplication) getApplication()).getContainer();

        signUpButton = (CustomTextViewBold) findViewById(R.id.email_sign_in_button);
        CustomTextViewRegular emailTV = (CustomTextViewRegular) findViewById(R.id.emailTV);
        // Same pool shape as the splash screen: 60 core threads, up to 80, a queue of 80, idle
        // threads ending after 10 seconds; it is shut down in onDestroy.
        int corePoolSize = 60;
        int maximumPoolSize = 80;
        int keepAliveTime = 10;
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
                workQueue);
        executor.allowCoreThreadTimeOut(true);

        name = mIntent.getStringExtra("name");
        birthday = mIntent.getStringExtra("birthday");
        email = mIntent.getStringExtra("email");
        gender = mIntent.getStringExtra("gender");

        // Must come before step_title is used below, because setupActionBar is what assigns
        // step_title; swapping the calls would throw a NullPointerException.
        setupActionBar();

        emailTV.setText(getString(R.string.your_fb_email) + "\n" + email);
        // Replaces the "STEP 2/2" text that setupActionBar has just set.
        step_title.setText(getResources().getString(R.string.choose_a_password));


        //Hook up the checkboxes
        newsletterCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBoxNewsletter);
        termsCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBoxTerms);

        //Tie the checkbox click to the whole newsletter text bar
        CustomTextViewRegular newsletterTV = (CustomTextViewRegular) findViewById(R.id.newsletterText);
        // performClick toggles the checkbox as a real tap would, so the checked-change listener
        // below also fires.
        newsletterTV.setOnClickListener(view -> newsletterCheckBox.performClick());

        //Tie the click to the whole terms text bar
        CustomTextViewRegular termsTV = (CustomTextViewRegular) findViewById(R.id.termsText);
        termsTV.setOnClickListener(view -> termsCheckBox.performClick());

        //Add checked change listener to the terms checkbox so that the sign up button can be
        //enabled only when it is checked
        termsCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                signUpButton.setBackgroundResource(R.drawable.custom_button_green_roudend);
                signUpButton.setEnabled(true);
                signUpButton.setTextColor(getResources().getColor(R.color.grey_gideon));
            } else {
                signUpButton.setBackgroundResource(R.drawable.custom_button_green_rounded_disabled);
                signUpButton.setEnabled(false);
                signUpButton.setTextColor(getResources().getColor(R.color.grey_gideon_95));
            }
        });

        //The transform filter drops the matched text, so the link points to the privacy URL alone
        Linkify.TransformFilter mTransform = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(final Matcher match, String url) {
                return "";
            }
        };
        //Only the privacy policy text inside the terms text becomes a link
        String httpLink = "http://www.smarthome.example/privacy";
        // The localized privacy-policy text is compiled as a regex, so any regex metacharacters in
        // a translation change what is matched.
        Pattern pattern = Pattern.compile(getResources().getString(R.string.privacy_policy));
        Linkify.addLinks(termsTV, pattern, httpLink, null, mTransform);
    }

    @Override
    protected void onDestroy() {
        // shutdown accepts no new tasks but lets already submitted ones, such as a running
        // SignUpTask, finish.
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroy();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar bar = getSupportActionBar();
        ImageView back_btn = (ImageView) bar.getCustomView().findViewById(R.id.back);
        // step_title is looked up inside the custom action bar view and is later overwritten in
        // onCreate.
        step_title = (CustomTextViewSemiBold) bar.getCustomView().findViewById(android.support.v4.R.id.title);
        step_title.setText("STEP 2/2");
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Clicks are blocked first, and each rejected branch below turns them back on. password_tv is
     * only assigned here, so rememberCredentials works only after at least one click.
     */
    public void signUpButtonClick(View view) {
        setSignUpClickable(false);
        password_tv = (CustomEditTextRegular) findViewById(R.id.password);
        // A new listener replaces the old one on each click; it clears the field's error as soon
        // as the field regains focus.
        password_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    password_tv.setError(null);
            }
        });

        EditText password_cnf = (EditText) findViewById(R.id.confirmPassword);
        String password_tmp = password_tv.getText().toString();
        String password_cnf_tmp = password_cnf.getText().toString();

        //check white spaces first
        if (password_tmp.contains(" ")) {
            Toast.makeText(this, R.string.psw_contains_white_spaces, Toast.LENGTH_LONG).show();
            setSignUpClickable(true);
        } else if (password_cnf_tmp.contains(" ")) {
            Toast.makeText(this, R.string.confirm_psw_contains_white_spaces, Toast.LENGTH_LONG).show();
            setSignUpClickable(true);
        } else {

            // Needs more than 4 characters: "abcd" fails, "abcde" passes; the match with the
            // confirmation is checked only after that.
            if (!isPasswordValid(password_tmp)) {
                password_tv.setError(getResources().getString(R.string.password_longer_than_four));
                setSignUpClickable(true);
            } else if (!password_tmp.equals(password_cnf.getText().toString())) {

                password_tv.setError(getResources().getString(R.string.password_not_equals));
                setSignUpClickable(true);
            } else {

                User user = new User();
                JSONObject userPrefs = new JSONObject();
                try {
                    if (newsletterCheckBox.isChecked()) {
                        // The flag is stored as the strings "true" or "false", not as a JSON
                        // boolean.
                        userPrefs.put("is_subscribed", "true");
                    } else {
                        userPrefs.put("is_subscribed", "false");
                    }
                } catch (JSONException e) {
                }
                user.setPreferences(userPrefs.toString());
                user.setEmail(email);
                user.setFirstName(name);
                if (gender != null && !gender.equalsIgnoreCase("")) {
                    user.setGender(gender);
                }
                // New accounts start inactive; SplashActivity sends an inactive user whose expiry
                // has passed back to the intro.
                user.setActive(false);
                // A fresh nonce salts the hash, is also kept in the container, and is sent in
                // PasswordRecord next to the hash, so only the salted hash, not the typed
                // password, goes onto the user.
                String salt = TokenUtils.generateNonce();
                container.setSalt(salt);
                String password = TokenUtils.md5Of(password_tmp, salt);
                showProgress(getString(R.string.wait_a_moment));
                PasswordRecord passwordRecord = new PasswordRecord();
                passwordRecord.setPsw(password);
                passwordRecord.setSalt(salt);
                user.setPassword(passwordRecord);
                setSignUpClickable(false);
                Log.e("NEW_USER_TO_INSERT", "" + user);
                SignUpTask t = new SignUpTask(this, user);
                t.executeOnExecutor(executor);
            }
        }
    }

    /**
     * Writes the trimmed email, the typed password and the checked flag into the private
     * "remember_me" preferences; apply saves them in the background. email must be non-null and
     * password_tv must already be assigned.
     */
    public void rememberCredentials () {
        SharedPreferences preferences = getSharedPreferences("remember_me",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("email_remember", email.trim());
        editor.putString("psw_remember", password_tv.getText().toString());
        editor.putBoolean("ischecked", true);
        editor.apply();
    }

    public CustomTextViewBold getSignUpButton() {
        return signUpButton;
    }

    /**
     * Each call builds a new dialog and replaces the stored one; it ignores outside touches, and
     * hideProgress only dismisses the latest.
     */
    public void showProgress(String text) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    public void onUserInserted(User user) {
        Log.d("NEW USER INSERTED", "" + user);
        GideonApplication gApp = (GideonApplication) getApplication();
        // Sets the new user's id as the "&uid" field on the application's tracker.
        gApp.getTracker().set("&uid", user.getId());
        // Puts the user into the same container that SplashActivity reads at launch.
        container.setUser(user);
        ActivityTracker.refreshForeground(gApp);
        hideProgress();
        Intent activation = new Intent(this, GetInvitedOrCreateHome.class);
        // This activity is not finished, so going back returns to the password form.
        startActivity(activation);
    }

    /**
     * Besides the dialog, turns clicks back on and closes the progress dialog so the user can try
     * again.
     */
    public void showSignUpError() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.error_))
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(getResources().getString(R.string.error_signup))
                .positiveText(getResources().getString(R.string.ok))
                .show();
        setSignUpClickable(true);
        hideProgress();
    }

    /**
     * Uses setClickable, not setEnabled, so it does not touch the enabled state that the terms
     * checkbox controls.
     */
    public void setSignUpClickable(boolean clickable) {
        signUpButton.setClickable(clickable);
    }

    public void hideProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }
}
