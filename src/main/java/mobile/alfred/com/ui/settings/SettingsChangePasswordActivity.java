/*
 * Lets the user change their account password. On save the three fields are checked, and if they
 * pass, the current and new passwords are passed as extras to SimpleTransparentActivity, which is
 * started for result with request code 1. The awaitingResult flag is set when that activity starts
 * and cleared in onActivityResult, and back presses do nothing in between. The result code then
 * picks a success dialog, whose OK closes this screen, or an error dialog that leaves the user
 * here to try again.
 */
package mobile.alfred.com.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.SimpleTransparentActivity;

public class SettingsChangePasswordActivity extends AppCompatActivity{

    private CustomEditTextRegular currentPasswordField;
    private CustomEditTextRegular newPasswordField;
    private CustomEditTextRegular confirmPasswordField;
    private CustomButtonSemiBold saveButton;
    private SettingsChangePasswordActivity activity;
    /**
     * True only between starting the password update and receiving its result; onBackPressed reads
     * it.
     */
    private boolean awaitingResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_settings);

        setupActionBar();
        activity = this;
        currentPasswordField = (CustomEditTextRegular) findViewById(R.id.currentEditText);
        newPasswordField = (CustomEditTextRegular) findViewById(R.id.newEditText);
        confirmPasswordField = (CustomEditTextRegular) findViewById(R.id.confirmEditText);
        saveButton = (CustomButtonSemiBold) findViewById(R.id.saveBtn);


        // One intent is built per screen and reused; each save overwrites its psw and newpsw
        // extras, so a retry sends the latest values.
        final Intent intent = new Intent(SettingsChangePasswordActivity.this, SimpleTransparentActivity.class);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks run even after one fails, so every bad field gets its error; since
                // each failure calls requestFocus, focus ends on the last failing field, e.g. a
                // blank current and blank confirm field leaves focus on confirm.
                boolean isThereAnError = false;
                //Check Validations
                if(currentPasswordField.getText().toString().equalsIgnoreCase("")){
                    currentPasswordField.setError(getResources().getString(R.string.cant_leave_blank));
                    currentPasswordField.requestFocus();
                    isThereAnError = true;
                }
                if(newPasswordField.getText().toString().equalsIgnoreCase("")){
                    newPasswordField.setError(getResources().getString(R.string.cant_leave_blank));
                    newPasswordField.requestFocus();
                    isThereAnError = true;
                }
                if(confirmPasswordField.getText().toString().equalsIgnoreCase("")){
                    confirmPasswordField.setError(getResources().getString(R.string.cant_leave_blank));
                    confirmPasswordField.requestFocus();
                    isThereAnError = true;
                }
                else if(!confirmPasswordField.getText().toString().equals(newPasswordField.getText().toString())){
                    confirmPasswordField.setError(getResources().getString(R.string.password_different));
                    confirmPasswordField.requestFocus();
                    isThereAnError = true;
                }
                if(!isThereAnError)
                {
                    // Set before starting the activity so a back press during the round trip is
                    // ignored.
                    awaitingResult = true;
                    intent.putExtra("psw",currentPasswordField.getText().toString());
                    intent.putExtra("newpsw",newPasswordField.getText().toString());
                    startActivityForResult(intent, 1);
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
        title.setText(R.string.change_password);
        ImageView backBtn = (ImageView )cView.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the custom back arrow through onBackPressed so it obeys the same
                // awaitingResult guard as the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a password update is pending the press is swallowed; otherwise the activity closes
        // with no exit animation, since both transition resources are 0.
        if(!awaitingResult) {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Log.d("SONO IN ON ACTIVITY RESULT SettingsChange","1");
        // Cleared for every result, including unknown request codes, so back navigation works
        // again.
        awaitingResult = false;
        // Any result other than RESULT_OK, including a cancelled launch, counts as a failure for
        // request code 1.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 1){
                new MaterialDialog.Builder(activity)
                        .icon(getResources().getDrawable(R.drawable.success))
                        .title(getResources().getString(R.string.success))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .content(getResources().getString(R.string.password_updated_successfully))
                        .positiveText(getResources().getString(R.string.ok))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // awaitingResult is already false at this point, so this call
                                // really closes the screen.
                                onBackPressed();
                            }
                        }).show();
            }
        }
        else{
            if(requestCode == 1) {
                // No callback is attached, so closing this dialog keeps the typed passwords in
                // place for another attempt.
                new MaterialDialog.Builder(activity)
                        .title(getResources().getString(R.string.error))
                        .content(getResources().getString(R.string.error_updating_psw_information))
                        .positiveText(getResources().getString(R.string.ok))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .show();
            }
        }
    }
}
