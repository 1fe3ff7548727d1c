/*
 * Fetches one home's data for the user in the background, merges it into the application
 * Container, then hands control back to the screen or service that started it. Each constructor
 * records its caller in a field of its own and keeps the caller as context. The response handler
 * tests those fields in a fixed order, so the first non-null one decides the follow-up.
 * doInBackground builds the controller and runs the blocking request. onPostExecute runs on the
 * main thread: it hides any progress, then on a 200 replaces the matching home in the user's home
 * list, refreshes the sorting preferences and notifies the caller. Failures and non-200 codes end
 * in a popup logout, a failed splash auth result, or an error dialog that reruns the task for
 * DialogUpdateHome.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.service.fcm.MyFcmListenerService;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dialog.CallGetUserHomeDataPopup;
import mobile.alfred.com.ui.dialog.DialogUpdateHome;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;
import mobile.alfred.com.ui.intro.SplashActivity;
import mobile.alfred.com.ui.login.ChooseHomeActivity;
import mobile.alfred.com.ui.login.GetInvitedActivity;
import mobile.alfred.com.ui.login.LoginActivity;

import org.json.JSONObject;

public class HomeDataUpdateTask extends AsyncTask<Void, Void, OperationResult> {

    private ChooseHomeActivity chooseHomeActivity;
    private String homeId;
    private String userKey;
    /**
     * Static, so every instance of this task shares it; each doInBackground replaces it with a
     * controller built from that task's context before using it.
     */
    private static GideonController gideonController;
    private PagerSetUpHomeActivity pagerSetUpActivity;
    private GetInvitedActivity getInvitedActivity;
    private LoginActivity loginActivity;
    private CallGetUserHomeDataPopup callHomeDataPopup;
    private SplashActivity splashActivity;
    /**
     * Application-wide state that the response handler reads and writes: the user, the current
     * home id, the device list and the update flag.
     */
    private Container container;
    /**
     * Set by every constructor to the caller itself. Used for the config loader, the ANDROID_ID
     * lookup, string resources and the error dialogs of callers other than DialogUpdateHome.
     */
    private Context context;
    private DialogUpdateHome updateHomeDialog;
    private MyFcmListenerService fcmService;
    /**
     * Set only by the plain Context constructor; it selects the success branch that restarts
     * services without any screen.
     */
    private Context appContext;
    /**
     * Set only by the ChooseHomeActivity constructor and passed back unchanged to chooseHome on
     * success; null for every other caller.
     */
    private Home home;

    /**
     * Each typed constructor takes the container from the caller's application object, which must
     * be a GideonApplication for the cast to succeed.
     */
    public HomeDataUpdateTask(PagerSetUpHomeActivity homeActivity, String homeId, String userKey) {
        this.pagerSetUpActivity = homeActivity;
        this.homeId = homeId;
        this.userKey = userKey;
        container = ((GideonApplication) homeActivity.getApplication()).getContainer();
        context = homeActivity;
    }

    public HomeDataUpdateTask(ChooseHomeActivity chooseHomeActivity, String homeId, String userKey, Home home) {
        this.chooseHomeActivity = chooseHomeActivity;
        this.homeId = homeId;
        this.userKey = userKey;
        container = ((GideonApplication) chooseHomeActivity.getApplication()).getContainer();
        context = chooseHomeActivity;
        this.home = home;
    }

    public HomeDataUpdateTask(DialogUpdateHome dialogUpdateHome, String homeId, String userKey) {
        this.updateHomeDialog = dialogUpdateHome;
        this.homeId = homeId;
        this.userKey = userKey;
        container = ((GideonApplication) dialogUpdateHome.getApplication()).getContainer();
        context = dialogUpdateHome;
    }

    public HomeDataUpdateTask(GetInvitedActivity getInvitedActivity, String homeId, String userKey) {
        this.getInvitedActivity = getInvitedActivity;
        this.homeId = homeId;
        this.userKey = userKey;
        container = ((GideonApplication) getInvitedActivity.getApplication()).getContainer();
        context = getInvitedActivity;
    }

    public HomeDataUpdateTask(SplashActivity splashActivity, String homeId, String userKey) {
        this.splashActivity = splashActivity;
        this.homeId = homeId;
        this.userKey = userKey;
        container = ((GideonApplication) splashActivity.getApplication()).getContainer();
        context = splashActivity;
    }

    public HomeDataUpdateTask(LoginActivity loginActivity, String homeId, String userKey) {
        this.loginActivity = loginActivity;
        this.homeId = homeId;
        this.userKey = userKey;
        container = ((GideonApplication) loginActivity.getApplication()).getContainer();
        context = loginActivity;
    }

    public HomeDataUpdateTask(CallGetUserHomeDataPopup activity, String homeId, String userKey, String tag) {
        this.callHomeDataPopup = activity;
        this.homeId = homeId;
        this.userKey = userKey;
        container = ((GideonApplication) activity.getApplication()).getContainer();
        context = activity;
    }

    public HomeDataUpdateTask(MyFcmListenerService service, String homeId, String userKey) {
        this.fcmService = service;
        this.homeId = homeId;
        this.userKey = userKey;
        container = ((GideonApplication) service.getApplication()).getContainer();
        context = service;
    }

    /**
     * Entry point for callers that are none of the typed screens. The context's application
     * context must be a GideonApplication, or the cast throws ClassCastException.
     */
    public HomeDataUpdateTask(Context context, String homeId, String userKey) {
        this.appContext = context;
        this.homeId = homeId;
        this.userKey = userKey;
        container = ((GideonApplication) context.getApplicationContext()).getContainer();
        this.context = context;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        // Runs on the worker thread, so building the EncryptedConfigLoader does not block the UI;
        // the shared static field is overwritten on each run.
        gideonController = Controllers.getGideonController(new EncryptedConfigLoader(context));
        OperationResult operationResult = null;
        try {
            // An IOException leaves the result null, which the handler reports like an unknown
            // failure with the generic message.
            operationResult = requestHomeData();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return operationResult;
    }

    @Override
    protected void onPostExecute(OperationResult operationResult) {
        handleHomeDataResponse(operationResult);
    }

    private OperationResult requestHomeData() throws IOException {
        Log.d("call", "getUserHomeData");
        // The call returns its OperationResult directly rather than through a callback, so it is
        // made only from doInBackground.
        return gideonController.userGetHomeData(homeId, userKey).execute();
    }

    protected void handleHomeDataResponse(OperationResult operationResult) {
        Log.d("getUserHomeData_result", "" + operationResult);
        // Progress is hidden before any branch is taken, so every outcome, including a null
        // result, clears the caller's indicator where the caller has one.
        dismissProgress();
        if (operationResult != null) {
            int code = operationResult.getCode();
            switch (code) {
                case 200:
                    // Cleared before parsing, so the flag stays false even if the merge below
                    // throws.
                    container.setContainerToUpdate(false);
                    User user = container.getUser();
                    String result = (String) operationResult.getOutputObject();
                    MyParser parser = new MyParser();
                    try {
                        String token = FirebaseInstanceId.getInstance().getToken();
                        // ANDROID_ID is read through the caller's content resolver; together with
                        // the FCM token it goes to a separate UpdateUserInfoTask that runs on its
                        // own and is not waited for.
                        String androidId = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        new UpdateUserInfoTask(context, user, token, androidId).execute();

                        // The server's user object becomes the new container user, but its home
                        // list is replaced by the merged local list below.
                        User userFromServer = parser.getUserFromJsonObject(new JSONObject(result));
                        // The cast requires getHomes to hold an ArrayList; any other list type
                        // throws ClassCastException, which the catch below reports as an error.
                        ArrayList<Home> userHomes = (ArrayList<Home>) user.getHomes();
                        Home currentHome = null;
                        // Takes the first server home whose id equals homeId.
                        for (Home h : userFromServer.getHomes())
                            if (h.getId().equals(homeId)) {
                                currentHome = h;
                                break;
                            }

                        // Removes only the first local home with homeId, then stops the loop
                        // straight after the removal.
                        for (Home h : user.getHomes())
                            if (h.getId().equals(homeId)) {
                                userHomes.remove(h);
                                break;
                            }
                        // The refreshed home is appended at the end. For example, local homes [A,
                        // B, C], homeId B and server homes [B'] give [A, C, B'].
                        userHomes.add(currentHome);
                        userFromServer.setHomes(userHomes);
                        container.setUser(userFromServer);
                        // Makes the refreshed home the current one, whichever home was current
                        // before.
                        container.setCurrentHomeId(homeId);
                        // These take the container after setUser and setCurrentHomeId, so they see
                        // the merged home list and the new current home id.
                        ItemsSorting.addMissingIDsAfterUpdate(container);
                        ItemsSorting.updateDevicesInPreferences(container);
                        ItemsSorting.updateRoomsInPreferences(container);
                        ItemsSorting.updateTricksInPreferences(container);
                        // Each constructor sets only one of these caller fields, so exactly one
                        // branch runs, and the plain Context constructor reaches the appContext
                        // branch.
                        if (callHomeDataPopup != null)
                            callHomeDataPopup.goToHome();
                        else if (pagerSetUpActivity != null)
                            pagerSetUpActivity.openHomeTabs();
                        else if (chooseHomeActivity != null)
                            chooseHomeActivity.chooseHome(home);
                        else if (updateHomeDialog != null) {
                            updateHomeDialog.cancelNotificationAndGoHome();
                        } else if (getInvitedActivity != null) {
                            getInvitedActivity.goToHome();
                        } else if (loginActivity != null) {
                            loginActivity.goToHome();
                        } else if (splashActivity != null)
                            splashActivity.onAuthResult(true, "");
                        else if (fcmService != null) {
                            // With no screen to navigate to, a push-service caller stops all
                            // services, then starts them again for the container's refreshed
                            // device list.
                            ServicesUtil servicesUtil = new ServicesUtil();
                            servicesUtil.stopAllServices(fcmService);
                            servicesUtil.startAllServices(fcmService, container.getDevices());
                        } else if (appContext != null) {
                            ServicesUtil servicesUtil = new ServicesUtil();
                            servicesUtil.stopAllServices(appContext);
                            servicesUtil.startAllServices(appContext, container.getDevices());
                        }
                    } catch (Exception e) {
                        // Any exception from parsing, the token or ANDROID_ID lookup, the merge or
                        // the caller callbacks lands here. It is reported through the popup,
                        // splash or dialog chain.
                        Log.e("EXCEPTION", e.getMessage());
                        if (callHomeDataPopup != null)
                            callHomeDataPopup.showErrorAndLogout();
                        else if (splashActivity != null)
                            splashActivity.onAuthResult(false, context.getResources().getString(R.string.error));
                        else if (context != null)
                            showErrorDialog(context.getResources().getString(R.string.error));
                    }
                    break;
                // 400 and 408 share handling. Apart from the popup and splash cases they get
                // showRetryErrorDialog with the server message turned into readable text.
                case 400:
                case 408:
                    if (callHomeDataPopup != null)
                        callHomeDataPopup.showErrorAndLogout();
                    else if (splashActivity != null)
                        splashActivity.onAuthResult(false, ServerErrorMessages.getPrettyMessage(null, splashActivity, operationResult.getMessage()));
                    else
                        showRetryErrorDialog("" + ServerErrorMessages.getPrettyMessage(context, null, operationResult.getMessage()));
                    break;
                // 500 uses showErrorDialog, which produces the same dialogs as the retry path,
                // including the rerun for DialogUpdateHome.
                case 500:
                    if (callHomeDataPopup != null)
                        callHomeDataPopup.showErrorAndLogout();
                    else if (splashActivity != null)
                        splashActivity.onAuthResult(false, ServerErrorMessages.getPrettyMessage(null, splashActivity, operationResult.getMessage()));
                    else
                        showErrorDialog("" + ServerErrorMessages.getPrettyMessage(context, null, operationResult.getMessage()));
                    break;
                // Any other code gets the generic there_was_an_error text rather than the server's
                // message.
                default:
                    if (callHomeDataPopup != null)
                        callHomeDataPopup.showErrorAndLogout();
                    else if (splashActivity != null)
                        splashActivity.onAuthResult(false, splashActivity.getResources().getString(R.string.there_was_an_error));
                    else if (context != null)
                        showErrorDialog(context.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            // A null result comes from an IOException in doInBackground or from execute returning
            // null, and is reported like an unknown code.
            if (callHomeDataPopup != null)
                callHomeDataPopup.showErrorAndLogout();
            else if (splashActivity != null)
                splashActivity.onAuthResult(false, splashActivity.getResources().getString(R.string.there_was_an_error));
            else if (context != null)
                showErrorDialog(context.getResources().getString(R.string.there_was_an_error));
        }
    }

    /**
     * Only screens with a progress indicator are handled. The popup, the push service and
     * plain-context callers fall through with nothing to hide.
     */
    private void dismissProgress() {
        if (pagerSetUpActivity != null) {
            pagerSetUpActivity.hideProgress();
        } else if (chooseHomeActivity != null)
            chooseHomeActivity.hideProgress();
        else if (getInvitedActivity != null) {
            getInvitedActivity.hideLoading();
        } else if (loginActivity != null) {
            loginActivity.dismissProgressDialog();
        } else if (splashActivity != null) {
            splashActivity.hideProgress();
        } else if (updateHomeDialog != null)
            updateHomeDialog.dismissProgress();
    }

    //error dialog
    private void showRetryErrorDialog(String message) {
        // For DialogUpdateHome the dialog cannot be dismissed by a back press or an outside touch.
        // Any button press shows progress again and starts a new task with the same homeId and
        // userKey.
        if (updateHomeDialog != null) {
            new MaterialDialog.Builder(updateHomeDialog)
                    .content(message)
                    .icon(updateHomeDialog.getResources().getDrawable(R.drawable.errore))
                    .title(updateHomeDialog.getResources().getString(R.string.oops))
                    .positiveText(updateHomeDialog.getResources().getString(R.string.ok))
                    .titleColor(updateHomeDialog.getResources().getColor(R.color.blu_gideon))
                    .contentColor(updateHomeDialog.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(updateHomeDialog.getResources().getColor(R.color.grey_gideon))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onAny(MaterialDialog dialog) {
                            super.onAny(dialog);
                            updateHomeDialog.showProgress(updateHomeDialog.getString(R.string.home_updating));
                            // A new task object is needed because an AsyncTask instance can
                            // execute only once.
                            new HomeDataUpdateTask(updateHomeDialog, homeId, userKey).execute();
                        }
                    })
                    .show();
        } else if (context != null) {
            // Other callers get a plain dialog with an OK button and no rerun.
            new MaterialDialog.Builder(context)
                    .content(message)
                    .icon(context.getResources().getDrawable(R.drawable.errore))
                    .title(context.getResources().getString(R.string.oops))
                    .positiveText(context.getResources().getString(R.string.ok))
                    .titleColor(context.getResources().getColor(R.color.blu_gideon))
                    .contentColor(context.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(context.getResources().getColor(R.color.grey_gideon))
                    .show();
        }
    }

    /**
     * Builds the same dialogs as showRetryErrorDialog, with the builder calls in a different
     * order. For DialogUpdateHome this includes the rerun on any button.
     */
    private void showErrorDialog(String message) {
        if (updateHomeDialog != null) {
            new MaterialDialog.Builder(updateHomeDialog)
                    .content(message)
                    .icon(updateHomeDialog.getResources().getDrawable(R.drawable.errore))
                    .title(updateHomeDialog.getResources().getString(R.string.oops))
                    .positiveText(updateHomeDialog.getResources().getString(R.string.ok))
                    .titleColor(updateHomeDialog.getResources().getColor(R.color.blu_gideon))
                    .contentColor(updateHomeDialog.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(updateHomeDialog.getResources().getColor(R.color.grey_gideon))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onAny(MaterialDialog dialog) {
                            super.onAny(dialog);
                            updateHomeDialog.showProgress(updateHomeDialog.getString(R.string.home_updating));
                            // Reuses the homeId and userKey captured by this task, so the rerun
                            // targets the same home.
                            new HomeDataUpdateTask(updateHomeDialog, homeId, userKey).execute();
                        }
                    })
                    .show();
        } else if (context != null) {
            new MaterialDialog.Builder(context)
                    .content(message)
                    .titleColor(context.getResources().getColor(R.color.blu_gideon))
                    .contentColor(context.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(context.getResources().getColor(R.color.grey_gideon))
                    .icon(context.getResources().getDrawable(R.drawable.errore))
                    .title(context.getResources().getString(R.string.oops))
                    .positiveText(context.getResources().getString(R.string.ok))
                    .show();
        }
    }
}
