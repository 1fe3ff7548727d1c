/*
 * Sends a linked-account update to the server in the background for a remote-auth screen. On
 * success it stores the account returned by the server in the current home and hands that
 * account's id to the activity. The constructor captures the container and its user,
 * doInBackground builds a controller and runs the call, and onPostExecute either updates stored
 * state or shows an error. Every failure path, including a null result, a non-200 code or an
 * unparseable body, shows the same there_was_an_error text through RemoteAuthActivity.showError.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.installation.RemoteAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUpdateTask extends AsyncTask<Void, Void, OperationResult> {

    /**
     * Static, so all instances share one controller; each background run replaces it.
     */
    private static GideonController controller;
    private RemoteAuthActivity activity;
    private Container container;
    private LinkedAccount account;
    private User user;

    @Override
    protected OperationResult doInBackground(Void... params) {
        return updateAccount(params);
    }

    @Override
    protected void onPostExecute(OperationResult operationResult) {
        handleUpdateResult(operationResult);
    }

    public AccountUpdateTask(RemoteAuthActivity activity, LinkedAccount account) {
        this.activity = activity;
        container = ((GideonApplication) this.activity.getApplication()).getContainer();
        this.account = account;
        // The user is read when the task is built, not when the result arrives, and that captured
        // object is the one changed and written back on success.
        this.user = container.getUser();

    }

    protected OperationResult updateAccount(Void... none) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(this.activity));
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
            Log.d("updateAccount", "account " + account);

            // Runs synchronously on the background thread; an IOException leaves result null,
            // which ends in the generic error.
            result = controller.accountUpdate(account).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void handleUpdateResult(OperationResult result) {
        Log.d("UpdateAccountByCredential", "" + result);
        if (result != null) {
            switch (result.getCode()) {
                case 200:
                    Home currentHome = container.getCurrentHome();
                    List<LinkedAccount> linkedAccounts = currentHome.getAccounts();
                    User user = this.user;
                    // The home is removed from the user's homes before its accounts change and is
                    // added back after the new list is set.
                    user.getHomes().remove(currentHome);
                    if (linkedAccounts == null) {
                        linkedAccounts = new ArrayList<LinkedAccount>();
                    }

                    try {
                        // The body is read as a JSON object string; a malformed body jumps to the
                        // catch below before the account list is touched.
                        JSONObject jsonObj = new JSONObject((String) result.getOutputObject());
                        Log.d("json", "" + jsonObj);
                        LinkedAccount updatedAccount = (new MyParser()).getAccountFromJsonObject(jsonObj);
                        // Replace the stored copy of this account with the one returned by the server
                        LinkedAccount toBeDeletedAccount = null;
                        // Matches on the id of the account that was sent and stops at the first
                        // hit, so at most one stored entry is replaced.
                        for (LinkedAccount linkedAccount : linkedAccounts) {
                            if (linkedAccount.getId().equals(account.getId())) {
                                toBeDeletedAccount = linkedAccount;
                                break;
                            }
                        }
                        if (toBeDeletedAccount != null) {
                            linkedAccounts.remove(toBeDeletedAccount);
                        }
                        // The parsed server copy is stored here rather than the sent object, and
                        // its id is the one startAccountTask receives.
                        linkedAccounts.add(updatedAccount);
                        currentHome.setAccounts(linkedAccounts);
                        user.getHomes().add(currentHome);
                        container.setUser(user);
                        activity.startAccountTask(updatedAccount.getId());
                        // Leaves the switch on success, so the error call in the catch runs only
                        // after a JSONException.
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        RemoteAuthActivity.showError(activity.getResources().getString(R.string.there_was_an_error));
                    }
                    break;
                // The 400, 408, 500 and default cases all show the same message; they differ only
                // in their labels.
                case 400: // Bad request
                    RemoteAuthActivity.showError(activity.getResources().getString(R.string.there_was_an_error));
                    break;
                case 408:
                    RemoteAuthActivity.showError(activity.getResources().getString(R.string.there_was_an_error));
                    break;
                case 500: // Error from the server
                    RemoteAuthActivity.showError(activity.getResources().getString(R.string.there_was_an_error));
                    break;
                default:
                    RemoteAuthActivity.showError(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            RemoteAuthActivity.showError(activity.getResources().getString(R.string.there_was_an_error));
        }
    }
}
