/*
 * Sends a template search query to the server and shows the matching trick templates in the
 * template screen. handleResult hides progress first. On code 200 it marks the activity's filter
 * as active and parses the JSON array into templates. It then shows a toast with the number of
 * matches and passes the list to addTemplates. Any other code, a null result or a malformed body
 * calls showError.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.tricks.TricksTemplateActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchTemplateTask extends AsyncTask<Void, Void, OperationResult> {

    private EncryptedConfigLoader api;
    private TricksTemplateActivity activity;
    private static GideonController controller;
    private String query;

    public SearchTemplateTask(TricksTemplateActivity activity, String query) {
        this.activity = activity;
        this.query = query;
        api = new EncryptedConfigLoader(activity);
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(api);
        try {
            return sendSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult sendSearch() {
        try {
            Log.e("searchTrickTemplate", "send " + query);
            return controller.trickTemplateSearch(query).execute();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    protected void handleResult(OperationResult result) {
        Log.d("searchTrickTemplate_completed", " " + result);

        activity.hideProgress();

        if(result != null) {
            switch(result.getCode()) {
                case 200:

                    try {
                        // Set before parsing, so it stays true even when the body fails to parse
                        // and the error is shown.
                        activity.isFilterActive = true;
                        JSONArray json = new JSONArray((String) result.getOutputObject());
                        List<TrickTemplate> list = new MyParser().getTemplatesFromJsonArray(json);
                        // No toast appears for zero matches, and one match uses its own string.
                        // More than one shows the count before a string; for example, 3 matches
                        // show "3 " followed by that text.
                        if(list.size() == 1){
                            Toast.makeText(activity, activity.getResources().getString(R.string.one_template_found), Toast.LENGTH_LONG).show();
                        }else if(list.size() > 1){
                            Toast.makeText(activity, list.size()+" "+activity.getResources().getString(R.string.template_found), Toast.LENGTH_LONG).show();
                        }
                        // Called even when the list is empty.
                        activity.addTemplates(list);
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

    /**
     * Shows the generic error string through the activity's load-error display, as the page loader
     * does.
     */
    private void showError() {
        activity.showLoadError(activity.getResources().getString(R.string.error));
    }
}
