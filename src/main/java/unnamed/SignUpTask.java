/*
 * Registers a new user in the background and drives either the sign-up screen or the
 * social-password screen through the result. Each constructor sets one screen field plus the
 * shared activity, and later steps test signUpActivity and fall back to socialPswActivity.
 * doInBackground blanks empty optional fields, sends the insert request and records any connection
 * or I/O failure in errorCode. onPostExecute then stores the returned user's id, email, first name
 * and salt, starts UpdateUserInfoTask and hands the user to the screen, or shows an error. The
 * sign-up button is made clickable again at the end of every handled response.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.net.UnknownHostException;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.login.AddSocialPswActivity;
import mobile.alfred.com.ui.login.SignUpActivity;

import org.json.JSONObject;

public class SignUpTask extends AsyncTask<Void, Void, OperationResult> {

    private SignUpActivity signUpActivity;
    private AddSocialPswActivity socialPswActivity;
    private static GideonController gideonController;
    private User user;
    /**
     * Empty means the request ended without an exception; "noconnection" marks an
     * UnknownHostException and "ERROR ID" any other IOException.
     */
    private String errorCode = "";
    /**
     * Whichever screen was passed, typed as Activity for the config loader and the ANDROID_ID
     * lookup.
     */
    private Activity activity;

    public SignUpTask(AddSocialPswActivity activity, User user) {
        this.socialPswActivity = activity;
        this.signUpActivity = null;
        this.user = user;
        this.activity = activity;
    }

    public SignUpTask(SignUpActivity activity, User user) {
        this.signUpActivity = activity;
        this.socialPswActivity = null;
        this.user = user;
        this.activity = activity;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        // Static field, rebuilt from the caller's activity on every run.
        gideonController = Controllers.getGideonController(new EncryptedConfigLoader(activity));
        OperationResult operationResult = null;
        try {
            operationResult = requestInsertUser();
        } catch (UnknownHostException e) {
            errorCode = "noconnection";
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = "ERROR ID";
        }
        return operationResult;
    }

    @Override
    protected void onPostExecute(OperationResult operationResult) {
        handleSignUpResponse(operationResult);
    }

    private OperationResult requestInsertUser() throws IOException {
        Log.d("insertUser", "" + user);
        // Runs on the worker thread just before sending, and changes the User object the caller
        // passed in.
        user = trimEmptyFields(user);
        return gideonController.userInsert(user).execute();
    }

    /**
     * Sets ageRange, gender and lastName to null when they are ""; null and non-empty values are
     * kept. For example, gender "" becomes null while lastName "X" stays "X".
     */
    private User trimEmptyFields(User user) {
        if (user.getAgeRange() != null && user.getAgeRange().equals(""))
            user.setAgeRange(null);

        if (user.getGender() != null && user.getGender().equals(""))
            user.setGender(null);

        if (user.getLastName() != null && user.getLastName().equals(""))
            user.setLastName(null);

        return user;
    }

    protected void handleSignUpResponse(OperationResult operationResult) {
        // Local variable holding the chosen screen as an Activity; it shadows the field of the
        // same name, which keeps its SignUpActivity type.
        Activity signUpActivity;
        if (this.signUpActivity != null) {
            // Drops the screen's reference to this task once the task has finished; onCancelled
            // does the same when the task is cancelled.
            this.signUpActivity.signUpTask = null;
            this.signUpActivity.dismissProgressDialog();
            signUpActivity = this.signUpActivity;
        } else {
            this.socialPswActivity.hideProgress();
            signUpActivity = this.socialPswActivity;
        }
        User user;
        if (operationResult != null) {
            int code = operationResult.getCode();
            switch (code) {
                case 200:
                    String result = (String) operationResult.getOutputObject();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.d("json", "" + jsonObject);
                        MyParser parser = new MyParser();
                        user = parser.getUserFromJsonObject(jsonObject);
                        //update app preferences
                        if (user != null) {
                            // Each preference is written only when the parsed value is non-null,
                            // so a value missing from the response leaves the stored one in place.
                            if (user.getId() != null)
                                Preferences.setUserId(user.getId());

                            if (user.getEmail() != null) {
                                Preferences.setUserEmail(user.getEmail());
                            }

                            if (user.getFirstName() != null) {
                                Preferences.setUserName(user.getFirstName());
                            }
                        }

                        //save user's salt in the application class container
                        if (user != null && user.getPassword() != null)
                            ((GideonApplication) signUpActivity.getApplication()).getContainer().setSalt(user.getPassword().getSalt());

                        String token = FirebaseInstanceId.getInstance().getToken();
                        String androidId = Settings.Secure.getString(activity.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        UpdateUserInfoTask updateTask;

                        // The social screen remembers credentials before onUserInserted. In both
                        // branches the screen is notified before updateTask is started.
                        if (this.signUpActivity != null) {
                            updateTask = new UpdateUserInfoTask(this.signUpActivity, user, token, androidId);
                            this.signUpActivity.onSignUpSuccess(user);
                        } else {
                            socialPswActivity.rememberCredentials();
                            updateTask = new UpdateUserInfoTask(this.socialPswActivity, user, token, androidId);
                            socialPswActivity.onUserInserted(user);
                        }
                        updateTask.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that fails to parse, or any failure in the steps above, is
                        // reported with the generic message and a failed-sign-up event.
                        showErrorDialogWithTracking(signUpActivity.getResources().getString(R.string.there_was_an_error));
                    }
                    break;
                // 400 and 408 show the server message without analytics; 500 and unknown codes
                // also log a failed sign-up.
                case 400:
                case 408:
                    showErrorDialogMessage("" + ServerErrorMessages.getPrettyMessage(null, signUpActivity, operationResult.getMessage()));
                    break;
                case 500:
                    showErrorDialogWithTracking("" + ServerErrorMessages.getPrettyMessage(null, signUpActivity, operationResult.getMessage()));
                    break;
                default:
                    showErrorDialogWithTracking(signUpActivity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            // A null result with no recorded exception gets the generic message; otherwise the
            // screen-specific handler maps errorCode.
            if (errorCode.equalsIgnoreCase(""))
                showErrorDialogWithTracking(signUpActivity.getResources().getString(R.string.there_was_an_error));
            else if (this.signUpActivity != null)
                handleSignUpError();
            else
                handleSocialError();
        }
        // Runs after every branch above, so the button is re-enabled whether sign-up succeeded or
        // failed.
        if (this.signUpActivity != null)
            this.signUpActivity.getSignUpButton().setClickable(true);
        else
            this.socialPswActivity.getSignUpButton().setClickable(true);
    }

    private void handleSocialError() {
        // Connection and I/O failures wipe the remember_me preferences before the error is shown.
        clearRememberMe(socialPswActivity);
        if (errorCode.equalsIgnoreCase("noconnection"))
            showErrorDialogWithTracking(socialPswActivity.getResources().getString(R.string.no_internet_connection));
        else if (errorCode.equalsIgnoreCase("ERROR ID"))
            socialPswActivity.showSignUpError();
    }

    private void handleSignUpError() {
        clearRememberMe(signUpActivity);
        if (errorCode.equalsIgnoreCase("noconnection"))
            showErrorDialogWithTracking(signUpActivity.getResources().getString(R.string.no_internet_connection));
        else if (errorCode.equalsIgnoreCase("ERROR ID"))
            signUpActivity.showSignUpErrorDialog();
        else if (errorCode.equalsIgnoreCase("This email already exist.")) {
            signUpActivity.emailEditText.setError(signUpActivity.getString(R.string.email_already_ex));
            signUpActivity.emailEditText.requestFocus();
        }
    }

    /**
     * Clears every key in the private remember_me preferences file; apply writes the change
     * asynchronously.
     */
    private void clearRememberMe(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("remember_me", Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    @Override
    protected void onCancelled() {
        // Same cleanup as the start of handleSignUpResponse, but the sign-up button is not made
        // clickable here.
        if (this.signUpActivity != null) {
            this.signUpActivity.signUpTask = null;
            this.signUpActivity.dismissProgressDialog();
        } else
            this.socialPswActivity.hideProgress();
    }

    private void showErrorDialogWithTracking(String message) {
        // Logs an unsuccessful SignUp event with the submitted user's first name and email, then
        // shows the same dialog as showErrorDialogMessage.
        Analytics.getInstance().logEvent(new SignUpEvent().setMethod("SignUp").setSuccess(false).putAttribute("username", user.getFirstName()).putAttribute("email", user.getEmail()));
        Activity signUpActivity;
        if (this.signUpActivity != null)
            signUpActivity = this.signUpActivity;
        else
            signUpActivity = socialPswActivity;
        new MaterialDialog.Builder(signUpActivity)
                .title(signUpActivity.getString(R.string.oops))
                .content(message)
                .positiveText(android.R.string.ok)
                .icon(signUpActivity.getResources().getDrawable(R.drawable.errore))
                .titleColor(signUpActivity.getResources().getColor(R.color.blu_gideon))
                .contentColor(signUpActivity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(signUpActivity.getResources().getColor(R.color.grey_gideon))
                .show();
    }

    /**
     * Dialog without an analytics event, used only for 400 and 408 responses.
     */
    private void showErrorDialogMessage(String message) {
        Activity signUpActivity;
        if (this.signUpActivity != null)
            signUpActivity = this.signUpActivity;
        else
            signUpActivity = socialPswActivity;
        new MaterialDialog.Builder(signUpActivity)
                .title(signUpActivity.getString(R.string.oops))
                .content(message)
                .icon(signUpActivity.getResources().getDrawable(R.drawable.errore))
                .positiveText(android.R.string.ok)
                .titleColor(signUpActivity.getResources().getColor(R.color.blu_gideon))
                .contentColor(signUpActivity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(signUpActivity.getResources().getColor(R.color.grey_gideon))
                .show();
    }
}
