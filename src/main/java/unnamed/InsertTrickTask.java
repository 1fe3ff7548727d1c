/*
 * Creates a trick for a user on the server and, on success, adds it to the cached data and
 * restarts the background services. handleResult runs on the UI thread and first closes progress
 * and the keyboard. On code 200 it parses the returned trick and appends it to the current home in
 * the shared Container. It then records the trick's id in the sorting preferences, reports success
 * to TricksActivity, and stops and restarts the services. Code 500 reports the server's message in
 * readable form; any other code, a null result or an unparsable body reports the generic add-trick
 * error.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.service.GideonService;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertTrickTask extends AsyncTask<Void, Void, OperationResult> {

    private Trick trick;
    private static GideonController controller;
    private TricksActivity activity;
    private String userId;
    /**
     * The app-wide cache, taken from the Application at construction; handleResult changes the
     * user and current home held in it.
     */
    private Container container;

    public InsertTrickTask(TricksActivity activity, Trick trick, String userId) {
        this.userId = userId;
        this.trick = trick;
        this.activity = activity;
        container = ((GideonApplication)activity.getApplication()).getContainer();
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(activity));
        try {
            return sendInsertTrick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult sendInsertTrick() {
        try {
            Log.e("insertTrick", trick + "");
            return controller.trickInsert(userId, trick).execute();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    protected void handleResult(OperationResult result) {
        Log.d("insertTrick_completed", " " + result);
        activity.dismissProgress();
        Utils.hideKeyboard(activity);
        if(result != null) {
            switch(result.getCode()) {
                case 200:

                    try {
                        JSONObject json = new JSONObject((String) result.getOutputObject());
                        Log.d("json", json + "");
                        MyParser parser = new MyParser();
                        Trick trick = parser.getTrickFromJsonObject(json);
                        User user = container.getUser();
                        Home home = container.getCurrentHome();
                        // The home is taken out of the user's homes before its trick list changes
                        // and added back once the list is set.
                        user.getHomes().remove(home);
                        List<Trick> tricks = home.getTricks();
                        // A home with no tricks yet returns null here, so a new list is started;
                        // either way the list is stored back with setTricks.
                        if(tricks == null){
                            tricks = new ArrayList<Trick>();
                        }
                        tricks.add(trick);
                        home.setTricks(tricks);
                        user.getHomes().add(home);
                        container.setUser(user);

                        // The id comes from the trick parsed out of the server response, not from
                        // the trick object that was sent.
                        ItemsSorting.addTrickIDInPreferences(container, home, trick.getId());

                        // Success is reported with a null message, before the services are
                        // restarted.
                        activity.onResultAction(true, null);

                        ServicesUtil util = new ServicesUtil();
                        // All services are stopped first, then GideonService is started again with
                        // a new intent.
                        util.stopAllServices(activity);
                        Intent backgroundJobs = new Intent(activity, GideonService.class);
                        util.startService(activity, backgroundJobs);

                    } catch(JSONException e){
                        activity.onResultAction(false, activity.getResources().getString(R.string.error_adding_trick));
                    }

                    break;

                case 500:
                    // Concatenating with "" makes the argument a String; a null lookup result
                    // would become the text "null".
                    activity.onResultAction(false, "" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    break;

                default:
                    activity.onResultAction(false, activity.getResources().getString(R.string.error_adding_trick));
                    break;
            }
        } else {
            activity.onResultAction(false, activity.getResources().getString(R.string.error_adding_trick));
        }

    }
}
