/*
 * Links a new account to the current home: it sends the provider name, credential value, user id
 * and account name to the server on a background thread. On success it adds the parsed account to
 * the in-memory user held by the application's Container and passes the new id back to the install
 * activity. doInBackground hands off to doRequest, and onPostExecute passes the OperationResult to
 * handleResponse, which branches on its code. Any failure in the request arrives there as null.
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
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.installation.RemoteDeviceInstallActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountByCredentialTask extends AsyncTask<Void, Void, OperationResult> {

    private RemoteDeviceInstallActivity activity;
    private String accountName;
    /**
     * When true, a 500 reply starts one more task with the same inputs, and that task has this
     * flag false, so there is at most one repeat.
     */
    private boolean retryOnFailure = false;
    private String credentialType;
    private String providerName;
    private String credentialValue;
    /**
     * Static, so all instances share it; each doRequest replaces it before use.
     */
    private static GideonController controller;

    @Override
    protected OperationResult doInBackground(Void... params) {
        return doRequest(params);
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResponse(result);
    }

    public AddAccountByCredentialTask(RemoteDeviceInstallActivity activity, String accountName, String credentialValue, String credentialType, String providerName, boolean retryOnFailure) {
        this.activity = activity;
        this.accountName = accountName;
        this.retryOnFailure = retryOnFailure;
        this.credentialType = credentialType;
        this.providerName = providerName;
        this.credentialValue = credentialValue;
    }

    protected OperationResult doRequest(Void... params) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(activity));
        try {
            return sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when sendRequest throws anything other than IOException, for example on an empty
        // providerName; handleResponse shows the generic error for null.
        return null;
    }

    private OperationResult sendRequest() {
        try {
            Container container = ((GideonApplication) activity.getApplication()).getContainer();
            // the server expects the provider name capitalized
            providerName = providerName.substring(0, 1).toUpperCase() + providerName.substring(1);
            Log.d("AddNewAccountByCredential", providerName + " type " + credentialType);
            // execute() runs the call synchronously on this worker thread; the home id and user id
            // are read from the Container at send time.
            return controller.accountInsertCredentials(container.getCurrentHomeId(), providerName, credentialValue, container.getUser().getId(), accountName).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void handleResponse(OperationResult result) {
        Log.d("AddNewAccountByCredential", "" + result);
        if (result != null) {
            switch (result.getCode()) {

                // The current home is taken out of the user's homes and added back on both the
                // success and the parse-failure path, so only the success path changes its
                // accounts.
                case 200:
                    Container container = ((GideonApplication) activity.getApplication()).getContainer();
                    Home home = container.getCurrentHome();
                    List<LinkedAccount> accounts = home.getAccounts();
                    User user = container.getUser();
                    user.getHomes().remove(home);
                    if (accounts == null) {
                        accounts = new ArrayList<>();
                    }
                    try {
                        // The output object is cast to String and parsed as the new account's
                        // JSON; malformed text goes to the JSONException branch.
                        JSONObject jsonObject = new JSONObject((String) result.getOutputObject());
                        Log.d("json", "" + jsonObject);
                        MyParser myParser = new MyParser();
                        LinkedAccount account = myParser.getAccountFromJsonObject(jsonObject);
                        accounts.add(account);
                        home.setAccounts(accounts);
                        user.getHomes().add(home);
                        container.setUser(user);

                        activity.onAccountIdReceived(account.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        user.getHomes().add(home);
                        activity.showErrorDialog(activity.getResources().getString(R.string.error_account_information_second));
                    }

                    break;
                case 402:
                    if (activity != null) {
                        // Appending "" turns a null message from ServerErrorMessages into the text
                        // "null" instead of passing null on.
                        activity.showOopsDialog(ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()) + "");
                    }
                    break;
                case 401:
                    activity.showErrorDialog(activity.getResources().getString(R.string.error_account_old_password));
                    break;
                case 400:
                case 408:
                    activity.showOopsDialog(ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()) + "");
                    break;
                case 500:
                    if (retryOnFailure) {
                        // The repeat is built with retryOnFailure false, so a second 500 shows an
                        // error dialog instead of starting another task.
                        new AddAccountByCredentialTask(activity, accountName, credentialValue, credentialType, providerName, false).execute();
                    } else {
                        activity.showErrorDialog(ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()) + "");

                    }
                    break;
                default:
                    activity.showErrorDialog(activity.getResources().getString(R.string.error_account_information_second));
                    break;

            }
        } else {
            activity.showErrorDialog(activity.getResources().getString(R.string.error_account_information_second));
        }
    }
}
