/*
 * Account settings screen: it reads the signed-in user from the application's Container, sets the
 * newsletter switch from the user's JSON preferences string, and sends taps to the name, password
 * and picture screens, a temperature-unit dialog and an account-removal flow. Each preference
 * change is merged into the current JSON and handed to UpdateUserPrefsTask on this screen's own
 * thread pool, tagged 1 for newsletter or 2 for temperature. onPreferencesSaved and
 * onPreferencesError take that same code to decide what to close or roll back. Removal shows a
 * progress dialog and runs RemoveUserTask. logout dereferences passwordDialog, so it needs
 * showDeleteAccountDialog to have run first.
 */
package mobile.alfred.com.ui.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.GideonUtils;
import mobile.alfred.com.alfredmobile.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.RemoveUserTask;
import unnamed.UpdateUserPrefsTask;
import unnamed.User;

public class SettingsAccountActivity extends AppCompatActivity {

    /**
     * Shared by showProgressDialog and dismissProgressDialog. Each show replaces the reference, so
     * only the most recent dialog can be dismissed through it.
     */
    private ProgressDialog progressDialog;

    private Container container;
    /**
     * Local copy of the container's user, replaced in onPreferencesSaved so later merges start
     * from the last saved preferences.
     */
    private User user;
    /**
     * Same object as this, set in onCreate. The anonymous listeners use it as their Context.
     */
    private SettingsAccountActivity activity;
    private ThreadPoolExecutor executor;

    /**
     * Set by showDeleteAccountDialog and dismissed in logout; null until the delete flow has been
     * opened.
     */
    private Dialog passwordDialog;
    /**
     * Set by showTemperatureDialog; onPreferencesSaved closes it when the save code is 2.
     */
    private Dialog temperatureDialog;

    private SwitchCompat newsletterSwitch;
    /**
     * Kept in a field so onPreferencesError can detach it and attach the same instance again.
     */
    private CompoundButton.OnCheckedChangeListener newsletterListener;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_settings);
        setupActionBar();
        activity = this;

        // The container must be fetched before the user, and every later step reads the user from
        // it.
        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();

        // The pool has a bounded queue of 80, 60 core threads and 80 max. It only grows past 60
        // threads once the queue is full. So with 60 running and 80 waiting, 20 more tasks get new
        // threads and the next submission throws RejectedExecutionException. Idle threads, core
        // ones included, end after 10 seconds.
        LinkedBlockingQueue queue = new LinkedBlockingQueue(80);
        executor = new ThreadPoolExecutor(60, 80,
                10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);

        newsletterSwitch = findViewById(R.id.switchNewsletter);
        // The switch must exist before this call, and setupNewsletterSwitch sets its state before
        // attaching the listener.
        setupNewsletterSwitch(user.getPreferences());

        CustomTextViewRegular deleteAccount = findViewById(R.id.deleteAccount);
        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteAccountDialog();
            }
        });

        CustomTextViewRegular name = findViewById(R.id.name);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNameSettings();
            }
        });

        CustomTextViewRegular changePassword = findViewById(R.id.changePassword);
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChangePasswordSettings();
            }
        });

        CustomTextViewRegular profilePicture = findViewById(R.id.profilePicture);
        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfilePictureSettings();
            }
        });

        CustomTextViewRegular temperatureUnit = findViewById(R.id.temperatureUnit);
        temperatureUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTemperatureDialog();
            }
        });
    }

    private void setupNewsletterSwitch(final String preferences) {
        // The state is applied while no listener is attached, so the initial setChecked does not
        // send an update to the server.
        applyNewsletterState(preferences);

        newsletterListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reads the latest preferences on each toggle, not the string passed to setup, so
                // changes saved in between are kept. Other keys survive because the new value is
                // written into the parsed object.
                try {
                    String currentPreferences = user.getPreferences();
                    JSONObject jsonObject = new JSONObject();
                    // With no stored preferences, the update carries only the is_subscribed key.
                    if ((currentPreferences != null)) {
                        jsonObject = new JSONObject(currentPreferences);
                    }

                    if (isChecked) {
                        // The flag is stored as the string "true" or "false", which is the form
                        // applyNewsletterState compares against.
                        jsonObject.put("is_subscribed", "true");
                    } else {
                        jsonObject.put("is_subscribed", "false");
                    }

                    // 1 marks a newsletter update
                    UpdateUserPrefsTask updateUserPrefsTask = new UpdateUserPrefsTask(activity,
                            container.getUser().getId(), jsonObject.toString(), 1);
                    updateUserPrefsTask.executeOnExecutor(executor);
                } catch (JSONException e) {
                }
            }
        };
        newsletterSwitch.setOnCheckedChangeListener(newsletterListener);
    }

    /**
     * Only the string "true", in any letter case, ticks the switch. For example, "TRUE" ticks it,
     * while "yes", a missing key or null preferences untick it. Malformed JSON leaves the switch
     * as it was.
     */
    private void applyNewsletterState(final String preferences) {
        if (preferences != null) {
            try {
                JSONObject jsonObject = new JSONObject(preferences);
                if (jsonObject.has("is_subscribed")) {
                    String isSubscribed = jsonObject.getString("is_subscribed");
                    if (isSubscribed.equalsIgnoreCase("true")) {
                        newsletterSwitch.setChecked(true);
                    } else {
                        newsletterSwitch.setChecked(false);
                    }
                } else {
                    newsletterSwitch.setChecked(false);
                }
            } catch (JSONException e) {
            }
        } else {
            newsletterSwitch.setChecked(false);
        }

    }

    /**
     * Target of both the back arrow and the back key. NEW_TASK plus NO_HISTORY means the settings
     * screen is not kept in history once the user leaves it.
     */
    public void openSettings() {
        Intent intentStart = new Intent(this, SettingsActivity.class);
        intentStart.setFlags(intentStart.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentStart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intentStart);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        // The back arrow and title are looked up inside the custom layout set above, so
        // setCustomView must run first.
        ImageView back = actionBar.getCustomView().findViewById(R.id.back);
        CustomTextViewSemiBold nameTextView = actionBar.getCustomView()
                .findViewById(android.support.v4.R.id.title);
        nameTextView.setText(R.string.account_settings);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the arrow through the overridden onBackPressed, so the arrow and the back
                // key behave the same way.
                onBackPressed();
            }
        });
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
    }

    /**
     * Sends the analytics event before starting the screen. The event goes out whether or not the
     * start succeeds.
     */
    public void openNameSettings() {
        Intent intent = new Intent(activity, SettingsNameActivity.class);
        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_name")
                .setLabel("change_name")
                .build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void openChangePasswordSettings() {
        Intent intent = new Intent(activity, SettingsChangePasswordActivity.class);
        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_password")
                .setLabel("change_password")
                .build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Each call builds a new dialog and overwrites passwordDialog, so logout only dismisses the
     * most recent one.
     */
    public void showDeleteAccountDialog() {
        passwordDialog = new Dialog(activity);
        passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = passwordDialog.getWindow();
        // The dim value is written into the window's attributes, copied into new LayoutParams and
        // applied again with setAttributes, so the window takes up the change.
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        passwordDialog.setContentView(R.layout.custom_dialog_insert_password);

        CustomButtonSemiBold confirm = passwordDialog.findViewById(R.id.confirm);
        final CustomEditTextRegular passwordField = passwordDialog.findViewById(R.id.password);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty field is rejected; a password of spaces passes to the
                // confirmation step.
                if (!passwordField.getText().toString().equals("")) {
                    // remove account
                    showRemoveConfirmation();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.cant_leave_blank_password), Toast.LENGTH_LONG).show();
                }
            }

            private void showRemoveConfirmation() {
                new MaterialDialog.Builder(activity).content(getResources()
                        .getString(R.string.remove_account_gideon)).title(getResources()
                        .getString(R.string.miss_you)).titleColor(getResources()
                        .getColor(R.color.blu_gideon)).contentColor(getResources()
                        .getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).icon(getResources()
                        .getDrawable(R.drawable.errore)).positiveText(getResources()
                        .getString(R.string.continuee)).negativeText(getResources().getString(R.string.back)).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        // The progress dialog is shown before the task starts. It stays up until
                        // something calls dismissProgressDialog.
                        showProgressDialog(getResources().getString(R.string.removing_user));
                        RemoveUserTask removeUserTask = new RemoveUserTask(activity,
                                container.getUser().getId(), passwordField.getText().toString());
                        removeUserTask.executeOnExecutor(executor);
                    }
                }).show();
            }
        });
        passwordDialog.show();
    }

    public void openProfilePictureSettings() {
        Intent intent = new Intent(activity, SettingsProfilePictureActivity.class);
        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_profile_picture")
                .setLabel("change_profile_picture")
                .build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void showTemperatureDialog() {
        temperatureDialog = new Dialog(activity);

        temperatureDialog.setContentView(R.layout.choose_temperature_unit);
        CustomButtonSemiBold buttonOK = temperatureDialog.findViewById(R.id.dialogButtonOK);
        final RadioButton celsiusButton = temperatureDialog.findViewById(R.id.radioButtonCelsius);
        final RadioButton fahrenightButton = temperatureDialog.findViewById(R.id.radioButtonFarenight);

        // Defaults to Celsius. A missing key, a JSON null or malformed preferences all leave "c".
        String value_temperature = "c";
        if (user.getPreferences() != null) {
            String preferences = user.getPreferences();
            try {
                JSONObject JO = new JSONObject(preferences);
                if (JO.has("value_temperature")) {
                    if (!JO.isNull("value_temperature")) {
                        value_temperature = JO.getString("value_temperature");
                    }
                }
            } catch (JSONException e1) {
            }

        }

        // Any value other than "c", in any letter case, selects Fahrenheit. For example, "F" and
        // "kelvin" both tick the Fahrenheit button.
        if (value_temperature.equalsIgnoreCase("c")) {
            celsiusButton.setChecked(true);
            fahrenightButton.setChecked(false);
        } else {
            celsiusButton.setChecked(false);
            fahrenightButton.setChecked(true);
        }

        // The two listeners keep the pair exclusive in code. Tapping Fahrenheit sets Celsius to
        // false, whose callback ignores the false, then sets Fahrenheit to true, which it already
        // is, so the calls stop after one round.
        celsiusButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    celsiusButton.setChecked(true);
                    fahrenightButton.setChecked(false);
                }
            }
        });

        fahrenightButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    celsiusButton.setChecked(false);
                    fahrenightButton.setChecked(true);
                }
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String preferences = user.getPreferences();
                try {
                    JSONObject json = new JSONObject();
                    if (preferences != null) {
                        // Merges into the current preferences so keys such as is_subscribed are
                        // kept. The dialog stays open until onPreferencesSaved closes it.
                        json = new JSONObject(preferences);
                    }
                    if (celsiusButton.isChecked()) {
                        json.put("value_temperature", "c");
                    } else {
                        json.put("value_temperature", "f");
                    }
                    showProgressDialog(getResources().getString(R.string.saving_your_preferences));
                    // 2 marks a temperature unit update
                    UpdateUserPrefsTask updatePrefsTask = new UpdateUserPrefsTask(activity,
                            container.getUser().getId(), json.toString(), 2);
                    updatePrefsTask.executeOnExecutor(executor);
                } catch (JSONException e) {
                    // On malformed preferences nothing is sent and no progress dialog is shown.
                    e.printStackTrace();
                }
            }
        });
        temperatureDialog.show();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never just finishes this screen; it always starts the
        // settings list instead.
        openSettings();
    }

    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        // Back can cancel the dialog, but a tap outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10.0f));
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Any exception from the check or from dismiss is swallowed, so calling this with no
        // dialog shown, or with none ever created, does nothing.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void logout() {
        SharedPreferences prefs = this.getSharedPreferences("remember_me", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The remember_me preferences are cleared before GideonUtils.logout runs, so the stored
        // login is already gone when it takes over.
        editor.clear();
        editor.apply();
        passwordDialog.dismiss();
        Utils.hideKeyboard(activity);
        new GideonUtils().logout(activity);
    }

    /**
     * Code 2 closes the temperature dialog without a snackbar; any other code, such as 1 for the
     * newsletter, shows the saved snackbar instead.
     */
    public void onPreferencesSaved(String preferences, int onDisplay) {
        if (onDisplay == 2) {
            if (temperatureDialog != null) {
                if (temperatureDialog.isShowing()) {
                    temperatureDialog.dismiss();
                }
            }
        } else {
            Utils.showSnackbar(activity, getResources().getString(R.string.preferences_saved));
        }

        User user = container.getUser();
        // Stores the saved JSON on the shared user and on the field, so the next merge from either
        // flow starts from it.
        user.setPreferences(preferences);
        container.setUser(user);

        this.user = user;
    }

    public void onPreferencesError(int onDisplay) {
        if (onDisplay == 1) {
            // The listener is detached first because restoring the switch calls setChecked, which
            // would otherwise send another update and could loop on repeated errors.
            newsletterSwitch.setOnCheckedChangeListener(null);
            applyNewsletterState(user.getPreferences());
            // Reattaching is posted to the view's message queue, so it runs after this call
            // returns and after the restore.
            newsletterSwitch.post(new Runnable() {
                @Override
                public void run() {
                    newsletterSwitch.setOnCheckedChangeListener(newsletterListener);
                }
            });
        }

        // Shown for every code. For code 2 the temperature dialog stays open so the user can
        // retry.
        Utils.showSnackbar(activity, getResources().getString(R.string.error));
    }
}
