/*
 * Deletes a trick on the server and, on success, removes it from the cached home, drops it from
 * the sorting preferences, refreshes the home screen and restarts the services. The user id is
 * read from the shared Container when the task is built, so a user must already be loaded.
 * handleResult closes progress first, then branches on the server code. 400 and 408 show an "oops"
 * message, 500 shows a message built from the server's text, 501 shows either a popup or a generic
 * error, and any other code shows a generic error. Every failing branch except the 501 popup calls
 * refreshData(false).
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.dialog.CallGetUserHomeDataPopup;

public class RemoveTrickTask extends AsyncTask<Void, Void, OperationResult> {

    private PagerHomeTabActivity activity;
    private String trickId;
    private static GideonController controller;
    private String userId;
    private Container container;

    public RemoveTrickTask(PagerHomeTabActivity activity, String trickId) {
        this.trickId = trickId;
        this.activity = activity;
        container = ((GideonApplication)activity.getApplication()).getContainer();
        // Read once here, so the request uses the user id cached at construction even if the
        // container changes later.
        userId = container.getUser().getId();
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(activity));
        try {
            return sendRemoveTrick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult sendRemoveTrick() {
        try {
            Log.e("removeTrick", trickId + "");
            return controller.trickRemove(userId, trickId).execute();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    protected void handleResult(OperationResult result) {
        Log.d("removeTrick_completed", " " + result);
        activity.dismissProgress();
        if(result != null) {
            switch(result.getCode()) {
                case 200:
                    User user = container.getUser();
                    Home home = container.getCurrentHome();
                    // The home is taken out and re-added after the edit, at its original position
                    // in the user's home list.
                    int homeIndex = user.getHomes().indexOf(home);
                    user.getHomes().remove(home);
                    //update trick list in home
                    List<Trick> tricks = home.getTricks();
                    Trick trickToDelete = null;
                    // Ids are compared without regard to case, and the first match ends the loop.
                    for(Trick t : tricks){
                        if(t.getId().equalsIgnoreCase(trickId)){
                            trickToDelete = t;
                            break;
                        }
                    }
                    // If no id matched, trickToDelete is null and remove(null) leaves the list
                    // unchanged unless it holds a null entry.
                    tricks.remove(trickToDelete);
                    home.setTricks(tricks);
                    // If indexOf returned -1, the home is appended at the end instead; for
                    // example, an index of 2 puts it back as the third home.
                    user.getHomes().add(homeIndex >= 0 ? homeIndex : user.getHomes().size(), home);

                    container.setUser(user);

                    // The current home is read from the container again, after setUser.
                    ItemsSorting.removeTrickInSortingPreferences(container, container.getCurrentHome(), trickId);

                    activity.refreshData(true);

                    ServicesUtil util = new ServicesUtil();
                    util.stopAllServices(activity);
                    // Restarts services with the container's device list through startAllServices,
                    // where the insert task restarts only GideonService.
                    util.startAllServices(activity, container.getDevices());

                    break;

                case 400:
                case 408:
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    activity.refreshData(false);
                    break;

                case 500:
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), "" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    activity.refreshData(false);
                    break;

                case 501:
                    // Matched on a substring of the server message, so this branch needs a
                    // non-null message on a 501.
                    if(result.getMessage().contains("not retrieve")){
                        showMessagePopup(activity.getResources().getString(R.string.there_was_an_error));
                    }else {
                        ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.generic_error));
                        activity.refreshData(false);
                    }
                    break;

                default:
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.generic_error));
                    activity.refreshData(false);
                    break;
            }
        } else {
            ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.generic_error));
            activity.refreshData(false);
        }

    }

    /**
     * Closes progress and opens CallGetUserHomeDataPopup with the text in the "message" extra.
     * NEW_TASK is added to the intent before it is started.
     */
    private void showMessagePopup(String message){
        activity.dismissProgress();
        Intent i = new Intent(activity, CallGetUserHomeDataPopup.class);
        i.putExtra("message", message);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }
}
