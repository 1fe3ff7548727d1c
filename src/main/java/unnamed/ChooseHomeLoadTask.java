/*
 * Loads the homes belonging to a user on a background thread and gives the ones not marked removed
 * to ChooseHomeActivity. The constructor first tells the application container it need not update.
 * doInBackground then builds a controller from an EncryptedConfigLoader and runs
 * homeGetAllWithoutUser. onPostExecute passes the result to handleResult on the main thread, which
 * hides the progress indicator and then either parses the JSON body or shows an error dialog
 * chosen by status code.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.login.ChooseHomeActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class ChooseHomeLoadTask extends AsyncTask<Void, Void, OperationResult>{

    private ChooseHomeActivity chooseHomeActivity;
    /**
     * Static, so every instance shares it; each doInBackground assigns it just before request
     * reads it.
     */
    private static GideonController controller;
    private String userId;


    public ChooseHomeLoadTask(ChooseHomeActivity currActivity, String userId) {
        this.chooseHomeActivity = currActivity;
        this.userId = userId;
        GideonApplication application = (GideonApplication) currActivity.getApplication();
        // Runs when the task is built, before execute, so the container flag is cleared even if
        // the task never runs.
        application.getContainer().setContainerToUpdate(false);
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        EncryptedConfigLoader loader = new EncryptedConfigLoader(chooseHomeActivity);
        controller = Controllers.getGideonController(loader);
        try {
            return request();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException leaves the result null, and handleResult turns that into the generic
        // error dialog.
        return null;
    }

    private OperationResult request() throws IOException {
        Log.d("getAllGuestNotification", "" + userId);
        return controller.homeGetAllWithoutUser(userId).execute();
    }

    @Override
    protected void onPostExecute(OperationResult apiResponse) {
        handleResult(apiResponse);
    }

    protected void handleResult(OperationResult apiResponse) {

        Log.d("TAGPRINT", "RESULT " + apiResponse);

        // Hidden before the null check, so the indicator goes away on success and on every error
        // path.
        chooseHomeActivity.hideProgress();

        if (apiResponse != null) {

            int status_code = apiResponse.getCode();

            switch (status_code) {

                case 200:
                    // The body is read as the JSON array text; only a JSONException from parsing
                    // is caught below.
                    String json = (String) apiResponse.getOutputObject();
                    try {
                        JSONArray array = new JSONArray(json);
                        MyParser parser = new MyParser();
                        List<Home> homeList = parser.getHomesFromJsonArray(array);
                        Log.d("homeList", " " + homeList);
                        List<Home> homeToDelete = new ArrayList<Home>();
                        for (Home home : homeList){
                            // Removed is a string flag, and only the exact value "true" drops a
                            // home, so "false" or "TRUE" keep it.
                            if (home.getRemoved().equals("true")){
                                homeToDelete.add(home);
                            }
                        }
                        // Removal happens after the loop because removing from homeList inside the
                        // for-each could throw ConcurrentModificationException. For example, homes
                        // A, B and C with B removed leave [A, C].
                        homeList.removeAll(homeToDelete);
                        chooseHomeActivity.setHomes(homeList);

                    } catch (JSONException e) {
                        chooseHomeActivity.showErrorDialog(chooseHomeActivity.getResources().getString(R.string.there_was_an_error),
                                chooseHomeActivity.getResources().getString(R.string.error_));
                        e.printStackTrace();
                    }
                    break;

                // 400 and 408 share a dialog titled with R.string.oops; 500 below shows the same
                // server message under the R.string.error_ title.
                case 400:
                case 408:
                    chooseHomeActivity.showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, chooseHomeActivity, apiResponse.getMessage()),
                            chooseHomeActivity.getResources().getString(R.string.oops));

                    break;

                case 500:
                    chooseHomeActivity.showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, chooseHomeActivity, apiResponse.getMessage()),
                            chooseHomeActivity.getResources().getString(R.string.error_));

                    break;

                // Any other code, including other 2xx codes, gets the generic message.
                default:
                    chooseHomeActivity.showErrorDialog(chooseHomeActivity.getResources().getString(R.string.there_was_an_error),
                            chooseHomeActivity.getResources().getString(R.string.error_));

                    break;
            }
        } else {
            chooseHomeActivity.showErrorDialog(chooseHomeActivity.getResources().getString(R.string.there_was_an_error),
                    chooseHomeActivity.getResources().getString(R.string.error_));
        }

    }

}
