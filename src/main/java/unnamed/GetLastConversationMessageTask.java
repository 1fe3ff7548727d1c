/*
 * Loads one page of a voice-assistant conversation's messages and shows them on the speaker
 * dashboard. On a worker thread, doInBackground gets a Gideon controller, and sendRequest picks
 * the Alexa or Google Home endpoint by the device's brand. It passes the conversation's additional
 * id and the page number. On the main thread, showMessages stops the refresh indicators, then maps
 * the status code to a message list or one of several error displays.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.DashboardSpeakerActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class GetLastConversationMessageTask extends AsyncTask<Void, Void, OperationResult> {

    private DashboardSpeakerActivity speakerActivity;
    private static GideonController gideonController;
    private String conversationId;
    private int page;
    private SmartDevice conversation;

    public GetLastConversationMessageTask(DashboardSpeakerActivity speakerActivity, int page, SmartDevice conversation) {
        this.speakerActivity = speakerActivity;
        // Requests use the additional id rather than the device id.
        this.conversationId = conversation.getAdditionalId();
        this.page = page;
        this.conversation = conversation;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        gideonController =
                Controllers.getGideonController(new EncryptedConfigLoader(speakerActivity));
        OperationResult result = null;
        try {
            result = sendRequest();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private OperationResult sendRequest() throws IOException {
        OperationResult result = null;

        Log.d("getLastConversationMessage", "conversationID " + conversationId + " page: " + page);

        try {
            // Only the exact brand "Amazon" selects the Alexa call; any other value, including
            // "amazon" in lower case, goes to Google Home. A null brand makes the string switch
            // throw, and the catch below turns that into a null result.
            switch (conversation.getBrand()) {
                case "Amazon": {
                    result = gideonController.conversationAlexaMessage(this.conversationId, this.page).execute();
                    break;
                } default: {
                    result = gideonController.conversationGoogleHomeMessage(this.conversationId, this.page).execute();
                } break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        showMessages(result);
    }

    protected void showMessages(OperationResult result) {
        Log.d("result_getLastConversationMessage", ""+result);

        // The synchronizing and refresh state is reset first, so the list can be pulled again
        // whatever the outcome.
        speakerActivity.hideSynchronizing();
        speakerActivity.swipeRefreshLayout.setRefreshing(false);
        speakerActivity.swipeRefreshLayout.setEnabled(true);

        if (result != null) {
            switch (result.getCode()) {
                case 400:
                case 408: {
                    speakerActivity.showOopsError(""+ServerErrorMessages.getPrettyMessage(
                            null, speakerActivity, result.getMessage()));
                } break;
                case 200: {
                    try {
                        // A 200 body must be a JSON array string; one that fails to parse is
                        // caught and shown as the generic error.
                        JSONArray responseJson = new JSONArray((String) result.getOutputObject());
                        List messageList = new MyParser().getMessagesFromJsonArray(responseJson);
                        Log.d("messageList", "" + messageList);
                        speakerActivity.showMessages(messageList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        speakerActivity.showError(
                                speakerActivity.getResources().getString(R.string.there_was_an_error));
                    }
                } break;
                case 429: {
                    // A 429 shows no error here; it is handed to ErrorManager together with the
                    // conversation device.
                    ErrorManager.changePasswordAccount(speakerActivity, conversation);
                } break;
                case 500: {
                    // Unlike 400 and 408, which go through showOopsError, a 500 goes through
                    // showError with the server's readable message.
                    speakerActivity.showError(""+ServerErrorMessages.getPrettyMessage(
                            null, speakerActivity, result.getMessage()));
                } break;
                default: {
                    speakerActivity.showError(
                            speakerActivity.getResources().getString(R.string.there_was_an_error));
                }
            }
        } else {
            speakerActivity.showError(
                    speakerActivity.getResources().getString(R.string.there_was_an_error));
        }
    }
}
