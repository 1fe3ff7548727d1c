/*
 * Loads one page of chat messages for a user in the background and hands them to the chat
 * activity. The constructor stores the page number and two flags, clearList and scrollToBottom,
 * which this class only passes through to onMessagesLoaded. doInBackground builds a controller and
 * makes the call. onPostExecute first stops the activity's progress and pull-to-refresh, then
 * either delivers the parsed list or shows a dialog. Both dialogs are non-cancelable and finish
 * the chat activity when OK is pressed, so any failure closes the chat screen.
 */
package unnamed;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.chat.ChatMessagesActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class LastMessagesTask extends AsyncTask<Void, Void, OperationResult> {

    /**
     * Static, so all instances share one controller; each background run replaces it.
     */
    private static GideonController controller;
    private ChatMessagesActivity chatActivity;
    private String userId;
    private boolean clearList;
    /**
     * Sent unchanged to conversationBotMessage; this class does no paging arithmetic of its own.
     */
    private int page;
    private boolean scrollToBottom;

    public LastMessagesTask(ChatMessagesActivity chatActivity, int page, String userId, boolean clearList, boolean scrollToBottom) {
        this.chatActivity = chatActivity;
        this.userId = userId;
        this.page = page;
        this.clearList = clearList;
        this.scrollToBottom = scrollToBottom;
    }

    @Override
    protected OperationResult doInBackground(Void... voids) {
        return fetchMessages(voids);
    }

    @Override
    protected void onPostExecute(OperationResult operationResult) {
        handleMessagesResult(operationResult);
    }

    protected OperationResult fetchMessages(Void... none) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(chatActivity));
        OperationResult operationResult = null;
        try {
            operationResult = requestLastMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operationResult;
    }

    private OperationResult requestLastMessages() {
        OperationResult result = null;
        try {
            Log.d("getLastConversationBotMessage", "page " + page);
            // Runs synchronously on the background thread; any exception leaves result null, which
            // ends in the error dialog.
            result = controller.conversationBotMessage(userId, this.page).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void handleMessagesResult(OperationResult result) {
        Log.d("result_getLastConversationMessage", "" + result);

        // The progress and the refresh indicator are both reset before the code is checked, so a
        // pull-to-refresh gesture stops whatever the outcome.
        chatActivity.dismissProgress();
        chatActivity.refreshLayout.setRefreshing(false);

        if (result != null) {
            switch (result.getCode()) {
                case 200:
                    try {
                        // The body must be a JSON array string of messages; a parse failure shows
                        // the error dialog, which closes the chat on OK.
                        JSONArray jsonMessages = new JSONArray((String) result.getOutputObject());
                        List<ConversationEntry> messages = (new MyParser()).getMessagesFromJsonArray(jsonMessages);
                        Log.d("messageList", "" + messages);
                        // The two flags pass through as given, so the activity decides whether the
                        // list is replaced and whether it scrolls to the end.
                        if (chatActivity != null)

                            chatActivity.onMessagesLoaded(messages, clearList, scrollToBottom);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDialog(chatActivity.getResources().getString(R.string.there_was_an_error));
                    }
                    break;
                case 400: // Bad request
                    // 400 and 408 show the oops dialog with the readable server message; 500 shows
                    // the error dialog with it.
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, chatActivity, result.getMessage()));
                    break;
                case 408:
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, chatActivity, result.getMessage()));
                    break;
                case 500: // Error from the server
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, chatActivity, result.getMessage()));
                    break;
                default:
                    // Unlisted codes and a null result show only the generic there_was_an_error
                    // text.
                    showErrorDialog(chatActivity.getResources().getString(R.string.there_was_an_error));
            }

        } else {
            showErrorDialog(chatActivity.getResources().getString(R.string.there_was_an_error));
        }
    }

    /**
     * Because cancelable and canceledOnTouchOutside are both false, OK is the only way out of this
     * dialog, and OK finishes the chat activity.
     */
    private void showErrorDialog(String errorString) {
        new MaterialDialog.Builder(chatActivity)
                .content(errorString)
                .icon(chatActivity.getResources().getDrawable(R.drawable.errore))
                .title(chatActivity.getResources().getString(R.string.error))
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        chatActivity.finish();
                    }
                })
                .titleColor(chatActivity.getResources().getColor(R.color.blu_gideon))
                .contentColor(chatActivity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(chatActivity.getResources().getColor(R.color.grey_gideon))
                .positiveText(chatActivity.getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Same exit behaviour as showErrorDialog, with the oops title: OK is the only way out, and it
     * closes the chat activity.
     */
    private void showOopsDialog(String errorString) {
        new MaterialDialog.Builder(chatActivity)
                .content(errorString)
                .icon(chatActivity.getResources().getDrawable(R.drawable.errore))
                .title(chatActivity.getResources().getString(R.string.oops))
                .titleColor(chatActivity.getResources().getColor(R.color.blu_gideon))
                .contentColor(chatActivity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(chatActivity.getResources().getColor(R.color.grey_gideon))
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        chatActivity.finish();
                    }
                })
                .positiveText(chatActivity.getResources().getString(R.string.ok))
                .show();
    }
}
