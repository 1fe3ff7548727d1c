/*
 * Loads one trick by id from the server and opens it for editing in the home screen. The request
 * runs in doInBackground. handleResult first dismisses the activity's progress; then, on code 200,
 * it parses the JSON string body into a Trick with MyParser and passes it to editTrick. Any other
 * code, a null result from a failed request, or a body that is not valid JSON shows the same
 * generic error dialog.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTrickDataTask extends AsyncTask<Void, Void, OperationResult> {

    private PagerHomeTabActivity activity;
    private EncryptedConfigLoader api;
    /**
     * Shared by all instances of the task and reassigned in each doInBackground, so the field
     * holds the controller from the latest run.
     */
    private static GideonController controller;
    private String trickId;

    public GetTrickDataTask(PagerHomeTabActivity activity, String trickId) {
        this.activity = activity;
        this.trickId = trickId;
        api = new EncryptedConfigLoader(activity);
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(api);
        try {
            return fetchTrick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult fetchTrick() {
        try {
            Log.e("getTrickData", trickId + "");
            return controller.trickGet(trickId).execute();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    protected void handleResult(OperationResult result) {
        Log.d("getTrickData_completed", " " + result);
        // Dismissed before the result is checked, so the progress indicator closes on success and
        // on every error path.
        activity.dismissProgress();
        if(result != null) {
            switch(result.getCode()) {
                case 200:

                    try {
                        // The body is read as JSON text; a malformed string throws JSONException,
                        // which goes to showError.
                        JSONObject json = new JSONObject((String) result.getOutputObject());
                        Log.d("json", json + "");
                        MyParser parser = new MyParser();
                        Trick trick = parser.getTrickFromJsonObject(json);
                        activity.editTrick(trick);

                    } catch(JSONException e){
                        showError();
                    }

                    break;

                default:
                    showError();
                    break;
            }
        } else {
            showError();
        }
    }

    private void showError() {
        activity.showErrorDialog(activity.getResources().getString(R.string.error));
    }
}
