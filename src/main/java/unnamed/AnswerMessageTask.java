/*
 * Sends a user's message for the current home to the server in the background and delivers the
 * answer, or an error, to whichever screen started the task. Each of the three constructors
 * records one of a chat activity, a home pager activity or a voice message dialog, plus a shared
 * context used for the controller and dialogs. doInBackground builds a controller and makes the
 * call. onPostExecute checks the screen references in the fixed order chat, pager, voice dialog to
 * pick the receiver. The chat screen gets a parsed conversation entry, while the other two get the
 * answer string from the JSON reply.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.chat.ChatMessagesActivity;
import mobile.alfred.com.ui.dialog.DialogVoiceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerMessageTask extends AsyncTask<Void, Void, OperationResult> {

    /**
     * Static, so every instance shares one controller; each background run replaces it.
     */
    private static GideonController controller;
    /**
     * Each constructor sets this to the same object as its screen reference; it is used for the
     * config loader and for the fallback dialogs.
     */
    private Activity context;
    private Container container;
    private String message;
    private String userId;

    /**
     * Each constructor sets exactly one of these three screen references and leaves the other two
     * null, and handleAnswerResult routes on whichever is non-null.
     */
    private ChatMessagesActivity chatActivity;
    private PagerHomeTabActivity pagerActivity;

    private DialogVoiceMessage voiceDialog;

    public AnswerMessageTask(ChatMessagesActivity chatActivity, String message, String userId) {
        this.chatActivity = chatActivity;
        this.message = message;
        this.userId = userId;
        container = ((GideonApplication) this.chatActivity.getApplication()).getContainer();
        context = chatActivity;
    }

    public AnswerMessageTask(PagerHomeTabActivity pagerActivity, String message, String userId) {
        this.pagerActivity = pagerActivity;
        this.message = message;
        this.userId = userId;
        container = ((GideonApplication) this.pagerActivity.getApplication()).getContainer();
        context = pagerActivity;
    }

    public AnswerMessageTask(DialogVoiceMessage voiceDialog, String message, String userId) {
        this.voiceDialog = voiceDialog;
        this.message = message;
        this.userId = userId;
        container = ((GideonApplication) voiceDialog.getApplication()).getContainer();
        context = voiceDialog;
    }

    @Override
    protected OperationResult doInBackground(Void... voids) {
        return fetchAnswer(voids);
    }

    @Override
    protected void onPostExecute(OperationResult operationResult) {
        handleAnswerResult(operationResult);
    }

    protected OperationResult fetchAnswer(Void... none) {
        // A new controller is built on each run from the context's config.
        controller = Controllers.getGideonController(new EncryptedConfigLoader(context));
        OperationResult operationResult = null;
        try {
            operationResult = requestAnswer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operationResult;
    }

    private OperationResult requestAnswer() {
        OperationResult result = null;
        try {
            Log.d("answer", "HOME_ID " + container.getCurrentHomeId() + "\nmessage " + message + "\nuserID " + userId);

            // The home id is read from the container at call time on the background thread; any
            // exception leaves result null.
            result = controller.answerQuery(container.getCurrentHomeId(), message, userId).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void handleAnswerResult(OperationResult result) {
        Log.d("result_answer", "" + result);
        if (result != null) {
            switch (result.getCode()) {
                case 200:
                    ConversationEntry entry = null;
                    try {
                        // Parsed for the chat screen; if parsing fails, entry stays null and that
                        // null is what onMessageSent receives.
                        JSONObject jsonObj = new JSONObject((String) result.getOutputObject());
                        entry = (new MyParser()).getMessageFromJsonObject(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (chatActivity != null) {
                        chatActivity.onMessageSent(entry);
                    } else {
                        try {
                            // The body is parsed again for the pager or voice dialog, which only
                            // use its answer field. A missing answer key makes getString throw
                            // JSONException, and then nothing is shown.
                            JSONObject obj = new JSONObject((String) result.getOutputObject());
                            // The pager passes the answer to showMessage; otherwise it goes to the
                            // voice dialog's showWarningAndFinish.
                            if (pagerActivity != null)
                                pagerActivity.showMessage(obj.getString("answer"));
                            else
                                voiceDialog.showWarningAndFinish(obj.getString("answer"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;

                // 400 and 408 route the server's message text identically. The oops dialog is
                // reached only when all three screen references are null.
                case 400: // Bad request
                    if (chatActivity != null) {
                        chatActivity.onMessageSendFailed("" + result.getMessage());
                    } else {

                        if (pagerActivity != null) {
                            pagerActivity.showToast("" + result.getMessage());
                        } else {
                            if (voiceDialog != null) {
                                voiceDialog.showErrorAndFinish("" + result.getMessage());
                            } else {
                                showOopsDialog("" + result.getMessage());
                            }
                        }
                    }
                    break;
                case 408:
                    if (chatActivity != null) {
                        chatActivity.onMessageSendFailed("" + result.getMessage());
                    } else {

                        if (pagerActivity != null) {
                            pagerActivity.showToast("" + result.getMessage());
                        } else {

                            if (voiceDialog != null) {
                                voiceDialog.showErrorAndFinish("" + result.getMessage());
                            } else {
                                showOopsDialog("" + result.getMessage());
                            }
                        }
                    }
                    break;
                // Same routing as 400, except that the last fallback is the error dialog instead
                // of the oops dialog.
                case 500: // Error from the server
                    if (chatActivity != null) {
                        chatActivity.onMessageSendFailed("" + result.getMessage());
                    } else {

                        if (pagerActivity != null) {
                            pagerActivity.showToast("" + result.getMessage());
                        } else {

                            if (voiceDialog != null) {
                                voiceDialog.showErrorAndFinish("" + result.getMessage());
                            } else {
                                showErrorDialog("" + result.getMessage());
                            }
                        }
                    }
                    break;
                // Unlisted codes show the localized there_was_an_error text instead of the server
                // message, read from the receiving screen's own resources.
                default:
                    if (chatActivity != null) {
                        chatActivity.onMessageSendFailed(chatActivity.getResources().getString(R.string.there_was_an_error));
                    } else {

                        if (pagerActivity != null) {
                            pagerActivity.showToast(pagerActivity.getResources().getString(R.string.there_was_an_error));
                        } else {

                            if (voiceDialog != null) {
                                voiceDialog.showErrorAndFinish(voiceDialog.getResources().getString(R.string.there_was_an_error));
                            } else {
                                showErrorDialog("" + context.getResources().getString(R.string.there_was_an_error));
                            }
                        }
                    }
            }

        } else {
            // A null result means the request threw or returned nothing, and it is handled the
            // same way as an unlisted code.
            if (chatActivity != null) {
                chatActivity.onMessageSendFailed(chatActivity.getResources().getString(R.string.there_was_an_error));
            } else {

                if (pagerActivity != null) {
                    pagerActivity.showToast(pagerActivity.getResources().getString(R.string.there_was_an_error));
                } else {

                    if (voiceDialog != null) {
                        voiceDialog.showErrorAndFinish(voiceDialog.getResources().getString(R.string.there_was_an_error));
                    } else {
                        showErrorDialog("" + context.getResources().getString(R.string.there_was_an_error));
                    }
                }
            }
        }
    }


    /**
     * The OK callback only calls the default handler, so pressing OK just closes the dialog; it is
     * reached only on the fallback paths where no screen reference is set.
     */
    private void showErrorDialog(String errorString) {
        new MaterialDialog.Builder(context)
                .content(errorString)
                .icon(context.getResources().getDrawable(R.drawable.errore))
                .title(context.getResources().getString(R.string.error))
                .titleColor(context.getResources().getColor(R.color.blu_gideon))
                .contentColor(context.getResources().getColor(R.color.blu_gideon))
                .negativeColor(context.getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                })
                .positiveText(context.getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Same look and OK behaviour as showErrorDialog but with the oops title; it is used only as
     * the 400 and 408 fallback.
     */
    private void showOopsDialog(String errorString) {
        new MaterialDialog.Builder(context)
                .content(errorString)
                .icon(context.getResources().getDrawable(R.drawable.errore))
                .title(context.getResources().getString(R.string.oops))
                .titleColor(context.getResources().getColor(R.color.blu_gideon))
                .contentColor(context.getResources().getColor(R.color.blu_gideon))
                .negativeColor(context.getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                })
                .positiveText(context.getResources().getString(R.string.ok))
                .show();
    }
}
