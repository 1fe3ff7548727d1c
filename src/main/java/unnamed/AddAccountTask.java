/*
 * Sends one linked account to the server off the UI thread and routes the outcome back to
 * whichever of four screens started it. Each constructor fills exactly one of the four screen
 * fields plus genericActivity, and every branch chain tests those fields in the same order, with
 * the welcome screen last. doInBackground builds the controller and calls addAccount, then
 * onPostExecute hands the result to handleResult, which on code 200 appends the parsed account to
 * the current home in the shared container. A timeout shows its own popup and clears
 * showErrorOnFailure so that handleResult stays silent on the null result that follows.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dialog.CallGetUserHomeDataPopup;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;
import mobile.alfred.com.ui.installation.RemoteAuthActivity;
import mobile.alfred.com.ui.intro.GeenyWelcomeActivity;
import mobile.alfred.com.ui.settings.ConnectedAccountsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountTask extends AsyncTask<Void, Void, OperationResult> {
	/**
	 * Set only by the matching constructor, and null in every task started from another screen.
	 */
	private RemoteAuthActivity activity;
	private PagerInstallDeviceActivity acti;
	/**
	 * Cleared only in the timeout path, so a null result after any other failure still reaches
	 * showDefaultError.
	 */
	private boolean showErrorOnFailure = true;
	/**
	 * addAccount rewrites the brand on this object in place before sending it, so the caller's
	 * object is changed too.
	 */
	private LinkedAccount account;
	/**
	 * Static, so all tasks share it and each doInBackground run replaces it.
	 */
	private static GideonController controller;
	/**
	 * Application-wide store, read for the user id before the request and updated with the new
	 * account after a 200.
	 */
	private Container container; 
	private GeenyWelcomeActivity geenyWelcomeActivity;
	private ConnectedAccountsActivity connectedAccountsActivity;
	/**
	 * Whichever screen was passed in, used where only Activity methods are needed: the config
	 * loader, runOnUiThread and starting the popup.
	 */
	private Activity genericActivity;

	/**
	 * Each constructor reads the container from the screen's application, so the screen must
	 * already belong to a GideonApplication.
	 */
	public AddAccountTask(PagerInstallDeviceActivity activity, LinkedAccount account) {
		acti = activity;
		this.account = account;
		container = ((GideonApplication)acti.getApplication()).getContainer();
		genericActivity = acti;
		showErrorOnFailure = true;
	}

	public AddAccountTask(RemoteAuthActivity activity, LinkedAccount account) {
		this.activity = activity;
		this.account = account;
		container = ((GideonApplication)this.activity.getApplication()).getContainer();
		genericActivity = activity;
		showErrorOnFailure = true;
	}

	public AddAccountTask(ConnectedAccountsActivity activity, LinkedAccount account) {
		connectedAccountsActivity = activity;
		this.account = account;
		container = ((GideonApplication)connectedAccountsActivity.getApplication()).getContainer();
		genericActivity = connectedAccountsActivity;
		showErrorOnFailure = true;
	}

	public AddAccountTask(GeenyWelcomeActivity activity, LinkedAccount account) {
		geenyWelcomeActivity = activity;
		this.account = account;
		container = ((GideonApplication)geenyWelcomeActivity.getApplication()).getContainer();
		genericActivity = geenyWelcomeActivity;
		showErrorOnFailure = true;
	}

	@Override
	protected OperationResult doInBackground(Void... params) {
		//Controller
		controller = Controllers.getGideonController(new EncryptedConfigLoader(genericActivity));
		// Any exception that escapes addAccount, such as one from the brand or container lookups,
		// becomes a null result, which handleResult reports unless the timeout path has already
		// done so.
		try {
			return addAccount();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private OperationResult addAccount() {

		//Capitalize the brand, then `GideonController.addAccount`
		try {
			Log.d("addAccount", "" + account);
			// Upper-cases only the first character and keeps the rest as it is, so "hue" becomes
			// "Hue" and "HUE" stays "HUE".
			String brand = account.getBrand().substring(0, 1).toUpperCase() + account.getBrand().substring(1);
			account.setBrand(brand);
			// Runs the request synchronously on this background thread, and the OperationResult it
			// returns carries the code and body that handleResult switches on.
			return controller.accountAdd(container.getUser().getId(), account).execute();
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is a subclass of IOException, so this catch must come before
			// the IOException catch. This runs in doInBackground, so the popup is shown on the UI
			// thread.
			genericActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same screen order as the other chains, and exactly one of these fields is
					// non-null for a given task.
					if (activity != null) {
						showErrorPopup(activity.getResources().getString(R.string.there_was_an_error));
					} else if (acti != null) {
						showErrorPopup(acti.getResources().getString(R.string.there_was_an_error));
					} else if (connectedAccountsActivity != null) {
						showErrorPopup(connectedAccountsActivity.getResources().getString(R.string.there_was_an_error));
					} else if (geenyWelcomeActivity != null) {
						showErrorPopup(geenyWelcomeActivity.getResources().getString(R.string.there_was_an_error));
					}
				}
			});
			// The popup is posted to the UI thread ahead of onPostExecute, so handleResult must not
			// show a second error for the null result.
			showErrorOnFailure = false;
			return null;
		} catch (IOException e) {
			// Other I/O failures show nothing here, and the null result reaches showDefaultError
			// because showErrorOnFailure is still true.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(OperationResult result) {
		handleResult(result);
	}

	/**
	 * Runs on the UI thread after doInBackground. A null result means no server response, and the
	 * switch covers 200, the 400/408/500 group and every other code.
	 */
	protected void handleResult(OperationResult result) {

		Log.d("addAccount_result", "" + result);
		if (result != null) {
			//There is a response from the server
			int res_status = result.getCode();

			switch (res_status) {
			case 200:
				//Add the account to the user if it was created successfully
				Home currentHome = container.getCurrentHome();
				// The list is read before the home is removed, so it can be extended and put back
				// on the same Home object.
				List<LinkedAccount> accounts = currentHome.getAccounts();
				User user = container.getUser();
				// The home is removed here and re-added after the list is updated, so
				// container.setUser stores a user whose list holds the changed home.
				user.getHomes().remove(currentHome);

				if (accounts == null) {
					accounts = new ArrayList<LinkedAccount>();
				}

				try {
					// The body is expected to be a JSON string describing the account the server
					// created.
					JSONObject json = new JSONObject((String) result.getOutputObject());
					Log.d("json", "" + json);
					MyParser p = new MyParser();
					// This local shadows the field, so screens receive the server's parsed copy of
					// the account, not the one that was sent.
					LinkedAccount account = p.getAccountFromJsonObject(json);
					accounts.add(account);
					currentHome.setAccounts(accounts);
					user.getHomes().add(currentHome);
					container.setUser(user);
					if (activity != null) {
						activity.onAccountReady(account);
					} else if (acti != null) {
						acti.onAccountCreated(account);
					} else if (connectedAccountsActivity != null) {
						connectedAccountsActivity.onAccountUpdated();
					} else {
						geenyWelcomeActivity.onAccountCreated();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showDefaultError();
				}


				break;
			// For these three codes the server's message is shown next to the screen's progress
			// being hidden, except on the remote-auth screen, which only calls finishWithToken
			// with 0x00 and null.
			case 400:
			case 408:
			case 500:
				if (activity != null) {
					activity.finishWithToken(0x00, null);
				} else if (acti != null) {
					acti.dismissProgress();
					acti.showErrorDialog("" +  ServerErrorMessages.getPrettyMessage(null, acti, result.getMessage()));
				} else if (connectedAccountsActivity != null) {
					connectedAccountsActivity.dismissProgressDialog();
					ErrorManager.showMessage(connectedAccountsActivity, connectedAccountsActivity.getResources().getString(R.string.oops), result.getMessage());
				} else {
					geenyWelcomeActivity.hideProgress();
					ErrorManager.showMessage(geenyWelcomeActivity, geenyWelcomeActivity.getResources().getString(R.string.oops), result.getMessage());
				}


				break;
			// Any other code, including other 2xx and 4xx values, gets the generic error text.
			default:
				showDefaultError();
				break;

			}
		} else if (showErrorOnFailure) {
			// Reached for a null result unless the timeout popup has already been queued.
			showDefaultError();
		}
	}

	/**
	 * Shared fallback. It hides the screen's progress and shows the generic error text, except
	 * that the install pager uses showErrorAndFinish and the remote-auth screen only calls
	 * finishWithToken.
	 */
	private void showDefaultError() {
		if (activity != null) {
			activity.finishWithToken(0x00, null);
		} else if (acti != null) {
			acti.dismissProgress();
			acti.showErrorAndFinish(acti.getResources().getString(R.string.there_was_an_error));
		} else if (connectedAccountsActivity != null) {
			connectedAccountsActivity.dismissProgressDialog();
			ErrorManager.showMessage(connectedAccountsActivity, connectedAccountsActivity.getResources().getString(R.string.oops),
					connectedAccountsActivity.getResources().getString(R.string.there_was_an_error));
		} else {
			geenyWelcomeActivity.hideProgress();
			ErrorManager.showMessage(geenyWelcomeActivity, geenyWelcomeActivity.getResources().getString(R.string.oops),
					geenyWelcomeActivity.getResources().getString(R.string.there_was_an_error));
		}
	}

	/**
	 * Called only from the timeout runnable on the UI thread. It stops the screen's progress first
	 * and then opens a separate popup activity that carries the error text.
	 */
	private void showErrorPopup(String error) {
		if (activity != null) {
			activity.finishWithToken(0x00, null);
		} else if (acti != null) {
			acti.dismissProgress();
		} else if (connectedAccountsActivity != null) {
			connectedAccountsActivity.dismissProgressDialog();
		} else {
			geenyWelcomeActivity.hideProgress();
		}
		// Started from genericActivity, so the popup is launched even after the remote-auth
		// screen's finishWithToken call above.
		Intent intent = new Intent(genericActivity, CallGetUserHomeDataPopup.class);
		// The popup receives its text through the "message" extra.
		intent.putExtra("message", error);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		genericActivity.startActivity(intent);
	}

}
