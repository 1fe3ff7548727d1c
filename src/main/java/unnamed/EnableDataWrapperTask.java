/*
 * Sends homeEnabled for the given home and user on a background thread. Then, on the main thread,
 * it updates the home list in the application container and calls back the host screen that
 * started it. doInBackground builds a controller from an EncryptedConfigLoader over the shared
 * activity field. handleResult checks the host fields in a fixed order, so the first non-null one
 * receives the callback, and sends failures to two private MaterialDialog builders that differ
 * only in title. The four dashboard hosts also supply a brainMode that is passed back to them
 * after success.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.SmartManagementActivity;
import mobile.alfred.com.ui.consumptions.ConsumptionActivity;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;
import mobile.alfred.com.ui.dashboard.DashboardThermostatActivity;

/**
 * Enables the data wrapper for home, asked by userId. On success it marks the cached copy of that
 * home as enabled, then notifies the host. Each constructor sets exactly one host field plus
 * activity and container.
 */
public class EnableDataWrapperTask extends AsyncTask<Void, Void, OperationResult> {

    /**
     * Host fields: the rest stay null, and handleResult tests them in this declaration order.
     */
    private ConsumptionActivity consumptionActivity;
    private SmartManagementActivity smartManagementActivity;
    private DashboardLightsActivity dashboardLightsActivity;
    private DashboardPlugActivity dashboardPlugActivity;
    private DashboardSwitchActivity dashboardSwitchActivity;
    private DashboardThermostatActivity dashboardThermostatActivity;
    /**
     * An instance field here, unlike the static controller in the other load tasks; doInBackground
     * assigns it before request reads it.
     */
    private GideonController controller;
    /**
     * The common Activity view of whichever host was passed; it is used for the config loader, the
     * server messages and both dialogs.
     */
    private Activity activity;
    /**
     * Taken from the application in the constructor; handleResult reads and writes the cached user
     * through it.
     */
    private Container container;

    private String userId;
    private Home home;
    /**
     * Set only by the four dashboard constructors. It stays null for the consumption and
     * smart-management hosts, whose branches never read it.
     */
    private String brainMode;

    /**
     * No brainMode here; on success this host only gets dismissProgress.
     */
    public EnableDataWrapperTask(ConsumptionActivity activityHost, String userId, Home home) {
        this.consumptionActivity = activityHost;
        this.userId = userId;
        this.home = home;
        activity = consumptionActivity;
        GideonApplication application = (GideonApplication) consumptionActivity.getApplication();
        container = application.getContainer();
    }

    public EnableDataWrapperTask(SmartManagementActivity smartManagementActivity, String userId, Home home) {
        this.smartManagementActivity = smartManagementActivity;
        this.userId = userId;
        this.home = home;
        activity = smartManagementActivity;
        GideonApplication application = (GideonApplication) smartManagementActivity.getApplication();
        container = application.getContainer();
    }

    public EnableDataWrapperTask(DashboardLightsActivity activityHost, String userId, Home home, String brainMode) {
        this.dashboardLightsActivity = activityHost;
        this.userId = userId;
        this.home = home;
        activity = dashboardLightsActivity;
        GideonApplication application = (GideonApplication) dashboardLightsActivity.getApplication();
        container = application.getContainer();
        this.brainMode = brainMode;
    }

    public EnableDataWrapperTask(DashboardPlugActivity activityHost, String userId, Home home, String brainMode) {
        this.dashboardPlugActivity = activityHost;
        this.userId = userId;
        this.home = home;
        activity = dashboardPlugActivity;
        GideonApplication application = (GideonApplication) dashboardPlugActivity.getApplication();
        container = application.getContainer();
        this.brainMode = brainMode;
    }

    public EnableDataWrapperTask(DashboardSwitchActivity activityHost, String userId, Home home, String brainMode) {
        this.dashboardSwitchActivity = activityHost;
        this.userId = userId;
        this.home = home;
        activity = dashboardSwitchActivity;
        GideonApplication application = (GideonApplication) dashboardSwitchActivity.getApplication();
        container = application.getContainer();
        this.brainMode = brainMode;
    }

    public EnableDataWrapperTask(DashboardThermostatActivity activityHost, String userId, Home home, String brainMode) {
        this.dashboardThermostatActivity = activityHost;
        this.userId = userId;
        this.home = home;
        activity = dashboardThermostatActivity;
        GideonApplication application = (GideonApplication) dashboardThermostatActivity.getApplication();
        container = application.getContainer();
        this.brainMode = brainMode;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        // Created inside doInBackground, so the loader is built on the background thread from the
        // host activity.
        EncryptedConfigLoader loader = new EncryptedConfigLoader(activity);
        controller = Controllers.getGideonController(loader);
        try {
            return request();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult request() throws IOException {
        // home must be non-null and have an id. The call uses only that id and userId.
        return controller.homeEnabled(home.getId(), userId).execute();
    }

    @Override
    protected void onPostExecute(OperationResult apiResponse) {
        handleResult(apiResponse);
    }

    protected void handleResult(OperationResult apiResponse) {

        Log.d("result_enableDataWrapper", "" + apiResponse);

        if (apiResponse != null) {

            int status_code = apiResponse.getCode();

            switch (status_code) {

                case 200:

                    // The cached user is edited in place and written back below.
                    User user = container.getUser();

                    // Replace the cached home with the updated one
                    Home homeToDelete = null;
                    List<Home> homes = user.getHomes();

                    // The loop variable home shadows the field, hence this.home for the task's own
                    // copy. Only the first cached entry with an equal id is taken.
                    for (Home home : homes) {
                        if (home.getId().equals(this.home.getId())) {
                            homeToDelete = home;
                            break;
                        }
                    }

                    // If nothing matched, homeToDelete is null and remove is called with null.
                    // Example: cached homes with ids 1 and 2 and this.home with id 2 give [1,
                    // this.home], so the updated home moves to the end of the list.
                    user.getHomes().remove(homeToDelete);
                    // The object the caller passed in is changed too, so the host's reference now
                    // reports the data wrapper as "true".
                    this.home.setDataWrapper("true");
                    user.getHomes().add(this.home);

                    // Written back after the list edit, so the container holds the user with the
                    // updated home.
                    container.setUser(user);

                    // Only the first non-null host is notified, in declaration order.
                    if (consumptionActivity != null){

                        consumptionActivity.dismissProgress();

                    }else if (smartManagementActivity != null){

                        smartManagementActivity.onDataCollectionEnabled();

                    }else if (dashboardLightsActivity != null){

                        // Lights calls startSaveBrainMode, while plug, switch and thermostat call
                        // saveBrainMode. All receive brainMode.
                        dashboardLightsActivity.startSaveBrainMode(brainMode);

                    }else if (dashboardPlugActivity != null){

                        dashboardPlugActivity.saveBrainMode(brainMode);

                    }else if (dashboardSwitchActivity != null){

                        dashboardSwitchActivity.saveBrainMode(brainMode);

                    }else if (dashboardThermostatActivity != null){

                        dashboardThermostatActivity.saveBrainMode(brainMode);

                    }

                    break;

                // 400 and 408 show the server message under the oops title, and 500 shows it under
                // the error title. Both pass activity as the second argument of getPrettyMessage.
                case 400:
                case 408:
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, apiResponse.getMessage()));
                    break;

                case 500:
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, apiResponse.getMessage()));
                    break;

                // Other codes, and a null result from an IOException, both show the generic text,
                // and no host callback runs.
                default:
                    showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));

        }

    }

    /**
     * An error dialog with a single OK button. Its callback only calls super, so OK closes the
     * dialog, and no failure path calls any method on the host.
     */
    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(activity)
                .content(message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.error))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                })
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Same as showErrorDialog except that the title uses R.string.oops.
     */
    private void showOopsDialog(String message) {
        new MaterialDialog.Builder(activity)
                .content(message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.oops))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                })
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }

}
