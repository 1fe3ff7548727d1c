/*
 * Sends an updated linked account for a user to the server in the background, then replaces the
 * stored copy in the current home and reports to one of three install activities. Each constructor
 * sets one caller field. handleResponse checks the local hub caller first, then remote auth, and
 * otherwise uses the pager, so the pager field has to be set when the other two are null.
 * doRequest builds the controller and calls sendUpdate, and onPostExecute passes the result, null
 * on failure, to handleResponse.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.installation.LocalHubInstallationActivity;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;
import mobile.alfred.com.ui.installation.RemoteAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAccountTask extends AsyncTask<Void, Void, OperationResult> {

    private Activity context;
    /**
     * Static, shared by all instances and replaced at the start of each doRequest.
     */
    private static GideonController gideonController;
    /**
     * The user passed in, not read from the Container; on success its homes are edited and it
     * becomes the Container's user.
     */
    private User user;
    private LinkedAccount account;
    private LocalHubInstallationActivity localHubActivity;
    private RemoteAuthActivity remoteAuthActivity;
    private PagerInstallDeviceActivity pagerActivity;
    /**
     * Set only by the pager constructor and passed back unchanged to onAccountUpdated.
     */
    private String callbackTag;

    public UpdateAccountTask(LocalHubInstallationActivity activity, User user, LinkedAccount account) {
        this.localHubActivity = activity;
        this.user = user;
        this.account = account;
        context = activity;
    }

    public UpdateAccountTask(RemoteAuthActivity activity, User user, LinkedAccount account) {
        this.remoteAuthActivity = activity;
        this.user = user;
        this.account = account;
        context = activity;
    }

    public UpdateAccountTask(PagerInstallDeviceActivity activity, User user, LinkedAccount account, String callbackTag) {
        this.pagerActivity = activity;
        this.user = user;
        this.account = account;
        context = activity;
        this.callbackTag = callbackTag;
    }


    @Override
    protected OperationResult doInBackground(Void... params) {
        return doRequest(params);
    }

    /**
     * Catches anything other than IOException that sendUpdate throws; both kinds of failure return
     * null.
     */
    protected OperationResult doRequest(Void... params) {
        gideonController = Controllers.getGideonController(new EncryptedConfigLoader(context));
        try {
            return sendUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult sendUpdate() {
        try {
            OperationResult result;
            // Blocks on the worker thread while the user id and the whole account object are sent.
            result = gideonController.accountUpdateUser(user.getId(), account).execute();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResponse(result);

    }

    protected void handleResponse(OperationResult result) {
        // The local hub's progress is dismissed first, whatever the outcome.
        if(localHubActivity != null){
            localHubActivity.dismissProgress();
        }
        Log.d("updateAccountByUser", "" + result);
        if (result != null) {
            Log.d("updateAccountByUser", "1");
            switch (result.getCode()) {
                case 200:
                    Log.d("updateAccountByUser", "2");
                    // The output is cast to String; a null output skips parsing and shows the
                    // error for this caller.
                    String outputObject = (String) result.getOutputObject();
                    if (outputObject != null) {
                        Log.d("updateAccountByUser", "3");
                        MyParser myParser = new MyParser();
                        try {
                            Log.d("updateAccountByUser", "4");
                            // Parsing comes before any list edits, so a malformed reply leaves the
                            // user and the home unchanged.
                            LinkedAccount ac = myParser.getAccountFromJsonObject(new JSONObject(outputObject));

                            Container container = ((GideonApplication) context.getApplication()).getContainer();
                            // The home comes from the Container, but it is removed from and added
                            // back to the user given to the constructor, which then replaces the
                            // Container's user.
                            Home home = container.getCurrentHome();
                            List<LinkedAccount> accounts = home.getAccounts();
                            user.getHomes().remove(home);

                            if (accounts == null) {
                                accounts = new ArrayList<>();
                            }
                            // replace the stored copy of the updated account
                            LinkedAccount toRemove = null;
                            // Matches by id. For example, with accounts [A1, A2] and an update to
                            // A2, the list becomes [A1, new A2]; if no id matches, the parsed
                            // account is simply appended.
                            for (LinkedAccount a : accounts) {
                                if (a.getId().equals(account.getId())) {
                                    toRemove = a;
                                    break;
                                }
                            }
                            if (toRemove != null)
                                accounts.remove(toRemove);
                            accounts.add(ac);
                            home.setAccounts(accounts);

                            user.getHomes().add(home);
                            container.setUser(user);
                            Log.d("updateAccountByUser", "5");

                            // The local hub caller gets no account, remote auth receives the
                            // parsed account's id, and the pager receives the parsed account with
                            // callbackTag.
                            if (localHubActivity != null) {
                                localHubActivity.onFibaroUpdated();
                            } else if (remoteAuthActivity != null) {
                                remoteAuthActivity.startAccountTask(ac.getId());
                            } else {
                                pagerActivity.onAccountUpdated(ac, callbackTag);
                            }
                        } catch (JSONException e) {
                            Log.d("updateAccountByUser", "6");
                            e.printStackTrace();
                            if (localHubActivity != null) {
                                localHubActivity.showErrorDialog(context.getResources().getString(R.string.error_update_account));
                            } else if (remoteAuthActivity != null) {
                                // Remote auth and the pager get a retry dialog carrying the
                                // account that was sent, while the local hub gets a plain error.
                                remoteAuthActivity.showRetryDialog("Error", context.getResources().getString(R.string.error_update_account), account);
                            } else {
                                pagerActivity.showAccountRetryDialog("Error", context.getResources().getString(R.string.error_update_account), account);
                            }
                        }
                    } else {
                        if (localHubActivity != null) {
                            localHubActivity.showErrorDialog(context.getResources().getString(R.string.error_update_account));
                        } else if (remoteAuthActivity != null) {
                            remoteAuthActivity.showRetryDialog("Error", context.getResources().getString(R.string.error_update_account), account);
                        } else {
                            pagerActivity.showAccountRetryDialog("Error", context.getResources().getString(R.string.error_update_account), account);
                        }
                    }

                    break;

                // Only the local hub shows the server's mapped message; the other two show the
                // fixed update error under an "Oops!" title.
                case 400:
                case 408:
                    if (localHubActivity != null) {
                        localHubActivity.showOopsDialog(ServerErrorMessages.getPrettyMessage(null, localHubActivity, result.getMessage()) + "");
                    } else if (remoteAuthActivity != null) {
                        remoteAuthActivity.showRetryDialog("Oops!", context.getResources().getString(R.string.error_update_account), account);
                    } else {
                        pagerActivity.showAccountRetryDialog("Oops!", context.getResources().getString(R.string.error_update_account), account);
                    }
                    break;

                // The local hub sees the mapped server message in an error dialog, and the others
                // get the fixed text with a retry.
                case 500:
                    if (localHubActivity != null) {
                        localHubActivity.showErrorDialog(ServerErrorMessages.getPrettyMessage(null, localHubActivity, result.getMessage()) + "");
                    } else if (remoteAuthActivity != null) {
                        remoteAuthActivity.showRetryDialog("Error", context.getResources().getString(R.string.error_update_account), account);
                    } else {
                        pagerActivity.showAccountRetryDialog("Error", context.getResources().getString(R.string.error_update_account), account);
                    }
                    break;
                // Any other code gets the fixed update error, with a retry for remote auth and the
                // pager.
                default:
                    if (localHubActivity != null) {
                        localHubActivity.showErrorDialog(context.getResources().getString(R.string.error_update_account));
                    } else if (remoteAuthActivity != null) {
                        remoteAuthActivity.showRetryDialog("Error", context.getResources().getString(R.string.error_update_account), account);
                    } else {
                        pagerActivity.showAccountRetryDialog("Error", context.getResources().getString(R.string.error_update_account), account);
                    }
            }

        } else {
            // A null result, from an exception or an empty reply, is handled like an unknown code.
            if (localHubActivity != null) {
                localHubActivity.showErrorDialog(context.getResources().getString(R.string.error_update_account));
            } else if (remoteAuthActivity != null) {
                remoteAuthActivity.showRetryDialog("Error", context.getResources().getString(R.string.error_update_account), account);
            } else {
                pagerActivity.showAccountRetryDialog("Error", context.getResources().getString(R.string.error_update_account), account);
            }
        }
    }
}
