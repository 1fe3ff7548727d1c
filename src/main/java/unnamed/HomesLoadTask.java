/*
 * Loads the user's homes with homeGetAllWithUser on a background thread and gives the ones not
 * marked removed to HomeSettingsActivity. handleResult runs on the main thread and dismisses the
 * host's progress dialog first. It then either sets the filtered list or sends the failure to the
 * host's own dialogs. 400 and 409 go to showErrorDialog, while 500, other codes, a null result and
 * a JSON parse failure go to showRetryDialog.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.settings.HomeSettingsActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class HomesLoadTask extends AsyncTask<Void, Void, OperationResult>{

    private HomeSettingsActivity homeSettingsActivity;
    /**
     * Static and shared by all instances; reassigned in each doInBackground before request reads
     * it.
     */
    private static GideonController controller;
    private String userId;


    public HomesLoadTask(HomeSettingsActivity currActivity, String userId) {
        this.homeSettingsActivity = currActivity;
        this.userId = userId;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        EncryptedConfigLoader loader = new EncryptedConfigLoader(homeSettingsActivity);
        controller = Controllers.getGideonController(loader);
        try {
            return request();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult request() throws IOException {
        Log.d("getAllHomesWithUser", "" + userId);
        return controller.homeGetAllWithUser(userId).execute();
    }

    @Override
    protected void onPostExecute(OperationResult apiResponse) {
        handleResult(apiResponse);
    }

    protected void handleResult(OperationResult apiResponse) {

        Log.d("TAGPRINT", "RESULT " + apiResponse);

        // Dismissed before any branch, so every outcome closes the progress dialog.
        homeSettingsActivity.dismissProgressDialog();

        if (apiResponse != null) {

            int status_code = apiResponse.getCode();

            switch (status_code) {

                case 200:
                    String json = (String) apiResponse.getOutputObject();
                    try {
                        JSONArray array = new JSONArray(json);
                        MyParser parser = new MyParser();
                        List<Home> homeList = parser.getHomesFromJsonArray(array);
                        List<Home> houseToDelete = new ArrayList<Home>();

                        for (Home house : homeList){
                            // Only the exact string "true" marks a home as removed.
                            if (house.getRemoved().equals("true")){
                                houseToDelete.add(house);
                            }
                        }

                        // Removed after the loop, since removing inside the for-each could throw
                        // ConcurrentModificationException; homes A, B and C with C removed become
                        // [A, B].
                        homeList.removeAll(houseToDelete);

                        Log.d("homeList", " " + homeList);

                        homeSettingsActivity.setHomes(homeList);

                    } catch (JSONException e) {

                        // A parse failure offers a retry with the generic text, and the exception
                        // is not logged.
                        homeSettingsActivity.showRetryDialog(homeSettingsActivity.getResources().getString(R.string.there_was_an_error));

                    }
                    break;

                // 409 is grouped with 400 here, while 408 falls to the default retry dialog.
                case 400:
                case 409:
                    homeSettingsActivity.showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, homeSettingsActivity, apiResponse.getMessage()));
                    break;

                case 500:
                    // Server errors get the retry dialog with the server message, and so do
                    // unknown codes below with the generic text.
                    homeSettingsActivity.showRetryDialog("" + ServerErrorMessages.getPrettyMessage(null, homeSettingsActivity, apiResponse.getMessage()));
                    break;

                default:
                    homeSettingsActivity.showRetryDialog(homeSettingsActivity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            homeSettingsActivity.showRetryDialog(homeSettingsActivity.getResources().getString(R.string.there_was_an_error));

        }

    }

}
