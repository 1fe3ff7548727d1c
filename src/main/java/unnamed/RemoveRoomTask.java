/*
 * Deletes a room on the server and, on success, refreshes the cached user, the sorting preferences
 * and the home screen. The constructor caches the app's Container, doInBackground builds a
 * controller, and requestRemoval runs roomRemove synchronously. If the socket times out,
 * requestRemoval opens the home-data reload popup and sets timedOut. handleResponse on the UI
 * thread maps the status code to a reload, an oops dialog, an error dialog or that popup. The
 * timedOut flag suppresses later error dialogs, and dismissProgress is called in each branch and
 * dialog callback rather than once up front.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.dialog.CallGetUserHomeDataPopup;

import org.json.JSONObject;

public class RemoveRoomTask extends AsyncTask<Void, Void, OperationResult> {
    private PagerHomeTabActivity activity;
    private DeviceGroup room;
    /**
     * Static, so every instance shares it; each run of doInBackground reassigns it before
     * requestRemoval uses it.
     */
    private static GideonController roomController;
    /**
     * Set on the background thread in requestRemoval and read by showErrorDialog on the UI thread
     * once the task finishes; once true, no error dialog is shown because the popup already covers
     * the failure.
     */
    private boolean timedOut = false;
    /**
     * Taken from the application in the constructor; the 200 branch writes the updated user into
     * it.
     */
    private Container container;

    public RemoveRoomTask(PagerHomeTabActivity inputActivity, DeviceGroup room) {
        GideonApplication theApp = (GideonApplication) inputActivity.getApplication();
        container = theApp.getContainer();
        this.activity = inputActivity;
        this.room = room;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        roomController = Controllers.getGideonController(new EncryptedConfigLoader(this.activity));
        try {
            return requestRemoval();
        } catch (IOException e) {
            e.printStackTrace();
            // Null reaches handleResponse, which dismisses the progress and shows the generic
            // error.
            return null;
        }
    }

    protected void onPostExecute(OperationResult result) {
        this.handleResponse(result);
    }

    private OperationResult requestRemoval() throws IOException {
        GideonApplication theApp = (GideonApplication) activity.getApplication();
        // With no room there is nothing to remove; the null return also ends in the generic error
        // path.
        if (room != null) {
            try {
                User user = theApp.getContainer().getUser();
                // SocketTimeoutException is a subclass of IOException. Catching it here gives
                // timeouts their own handling, while other IO errors propagate to doInBackground.
                return roomController.roomRemove(room.getId(), user.getId()).execute();
            } catch (SocketTimeoutException e) {
                // on timeout, open the popup that reloads the user's home data
                Intent intent = new Intent(this.activity, CallGetUserHomeDataPopup.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(intent);
                timedOut = true;
                // This null still reaches handleResponse, which dismisses the progress but shows
                // no dialog because timedOut is now set.
                return null;
            }
        }
        return null;
    }

    protected void handleResponse(OperationResult outputResponse) {

        Log.d("removeRoomCompleted", "" + outputResponse);
        if (outputResponse != null) {
            switch (outputResponse.getCode()) {
                case 200:
                    try {
                        String string = (String) outputResponse.getOutputObject();
                        JSONObject json = new JSONObject(string);
                        Log.d("json", "" + json);
                        // The 200 body is the updated user, not the removed room, and it replaces
                        // the cached user in the Container.
                        User user = new MyParser().getUserFromJsonObject(json);
                        container.setUser(user);

                        // The removed room's id comes from the constructor argument; its entry is
                        // dropped from the current home's sorting preferences before the device
                        // preferences are updated.
                        ItemsSorting.removeRoomInSortingPreferences(container,container.getCurrentHome(),room.getId());
                        ItemsSorting.updateDevicesInPreferences(container);
                        // This branch does not call dismissProgress itself; reloadHome is the only
                        // success outcome.
                        this.activity.reloadHome();


                    } catch (Exception e) {
                        // Any failure in parsing or in the preference updates shows the generic
                        // error, though the user may already have been replaced in the Container
                        // by then.
                        this.activity.dismissProgress();
                        showErrorDialog(activity.getResources().getString(R.string.generic_error));
                    }
                    break;
                case 408:
                    String message = ServerErrorMessages.getPrettyMessage(null, this.activity, outputResponse.getMessage());
                    showOopsDialog("" + message);
                    break;
                case 501:
                    // For 501 both the pretty message and the raw output text are checked for "not
                    // retrieve"; the raw text is lowercased and trimmed first, while the pretty
                    // one is matched as is.
                    String grpcMessage = outputResponse.getOutputObject().toString();
                    String message3 =
                            ServerErrorMessages.getPrettyMessage(null, this.activity, outputResponse.getMessage());
                    if (message3.contains("not retrieve") || grpcMessage.toLowerCase().trim().contains("not retrieve")) {
                        // This case opens the home-data reload popup with the generic message
                        // instead of a dialog.
                        showErrorPopup(activity.getResources().getString(R.string.there_was_an_error));
                    } else {
                        this.activity.dismissProgress();
                        showErrorDialog(activity.getResources().getString(R.string.generic_error));
                    }
                    break;
                case 400:
                    String messages =
                            ServerErrorMessages.getPrettyMessage(null, this.activity, outputResponse.getMessage());
                    showOopsDialog("" + messages);
                    break;
                case 500:
                    String message2 = ServerErrorMessages.getPrettyMessage(null, this.activity, outputResponse.getMessage());
                    // Error-dialog paths call dismissProgress twice: once here and
                    // again when the dialog is confirmed.
                    this.activity.dismissProgress();
                    showErrorDialog("" + message2);
                    break;
                default:
                    this.activity.dismissProgress();
                    showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            this.activity.dismissProgress();
            showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
        }
    }

    private void showErrorPopup(String error) {
        // Dismisses the progress itself, since the popup has no callback into this task.
        this.activity.dismissProgress();
        Intent intent = new Intent(this.activity, CallGetUserHomeDataPopup.class);
        // The popup receives the text under the "message" extra.
        intent.putExtra("message", error);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
    }

    @Override
    protected void onCancelled() {
        // Cancellation also ends in dismissProgress, like every outcome other than
        // success.
        this.activity.dismissProgress();
    }

    private void showErrorDialog(String string) {
        // After a timeout the popup is already showing, so this dialog is skipped; in that case
        // the progress is dismissed only by the caller's own dismissProgress call.
        if (!timedOut) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this.activity);
            dialogBuilder.positiveText(activity.getResources().getString(R.string.ok))
                    .title(activity.getResources().getString(R.string.error))
                    .content(string)
                    .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                    .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                    .icon(activity.getResources().getDrawable(R.drawable.errore))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            activity.dismissProgress();
                        }
                    });
            // Title and content both use the OpenSans regular typeface loaded through TypeFaces.
            Typeface tf = TypeFaces.getTypeFace(activity, "opensans-regular.ttf");
            dialogBuilder.typeface(tf, tf);
            dialogBuilder.show();
        }
    }

    /**
     * Unlike showErrorDialog, this dialog does not check timedOut, so it is shown every time it is
     * called.
     */
    private void showOopsDialog(String string) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this.activity);
        dialogBuilder.positiveText(activity.getResources().getString(R.string.ok))
                .title(activity.getResources().getString(R.string.oops))
                .content(string)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The progress is dismissed only after the user confirms this
                        // dialog.
                        activity.dismissProgress();
                    }
                });
        Typeface tf = TypeFaces.getTypeFace(activity, "opensans-regular.ttf");
        dialogBuilder.typeface(tf, tf);
        dialogBuilder.show();
    }
}
