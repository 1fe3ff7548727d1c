/*
 * Fetches the devices of a remote account of a given type and hands them to whichever of three
 * screens started the task. doInBackground builds the controller and calls accountTypeGetDevices;
 * onPostExecute dismisses the screen's progress indicator and then acts on the response code. A
 * 200 with a non-empty parsed list goes to the screen's own callback, 410 offers a dialog that
 * starts a RemoveAccountTask, and 401 notifies only the pager. Other failures show dialogs that
 * finish the activity with RESULT_CANCELED and a coming_from_get_devices extra.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;
import mobile.alfred.com.ui.installation.RemoteAuthActivity;
import mobile.alfred.com.ui.installation.RemoteDeviceInstallActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class RemoteDevicesLoadTask extends AsyncTask<Void, Void, OperationResult> {

    /**
     * Static and shared by all instances; loadDevices replaces it on each run.
     */
    private static GideonController controller;
    private RemoteAuthActivity remoteAuthActivity;
    private PagerInstallDeviceActivity pagerActivity;
    private RemoteDeviceInstallActivity remoteDeviceInstallActivity;
    /**
     * Refers to the same object as whichever screen field the constructor set, so dialogs, strings
     * and finish calls work without knowing the screen type.
     */
    private Activity activity;

    private String accountId;
    private String deviceType;

    @Override
    protected OperationResult doInBackground(Void... params) {
        return loadDevices(params);
    }

    @Override
    protected void onPostExecute(OperationResult operationResponse) {
        handleDevicesResponse(operationResponse);
    }

    /**
     * Each constructor fills one screen field and leaves the other two null; that pattern picks
     * the branch in loadDevices, dismissProgress and the 200 case.
     */
    public RemoteDevicesLoadTask(RemoteAuthActivity remoteAuthActivity, String accountId, String deviceType) {
        this.remoteAuthActivity = remoteAuthActivity;
        this.accountId = accountId;
        this.deviceType = deviceType;
        this.activity = this.remoteAuthActivity;
    }

    public RemoteDevicesLoadTask(PagerInstallDeviceActivity pagerActivity, String accountId, String deviceType) {
        this.pagerActivity = pagerActivity;
        this.accountId = accountId;
        this.deviceType = deviceType;
        this.activity = this.pagerActivity;
    }

    public RemoteDevicesLoadTask(RemoteDeviceInstallActivity remoteDeviceInstallActivity, String accountId, String deviceType) {
        this.remoteDeviceInstallActivity = remoteDeviceInstallActivity;
        this.accountId = accountId;
        this.deviceType = deviceType;
        this.activity = this.remoteDeviceInstallActivity;
    }

    /**
     * The EncryptedConfigLoader is built from whichever screen is set, and remoteDeviceInstallActivity is the
     * fallback. Any exception gives null, which handleDevicesResponse shows as a generic retrieval
     * error.
     */
    protected OperationResult loadDevices(Void... params) {
        EncryptedConfigLoader service = null;
        if (remoteAuthActivity != null) {
            service = new EncryptedConfigLoader(remoteAuthActivity);
        } else if (pagerActivity != null) {
            service = new EncryptedConfigLoader(pagerActivity);
        } else {
            service = new EncryptedConfigLoader(remoteDeviceInstallActivity);
        }
        controller = Controllers.getGideonController(service);
        try {
            return requestDevices();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only IOException is caught here, returning null; any other exception reaches the catch in
     * loadDevices, which also returns null.
     */
    private OperationResult requestDevices() {
        try {
            Log.d("getDevicesByAccountAndType", "account id " + accountId + " type " + deviceType);
            // deviceType comes first in this call and accountId second, the reverse of the
            // constructor order.
            return controller.accountTypeGetDevices(deviceType, accountId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void handleDevicesResponse(OperationResult operationResponse) {
        Log.d("getDevicesByAccountAndType", "result " +operationResponse);
        // Called first so the progress indicator goes away on every outcome, including a null
        // result.
        dismissProgress();
        if (operationResponse != null) {
            switch (operationResponse.getCode()) {
                // 410 is the only code that leads to removing the account: the dialog's OK button
                // starts RemoveAccountTask.
                case 410:
                    String errorMsg = ServerErrorMessages.getPrettyMessage(null, activity, operationResponse.getMessage());
                    // The empty-string concatenation turns a null message into the text "null"
                    // rather than throwing.
                    showErrorAndRemoveAccount("" + errorMsg);
                    break;
                case 500:
                    // 500 uses the dialog titled there_was_an_error instead of the oops dialog
                    // used for 400, 402, 408 and 409.
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity,ServerErrorMessages.getPrettyMessage(null, activity, operationResponse.getMessage())));
                    break;
                // Only the pager screen reacts to 401; with the other two screens nothing is shown
                // and the activity stays open, its progress already dismissed.
                case 401:
                    if (pagerActivity != null) {
                        pagerActivity.onUnauthorized();
                    }
                    break;
                case 408:
                case 409:
                // These four codes share one path: the server message goes through
                // ServerErrorMessages.getPrettyMessage, and the dialog closes the screen on OK or
                // cancel.
                case 400:
                case 402:
                    showErrorAndFinish("" + ServerErrorMessages.getPrettyMessage(null, activity, operationResponse.getMessage()));
                    break;
                case 200:
                    try {
                        String resp = (String) operationResponse.getOutputObject();
                        JSONArray responseElements = new JSONArray(resp);
                        MyParser parser = new MyParser();
                        ArrayList<SmartDevice> devicesList = parser.getDevicesFromJsonArray(responseElements);

                        // A valid but empty array is treated as an error: a body of [] parses to
                        // size 0 and shows the no-devices message instead of calling any screen.
                        if (devicesList.size() > 0) {
                            // Same precedence as loadDevices: remoteAuthActivity, then
                            // pagerActivity, then remoteDeviceInstallActivity; each callback also
                            // receives accountId.
                            if (remoteAuthActivity != null) {
                                remoteAuthActivity.onDevicesLoaded(devicesList, accountId);
                            } else if (pagerActivity != null) {
                                pagerActivity.installDevices(devicesList, accountId);
                            } else {
                                remoteDeviceInstallActivity.onDevicesFound(devicesList, accountId);
                            }
                        } else {
                            // The text comes from activity's resources, so this works the same for
                            // all three screens.
                            showErrorDialog(activity.getResources().getString(R.string.alert_message_no_devices_found_account));
                        }
                    } catch (JSONException jsonException) {
                        // A body that is not a JSON array lands here and gets the same generic
                        // message as unknown codes and null results.
                        jsonException.printStackTrace();
                        showErrorDialog(activity.getResources().getString(R.string.error_retriveing_devices_account));
                    }
                    break;
                default:
                    showErrorDialog(activity.getResources().getString(R.string.error_retriveing_devices_account));
            }
        } else {
            showErrorDialog(activity.getResources().getString(R.string.error_retriveing_devices_account));
        }
    }

    /**
     * Falls through to pagerActivity when neither of the other two is set, relying on exactly one
     * constructor field being non-null.
     */
    private void dismissProgress() {
        if (remoteAuthActivity != null) {
            remoteAuthActivity.hideProgress();
        } else {
            if (remoteDeviceInstallActivity != null) {
                remoteDeviceInstallActivity.dismissProgressDialog();
            } else {
                pagerActivity.dismissProgress();
            }
        }
    }

    /**
     * Not cancelable and not dismissable by an outside touch, so OK is the only way out; unlike
     * the other dialogs it does not finish the activity itself.
     */
    private void showErrorAndRemoveAccount(String message) {
        new MaterialDialog.Builder(activity)
                .content(message)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .title(activity.getString(R.string.oops))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(activity.getResources().getString(R.string.ok))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // The current user's id comes from the application's Container, so the
                        // activity's Application must be a GideonApplication or the cast throws.
                        GideonApplication app = (GideonApplication) activity.getApplication();
                        Container container = app.getContainer();
                        RemoveAccountTask t = new RemoveAccountTask("", activity, accountId, container.getUser().getId());
                        t.execute();
                    }

                }).show();
    }

    /**
     * Cancel and OK run the same code, so whether the user dismisses or confirms, the caller gets
     * RESULT_CANCELED and the screen closes.
     */
    private void showErrorAndFinish(String message) {
        new MaterialDialog.Builder(activity)
                .content(message)
                .title(activity.getString(R.string.oops))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(activity.getResources().getString(R.string.ok))
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Intent backIntent = new Intent();
                        backIntent.putExtra("coming_from_get_devices", true);
                        activity.setResult(Activity.RESULT_CANCELED, backIntent);
                        activity.finish();
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // Both paths put coming_from_get_devices set to true, so the caller
                        // receives identical result data whichever way the dialog closes.
                        Intent backIntent = new Intent();
                        backIntent.putExtra("coming_from_get_devices", true);
                        activity.setResult(Activity.RESULT_CANCELED, backIntent);
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Used for 500, empty lists, parse errors, unknown codes and null results; like
     * showErrorAndFinish it closes the activity with RESULT_CANCELED on both cancel and OK, but
     * with a different title and a log line.
     */
    private void showErrorDialog(String message) {
        Log.d("ERROR_GetDevicesByAccountAndType", "ERROR MESSAGE " +message);
        new MaterialDialog.Builder(activity)
                .content(message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.there_was_an_error))
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Intent backIntent = new Intent();
                        backIntent.putExtra("coming_from_get_devices", true);
                        activity.setResult(Activity.RESULT_CANCELED, backIntent);
                        activity.finish();
                    }
                })
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(activity.getResources().getString(R.string.ok))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        Intent backIntent = new Intent();
                        backIntent.putExtra("coming_from_get_devices", true);
                        activity.setResult(Activity.RESULT_CANCELED, backIntent);
                        activity.finish();
                    }

                }).show();
    }
}
