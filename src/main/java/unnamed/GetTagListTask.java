/*
 * Fetches the list of trick-template tags from the server on a background thread and hands it to
 * the template screen. doInBackground gets the controller from the config loader built in the
 * constructor, and fetchTagList runs the request. onPostExecute then passes the result to
 * handleResult on the UI thread. A null result, from an I/O failure or any other exception, is
 * dropped without telling the user, and so is any code other than 200.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.tricks.TricksTemplateActivity;

public class GetTagListTask extends AsyncTask<Void, Void, OperationResult> {

    private EncryptedConfigLoader api;
    private TricksTemplateActivity activity;
    /**
     * Static, so all instances share it; each doInBackground replaces it before the request is
     * made.
     */
    private static GideonController controller;

    public GetTagListTask(TricksTemplateActivity activity) {
        this.activity = activity;
        api = new EncryptedConfigLoader(activity);
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(api);
        try {
            return fetchTagList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult fetchTagList() {
        try {
            Log.e("getTrickTemplateTagList", "send");
            return controller.trickTemplateTags().execute();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    protected void handleResult(OperationResult result) {
        Log.d("getTrickTemplateTagList_completed", " " + result);
        if(result != null) {
            switch(result.getCode()) {
                case 200:

                    // Unchecked cast: on code 200 the output object is used as a list of tag
                    // strings. A null list leaves the activity's tags as they were.
                    ArrayList<String> tags = (ArrayList<String>)result.getOutputObject();
                    if(tags != null) {
                        activity.setAllTags(tags);
                    }
                    break;

                default:
                    //do nothing
                    break;
            }
        }

    }
}
