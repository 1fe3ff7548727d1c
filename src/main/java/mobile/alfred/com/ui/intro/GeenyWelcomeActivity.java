/*
 * Introduces Geeny account setup. When the user proceeds, it starts GeenyAuthActivity to log in or
 * create an account, then links the returned token to the current home. The "from" extra decides
 * the flow. From the drawer, the user is asked whether a Geeny account already exists, and the
 * Gideon sign-up button and the "STEP 1/2" title are left out. Otherwise account creation starts
 * directly. The auth mode is passed through the static GeenyAuthActivity.mode field, set just
 * before each start. A successful auth result runs AddAccountTask behind a progress dialog the
 * user cannot cancel, and onAccountCreated closes it and finishes with RESULT_OK.
 */
package mobile.alfred.com.ui.intro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.installation.GeenyAuthActivity;
import mobile.alfred.com.ui.login.SignUpActivity;

import unnamed.AddAccountTask;
import unnamed.LinkedAccount;

public class GeenyWelcomeActivity extends AppCompatActivity {

    /**
     * Self-reference so anonymous listeners and dialog callbacks can use the activity as a Context
     * and start activities from it.
     */
    private GeenyWelcomeActivity welcomeActivity;
    /**
     * Replaced on each showProgress call, so hideProgress dismisses only the latest dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Value of the "from" extra. It may be null, and each check here treats null as not coming
     * from the drawer.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geeny_welcome);

        welcomeActivity = this;

        source = getIntent().getStringExtra("from");

        setupActionBar();

        CustomTextViewRegular textView = (CustomTextViewRegular) this.findViewById(R.id.textBullet);
        // The string resource is parsed as HTML, so its markup is shown as styled text rather than
        // as raw tags.
        textView.setText(Html.fromHtml(welcomeActivity.getResources().getString(R.string.text_geeny_installation)));

        CustomButtonSemiBold proceedButton = (CustomButtonSemiBold) this.findViewById(R.id.proceedWithGeenySignup);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing starts without a connection; the user only sees a snackbar and can tap
                // again.
                if(Utils.isConnectionAvailable(welcomeActivity))
                {
                    if(source!=null && source.equalsIgnoreCase("drawer")){
                        showAccountChoiceDialog();
                    }
                    else
                    {
                        Intent intent = new Intent(welcomeActivity,GeenyAuthActivity.class);
                        // The mode goes through a static field, not an intent extra, so it must be
                        // set before startActivityForResult. Request code 1 marks this direct,
                        // non-drawer path.
                        GeenyAuthActivity.mode = "create_new_user";
                        intent.putExtra("from",source);
                        welcomeActivity.startActivityForResult(intent, 1);
                    }

                }
                else
                {
                    Utils.showSnackbar(welcomeActivity,getResources().getString(R.string.no_internet_connection));
                }


            }

            // Drawer flow only. Yes starts auth in "login" mode and no starts it in
            // "create_new_user" mode, both with request code 2. onActivityResult treats codes 1
            // and 2 alike.
            private void showAccountChoiceDialog() {
                new MaterialDialog.Builder(welcomeActivity)
                        .content(getResources().getString(R.string.do_you_have_geeny_account))
                        .title(getResources().getString(R.string.geeny_account))
                        .positiveText(getResources().getString(R.string.yes))
                        .negativeText(getResources().getString(R.string.no))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(welcomeActivity,GeenyAuthActivity.class);
                                GeenyAuthActivity.mode = "login";
                                intent.putExtra("from",source);
                                welcomeActivity.startActivityForResult(intent, 2);
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(welcomeActivity,GeenyAuthActivity.class);
                                GeenyAuthActivity.mode = "create_new_user";
                                intent.putExtra("from",source);
                                welcomeActivity.startActivityForResult(intent, 2);
                            }
                        })
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .icon(getResources().getDrawable(R.drawable.errore)).show();
            }
        });

        CustomButtonSemiBold goToGideonSignupButton = (CustomButtonSemiBold) this.findViewById(R.id.goToGideonSignup);
        goToGideonSignupButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(welcomeActivity, SignUpActivity.class);
                startActivity(intent);
            }
        });

        // The Gideon sign-up option is offered only outside the drawer flow.
        if(source!=null && source.equalsIgnoreCase("drawer"))
            goToGideonSignupButton.setVisibility(View.GONE);
    }

    private void setupActionBar()
    {
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        final ActionBar mActionBar = getSupportActionBar();
        ImageView backIV = (ImageView) mActionBar.getCustomView().findViewById(R.id.back);
        CustomTextViewSemiBold titleTV = (CustomTextViewSemiBold) mActionBar.getCustomView().findViewById(android.support.v4.R.id.title);

        // Outside the drawer, this screen is shown as the first of two steps.
        if(source!=null && source.equalsIgnoreCase("drawer"))
            titleTV.setText(getResources().getString(R.string.try_geeny_menu));
        else
            titleTV.setText("STEP 1/2");

        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED, the Activity
                // default.
                finish();
            }
        });
    }

    /**
     * For either request code, RESULT_OK dereferences data directly, so it must be present. It
     * carries either "backpressed"=true, in which case nothing happens, or a "token" and an
     * "expires" value (0 if missing) that AddAccountTask links to the current home. Any other
     * result code, including a cancel, shows the generic error message.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        Log.d("onActivityResult", "requestCode " + requestCode + " resultCode " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == RESULT_OK) {
                    boolean backpressed = data.getBooleanExtra("backpressed", false);
                    if (!backpressed) {
                        String token = data.getStringExtra("token");
                        long expires = data.getLongExtra("expires", 0L);
                        // Shown before the task starts and cannot be closed by the user. It stays
                        // up until hideProgress runs, which onAccountCreated does.
                        showProgress(getResources().getString(R.string.wait_a_moment));
                        new AddAccountTask(this, LinkedAccount.geeny(((GideonApplication) getApplication()).getContainer().getCurrentHomeId(),
                                token, expires)).execute();
                    }
                }
                else
                {
                    ErrorManager.showMessage(welcomeActivity,getResources().getString(R.string.oops),getResources().getString(R.string.error));
                }
                break;
        }
    }
    /**
     * Creates a new indeterminate dialog with a red circular spinner on each call. Neither back
     * nor a touch outside cancels it.
     */
    public void showProgress(String message)
    {
        progressDialog =  new ProgressDialog(welcomeActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }
    /**
     * Does nothing when no dialog was shown or it is already hidden. Any exception thrown by
     * dismiss is ignored.
     */
    public void hideProgress()
    {
        try
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception ignored )
        {

        }
    }
    /**
     * Closes the progress dialog, confirms with a snackbar and returns RESULT_OK to the caller
     * before finishing.
     */
    public void onAccountCreated()
    {
        hideProgress();
        Utils.showSnackbar(welcomeActivity,getResources().getString(R.string.geeny_account_created));
        setResult(RESULT_OK);
        finish();
    }
}
