/*
 * Fetches one page of trick templates and appends it to the template list screen, which supports
 * loading page by page. The page number given at construction is sent with the request. On code
 * 200 the JSON array is parsed into templates and added both to the activity's defaultTemplates
 * and to its displayed list. The activity's isLoadingMore flag is then cleared so the next page
 * can be requested. Code 500 sets the activity's page to -1 with no error shown, and any other
 * failure shows a load error.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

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

public class LoadTemplatePageTask extends AsyncTask<Void, Void, OperationResult> {

    private EncryptedConfigLoader api;
    private TricksTemplateActivity activity;
    private static GideonController controller;
    /**
     * Page 0 is the first page and never triggers the scroll after loading.
     */
    private int page;

    public LoadTemplatePageTask(TricksTemplateActivity activity, int page) {
        this.activity = activity;
        api = new EncryptedConfigLoader(activity);
        this.page = page;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(api);
        try {
            return fetchPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult fetchPage() {
        try {
            Log.e("getAllTrickTemplatePage", "send page " + page);
            return controller.trickTemplatePage(page).execute();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    protected void handleResult(OperationResult result) {
        Log.d("getAllTrickTemplate_completed", " " + result);

        // Both progress views are hidden before the result is read, so they close on every
        // outcome.
        activity.hideProgress();
        activity.progressMore.setVisibility(View.GONE);

        if(result != null) {
            switch(result.getCode()) {
                case 200:

                    try {
                        JSONArray json = new JSONArray((String) result.getOutputObject());
                        Log.d("json", json + "");
                        MyParser parser = new MyParser();
                        List<TrickTemplate> list = parser.getTemplatesFromJsonArray(json);
                        activity.defaultTemplates.addAll(list); //also keep the loaded items in the default templates list
                        activity.addTemplates(list);
                        // Cleared only on this success path; on the 500 and error paths this task
                        // leaves the flag unchanged.
                        activity.isLoadingMore = false;
                        if (page > 0) { //not the first page: scroll to the newly loaded items
                            // Scrolls to one past the last fully visible item; for example, if
                            // position 9 is the last fully visible one, the list scrolls to
                            // position 10.
                            activity.recyclerView.smoothScrollToPosition(activity.templateLayoutManager.findLastCompletelyVisibleItemPosition() + 1);

                        }
                    } catch(JSONException e){
                        showError();
                    }

                    break;

                case 500:
                    // No error is shown for 500; the only change is writing -1 into the activity's
                    // page field.
                    activity.page = -1;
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
        activity.showLoadError(activity.getResources().getString(R.string.error));
    }
}
