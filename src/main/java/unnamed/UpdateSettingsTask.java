/*
 * Sends one settings update for a single device off the UI thread and routes the outcome back to
 * the screen that started it. doInBackground performs the call through sendRequest and callApi.
 * onPostExecute then gives the result to onResponse on the UI thread. onResponse first clears the
 * screen's waiting state through refreshUi. It then sends a null result to showError and any other
 * result to handleResult, which branches on the status code and then on the concrete activity
 * type. showError and showErrorDialog give the shared failure feedback.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.DashboardCameraActivity;
import mobile.alfred.com.ui.dashboard.DashboardDoorWindowSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardDoorbellActivity;
import mobile.alfred.com.ui.dashboard.DashboardSprinklerActivity;
import mobile.alfred.com.ui.dashboard.doorbell_activities.LinkedChimesDoorbellActivity;
import mobile.alfred.com.ui.dashboard.locksettings.AddNewAccessPersonActivity;
import mobile.alfred.com.ui.dashboard.locksettings.AllUserAccessesActivity;
import mobile.alfred.com.ui.dashboard.locksettings.GuestCodeDetailActivity;
import mobile.alfred.com.ui.dashboard.locksettings.LockStateGuestsActivity;
import mobile.alfred.com.ui.dashboard.locksettings.LockStateUsersActivity;
import mobile.alfred.com.ui.dashboard.locksettings.UserCodeDetailActivity;
import mobile.alfred.com.ui.settings.greenIQsettings.LightProgramSprinklerActivity;
import mobile.alfred.com.ui.settings.greenIQsettings.ProgramDetailActivity;
import mobile.alfred.com.ui.settings.greenIQsettings.ProgramDetailLightActivity;
import mobile.alfred.com.ui.settings.greenIQsettings.ProgramSprinklerActivity;
import mobile.alfred.com.ui.settings.locksettings.LockLockstateSettingsActivity;
import mobile.alfred.com.ui.settings.locksettings.LockWinkSettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSettingsTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private EncryptedConfigLoader apiContext;
    private String userId;
    private String deviceId;
    private Activity activity;
    /**
     * Kept for the 429 path, where it goes back to CommandSender together with userId.
     */
    private SmartDevice device;
    /**
     * Request payload; besides being sent, it is parsed again on a 200 reply by the lock guest and
     * lock user screens to find the lock user to remove.
     */
    private String data;
    /**
     * The setting being updated; it is only logged and forwarded to updateSettings.
     */
    private String parameter;
    /**
     * Static, so all instances share one controller; each sendRequest replaces it before callApi
     * reads it.
     */
    private static DeviceController deviceController;


    public UpdateSettingsTask(Activity activity, SmartDevice device, String parameter, String userId, String data) {
        this.activity = activity;
        apiContext = new EncryptedConfigLoader(activity);
        // Dereferences device at once, so a null device fails here in the constructor rather than
        // in the background.
        this.deviceId = device.getId();
        this.userId = userId;
        this.device = device;
        this.data = data;
        this.parameter = parameter;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(ResponseWrapper result) {
        onResponse(result);
    }

    protected ResponseWrapper sendRequest(Void... params) {
        deviceController = Controllers.getDeviceController(apiContext);

        try {
            return callApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions other than IOException thrown by callApi are caught here and produce a null
        // result.
        return null;
    }

    private ResponseWrapper callApi() {
        try {
            Log.d("mando_updateSettings", "data " + data  + " deviceID " + deviceId + " param " + parameter + " userId " + userId);
            // The arguments go in the order data, userId, parameter, deviceId, which differs from
            // the constructor's order.
            return deviceController.updateSettings(data, userId, parameter, deviceId).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onResponse(ResponseWrapper response) {
        Log.d("result_updateSettings", response + "");
        // Called before any branching, so the waiting state is cleared on every outcome, a null
        // result included.
        refreshUi();

        // A null result means the request threw, so there is no status code; the generic error
        // path is used instead.
        if (response == null) {
            showError();
        } else {
            handleResult(response);

        }

    }

    /**
     * In each case the activity is tested by an instanceof chain where the first match wins, so at
     * most one screen callback fires per case. Screens that match no branch get only the effect
     * refreshUi already had.
     */
    private void handleResult(ResponseWrapper response) {
        switch (response.getCode()) {

            // A success shows no dialog except on the camera check below; the matching screen
            // updates itself.
            case 200:{
                // Note that on success the door/window sensor screen gets applyArmState(false),
                // while the failure paths call triggerArm(false) on it.
                if (activity instanceof GuestCodeDetailActivity) {
                    ((GuestCodeDetailActivity) activity).handleResponse(response);
                } else if (activity instanceof UserCodeDetailActivity) {
                    ((UserCodeDetailActivity) activity).handleLockResponse(response);
                } else if (activity instanceof DashboardCameraActivity) {
                    // The camera reply carries its own status: an HTTP 200 counts only if that
                    // inner status equals "200", compared ignoring case.
                    MyParser parser = new MyParser();
                    try {
                        // The output object is turned into text with toString() and parsed again
                        // as JSON.
                        if(parser.getCameraStatusFromJsonObject(new JSONObject(response.getOutputObject().toString())).getStatus()
                                .equalsIgnoreCase("200")){
                            ((DashboardCameraActivity)activity).saveNotificationSetting();
                        } else {
                            // Goes through showError, which also reverts the camera's notification
                            // switch.
                            showError();
                        }
                    } catch (JSONException e) {
                        // If the body cannot be parsed, the switch is left as it is and no dialog
                        // opens; only the progress hidden by refreshUi changes.
                        e.printStackTrace();
                    }
                } else if (activity instanceof LockStateGuestsActivity ) {
                    try {
                        // The user to remove is read from the request payload, not from the reply.
                        // For data {"lock_user_id":"12"}, removeUser receives "12". A payload
                        // without that key throws JSONException, and no user is removed.
                        JSONObject tmp = new JSONObject(data);
                        String lockUserId = tmp.getString("lock_user_id");
                        ((LockStateGuestsActivity) activity).removeUser(lockUserId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (activity instanceof LockStateUsersActivity ) {
                    try {
                        JSONObject tmp = new JSONObject(data);
                        String lockUserId = tmp.getString("lock_user_id");
                        ((LockStateUsersActivity) activity).removeUser(lockUserId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (activity instanceof AddNewAccessPersonActivity ) {
                    // A successful add closes the add-person screen.
                    activity.finish();
                } else if (activity instanceof AllUserAccessesActivity) {
                    ((AllUserAccessesActivity) activity).refreshAccesses();
                } else if (activity instanceof LockLockstateSettingsActivity){
                    ((LockLockstateSettingsActivity)activity).dismissProgressAndExit();
                } else if (activity instanceof LockWinkSettingsActivity){
                    ((LockWinkSettingsActivity)activity).closeScreen();
                } else if(activity instanceof DashboardDoorWindowSensorActivity){
                    ((DashboardDoorWindowSensorActivity)activity).applyArmState(false);
                } else if(activity instanceof DashboardSprinklerActivity){
                    ((DashboardSprinklerActivity)activity).onZoneUpdated(true);
                } else if(activity instanceof ProgramSprinklerActivity){
                    ((ProgramSprinklerActivity)activity).handleUpdateResponse(true);
                } else if(activity instanceof LightProgramSprinklerActivity){
                    ((LightProgramSprinklerActivity)activity).retryLastAction();
                } else if(activity instanceof ProgramDetailLightActivity){
                    ((ProgramDetailLightActivity)activity).onUpdateResult(true);
                } else if(activity instanceof ProgramDetailActivity){
                    ((ProgramDetailActivity)activity).onSaveResult(true);
                }

                break;
            }

            case 400: {
                // Shows the server's message under the error title first, then tells the matching
                // screen the update failed.
                showErrorDialog(activity.getString(R.string.error), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                if(activity instanceof DashboardSprinklerActivity){
                    ((DashboardSprinklerActivity)activity).onZoneUpdated(false);
                } else if(activity instanceof ProgramSprinklerActivity){
                    ((ProgramSprinklerActivity)activity).handleUpdateResponse(false);
                } else if(activity instanceof ProgramDetailLightActivity){
                    ((ProgramDetailLightActivity)activity).onUpdateResult(false);
                } else if(activity instanceof DashboardDoorWindowSensorActivity){
                    ((DashboardDoorWindowSensorActivity)activity).triggerArm(false);
                } else if(activity instanceof LightProgramSprinklerActivity){
                    ((LightProgramSprinklerActivity)activity).onLightingUpdated(false, "");
                } else if(activity instanceof ProgramDetailActivity){
                    ((ProgramDetailActivity)activity).onSaveResult(false);
                } else if(activity instanceof DashboardCameraActivity) {
                    ((DashboardCameraActivity) activity).revertNotificationSwitch();
                }
                break;
            }

            case 500: {
                // Same screen rollbacks as 400 and 408, but here the screen is told first and the
                // dialog opens afterwards.
                if(activity instanceof DashboardDoorWindowSensorActivity){
                    ((DashboardDoorWindowSensorActivity)activity).triggerArm(false);
                } else if(activity instanceof DashboardSprinklerActivity){
                    ((DashboardSprinklerActivity)activity).onZoneUpdated(false);
                } else if(activity instanceof ProgramSprinklerActivity){
                    ((ProgramSprinklerActivity)activity).handleUpdateResponse(false);
                } else if (activity instanceof ProgramDetailLightActivity) {
                    ((ProgramDetailLightActivity) activity).onUpdateResult(false);
                } else if (activity instanceof ProgramDetailActivity) {
                    ((ProgramDetailActivity) activity).onSaveResult(false);
                } else if (activity instanceof LightProgramSprinklerActivity) {
                    ((LightProgramSprinklerActivity) activity).onLightingUpdated(false, "");
                } else if (activity instanceof DashboardCameraActivity) {
                    ((DashboardCameraActivity) activity).revertNotificationSwitch();
                }
                showErrorDialog(activity.getString(R.string.error), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));

                break;
            }

            case 410: {
                // Uses the oops title instead of the error title, and only the camera screen is
                // rolled back; other screens get just the dialog.
                showErrorDialog(activity.getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                if(activity instanceof DashboardCameraActivity) {
                    ((DashboardCameraActivity) activity).revertNotificationSwitch();
                }

                break;
            }

            case 408: {
                // Handled exactly like 400: dialog first, then the same screen rollback chain.
                showErrorDialog(activity.getString(R.string.error), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                if(activity instanceof DashboardSprinklerActivity){
                    ((DashboardSprinklerActivity)activity).onZoneUpdated(false);
                } else if(activity instanceof ProgramSprinklerActivity){
                    ((ProgramSprinklerActivity)activity).handleUpdateResponse(false);
                } else if(activity instanceof ProgramDetailLightActivity){
                    ((ProgramDetailLightActivity)activity).onUpdateResult(false);
                } else if(activity instanceof DashboardDoorWindowSensorActivity){
                    ((DashboardDoorWindowSensorActivity)activity).triggerArm(false);
                } else if(activity instanceof LightProgramSprinklerActivity){
                    ((LightProgramSprinklerActivity)activity).onLightingUpdated(false, "");
                } else if(activity instanceof ProgramDetailActivity){
                    ((ProgramDetailActivity)activity).onSaveResult(false);
                } else if(activity instanceof DashboardCameraActivity) {
                    ((DashboardCameraActivity) activity).revertNotificationSwitch();
                }
                break;
            }

            case 429:{
                // For 429 the camera screen only reverts its switch, with no message. Any other
                // screen resends a device command through CommandSender, using the stored device
                // and userId. It then shows the server message through ErrorManager rather than
                // showErrorDialog.
                if(activity instanceof DashboardCameraActivity) {
                    ((DashboardCameraActivity) activity).revertNotificationSwitch();
                } else {
                    CommandSender.sendDeviceCommandNoContext(activity, device, userId);
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                }
                break;
            }

            default:{
                // Any other code, for example 401 or 404, falls back to the fixed oops message and
                // the rollbacks in showError.
                showError();

                break;
            }
        }
    }

    // Lets the calling screen leave its waiting state before the result is handled
    private void refreshUi() {
        // Covers more screens than handleResult, including the doorbell and linked-chimes screens,
        // which get no result handling beyond this step.
        if (activity instanceof GuestCodeDetailActivity) {
            ((GuestCodeDetailActivity) activity).hideProgress();
        } else if (activity instanceof UserCodeDetailActivity) {
            ((UserCodeDetailActivity) activity).dismissProgress();
        } else if(activity instanceof LockStateGuestsActivity ) {
            ((LockStateGuestsActivity) activity).hideProgress();
        } else if(activity instanceof LockStateUsersActivity ) {
            ((LockStateUsersActivity) activity).hideProgress();
        } else if (activity instanceof AddNewAccessPersonActivity ) {
            ((AddNewAccessPersonActivity) activity).dismissProgress();
        } else if (activity instanceof AllUserAccessesActivity) {
            ((AllUserAccessesActivity) activity).hideProgressDialog();
        } else if (activity instanceof LockLockstateSettingsActivity){
            ((LockLockstateSettingsActivity)activity).dismissProgressDialog();
        } else if (activity instanceof LockWinkSettingsActivity){
            ((LockWinkSettingsActivity)activity).dismissProgress();
        } else if(activity instanceof DashboardDoorWindowSensorActivity){
            ((DashboardDoorWindowSensorActivity)activity).onSettingsChanged();
        } else if(activity instanceof DashboardSprinklerActivity){
            ((DashboardSprinklerActivity)activity).dismissProgress();
        } else if(activity instanceof ProgramSprinklerActivity){
            ((ProgramSprinklerActivity)activity).dismissProgress();
        } else if(activity instanceof ProgramDetailLightActivity){
            ((ProgramDetailLightActivity)activity).hideLoading();
        } else if(activity instanceof LightProgramSprinklerActivity){
            ((LightProgramSprinklerActivity)activity).hideLoading();
        } else if(activity instanceof LinkedChimesDoorbellActivity){
            ((LinkedChimesDoorbellActivity)activity).dismissProgress();
        } else if(activity instanceof DashboardDoorbellActivity){
            ((DashboardDoorbellActivity)activity).reset();
        } else if(activity instanceof ProgramDetailActivity){
            ((ProgramDetailActivity)activity).dismissProgress();
        } else if (activity instanceof DashboardCameraActivity){
            ((DashboardCameraActivity)activity).hideProgress();
        }
    }

    /**
     * Shared fallback for a null result, an unlisted status code and a camera reply whose inner
     * status is not "200". It shows a fixed resource message rather than anything from the server.
     */
    private void showError() {
        showErrorDialog(activity.getString(R.string.oops), activity.getResources().getString(R.string.error_retriveing_devices_information));
        // After the dialog, at most one screen is told the update failed; the camera does this by
        // reverting its notification switch.
        if(activity instanceof DashboardCameraActivity){
            ((DashboardCameraActivity)activity).revertNotificationSwitch();
        } else if(activity instanceof DashboardDoorWindowSensorActivity){
            ((DashboardDoorWindowSensorActivity)activity).triggerArm(false);
        } else if(activity instanceof DashboardSprinklerActivity){
            ((DashboardSprinklerActivity)activity).onZoneUpdated(false);
        } else if(activity instanceof ProgramSprinklerActivity){
            ((ProgramSprinklerActivity)activity).handleUpdateResponse(false);
        } else if(activity instanceof ProgramDetailActivity){
            ((ProgramDetailActivity)activity).onSaveResult(false);
        } else if(activity instanceof ProgramDetailLightActivity){
            ((ProgramDetailLightActivity)activity).onUpdateResult(false);
        } else if(activity instanceof LightProgramSprinklerActivity){
            ((LightProgramSprinklerActivity)activity).onLightingUpdated(false,"");
        }
    }

    /**
     * Builds a MaterialDialog on the activity with blue title and content text, a grey negative
     * colour, an error icon and one OK button. No callback is attached, so OK only closes it. It
     * must run on the UI thread with a live activity.
     */
    public void showErrorDialog(String title, String content) {
        new MaterialDialog.Builder(activity).title(title)
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .content(content)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .positiveText(android.R.string.ok).show();
    }

}
