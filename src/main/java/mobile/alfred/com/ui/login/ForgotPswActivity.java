/*
 * Password-recovery screen that prefills the email from the launching intent when present.
 * recoverClick checks the field, turns off the submit button, shows progress and runs
 * ForgotPasswordTask with this activity. showResult and hideProgress are public, so the task's
 * results can reach the screen through them. showResult turns the button back on, and a successful
 * result closes the screen once the user confirms.
 */
package mobile.alfred.com.ui.login;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Utils;

import unnamed.ForgotPasswordTask;

public class ForgotPswActivity extends AppCompatActivity {

    private CustomEditTextRegular emailField;
    private CustomTextViewBold submitButton;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_forgot_psw);
        emailField = (CustomEditTextRegular) findViewById(R.id.email);
        submitButton = (CustomTextViewBold) findViewById(R.id.email_sign_in_button);

        // The "email" extra is optional; without it the field stays empty.
        String email = getIntent().getStringExtra("email");
        if(email!=null)
            emailField.setText(email);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar bar = getSupportActionBar();
        // The back arrow lives in the custom action bar view and simply calls onBackPressed.
        ImageView backButton = (ImageView) bar.getCustomView().findViewById(R.id.back);


        CustomTextViewSemiBold title = (CustomTextViewSemiBold) bar.getCustomView().findViewById(android.support.v4.R.id.title);
        title.setText(getResources().getString(R.string.retrive_password));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Checks in order: a null text asks for an email, then Utils.isEmailValid must accept it, and
     * only then is a request sent.
     */
    public void recoverClick(View v){
        if(emailField.getText()==null){
            emailField.setError(getString(R.string.enter_email));
        }
        else if(!Utils.isEmailValid(emailField.getText().toString())) {
            emailField.setError(getString(R.string.invalid_email));
        }
        else {
            // Turned off so repeated taps cannot start a second request while one runs; showResult
            // turns it back on.
            submitButton.setClickable(false);
            showProgress(getString(R.string.wait_a_moment));
            new ForgotPasswordTask(this, emailField.getText().toString()).execute();
        }
    }

    /**
     * Back can cancel this dialog, but an outside tap cannot; no cancel listener is set, so the
     * request keeps running.
     */
    private void showProgress(String message){
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10.0f));
        progressDialog.show();
    }

    /**
     * Re-enables the submit button for either outcome but leaves the progress dialog to
     * hideProgress. On success the dialog cannot be cancelled and its OK finishes the activity; on
     * failure the screen stays open for another try.
     */
    public void showResult(boolean isOk, final String result, final String title){
        submitButton.setClickable(true);
        if(isOk){
                new MaterialDialog.Builder(this)
                        .title(title)
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .content(result)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                               @Override
                               public void onPositive(MaterialDialog dialog) {
                                   super.onPositive(dialog);
                                   finish();
                               }
                           })
                        .icon(getResources().getDrawable(R.drawable.success))
                        .positiveText(android.R.string.ok)
                        .show();
            }
        else{
                new MaterialDialog.Builder(this)
                        .title(title)
                        .content(result)
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .positiveText(android.R.string.ok)
                        .show();
            }
    }

    /**
     * Dismisses the progress dialog only if it is showing; any exception from dismissing is caught
     * and ignored.
     */
    public void hideProgress(){
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }catch(Exception e){

        }
    }
}
