/*
 * Removes a linked account for a user on the server, stores the user the server sends back, and
 * then moves the calling screen on. Seven constructors each record their caller in a field of its
 * own. handleResponse checks those fields in a fixed order, so which one is non-null decides the
 * dialogs, navigation and finishing. doRequest marks a socket timeout in timedOut, and
 * handleResponse answers a timeout by building a fresh task for the same caller. Three
 * constructors create and show a ProgressDialog at once, so they have to run where dialogs can be
 * shown.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dialog.CallGetUserHomeDataPopup;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;
import mobile.alfred.com.ui.settings.ConnectedAccountsActivity;

import org.json.JSONObject;

public class RemoveAccountTask extends AsyncTask<Void, Void, OperationResult> {

    /**
     * Whatever caller a constructor received; used for the controller config, resources, dialogs
     * and intents, whichever caller field is set.
     */
    private Activity context;
    /**
     * Static, shared by every instance and replaced at the start of each doRequest.
     */
    private static GideonController gideonController;
    private String accountId;
    private String userId;
    /**
     * Set only by the (Activity, String, String) constructor; after success or any error this
     * activity is finished.
     */
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Set only by the last constructor; on success it is refreshed, and on errors its own progress
     * dialog is dismissed through dismissProgressDialog.
     */
    private ConnectedAccountsActivity listActivity;
    /**
     * Set only by the constructor whose first argument is a String; every failure for it goes
     * through showErrorDialog, which finishes it with result 0.
     */
    private Activity resultActivity;
    private Activity installActivity;
    private ConnectedAccountsActivity connectedAccountsActivity;
    private LinkedAccount account;
    private PagerInstallDeviceActivity pagerActivity;
    /**
     * Set by doRequest on a socket timeout; while true, showErrorDialog and showErrorMessage show
     * nothing.
     */
    private boolean timedOut = false;
    /**
     * Used only for the dashboard caller, and passed to the install pager as the "deviceId" extra.
     */
    private String deviceId;
    private DashboardLightsActivity dashboardActivity;
    /**
     * The dashboard's dialog, dismissed by openPhilipsInstall once the pager has started.
     */
    private Dialog dialog;

    @Override
    protected OperationResult doInBackground(Void... params) {
        return doRequest(params);
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResponse(result);

    }

    /**
     * Opens a progress dialog right away; both success and every error branch end by finishing
     * this activity.
     */
    public RemoveAccountTask(Activity activity, String accountId, String userId) {
        this.accountId = accountId;
        this.userId = userId;
        this.activity = activity;
        context = activity;
        timedOut = false;
        showProgress(context.getString(R.string.wait_a_moment));
    }

    /**
     * Opens a progress dialog naming a SmartThings removal; on success it finishes this caller and
     * opens the SmartThings install.
     */
    public RemoveAccountTask(Activity installActivity, String accountId, String userId, String res) {
        this.installActivity = installActivity;
        this.accountId = accountId;
        this.userId = userId;
        context = installActivity;
        showProgress(context.getString(R.string.removing_smartthings_account));
        timedOut = false;
    }

    /**
     * Only the argument order sets this constructor apart from the first one; on success it opens
     * the install pager for a result.
     */
    public RemoveAccountTask(String res, Activity resultActivity, String accountId, String userId) {
        this.resultActivity = resultActivity;
        context = resultActivity;
        showProgress(context.getString(R.string.wait_a_moment));
        this.accountId = accountId;
        this.userId = userId;
        timedOut = false;
    }


    /**
     * The userId comes from the Container's current user instead of an argument, and no progress
     * dialog is shown.
     */
    public RemoveAccountTask(DashboardLightsActivity activity, String accountId, String deviceId, Dialog dialog) {
        this.accountId = accountId;
        userId = ((GideonApplication) activity.getApplication()).getContainer().getUser().getId();
        this.dashboardActivity = activity;
        context = activity;
        timedOut = false;
        this.deviceId = deviceId;
        this.dialog = dialog;
    }

    /**
     * The account is kept so that a timeout retry can rebuild the task from it; the user id comes
     * from the Container.
     */
    public RemoveAccountTask(ConnectedAccountsActivity activity, LinkedAccount account) {
        this.connectedAccountsActivity = activity;
        this.account = account;
        context = activity;
        accountId = account.getId();
        userId = ((GideonApplication) activity.getApplication()).getContainer().getUser().getId();
        timedOut = false;
    }

    /**
     * Like the constructor above, but on success the pager goes on to install brand devices.
     */
    public RemoveAccountTask(PagerInstallDeviceActivity activity, LinkedAccount account) {
        accountId = account.getId();
        this.account = account;
        userId = ((GideonApplication) activity.getApplication()).getContainer().getUser().getId();
        this.pagerActivity = activity;
        context = activity;
        timedOut = false;
    }

    /**
     * Overloads are picked by static type, so a ConnectedAccountsActivity passed in a
     * ConnectedAccountsActivity variable reaches this constructor, while one held as Activity
     * reaches the first.
     */
    public RemoveAccountTask(ConnectedAccountsActivity act, String accountId, String userId) {
        this.listActivity = act;
        context = listActivity;
        this.accountId = accountId;
        this.userId = userId;
        timedOut = false;
    }

    /**
     * Runs on the worker thread; execute() blocks until the server answers or the call fails.
     */
    protected OperationResult doRequest(Void... params) {
        gideonController = Controllers.getGideonController(new EncryptedConfigLoader(context));
        try {
            OperationResult result;
            Log.d("DELETE ACCOUNT", accountId + " " + userId);
            result = gideonController.accountRemove(userId, accountId).execute();
            return result;
        } catch (SocketTimeoutException e) {
            timedOut = true;
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void handleResponse(final OperationResult result) {
        Log.d("result_removeAccount", result + " timeout " + timedOut);
        // Only the SmartThings caller loses its progress dialog up front; the other callers
        // dismiss theirs inside their own branch.
        if (installActivity != null) {
            dismissProgress();
        }
        if (result != null) {
            switch (result.getCode()) {
                // The reply is the whole updated user, which replaces the Container's user before
                // the saved device and trick orderings are rebuilt from it.
                case 200:
                    try {
                        JSONObject jsonObject = new JSONObject((String) result.getOutputObject());
                        Log.d("json", "" + jsonObject);

                        MyParser myParser = new MyParser();
                        User user = myParser.getUserFromJsonObject(jsonObject);
                        Container container = ((GideonApplication) context.getApplication()).getContainer();
                        container.setUser(user);
                        // Both orderings read the Container, so they have to come after setUser.
                        ItemsSorting.updateDevicesInPreferences(container);
                        ItemsSorting.updateTricksInPreferences(container);
                        // Since each constructor sets one caller field, exactly one of these
                        // branches matches, checked from resultActivity down to
                        // connectedAccountsActivity.
                        if (resultActivity != null) {
                            dismissProgress();
                            // CLEAR_TOP brings up the install pager, which is
                            // started for result with request code 111.
                            Intent i = new Intent(resultActivity, PagerInstallDeviceActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Request code 111 comes back to resultActivity when the pager
                            // finishes; CLEAR_TOP reuses a pager already in the stack.
                            resultActivity.startActivityForResult(i, 111);
                        } else {
                            if (listActivity != null) {
                                listActivity.refresh();
                            } else if (activity != null) {
                                dismissProgress();
                                activity.finish();
                            } else if (pagerActivity != null) {
                                pagerActivity.installBrandDevices();
                            } else if (installActivity != null) {
                                installActivity.finish();
                                dismissProgress();
                                openSmartThingsInstall();
                            } else if (dashboardActivity != null) {
                                openPhilipsInstall();
                            } else if (connectedAccountsActivity != null) {
                                connectedAccountsActivity.openChangeUser();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (resultActivity != null) {
                            showErrorDialog();
                        } else if (listActivity != null) {
                            listActivity.dismissProgressDialog();
                            showErrorMessage(context.getString(R.string.error));
                        } else if (activity != null) {
                            try {
                                // progressDialog was set by this caller's constructor; any
                                // exception from dismiss is swallowed so that finish still runs.
                                progressDialog.dismiss();
                            } catch (Exception ex) {
                            }
                            activity.finish();
                        } else if (pagerActivity != null) {
                            pagerActivity.showErrorAndFinish(pagerActivity.getString(R.string.error));
                        } else if (installActivity != null) {
                            showErrorMessage(installActivity.getString(R.string.error));
                        }
                    }
                    break;
                // 400 and 408 are handled alike, and only the list caller sees the server's own
                // message, mapped through ServerErrorMessages.
                case 400:
                case 408:
                    if (resultActivity != null) {
                        showErrorDialog();
                    } else if (listActivity != null) {
                        listActivity.dismissProgressDialog();
                        showOopsDialog(ServerErrorMessages.getPrettyMessage(null, listActivity, result.getMessage()) + "");
                    } else if (activity != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        activity.finish();
                    } else if (pagerActivity != null) {
                        pagerActivity.showErrorAndFinish(pagerActivity.getString(R.string.error));
                    } else if (installActivity != null) {
                        showErrorMessage(installActivity.getString(R.string.error));
                    }
                    break;

                // The list caller gets the mapped server message in an error dialog; the other
                // callers react as for 400.
                case 500:
                    if (resultActivity != null) {
                        showErrorDialog();
                    } else if (listActivity != null) {
                        listActivity.dismissProgressDialog();
                        showErrorMessage(ServerErrorMessages.getPrettyMessage(null, listActivity, result.getMessage()) + "");
                    } else if (activity != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        activity.finish();
                    } else if (pagerActivity != null) {
                        pagerActivity.showErrorAndFinish(pagerActivity.getString(R.string.error));
                    } else if (installActivity != null) {
                        showErrorMessage(installActivity.getString(R.string.error));
                    }
                    break;
                // A message containing "not retrieve" opens the popup to reload the user's home
                // data for any caller except resultActivity, instead of the usual error.
                case 501:
                    if (resultActivity != null) {
                        showErrorDialog();
                    } else {
                        if (result.getMessage().contains("not retrieve")) {
                            openUserHomePopup(context.getResources().getString(R.string.there_was_an_error));
                        } else {
                            if (listActivity != null) {
                                listActivity.dismissProgressDialog();
                                showErrorMessage(listActivity.getResources().getString(R.string.there_was_an_error));
                            } else if (activity != null) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                }
                                activity.finish();
                            } else if (pagerActivity != null) {
                                pagerActivity.showErrorAndFinish(pagerActivity.getString(R.string.error));
                            } else if (installActivity != null) {
                                showErrorMessage(installActivity.getString(R.string.error));
                            }

                        }
                    }
                    break;
                default:
                    if (resultActivity != null) {
                        showErrorDialog();
                    } else if (listActivity != null) {
                        listActivity.dismissProgressDialog();
                        showErrorMessage(listActivity.getResources().getString(R.string.error_try_again));
                    } else if (activity != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        activity.finish();
                    } else if (pagerActivity != null) {
                        pagerActivity.showErrorAndFinish(pagerActivity.getString(R.string.error));
                    } else if (installActivity != null) {
                        showErrorMessage(installActivity.getString(R.string.error));
                    }
                    break;
            }
        } else {
            // A null result means the call failed; a timeout starts again, while any other failure
            // shows this caller's error.
            if (timedOut) {
                // after a timeout the request is started again with the same caller
                timedOut = false;
                AsyncTask<Void, Void, OperationResult> task = null;
                // The old dialog goes first because the three constructors that show progress open
                // a new one.
                dismissProgress();
                if (listActivity != null) {
                    // Each timeout starts one more task, and no count is kept between them.
                    task = new RemoveAccountTask(listActivity, accountId, userId);
                } else if (pagerActivity != null) {
                    task = new RemoveAccountTask(pagerActivity, account);
                } else if (activity != null) {
                    task = new RemoveAccountTask(activity, accountId, userId);
                } else if (installActivity != null) {
                    task = new RemoveAccountTask(installActivity, accountId, userId, "");
                } else if (dashboardActivity != null) {
                    task = new RemoveAccountTask(dashboardActivity, accountId, deviceId, dialog);
                } else if (connectedAccountsActivity != null) {
                    task = new RemoveAccountTask(connectedAccountsActivity, account);
                } else {
                    // Reached when no other caller field is set, which leaves the resultActivity
                    // constructor.
                    task = new RemoveAccountTask("", resultActivity, accountId, userId);
                }
                task.execute();
            } else {
                if (resultActivity != null) {
                    showErrorDialog();
                } else if (listActivity != null) {
                    listActivity.dismissProgressDialog();
                    showErrorMessage(listActivity.getResources().getString(R.string.error_try_again));
                } else if (activity != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    activity.finish();
                } else if (pagerActivity != null) {
                    pagerActivity.showErrorAndFinish(pagerActivity.getString(R.string.error));
                } else if (installActivity != null) {
                    showErrorMessage(installActivity.getString(R.string.error));
                }
            }
        }
    }

    /**
     * Used only when resultActivity is set; cancelling or pressing OK both give it result 0 and
     * finish it.
     */
    private void showErrorDialog() {
        if (!timedOut) {
            MaterialDialog.Builder message = new MaterialDialog.Builder(context)
                    .title(context.getResources().getString(R.string.error))
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            resultActivity.setResult(0);
                            resultActivity.finish();
                        }
                    })
                    .content(context.getString(R.string.error))
                    .titleColor(context.getResources().getColor(R.color.blu_gideon))
                    .contentColor(context.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(context.getResources().getColor(R.color.grey_gideon))
                    .icon(context.getResources().getDrawable(R.drawable.errore))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            resultActivity.setResult(0);
                            resultActivity.finish();
                        }
                    })
                    .positiveText(context.getResources().getString(R.string.ok).toUpperCase());
            MaterialDialog dialog = message.show();
        }
    }

    /**
     * Opens the install pager with "goToFragment" set to "philips" and the device id, then closes
     * the dashboard's dialog and the dashboard.
     */
    private void openPhilipsInstall() {
        Intent intent = new Intent(context, PagerInstallDeviceActivity.class);
        intent.putExtra("goToFragment", "philips");
        intent.putExtra("deviceId", deviceId);
        dashboardActivity.startActivity(intent);
        dialog.dismiss();
        dashboardActivity.finish();
    }

    /**
     * Does nothing when no progress dialog was created or it is already hidden; exceptions from
     * dismiss are swallowed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts the install pager with "goToSmartThingsInstallation" set to true, then finishes the
     * SmartThings caller.
     */
    private void openSmartThingsInstall() {
        Intent i = new Intent(context, PagerInstallDeviceActivity.class);
        i.putExtra("goToSmartThingsInstallation", true);
        context.startActivity(i);
        installActivity.finish();
    }

    /**
     * Unlike the two error dialogs, this one is shown even while timedOut is true.
     */
    private void showOopsDialog(String string) {
        MaterialDialog.Builder message = new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.oops))
                .content(string)
                .titleColor(context.getResources().getColor(R.color.blu_gideon))
                .contentColor(context.getResources().getColor(R.color.blu_gideon))
                .negativeColor(context.getResources().getColor(R.color.grey_gideon))
                .icon(context.getResources().getDrawable(R.drawable.errore))
                .positiveText(context.getResources().getString(R.string.ok).toUpperCase());
        MaterialDialog dialog = message.show();
    }

    /**
     * Suppressed while timedOut is true, so nothing appears during a retry.
     */
    public void showErrorMessage(String message) {
        if (!timedOut) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .title(context.getResources().getString(R.string.error))
                    .content(message)
                    .titleColor(context.getResources().getColor(R.color.blu_gideon))
                    .contentColor(context.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(context.getResources().getColor(R.color.grey_gideon))
                    .icon(context.getResources().getDrawable(R.drawable.errore))
                    .positiveText(context.getResources().getString(R.string.ok).toUpperCase());
            MaterialDialog materialDialog = builder.show();
        }
    }


    /**
     * Back and outside touches can't cancel it, so it stays until dismissProgress or an explicit
     * dismiss.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(context);

        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }

    /**
     * Clears or reports the caller's own state first, then starts the popup carrying the message
     * in the "message" extra.
     */
    private void openUserHomePopup(String message) {
        if (activity != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        } else if (listActivity != null) {
            listActivity.dismissProgressDialog();
        } else if (pagerActivity != null) {
            pagerActivity.showErrorAndFinish(pagerActivity.getString(R.string.error));
        } else if (installActivity != null) {
            showErrorMessage(installActivity.getString(R.string.error));
        }
        final Intent popupIntent = new Intent(context, CallGetUserHomeDataPopup.class);
        popupIntent.putExtra("message", message);
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(popupIntent);
    }

}
