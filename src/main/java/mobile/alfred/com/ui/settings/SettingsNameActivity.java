/*
 * Edits the user's first name. The field is filled in from the user held by the application's
 * container. Saving a non-blank trimmed name writes it onto that user object and runs
 * UpdateUserTask on a private executor while a progress dialog is shown. showSuccessDialog and
 * showErrorDialog are public methods that first dismiss that progress dialog and then report the
 * outcome; the success dialog's OK leaves the screen.
 */
package mobile.alfred.com.ui.settings;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;

import unnamed.User;
import unnamed.UpdateUserTask;

public class SettingsNameActivity extends AppCompatActivity{

    private CustomEditTextRegular nameField;
    private SettingsNameActivity activity;
    private ProgressDialog progressDialog;
    /**
     * Thread pool owned by this activity for running UpdateUserTask off the main thread.
     */
    private ThreadPoolExecutor executor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_name);

        setupActionBar();
        // Tasks first take up to 60 core threads, then wait in this queue of 80, then get extra
        // threads up to 80; so 60 + 80 + 20 = 160 outstanding tasks fill the pool, and the next is
        // rejected by the default policy with RejectedExecutionException.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60,80,10, TimeUnit.SECONDS, queue);
        // Lets even the 60 core threads exit after 10 idle seconds, so the pool holds no threads
        // once updates stop.
        executor.allowCoreThreadTimeOut(true);

        activity = this;
        Container container = ((GideonApplication)activity.getApplication()).getContainer();
        nameField = (CustomEditTextRegular) findViewById(R.id.nameEditText);
        final User user = container.getUser();
        // Filled in with the stored first name, so saving without edits sends the same value
        // again.
        nameField.setText(user.getFirstName());

        final CustomButtonSemiBold saveBtn = (CustomButtonSemiBold) findViewById(R.id.save);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check trims first, so input of only spaces counts as blank: "  " is
                // rejected, while " x " is saved as "x".
                if(nameField.getText().toString().trim().equalsIgnoreCase(""))
                {
                    nameField.setError(getResources().getString(R.string.cant_leave_blank));
                    nameField.requestFocus();
                }
                else
                {
                    // Shown before the task starts, so the dismiss in showSuccessDialog or
                    // showErrorDialog has a dialog to close.
                    showProgressDialog(activity.getResources().getString(R.string.wait_a_moment));
                    // The name is set on the user object before the update runs, so that object
                    // holds the new value even if the update later fails.
                    user.setFirstName(nameField.getText().toString().trim());
                    new UpdateUserTask(activity, user).executeOnExecutor(executor);
                }
            }
        });
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        android.support.v7.app.ActionBar mActionBar = getSupportActionBar();
        View cView = mActionBar.getCustomView();
        CustomTextViewSemiBold title = (CustomTextViewSemiBold )cView.findViewById(android.support.v4.R.id.title);
        title.setText(getResources().getString(R.string.name));
        ImageView backBtn = (ImageView )cView.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    public void showSuccessDialog() {
        dismissProgressDialog();
        new MaterialDialog.Builder(activity)
                .icon(getResources().getDrawable(R.drawable.success))
                .title(getResources().getString(R.string.success))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(getResources().getString(R.string.name_updated_successfully))
                .positiveText(getResources().getString(R.string.ok))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Closes the name screen after the user acknowledges success.
                        onBackPressed();
                    }
                }).show();
    }

    public void showErrorDialog() {
        dismissProgressDialog();
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.error))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(getResources().getString(R.string.error_updating_name))
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Does nothing when no dialog was created or it is already closed, and ignores any exception
     * from dismiss, so both result dialogs call it unconditionally.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception ex) {}
    }

    public void showProgressDialog(String message) {
        // Each call builds a new dialog and overwrites the field, so dismissProgressDialog can
        // close only the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        // The user can cancel with back or a touch outside; this only closes the dialog and does
        // not stop the running task.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        CircularProgressDrawable d = new CircularProgressDrawable(Color.RED, 10.0F);
        progressDialog.setIndeterminateDrawable(d);
        progressDialog.show();
    }
}
