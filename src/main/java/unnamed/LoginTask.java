/*
 * Signs a user in, either with email and password or by fetching the user by email alone, then
 * loads the user into the shared Container and routes to the next screen. The request int picks
 * the mode in the constructor. sendRequest runs the chosen call on the background thread;
 * handleResult, on the UI thread, parses the user, handles failures by status code and makes the
 * login button clickable again. On success, onLoginSuccess stores the user and salt, starts
 * UpdateUserInfoTask, and then opens home creation, loads the single home through
 * HomeDataUpdateTask, or opens home choice. The dialogShown flag limits each task to one error or
 * oops dialog.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.login.ChooseHomeActivity;
import mobile.alfred.com.ui.login.GetInvitedOrCreateHome;
import mobile.alfred.com.ui.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, OperationResult> {

    private LoginActivity activity;
    /**
     * Exactly one of these two flags is true once the constructor has run.
     */
    private boolean isLoginRequest = false;
    private boolean isUserRequest = false;
    private static GideonController gideonController;
    private String email;
    private String password;
    private Container container;
    /**
     * Set to "noconnection" when a request fails with UnknownHostException; handleUserResponse
     * checks it only when the result is null.
     */
    private String connectionError = "";
    private String androidId;
    /**
     * Once this is true, showErrorDialog and showOopsDialog show nothing. The 500 branch of login
     * sets it, so the generic dialog that would follow the resulting null result is skipped.
     */
    private boolean dialogShown;
    private ThreadPoolExecutor executor;

    public LoginTask(LoginActivity activity, String email, String
            password, int request) {


        // The executor has 60 core threads, up to 80 threads, an 80-slot queue and a 10-second
        // idle timeout that also applies to core threads. It is used only to run
        // HomeDataUpdateTask from onLoginSuccess.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);


        this.activity = activity;
        dialogShown = false;
        this.email = email;
        this.password = password;

        isLoginRequest = false;
        isUserRequest = false;
        // Request 0 selects password login and 1 selects the email-only user fetch; any other
        // value falls back to password login.
        switch (request) {
            case 0:
                isLoginRequest = true;
                break;
            case 1:
                isUserRequest = true;
                break;
            default:
                isLoginRequest = true;
        }
        // The device's ANDROID_ID is sent with both the userLogin and userLoginFb calls.
        androidId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    /**
     * Only the password flow dismisses the progress dialog and resets dialogShown when the task is
     * cancelled.
     */
    @Override
    protected void onCancelled() {
        if (isLoginRequest) {
            activity.dismissProgressDialog();
            dialogShown = false;
        }
    }

    /**
     * Returns null if neither flag is set or if login throws IOException; fetchUser catches its
     * own exceptions.
     */
    protected OperationResult sendRequest(Void... params) {
        gideonController =
                Controllers.getGideonController(new EncryptedConfigLoader(activity));
        try {
            if (isLoginRequest) {
                return login(email, password);
            } else if (isUserRequest) {
                return fetchUser();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null without sending a request when email is null. An UnknownHostException also sets
     * connectionError, so the no-connection message is shown.
     */
    private OperationResult fetchUser() {
        try {
            OperationResult userResult = null;
            if (email != null) {
                userResult = gideonController.userLoginFb(this.email, androidId)
                        .execute();
            }
            return userResult;
        } catch (UnknownHostException ukexc) {
            connectionError = "noconnection";
            ukexc.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes two round trips. userAuth returns the account's salt for the email, the password is
     * hashed with that salt, and userLogin then sends the hash, the email and the device id. Only
     * the second call's result reaches handleResult. A 500 from userAuth shows its message on the
     * email field and returns null, and any other non-200 code returns null. An unknown host also
     * returns null and sets connectionError.
     */
    private OperationResult login(String email, String password) throws IOException{
        try {
            final OperationResult response = gideonController.userAuth(email)
                    .execute();
            Log.d("salt", "" + response);
            switch (response.getCode()) {
                case 200:
                    Log.d("SONO IN CASE", "200");
                    String salt = (String) response.getOutputObject();
                    String hash = TokenUtils.md5Of(password, salt);

                    return gideonController.userLogin(hash, email, androidId).execute();
                case 500:
                    Log.d("SONO IN CASE", "500");
                    // Views may only be touched on the UI thread, so the vibration, the shake
                    // animation and the field error are posted there from this background thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Vibrator vibe = (Vibrator) activity.
                                    getSystemService(activity.VIBRATOR_SERVICE);
                            Animation shake = AnimationUtils.
                                    loadAnimation(activity, R.anim.shake);
                            if (vibe != null) {
                                vibe.vibrate(300);
                            }
                            activity.emailField.setError(ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                            activity.emailField.requestFocus();
                            activity.emailField.startAnimation(shake);
                            dialogShown = true;
                        }
                    });
                    return null;
                default:
                    Log.d("SONO IN CASE", "default");
                    return null;
            }
        } catch (UnknownHostException uhexc) {
            uhexc.printStackTrace();
            connectionError = "noconnection";
            return null;
        }
    }

    protected void handleResult(OperationResult result) {
        Log.d("LoginTask", "" + result);
        container = ((GideonApplication) activity.getApplication()).getContainer();
        handleUserResponse(result);
    }

    /**
     * Every path first dismisses the progress dialog. In the email-only flow, each failure branch
     * also calls logOutFacebook. The password flow shows 400, 408 and 500 messages as an error on
     * the password field instead of in a dialog.
     */
    private void handleUserResponse(OperationResult userResult) {
        Log.d("GetUserEndpoint", "" + userResult);

        if (activity != null) {
            activity.dismissProgressDialog();
        }

        if (userResult != null) {
            Integer code = userResult.getCode();
            switch (code) {
                case 200:
                    String json = (String) userResult.getOutputObject();
                    try {
                        MyParser parser = new MyParser();
                        User user = parser.getUserFromJsonObject(new JSONObject(json));

                        // A user whose removed value is null or the string "false" is let in; any
                        // other value shows the login error dialog.
                        if(user.getRemoved()==null){
                            onLoginSuccess(user);
                        }else {
                            if(user.getRemoved().equals("false")){
                                onLoginSuccess(user);
                            }else{
                                showErrorDialog(activity.getResources().getString(R.string.there_was_an_error_login));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (activity != null) {
                            showErrorDialog(activity.getResources().getString(R.string.there_was_an_error_login));
                            if(isUserRequest) activity.logOutFacebook();

                        }
                    }
                    break;
                case 400:
                case 408:
                    if (activity != null) {
                        if (isLoginRequest) {
                            activity.passwordField.setError(ServerErrorMessages.getPrettyMessage(null, activity, userResult.getMessage()));
                            activity.passwordField.requestFocus();
                        } else {
                            activity.logOutFacebook();
                            showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, userResult.getMessage()));
                        }
                    }
                    break;
                case 500:
                    if (activity != null) {
                        if (isLoginRequest) {
                            activity.passwordField.setError(ServerErrorMessages.getPrettyMessage(null, activity, userResult.getMessage()));
                            activity.passwordField.requestFocus();
                        } else {
                            activity.logOutFacebook();
                            showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, userResult.getMessage()));
                        }
                    }
                    break;
                default:
                    showErrorDialog(activity.getResources().getString(R.string.there_was_an_error_login));
                    if(isUserRequest) activity.logOutFacebook();
                    break;
            }
        } else if (connectionError.equalsIgnoreCase("noconnection")) {
            showErrorDialog(activity.getResources().getString(R.string.no_internet_connection));
            if(isUserRequest) activity.logOutFacebook();

        } else {
            showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
            if(isUserRequest) activity.logOutFacebook();

        }
        if(activity!=null) activity.getLoginButton().setClickable(true);
    }


    /**
     * Logs a success analytics event with the user id, first name and email. It then caches the
     * user and the password salt in the Container and refreshes the foreground tracker before
     * choosing the next screen.
     */
    private void onLoginSuccess(User user) {

        Analytics.getInstance().logEvent(new AnalyticsEvent()
                .setMethod("Login")
                .setSuccess(true)
                .putAttribute("userID", user.getId())
                .putAttribute("username", user.getFirstName())
                .putAttribute("email", user.getEmail()));

        List<Home> listHome = user.getHomes();
        Log.d("USER FROM LOGIN", "" + user);
        container.setUser(user);
        Log.d("SALT", "" + user.getPassword().getSalt());
        container.setSalt(user.getPassword().getSalt());
        Log.d("USER FROM CONTAINER", "" + container.getUser());
        long currentTime = System.currentTimeMillis();
        GideonApplication application = ((GideonApplication) activity.getApplication());
        ActivityTracker.refreshForeground(application);

        // expires is parsed as a millisecond time and compared with currentTimeMillis. Null or
        // empty leaves 0, so an inactive user with no expiry gets the confirmation-mail dialog. An
        // inactive user with expires 1000 also gets it once the clock is past 1000, while an
        // expiry still in the future lets an inactive user through.
        long lastActivation = 0;
        if(user.getExpires()!=null && !user.getExpires().equalsIgnoreCase("")){
            lastActivation = Long.parseLong(user.getExpires());
        }

        if(!user.getActive() && currentTime > lastActivation){
            showConfirmationMailDialog(email);
        }else{
            // Tags the app tracker with the user id, then hands the FCM token and device id to
            // UpdateUserInfoTask before routing.
            application.getTracker().set("&uid", user.getId());
            String fcmToken = FirebaseInstanceId.getInstance().getToken();

            String deviceId = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            UpdateUserInfoTask updateUserInfoTask = new UpdateUserInfoTask(activity, user, fcmToken, deviceId);
            updateUserInfoTask.execute();

            // Zero homes opens GetInvitedOrCreateHome. One home becomes the default, and its data
            // is loaded by HomeDataUpdateTask on this task's executor. More than one opens
            // ChooseHomeActivity. Both screens get the update_notification and source extras set
            // to true.
            if (listHome.size() == 0) {
                Intent intent = new Intent(activity, GetInvitedOrCreateHome.class);
                intent.putExtra("update_notification",true);
                intent.putExtra("source",true);
                activity.startActivity(intent);
            } else if (listHome.size() == 1) {

                final Home homeSelected = listHome.get(0);

                container.setDefaultHome(homeSelected);

                Log.d("HOME SELEZIONATA", "" + homeSelected);

                HomeDataUpdateTask getUserHomeData = new HomeDataUpdateTask(activity, homeSelected.getId(), user.getId());
                getUserHomeData.executeOnExecutor(executor);
            } else {
                Intent intent = new Intent(activity, ChooseHomeActivity.class);
                intent.putExtra("update_notification",true);
                intent.putExtra("source",true);
                activity.startActivity(intent);
            }
        }
    }


    /**
     * The dialog cannot be dismissed by touching outside or by cancelling. Its positive button
     * shows a progress dialog and starts ResendEmailTask for the same email; its negative button
     * only closes it.
     */
    private void showConfirmationMailDialog(final String email){
        new MaterialDialog.Builder(activity)
                .content(activity.getResources().getString(R.string.confirmation_mail))
                .title(activity.getResources().getString(R.string.oops))
                .canceledOnTouchOutside(false)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .positiveText(activity.getResources().getString(R.string.re_send_activation_email))
                .negativeText(R.string.cancel)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                      @Override
                      public void onPositive(MaterialDialog dialog) {
                          super.onPositive(dialog);
                    //re-send the activation mail
                          activity.showProgressDialog(activity.getString(R.string.wait_a_moment));
                          ResendEmailTask resendEmailTask = new ResendEmailTask(activity, email);
                          resendEmailTask.execute();
                      }

                      @Override
                      public void onNegative(MaterialDialog dialog) {
                          super.onNegative(dialog);
                      }
                  }

                )
                .show();
    }

    /**
     * Logs a failed-login event for the email on every call, even when dialogShown stops the
     * dialog itself from being shown.
     */
    private void showErrorDialog(String message) {
        Analytics.getInstance().logEvent(new AnalyticsEvent()
                .setMethod("Login")
                .putAttribute("email", email)
                .setSuccess(false));

        if (!dialogShown) {
            dialogShown = true;
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(R.string.error_))
                    .content(message)
                    .icon(activity.getResources().getDrawable(R.drawable.errore))
                    .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                    .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }

    private void showOopsDialog(String message) {
        if (!dialogShown) {
            dialogShown = true;
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(R.string.oops))
                    .content(message)
                    .icon(activity.getResources().getDrawable(R.drawable.errore))
                    .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                    .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }
}
