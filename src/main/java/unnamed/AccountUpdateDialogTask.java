/*
 * Sends one linked-account update to the server off the main thread while a blocking progress
 * dialog is shown, then applies the outcome on the main thread. The constructor shows the dialog
 * at once, doInBackground builds a controller and makes the call, and onPostExecute dismisses the
 * dialog. On code 200 it swaps the account into the current home of the stored user; on any other
 * code it reports an error. A PagerMusicPlayer activity gets its own dialogs and the updated
 * account, while any other activity gets an ErrorManager message and, on success, a device
 * command.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class AccountUpdateDialogTask extends AsyncTask<Void, Void, OperationResult> {

    /**
     * Static, so every instance of this task shares one controller; each background run replaces
     * it before use.
     */
    private static GideonController controller;
    private Activity activity;
    private Container container;
    private LinkedAccount account;
    private ProgressDialog progressDialog;
    private SmartDevice device;

    @Override
    protected OperationResult doInBackground(Void... params) {
        return updateAccount(params);
    }

    @Override
    protected void onPostExecute(OperationResult operationResult) {
        handleUpdateResult(operationResult);
    }

    public AccountUpdateDialogTask(Activity activity, LinkedAccount account, SmartDevice device) {
        // The dialog is shown from the constructor, so the task must be built on the main thread,
        // and the dialog stays up until handleUpdateResult runs.
        showProgressDialog(activity.getResources().getString(R.string.wait_a_moment), activity);
        container = ((GideonApplication) activity.getApplication()).getContainer();
        this.activity = activity;
        this.account = account;
        this.device = device;
    }

    public void showProgressDialog(final String simpleProgessText, Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(simpleProgessText);
        // Touches outside the dialog do not close it; only dismissProgressDialog does.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }

    protected OperationResult updateAccount(Void... none) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(this.activity));
        // Stays null if the request throws anything, which handleUpdateResult treats the same as
        // an unlisted error code.
        OperationResult operationResult = null;
        try {
            operationResult = requestAccountUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operationResult;
    }

    private OperationResult requestAccountUpdate() {
        OperationResult result = null;
        try {
            Log.d("UpdateAccount", "" + account);

            // execute() runs the call synchronously on this background thread; an IOException
            // leaves result null.
            result = controller.accountUpdate(account).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void handleUpdateResult(OperationResult result) {
        Log.d("UpdateAccount", "" + result);

        if (progressDialog != null) {
            dismissProgressDialog();
        }
        if (result != null) {
            switch (result.getCode()) {
                case 200:
                    // Replace the stored copy of this account with the updated one
                    Home currentHome = container.getCurrentHome();
                    // A null account list is replaced by an empty one below, so the first account
                    // stored for a home is simply appended.
                    List<LinkedAccount> linkedAccounts = currentHome.getAccounts();
                    User user = container.getUser();
                    // The home is taken out of the user's homes before its account list changes,
                    // and the same Home object is added back once the new list is set.
                    user.getHomes().remove(currentHome);
                    if (linkedAccounts == null) {
                        linkedAccounts = new ArrayList<>();
                    }
                    LinkedAccount toBeDeletedAccount = null;
                    // Matches by id without breaking, so if two stored entries share the id, the
                    // later one is removed and the earlier one stays. For example, with entries
                    // [A(id 7), B(id 7)] and an update for id 7, B is removed and A remains beside
                    // the new account.
                    for (LinkedAccount linkedAccount : linkedAccounts) {
                        if (linkedAccount.getId().equals(account.getId()))
                            toBeDeletedAccount = linkedAccount;
                    }
                    if (toBeDeletedAccount != null) {
                        linkedAccounts.remove(toBeDeletedAccount);
                    }
                    // Stores the task's own account object, not a copy returned by the server;
                    // with no earlier match this just appends it.
                    linkedAccounts.add(account);
                    currentHome.setAccounts(linkedAccounts);
                    user.getHomes().add(currentHome);
                    // Writes the changed user back into the container so later readers see the new
                    // account list.
                    container.setUser(user);
                    showSuccess();
                    break;
                case 500: // Server error
                    // Server errors go to the music player's own dialog with a readable message;
                    // other activities get the finishing error.
                    if (activity instanceof PagerMusicPlayer) {
                        ((PagerMusicPlayer) activity).dismissProgressDialog();
                        ((PagerMusicPlayer) activity).showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    } else
                        showErrorFinish();
                    break;
                default: // other server problem
                    // Any code other than 200 and 500 ends here, as does a null result.
                    showErrorMessage();
            }
        } else {
            showErrorMessage();
        }
    }

    private void showErrorMessage() {
        if (activity instanceof PagerMusicPlayer) {
            ((PagerMusicPlayer) activity).dismissProgressDialog();
            ((PagerMusicPlayer) activity).showErrorDialog(activity.getResources().getString(R.string.error));
        } else
            showErrorFinish();
    }

    /**
     * Exceptions from dismiss are swallowed, so a dialog whose window is already gone does not
     * break result handling.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void showSuccess() {
        if (activity instanceof PagerMusicPlayer) {
            ((PagerMusicPlayer) activity).setSpotifyAccount(account);
        } else {
            ErrorManager.showMessage(activity, activity.getResources().getString(R.string.success), activity.getResources().getString(R.string.account_updated));
            // Sent only after a 200 and only outside the music player, with the id of the user
            // currently in the container.
            CommandSender.sendDeviceCommandNoContext(activity, this.device, this.container.getUser().getId());
        }
    }

    private void showErrorFinish() {
        ErrorManager.showErrorFinish(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.error_update_account));
    }
}
