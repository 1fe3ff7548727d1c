/*
 * Signs the user in to a cloud account for one device brand and hands that account's devices to
 * the calling screen through the shared Container. The login button checks both fields, shows a
 * progress dialog and runs AddAccountByCredentialTask on a private pool, passing the activity
 * itself. onAccountIdReceived starts RemoteDevicesLoadTask when it gets an id, and onDevicesFound
 * stamps each device with account and home ids before finishing with RESULT_OK. showErrorDialog,
 * showOopsDialog and a null account id report a failure and close the progress dialog but leave
 * the screen open for another try.
 */
package mobile.alfred.com.ui.installation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.SmartDevice;
import unnamed.AddAccountByCredentialTask;
import unnamed.RemoteDevicesLoadTask;

public class RemoteDeviceInstallActivity extends AppCompatActivity
{
    private CustomEditTextRegular emailField,passwordField;
    /**
     * Taken from the "type" extra and passed to both tasks unchanged.
     */
    private String type;
    private ThreadPoolExecutor executor;
    /**
     * Holds at most one dialog at a time; showProgressDialog and dismissProgressDialog are the
     * only places that touch it.
     */
    private ProgressDialog progressDialog;
    private RemoteDeviceInstallActivity activity;
    /**
     * Set in setupActionBar, so setupActionBar must run before onCreate sets the title text.
     */
    private CustomTextViewSemiBold titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remotedevice_install);
        setupActionBar();
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(80);
        // Same pool shape as the local discovery screen: 60 core and 80 maximum threads, an
        // 80-slot queue, and core threads that end after 10 s idle.
        executor = new ThreadPoolExecutor(
                60,
                80,
                10,
                TimeUnit.SECONDS,
                blockingQueue);
        executor.allowCoreThreadTimeOut(true);
        emailField = (CustomEditTextRegular)findViewById(R.id.email);
        passwordField = (CustomEditTextRegular)findViewById(R.id.password);
        CustomButtonSemiBold loginButton = (CustomButtonSemiBold)findViewById(R.id.login_button);
        ImageView logo = (ImageView)findViewById(R.id.logo);
        activity = this;
        final Intent intent = getIntent();
        final String brand = intent.getStringExtra("brand");
        type = intent.getStringExtra("type");

        // Any brand not listed keeps the logo from the layout.
        switch (brand)
        {
            case "Wink":logo.setBackgroundResource(R.drawable.logo_wink);break;
            case "Myfox":logo.setBackgroundResource(R.drawable.logo_myfox);break;
            case "Wifiplug":logo.setBackgroundResource(R.drawable.logo_wifiplug);break;
            case "Insteon":logo.setBackgroundResource(R.drawable.logo_insteon);break;
            case "Weenect":logo.setBackgroundResource(R.drawable.logo_weenect);break;
            case "GreenIQ":logo.setBackgroundResource(R.drawable.logo_greeniq);break;
        }
        // Only the first letter is upper-cased: "myfox" gives "Myfox Login", and the rest is left
        // as it is.
        String title=brand.substring(0,1).toUpperCase()+ brand.substring(1);
        titleView.setText(title+" Login");

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both fields are checked on every click so both errors can show together; if both
                // are blank, focus ends on the password field because it asks for focus last.
                boolean fieldsOk = true;
                if (emailField.getText().toString().equals(""))
                {
                    emailField.setError(getResources().getString(R.string.cant_leave_blank));
                    emailField.requestFocus();
                    fieldsOk = false;
                }
                if (passwordField.getText().toString().equals(""))
                {
                    passwordField.setError(getResources().getString(R.string.cant_leave_blank));
                    passwordField.requestFocus();
                    fieldsOk = false;
                }
                if (fieldsOk)
                {
                    // The text is not trimmed, so a field holding only spaces passes the blank
                    // check.
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    // Shown before the task starts. It is only closed by the error and oops
                    // dialogs, by a failed account-id lookup, or when devices are loaded.
                    showProgressDialog(getResources().getString(R.string.creating_new_account));
                    new AddAccountByCredentialTask(activity,
                            email, password,
                            type, brand, true)
                            .executeOnExecutor(executor, new Void[0]);
                }
            }
        });
    }

    private void setupActionBar()
    {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        titleView = (CustomTextViewSemiBold) actionBar.getCustomView()
                .findViewById(R.id.title);
        TextView textRight = (CustomTextViewItalic) actionBar.getCustomView()
                .findViewById(R.id.textRight);
        textRight.setVisibility(View.INVISIBLE);
        ImageView back = (ImageView) actionBar.getCustomView().findViewById(R.id.back);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mobile.alfred.com.alfredmobile.util.Log.d("PREMUTO", "GO BACK");
                onBackPressed();
            }
        });

    }

    private void showProgressDialog(String text)
    {
        // A dialog that is already showing is kept, so a second call while it is up does not
        // change the message.
        boolean hasDialog = progressDialog != null && progressDialog.isShowing();
        if (!hasDialog)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(text);
            // Back can cancel the dialog but a touch outside cannot; no cancel listener is set, so
            // cancelling only hides the dialog.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
            progressDialog.show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without adding items, so the options menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // Up goes to the parent activity through NavUtils and sets no result, unlike
            // onBackPressed.
            NavUtils.navigateUpFromSameTask(this);
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any child that returns RESULT_CANCELED closes this screen with the same result; every
        // other result code is ignored.
        if (resultCode == RESULT_CANCELED)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void onAccountIdReceived(String accountId)
    {
        mobile.alfred.com.alfredmobile.util.Log.d("remote accountId", "accountId: " + accountId);
        if (accountId != null)
        {
            // The progress dialog stays up while devices load and is dismissed once they are found.
            new RemoteDevicesLoadTask(this, accountId, type).executeOnExecutor(executor, new Void[0]);
        }
        else
        {
            // On a null id the progress dialog stays up behind this dialog and closes only when
            // the user taps OK.
            new MaterialDialog.Builder(this)
                    .title(getResources().getString(R.string.error))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .content(getResources().getString(R.string.error_device_information))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .positiveText(getResources().getString(R.string.ok))
                    .callback(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onPositive(MaterialDialog materialDialog)
                        {
                            super.onPositive(materialDialog);
                            dismissProgressDialog();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        // The "back" extra marks a user cancel; the other cancels in this class set no extra.
        intent.putExtra("back", true);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    public void showErrorDialog(String message)
    {
        // The error and oops dialogs differ only in title; neither finishes the activity, so the
        // user can log in again.
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.error))
                .content(message)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok))
                .show();
        dismissProgressDialog();
    }

    public void dismissProgressDialog()
    {
        try
        {
            if (progressDialog != null)
            {
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) { }
    }

    public void showOopsDialog(String message)
    {
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.oops))
                .content(message)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok))
                .show();
        dismissProgressDialog();
    }

    public void onDevicesFound(ArrayList<SmartDevice> result, String accountId)
    {
        // A null list cancels. An empty but non-null list still finishes with RESULT_OK and stores
        // an empty install list.
        if (result!=null){
            Intent returnIntent = new Intent();
            Container container = ((GideonApplication) activity.getApplication()).getContainer();
            for(SmartDevice smartDevice:result)
            {
                smartDevice.setAccountId(accountId);
                // Each device gets the home id that is current when the result arrives, not when
                // the screen opened.
                smartDevice.setHomeId(container.getCurrentHomeId());
            }
            // The caller reads the devices from the Container; the result intent carries no data.
            container.setDevicesToInstall(result);
            dismissProgressDialog();
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }
        else {
            mobile.alfred.com.alfredmobile.util.Log.d("Install", "no device found");
            dismissProgressDialog();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
