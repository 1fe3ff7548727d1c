/*
 * Saves a user-level preferences value on the server and hands the outcome to either the account
 * settings screen or the home tab. The account screen also passes a mode, which is given back to
 * it unchanged in onPreferencesSaved or onPreferencesError. For the home tab, success stores the
 * value with setUserPreferences, and failure shows a generic error through ErrorManager.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.settings.SettingsAccountActivity;

public class UpdateUserPrefsTask extends AsyncTask<Void, Void, OperationResult> {

    private String value;
    private String userId;

    private SettingsAccountActivity accountActivity;
    private PagerHomeTabActivity homeTab;

    private Activity context;

    /**
     * Only the account-screen constructor sets this. On the home-tab path it keeps the default 0
     * and is not read.
     */
    private int mode;

    public UpdateUserPrefsTask(PagerHomeTabActivity homeTab, String userID, String value) {
        this.homeTab = homeTab;
        this.userId = userID;
        this.value = value;
        // In both constructors the context is the calling activity. It supplies the config loader
        // and the resource strings for the error text.
        this.context = homeTab;
    }

    public UpdateUserPrefsTask(SettingsAccountActivity accountActivity, String userID, String value, int mode) {
        this.accountActivity = accountActivity;
        this.userId = userID;
        this.value = value;
        this.context = accountActivity;
        this.mode = mode;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        GideonController controller = Controllers.getGideonController(new EncryptedConfigLoader(context));
        try {
            Log.d("updateUserPreferences", "mando: " + value);
            return controller.userUpdatePreferences(userId, value).execute();
        }
        catch (Exception e) {
            // a failed request is reported as a null result
        }
        return null;
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        Log.d("updateUserPreferences", "" + result);

        // Only the account screen has a progress dialog closed here; the home tab has none.
        if (accountActivity != null)
            accountActivity.dismissProgressDialog();

        if (result != null) {

            // Success means exactly 200. A null result and every other code take error paths that
            // are handled identically.
            if (result.getCode() == 200) {

                if (accountActivity != null)
                    accountActivity.onPreferencesSaved(value, mode);
                else if (homeTab != null)
                    homeTab.setUserPreferences(value);
            } else {
                // Without an account screen, the home tab's context shows the "oops" title with
                // the generic error text.
                if (accountActivity != null)
                    accountActivity.onPreferencesError(mode);
                else
                    ErrorManager.showMessage(context, context.getResources().getString(R.string.oops), context.getResources().getString(R.string.error));
            }
        } else {
            if (accountActivity != null)
                accountActivity.onPreferencesError(mode);
            else
                ErrorManager.showMessage(context, context.getResources().getString(R.string.oops), context.getResources().getString(R.string.error));
        }
    }
}
