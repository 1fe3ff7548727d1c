/*
 * Sends a home to the server on a background thread to create it, then merges the server's copy
 * into the cached user and advances the setup pager. doInBackground builds a GideonController from
 * an EncryptedConfigLoader over the activity, fills in defaults for rooms and name, and runs
 * homeInsert. onPostExecute passes the OperationResult to handleResult on the UI thread. A null
 * result means an IOException was thrown during the request. The gideonController field is static,
 * so all instances of this task share the controller that was built most recently.
 */
package unnamed;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateHomeTask extends AsyncTask<Void, Void, OperationResult> {

    private static GideonController gideonController;
    private PagerSetUpHomeActivity activity;
    private Home home;
    private boolean isDefault;
    /**
     * Assigned only on the 200 path of handleResult, from the application's Container.
     */
    private Container container;

    public CreateHomeTask(PagerSetUpHomeActivity activity, Home home, boolean isDefault) {
        this.activity = activity;
        this.home = home;
        this.isDefault = isDefault;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    @Override
    protected void onCancelled() {
    }

    /**
     * Runs through doInBackground, so the controller and its config loader are built on the
     * background thread. Returns null when createHome throws IOException, and handleResult shows
     * that as the generic error.
     */
    protected OperationResult sendRequest(Void... params) {
        gideonController =
                Controllers.getGideonController(new EncryptedConfigLoader(activity));
        try {
            return createHome();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Changes the passed-in Home before it is sent: a null room list becomes an empty ArrayList
     * and a null name becomes "default", so neither goes out as null. The OperationResult from
     * executing homeInsert is returned as is.
     */
    private OperationResult createHome() throws IOException {

        if (home.getRooms() == null) {
            home.setRooms(new ArrayList<>());
        }
        if (home.getName() == null) {
            home.setName("default");
        }
        Log.d("_____INSERTUSERHOME", "HOME: " + home);

        return gideonController.homeInsert(home)
                .execute();
    }

    /**
     * Maps the status code to the UI. 200 parses the returned JSON into a Home, adds it to the
     * cached user's homes, makes it the default home and moves the pager to page 3. 400 and 408
     * show an oops dialog, and 500 an error dialog, each with the server message made readable by
     * ServerErrorMessages. Any other code, or a null result, shows the generic error text. Every
     * path hides the progress indicator.
     */
    protected void handleResult(OperationResult result) {
        Log.d("TAGPRINT", "HOME RESULT " + result);

        if (result != null) {
            Integer code = result.getCode();
            switch (code) {
                case 200:
                    String json = (String) result.getOutputObject();
                    try {
                        MyParser parser = new MyParser();
                        // This local home shadows the field: it is parsed from the response, not
                        // the object that was sent.
                        Home home = parser.getHomeFromJsonObject(new JSONObject(json));
                        // The scenarios are copied into a LinkedList and set back, so the stored
                        // home holds a LinkedList whatever list type the parser returned.
                        LinkedList<Scenario> ls = new LinkedList<>();
                        ls.addAll(home.getScenarios());
                        container = ((GideonApplication) activity.getApplication()).getContainer();
                        User user = container.getUser();
                        home.setScenarios(ls);
                        home.setId(home.getId());
                        // The user held by the container is changed in place and then set again,
                        // so the new home shows up in the cached user's home list.
                        user.getHomes().add(home);
                        container.setUser(user);
                        Log.d("HOME APPENA CREATA", "home " + home);
                        if (activity != null) {
                            activity.getPager().setCurrentItem(3);
                            activity.hideProgress();
                            activity.updateHome(home, isDefault);
                            container.setDefaultHome(home);
                        } else {
                            showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
                            activity.hideProgress();
                        }
                    } catch (JSONException jexc) {
                        jexc.printStackTrace();
                        showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
                        activity.hideProgress();
                    }
                    break;
                case 400:
                case 408:
                    activity.hideProgress();
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    break;
                case 500:
                    activity.hideProgress();
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    break;
                default:
                    activity.hideProgress();
                    showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            activity.hideProgress();
            showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
        }
    }

    /**
     * The error and oops dialogs differ only in their title string; both use the same icon, colors
     * and a single OK button.
     */
    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(activity)
                .content(message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.error))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }

    private void showOopsDialog(String message) {
        new MaterialDialog.Builder(activity)
                .content(message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.oops))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }
}
