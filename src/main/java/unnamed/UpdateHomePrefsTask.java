/*
 * Sends a home-preferences value for one home and user to the server off the main thread, then
 * reports the outcome to whichever of four screens started it. Each constructor stores one screen
 * reference plus the same object as `activity`, which is used to build the API config loader.
 * onPostExecute picks the screen by checking those references in a fixed order: general settings,
 * choose quick actions, quick actions, then home tab. A null result means the call threw, and it
 * is handled like any non-200 code. On success from the home tab, the value is written into the
 * app-wide Container's current home, the matching home in the user's list, and the user itself.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.settings.ChooseQuickActionsActivity;
import mobile.alfred.com.ui.settings.GeneralSettingsActivity;
import mobile.alfred.com.ui.settings.QuickActionsActivity;

public class UpdateHomePrefsTask extends AsyncTask<Void, Void, OperationResult> {

    private String value;
    private String userId;
    private String homeId;

    private GeneralSettingsActivity generalSettings;
    private ChooseQuickActionsActivity chooseQuickActions;
    private QuickActionsActivity quickActions;
    private PagerHomeTabActivity pagerHomeTab;

    /**
     * Held in a static field, so all instances share it, and each run replaces it with a
     * controller built from that task's activity.
     */
    private static GideonController controller;

    private Activity activity;

    public UpdateHomePrefsTask(GeneralSettingsActivity generalSettingsActivity, String userID, String homeId, String value) {
        this.generalSettings = generalSettingsActivity;
        this.userId = userID;
        this.homeId = homeId;
        this.value = value;
        this.activity = generalSettingsActivity;
    }

    public UpdateHomePrefsTask(ChooseQuickActionsActivity chooseQuickActionsActivity, String userID, String homeId, String value) {
        this.chooseQuickActions = chooseQuickActionsActivity;
        this.userId = userID;
        this.homeId = homeId;
        this.value = value;
        this.activity = chooseQuickActionsActivity;

    }

    public UpdateHomePrefsTask(QuickActionsActivity quickActionsActivity, String userID, String homeId, String value) {
        this.quickActions = quickActionsActivity;
        this.userId = userID;
        this.homeId = homeId;
        this.value = value;
        this.activity = quickActionsActivity;
    }

    public UpdateHomePrefsTask(PagerHomeTabActivity pagerHomeTab, String userID, String homeId, String value) {
        this.userId = userID;
        this.homeId = homeId;
        this.value = value;
        this.activity = pagerHomeTab;
        this.pagerHomeTab = pagerHomeTab;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(activity));
        try {
            Log.d("updateUserHomePreferences", "mando: " + value);
            // execute() runs the request synchronously, which is possible because doInBackground
            // runs off the UI thread. Any exception leaves through the catch below and yields
            // null.
            return controller.userUpdateHomePreferences(homeId, userId, value).execute();
        }
        catch (Exception e) {
            // a failed request is reported as a null result
        }
        return null;
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        Log.d("updateUserHomePreferencesCOMPLETED", "" + result);
        // Only the three settings screens have a progress indicator closed here; the home-tab path
        // skips this step.
        if (generalSettings != null)
            generalSettings.dismissProgressDialog();
        else if (chooseQuickActions != null)
            chooseQuickActions.dismissProgress();
        else if (quickActions != null)
            quickActions.hideProgressDialog();

        if (result != null) {

            // Only an exact 200 counts as success; any other code, such as 201 or 500, goes to the
            // error branch.
            if (result.getCode() == 200) {
                if (generalSettings != null)
                    generalSettings.updateHomePreferences(value);
                else if (chooseQuickActions != null)
                    chooseQuickActions.updateHomePreferences(value);
                else if (quickActions != null)
                    quickActions.saveQuickActions(value);
                else if (pagerHomeTab != null) {
                    Container container = ((GideonApplication) activity.getApplication()).getContainer();
                    User user = container.getUser();

                    // Both the current home and the matching entry in the user's home list get the
                    // new value. Entries are matched by id ignoring case, and the loop stops at
                    // the first match.
                    Home home = container.getCurrentHome();
                    home.setHomePreferences(value);
                    List<Home> homes = container.getUser().getHomes();
                    for (Home userHome : homes) {
                        if (userHome.getId().equalsIgnoreCase(home.getId())) {
                            userHome.setHomePreferences(value);
                            break;
                        }
                    }
                    // The list, now updated in place, and the value are set back on the user,
                    // which is then stored again in the container.
                    user.setHomes(homes);
                    user.setHomePreferences(value);
                    container.setUser(user);
                }
            } else {
                // When no settings screen is set, the home tab is assumed, so pagerHomeTab must be
                // non-null on this path.
                if (generalSettings != null)
                    generalSettings.showErrorDialog();
                else if (chooseQuickActions != null)
                    chooseQuickActions.showErrorDialog();
                else if (quickActions != null)
                    quickActions.showErrorDialog();
                else
                    pagerHomeTab.showErrorDialog(pagerHomeTab.getString(R.string.error));
            }
        } else {
            if (generalSettings != null)
                generalSettings.showErrorDialog();
            else if (chooseQuickActions != null)
                chooseQuickActions.showErrorDialog();
            else if (quickActions != null)
                quickActions.showErrorDialog();
            else
                pagerHomeTab.showErrorDialog(pagerHomeTab.getString(R.string.error));
        }
    }
}
