/*
 * Loads the users who share one home, stores them on the container's current home, then notifies
 * the screen that started the task. A constructor for the share-keys screen or the tricks screen
 * sets that caller's field. Every later step uses the share-keys screen when it is set and the
 * tricks screen otherwise. doInBackground runs the blocking request; onPostExecute, on the main
 * thread, parses and merges the result or routes the error through showError.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.settings.ShareTheKeysActivity;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONArray;

public class HomeUsersRefreshTask extends AsyncTask<Void, Void, OperationResult> {

    private ShareTheKeysActivity shareKeysActivity;
    private TricksActivity tricksActivity;
    /**
     * Static and rebuilt on every run, so all instances share the controller built last.
     */
    private static GideonController gideonController;
    private String homeId;
    private Container container;

    public HomeUsersRefreshTask(ShareTheKeysActivity activity, String homeId) {
        this.shareKeysActivity = activity;
        this.homeId = homeId;
        container = ((GideonApplication)activity.getApplication()).getContainer();
    }

    public HomeUsersRefreshTask(TricksActivity activity, String homeId) {
        this.tricksActivity = activity;
        this.homeId = homeId;
        container = ((GideonApplication)activity.getApplication()).getContainer();
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        // The config comes from whichever screen was given; with the tricks constructor
        // shareKeysActivity is null, so the tricks activity is used.
        gideonController = Controllers.getGideonController(shareKeysActivity != null ? new EncryptedConfigLoader(shareKeysActivity) : new EncryptedConfigLoader(tricksActivity));
        OperationResult operationResult = null;
        try {
            operationResult = requestUsers();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return operationResult;
    }

    @Override
    protected void onPostExecute(OperationResult operationResult) {
        handleUsersResponse(operationResult);
    }

    private OperationResult requestUsers() throws IOException {
        Log.d("getAllUserFromHome", "" + homeId);
        return gideonController.homeGetAllUserFromHome(homeId).execute();
    }

    protected void handleUsersResponse(OperationResult operationResult) {
        Log.d("getAllUserFromHome_completed", "" + operationResult);
        if (operationResult != null) {
            int code = operationResult.getCode();
            switch (code) {
                case 200:
                    String result = (String) operationResult.getOutputObject();
                    try {
                        // A 200 body is parsed as a JSON array of users; a malformed body throws
                        // into the catch below, which reports a null error.
                        JSONArray jsonArray = new JSONArray(result);
                        MyParser parser = new MyParser();
                        List<User> users = parser.getUsersFromJsonArray(jsonArray);
                        User user = container.getUser();
                        // The users are attached to the container's current home, and that home
                        // replaces the home matching homeId at the end of the list. With homes [A,
                        // B], homeId A and current home A, the list becomes [B, A].
                        Home currentHome = container.getCurrentHome();
                        List<Home> homes = user.getHomes();
                        for(Home home : homes){
                            if(home.getId().equals(homeId)) {
                                // The break right after remove keeps the for-each loop from
                                // advancing over the list it just changed, which would throw
                                // ConcurrentModificationException.
                                homes.remove(home);
                                break;
                            }
                        }
                        currentHome.setUsers(users);
                        homes.add(currentHome);
                        user.setHomes(homes);
                        container.setUser(user);
                        if(shareKeysActivity != null)
                            shareKeysActivity.showUsers();
                        else
                            tricksActivity.onHomeUsersLoaded(users);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(null);
                    }
                    break;
                // These codes carry a server message, turned into readable text against the
                // calling screen; every other code and a null result pass null to showError.
                case 400:
                case 409:
                case 500:
                    if(shareKeysActivity != null){
                        showError(ServerErrorMessages.getPrettyMessage(null, shareKeysActivity, operationResult.getMessage()));
                    }
                    else
                        showError(ServerErrorMessages.getPrettyMessage(null, tricksActivity, operationResult.getMessage()));
                    break;
                default:
                    showError(null);
                    break;
            }
        }
        else
            showError(null);
    }

    /**
     * On the share-keys screen the error goes to showError. On the tricks screen it is passed to
     * onHomeUsersError.
     */
    private void showError(String error) {
        if(shareKeysActivity != null)
            shareKeysActivity.showError(error);
        else
            tricksActivity.onHomeUsersError(error);
    }
}
