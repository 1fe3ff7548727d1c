/*
 * Reads one named kind of data for a device in the background and hands it to whichever known
 * screen started the read. The request is built from data, userId and deviceId. On the main
 * thread, the screen's progress indicator is stopped first. After that, a null result shows a
 * fetch error and any other result is routed by its code. Screens are recognised only by class, so
 * an activity of an unlisted type gets no progress stop and a code-200 result is ignored for it.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.NetatmoPersonsActivity;
import mobile.alfred.com.ui.dashboard.doorbell_activities.DeviceStatusDoorbellActivity;
import mobile.alfred.com.ui.dashboard.doorbell_activities.HistoryDoorbellActivity;
import mobile.alfred.com.ui.dashboard.doorbell_activities.LinkedChimesDoorbellActivity;
import mobile.alfred.com.ui.dashboard.locksettings.LockStateGuestsActivity;
import mobile.alfred.com.ui.dashboard.locksettings.LockStateUsersActivity;
import mobile.alfred.com.ui.timeline.TimelineNetatmoActivity;
import mobile.alfred.com.ui.tricks.TricksActivity;

/**
 * Each read needs a new instance, since an AsyncTask runs only once.
 */
public class DeviceDataTask extends AsyncTask<Void, Object, ResponseWrapper> {
    private final SmartDevice device;
    private String data;
    private Activity activity;
    private EncryptedConfigLoader api;
    private String deviceId;
    private String userId;
    /**
     * Static, so all instances share it, and each doInBackground replaces it before its request.
     */
    private static DeviceController controller;

    /**
     * activity is used for the config loader and by every error path, and device must be non-null
     * because its id is read here.
     */
    public DeviceDataTask(Activity activity, SmartDevice device, String userId, String data) {
        this.activity = activity;
        this.api = new EncryptedConfigLoader(activity);
        this.deviceId = device.getId();
        this.userId = userId;
        this.device = device;
        this.data = data;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... urls) {
        controller = Controllers.getDeviceController(api);
        ResponseWrapper result = null;

        try {
            result = fetchDeviceData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private ResponseWrapper fetchDeviceData() {
        ResponseWrapper result = null;

        try {
            Log.d("mando_data", "data " + data + " deviceID " + deviceId + " userId " + userId);
            // getData takes data, then userId, then deviceId.
            DeviceControllerRequest<ResponseWrapper> response = controller.getData(data, this.userId, deviceId);
            result = response.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseWrapper result) {
        onDeviceDataReceived(result);
    }

    protected void onDeviceDataReceived(ResponseWrapper result) {
        Log.d("result_data", ""+result);
        // The indicator is stopped before branching, so it ends on success, on error codes and on
        // a null result alike.
        hideLoading();
        if (result == null) {
            showDeviceDataError();
        } else {
            routeDeviceDataResponse(result);
        }
    }

    private void routeDeviceDataResponse(ResponseWrapper result) {
        // Code groups: 400 and 408 share one path, 429 has its own, 500 titles the fallback dialog
        // with the error string instead of oops, and any other code is shown like a null result.
        switch (result.getCode()) {
            case 200:
                // The first matching class receives the result, and for any other activity a
                // code-200 result is ignored.
                if (activity instanceof LockStateGuestsActivity) {
                    ((LockStateGuestsActivity) activity).handleLockStatusResponse(result);
                } else if (activity instanceof LockStateUsersActivity) {
                    ((LockStateUsersActivity) activity).handleLockStatusResponse(result);
                } else if (activity instanceof TimelineNetatmoActivity) {
                    ((TimelineNetatmoActivity) activity).onEventsResponse(result);
                } else if (activity instanceof NetatmoPersonsActivity) {
                    ((NetatmoPersonsActivity) activity).handleResponse(result);
                } else if (activity instanceof HistoryDoorbellActivity) {
                    ((HistoryDoorbellActivity) activity).handleResponse(result);
                } else if (activity instanceof DeviceStatusDoorbellActivity) {
                    ((DeviceStatusDoorbellActivity) activity).handleResponse(result);
                } else if (activity instanceof LinkedChimesDoorbellActivity) {
                    ((LinkedChimesDoorbellActivity) activity).handleResponse(result);
                } else if (activity instanceof TricksActivity) {
                    ((TricksActivity) activity).onPersonsResponse(result);
                }
                break;
            case 400:
            case 408:

                // Screens with their own error view show the server message there, and every other
                // activity gets an ErrorManager dialog titled oops.
                if (activity instanceof TimelineNetatmoActivity) {
                    ((TimelineNetatmoActivity) activity).showError("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                } else if (activity instanceof NetatmoPersonsActivity) {
                    ((NetatmoPersonsActivity) activity).showError("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                } else if (activity instanceof TricksActivity) {
                    ((TricksActivity) activity).showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()), true);
                } else {
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                }
                break;
            case 429:

                // On 429, every screen except the tricks screen gets a dialog and then a status
                // read of the same device, which shows no toast.
                if (activity instanceof TricksActivity) {
                    ((TricksActivity) activity).showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()), true);
                } else {
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                    CommandSender.sendDeviceCommandNoContext(activity, device, userId);
                }
                break;
            case 500:

                // Same routing as 400 and 408, except that the fallback dialog uses the error
                // title.
                if (activity instanceof TimelineNetatmoActivity) {
                    ((TimelineNetatmoActivity) activity).showError("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                } else if (activity instanceof NetatmoPersonsActivity) {
                    ((NetatmoPersonsActivity) activity).showError("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                } else if (activity instanceof TricksActivity) {
                    ((TricksActivity) activity).showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()), true);
                } else {
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), ServerErrorMessages.getPrettyMessage(null, activity, result.getMessage()));
                }
                break;
            default:
                // An unlisted code gets the same fixed message as a null result.
                showDeviceDataError();
                break;
        }
    }

    private void hideLoading() {
        // Each screen type stops its indicator through its own method, and the timeline screen
        // also ends its swipe refresh.
        if (activity instanceof LockStateGuestsActivity) {
            ((LockStateGuestsActivity) activity).hideProgress();
        } else if (activity instanceof LockStateUsersActivity) {
            ((LockStateUsersActivity) activity).hideProgress();
        } else if (activity instanceof TimelineNetatmoActivity) {
            ((TimelineNetatmoActivity) activity).swipeRefresh.setRefreshing(false);
            ((TimelineNetatmoActivity) activity).hideProgress();
        } else if (activity instanceof NetatmoPersonsActivity) {
            ((NetatmoPersonsActivity) activity).hideProgress();
        } else if (activity instanceof HistoryDoorbellActivity) {
            ((HistoryDoorbellActivity) activity).dismissProgress();
        } else if (activity instanceof DeviceStatusDoorbellActivity) {
            ((DeviceStatusDoorbellActivity) activity).dismissProgress();
        } else if (activity instanceof LinkedChimesDoorbellActivity) {
            ((LinkedChimesDoorbellActivity) activity).dismissProgress();
        } else if (activity instanceof TricksActivity) {
            ((TricksActivity) activity).dismissProgress();
        }
    }

    private void showDeviceDataError() {
        // The message is the fixed fetch-error string, because neither a null result nor an
        // unlisted code carries a usable server message here.
        if (activity instanceof TimelineNetatmoActivity) {
            ((TimelineNetatmoActivity) activity).showError(activity.getResources().getString(R.string.error_retriveing_devices_information));
        } else if (activity instanceof NetatmoPersonsActivity) {
            ((NetatmoPersonsActivity) activity).showError(activity.getResources().getString(R.string.error_retriveing_devices_information));
        } else if (activity instanceof TricksActivity) {
            ((TricksActivity) activity).showErrorDialog(activity.getResources().getString(R.string.error_retriveing_devices_information), true);
        } else {
            ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.error_retriveing_devices_information));
        }
    }
}
