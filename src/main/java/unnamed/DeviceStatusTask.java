/*
 * Fetches one smart device's status on an AsyncTask worker thread and updates the dashboard
 * activity that created the task. The constructor captures the activity, device and user.
 * doInBackground fetches the device controller into a static field and runs the status request,
 * turning an IOException or any exception from the request into a null result. On the main thread,
 * handleResult stops the dashboard's refresh indicator, then either marks the device offline for
 * null or routes the HTTP code through dispatchResponse. The per-dashboard steps pick their target
 * with instanceof chains over the dashboard classes, so an activity of any other type gets none of
 * those updates.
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
import mobile.alfred.com.ui.dashboard.DashboardAirConditionerActivity;
import mobile.alfred.com.ui.dashboard.DashboardAirMonitorActivity;
import mobile.alfred.com.ui.dashboard.DashboardBlindActivity;
import mobile.alfred.com.ui.dashboard.DashboardCameraActivity;
import mobile.alfred.com.ui.dashboard.DashboardDoorWindowSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardDoorbellActivity;
import mobile.alfred.com.ui.dashboard.DashboardEnergyMeterActivity;
import mobile.alfred.com.ui.dashboard.DashboardFloodSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardGarageDoorActivity;
import mobile.alfred.com.ui.dashboard.DashboardHomeAlarmActivity;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dashboard.DashboardLockActivity;
import mobile.alfred.com.ui.dashboard.DashboardMotionSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.dashboard.DashboardPresenceSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardRadiatorValveActivity;
import mobile.alfred.com.ui.dashboard.DashboardSmokeAlarmActivity;
import mobile.alfred.com.ui.dashboard.DashboardSprinklerActivity;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;
import mobile.alfred.com.ui.dashboard.DashboardTemperatureSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardThermostatActivity;
import mobile.alfred.com.ui.dashboard.DashboardTrackerActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterHeaterActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterValveActivity;

/**
 * The Void parameters mean execute() is called with no arguments. The ResponseWrapper result
 * carries the HTTP code and message that dispatchResponse reads, and null stands for a request
 * that never produced a response.
 */
public class DeviceStatusTask extends AsyncTask<Void, Void, ResponseWrapper> {

    /**
     * Decides every instanceof branch below and is the context for resources and ErrorManager
     * dialogs. An activity that is not a dashboard still gets the error dialogs but no view
     * updates.
     */
    private Activity activity;
    /**
     * Both are passed to getStatus; deviceId is copied from device.getId() once, in the
     * constructor.
     */
    private String deviceId, userId;
    /**
     * Kept for the brand checks on 409 and 501 and for the dialogs on 402, 403 and 404.
     */
    private SmartDevice device;
    /**
     * Created from the activity in the constructor and turned into the controller at the start of
     * doInBackground.
     */
    private EncryptedConfigLoader apiClient;
    /**
     * Static, so one field is shared by every DeviceStatusTask; doInBackground reassigns it from
     * this task's apiClient just before requesting.
     */
    private static DeviceController controller;

    /**
     * device must be non-null, because its id is read here. userId is sent with the status
     * request and is also handed to the 403 account-removal dialog.
     */
    public DeviceStatusTask(Activity activity, SmartDevice device, String userId) {
        this.activity = activity;
        // Built here on the creating thread, before the task runs, with the activity as its
        // context.
        this.apiClient = new EncryptedConfigLoader(activity);
        this.deviceId = device.getId();
        this.userId = userId;
        this.device = device;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... voids) {
        // This lookup sits outside the try, so an exception from getDeviceController is not
        // converted to null by this method.
        controller = Controllers.getDeviceController(apiClient);
        try {
            return requestStatus();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the getStatus call with execute() on the current worker thread and returns its
     * ResponseWrapper. An IOException is printed and mapped to null, the same result handleResult
     * gets for any other failure.
     */
    private ResponseWrapper requestStatus() {
        try {
            return controller.getStatus(userId, deviceId).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AsyncTask calls this on the main thread with doInBackground's return value, which is why all
     * view changes live in handleResult rather than in the background methods.
     */
    @Override
    protected void onPostExecute(ResponseWrapper response) {
        handleResult(response);
    }

    /**
     * Being protected, it can also be called or overridden from this package or a subclass with a
     * response of its own. resetRefresh runs first on every path, so the refresh indicator stops
     * whether the result is null, a success or an error code.
     */
    protected void handleResult(ResponseWrapper response) {
        // Concatenating with "" logs the text null for a failed request instead of throwing.
        Log.d("result_getStatus", "" + response);
        resetRefresh();
        // Null covers transport failures and background exceptions; only the offline state is
        // shown, with no error message, because there is no code or server text to report.
        if (response == null) {
            showOffline();
        } else {
            // The thermostat is marked online for any non-null response before the code is
            // examined. With 500, dispatchResponse then calls showOffline so it ends offline; with
            // 409 it ends locked; with 429 it stays online.
            if (activity instanceof DashboardThermostatActivity) {
                ((DashboardThermostatActivity) activity).showOnline();
            }
            // Reached only for non-null responses, after the refresh reset and the thermostat
            // online step.
            dispatchResponse(response);
        }
    }

    // Routes the status response to the current dashboard according to its HTTP code
    private void dispatchResponse(ResponseWrapper response) {
        // Only 200 feeds data to the dashboard; 400, 402, 403, 404, 408, 409, 500 and 501 each get
        // their own handling, and 429 is the only listed code that calls no dashboard view method
        // at all.
        switch (response.getCode()) {
            case 200:
                // A 200 response for an activity matching none of these classes is dropped without
                // any message. Each dashboard names its handler differently, so a new dashboard
                // needs a branch here and in resetRefresh, showOffline and showWaitMessage.
                if (activity instanceof DashboardLightsActivity) {
                    ((DashboardLightsActivity) activity).onStatusResponse(response);
                } else if (activity instanceof DashboardPlugActivity) {
                    ((DashboardPlugActivity) activity).onPlugStatusLoaded(response);
                } else if (activity instanceof DashboardSwitchActivity) {
                    ((DashboardSwitchActivity) activity).onSwitchResponse(response);
                } else if (activity instanceof DashboardCameraActivity) {
                    ((DashboardCameraActivity) activity).onServerResponse(response);
                } else if (activity instanceof DashboardDoorbellActivity) {
                    ((DashboardDoorbellActivity) activity).onDoorbellResponse(response);
                } else if (activity instanceof DashboardAirMonitorActivity) {
                    ((DashboardAirMonitorActivity) activity).onDeviceStatusResponse(response);
                } else if (activity instanceof DashboardHomeAlarmActivity) {
                    ((DashboardHomeAlarmActivity) activity).handleResponse(response);
                } else if (activity instanceof DashboardBlindActivity) {
                    ((DashboardBlindActivity) activity).handleStatusJson(response);
                } else if (activity instanceof DashboardDoorWindowSensorActivity) {
                    ((DashboardDoorWindowSensorActivity) activity).handleStatusResponse(response);
                } else if (activity instanceof DashboardEnergyMeterActivity) {
                    ((DashboardEnergyMeterActivity) activity).handleResponse(response);
                } else if (activity instanceof DashboardFloodSensorActivity) {
                    ((DashboardFloodSensorActivity) activity).onFloodSensorResponse(response);
                } else if (activity instanceof DashboardGarageDoorActivity) {
                    ((DashboardGarageDoorActivity)
                            activity).onStatusReceived(response);
                } else if (activity instanceof DashboardLockActivity) {
                    ((DashboardLockActivity) activity).onLockStatusLoaded(response);
                } else if (activity instanceof DashboardMotionSensorActivity) {
                    ((DashboardMotionSensorActivity) activity).onDeviceStatusResponse(response);
                } else if (activity instanceof DashboardPresenceSensorActivity) {
                    ((DashboardPresenceSensorActivity) activity).handleResponse(response);
                } else if (activity instanceof DashboardRadiatorValveActivity) {
                    ((DashboardRadiatorValveActivity) activity).handleStatusResponse(response);
                } else if (activity instanceof DashboardSmokeAlarmActivity) {
                    ((DashboardSmokeAlarmActivity) activity).onDeviceJsonResponse(response);
                } else if (activity instanceof DashboardSprinklerActivity) {
                    ((DashboardSprinklerActivity) activity).onStatusResponse(response);
                } else if (activity instanceof DashboardTemperatureSensorActivity) {
                    ((DashboardTemperatureSensorActivity) activity).onStatusResponse(response);
                } else if (activity instanceof DashboardThermostatActivity) {
                    ((DashboardThermostatActivity) activity).onStatusLoaded(response);
                } else if (activity instanceof DashboardTrackerActivity) {
                    ((DashboardTrackerActivity) activity).onTrackerResponse(response);
                } else if (activity instanceof DashboardWaterHeaterActivity) {
                    ((DashboardWaterHeaterActivity) activity).onStatusResponse(response);
                } else if (activity instanceof DashboardWaterValveActivity) {
                    ((DashboardWaterValveActivity) activity).handleResponse(response);
                } else if (activity instanceof DashboardAirConditionerActivity) {
                    ((DashboardAirConditionerActivity) activity).handleStatusResponse(response);
                }
                break;
            // 400 and 408 fall through to one branch: offline state plus the server message,
            // prettified by ServerErrorMessages, under the oops title.
            case 400:
            case 408:
                showOffline();
                // getPrettyMessage receives null as its first argument along with the server's
                // message, and its result goes straight to showMessage as the body.
                ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                break;
            // Only the activity and device go to changePasswordAccount; no message text is built
            // here.
            case 402:
                showOffline();
                ErrorManager.changePasswordAccount(activity, device);
                break;
            // 403 passes this task and userId so the error dialog can offer removing the
            // account.
            case 403:
                showOffline();
                ErrorManager.showErrorRemoveAccount(this, activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.error_controlling_device), device, userId);
                break;
            // Like 403, this hands the task itself to ErrorManager, but without userId, for a
            // dialog offering to remove the device.
            case 404:
                showOffline();
                ErrorManager.showErrorRemoveDevice(this, activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.error_controlling_device), device);
                break;
            // The thermostat shows a locked state instead of going offline; every other dashboard
            // goes offline.
            case 409:
                if (activity instanceof DashboardThermostatActivity) {
                    ((DashboardThermostatActivity) activity).showLocked();
                } else {
                    showOffline();
                }
                // equalsIgnoreCase makes "fibaro" or "FIBARO" match too. Other brands get no
                // message on 409, only the state change.
                if(device.getBrand().equalsIgnoreCase("Fibaro")) {
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.hub_offline));
                }
                break;
            // Unlike the other error codes, 429 does not call showOffline, so the dashboard keeps
            // whatever it is showing and only a message appears. The "" + turns the result into a
            // String even when it is null.
            case 429:
                ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                break;
            // Same as 400 and 408 except that the dialog title is the error string instead of
            // oops.
            case 500:
                showOffline();
                ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), ServerErrorMessages.getPrettyMessage(null, activity, response.getMessage()));
                break;
            // The device always goes offline here; only the message text depends on the brand.
            case 501:
                showOffline();
                if(device.getBrand().equalsIgnoreCase("Fibaro")) {
                    // The body is failed_retrieve_status and check_remote_IP_remote_port joined by
                    // a single space.
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), activity.getString(R.string.failed_retrieve_status) + " " + activity.getString(R.string.check_remote_IP_remote_port));
                } else {
                    // Any other brand gets the generic error_controlling_device text, the same
                    // body used on 403 and 404.
                    ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.error_controlling_device));
                }
                break;
            // Every other code lands here, other 2xx codes included: a 201 or 204 marks the device
            // offline just as a 503 would, with no message.
            default:
                showOffline();
                break;
        }
    }

    /**
     * Stops each dashboard's pull-to-refresh animation and re-enables the gesture so the user can
     * pull again. Sprinkler and thermostat use dismissProgress and finishLoading instead. The plug
     * and camera dashboards have no branch, so their refresh state is left as it is.
     */
    private void resetRefresh() {
        if (activity instanceof DashboardLightsActivity) {
            ((DashboardLightsActivity) activity).getSwipeRefreshLayout().setRefreshing(false);
            ((DashboardLightsActivity) activity).getSwipeRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardSwitchActivity) {
            ((DashboardSwitchActivity) activity).getRefreshLayout().setRefreshing(false);
            ((DashboardSwitchActivity) activity).getRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardDoorbellActivity) {
            ((DashboardDoorbellActivity) activity).getSwipeRefreshLayout().setRefreshing(false);
            ((DashboardDoorbellActivity) activity).getSwipeRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardAirMonitorActivity) {
            ((DashboardAirMonitorActivity) activity).getSwipeRefreshLayout().setRefreshing(false);
            ((DashboardAirMonitorActivity) activity).getSwipeRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardHomeAlarmActivity) {
            ((DashboardHomeAlarmActivity) activity).getSwipeRefreshLayout().setRefreshing(false);
            ((DashboardHomeAlarmActivity) activity).getSwipeRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardBlindActivity) {
            ((DashboardBlindActivity) activity).getSwipeRefreshLayout().setRefreshing(false);
            ((DashboardBlindActivity) activity).getSwipeRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardDoorWindowSensorActivity) {
            ((DashboardDoorWindowSensorActivity) activity).getSwipeRefresh().setRefreshing(false);
            ((DashboardDoorWindowSensorActivity) activity).getSwipeRefresh().setEnabled(true);
        } else if (activity instanceof DashboardEnergyMeterActivity) {
            ((DashboardEnergyMeterActivity) activity).getSwipeRefreshLayout().setRefreshing(false);
            ((DashboardEnergyMeterActivity) activity).getSwipeRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardFloodSensorActivity) {
            ((DashboardFloodSensorActivity) activity).getSwipeRefreshLayout().setRefreshing(false);
            ((DashboardFloodSensorActivity) activity).getSwipeRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardGarageDoorActivity) {
            ((DashboardGarageDoorActivity)
                    activity).getSwipeRefreshLayout().setRefreshing(false);
            ((DashboardGarageDoorActivity)
                    activity).getSwipeRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardLockActivity) {
            ((DashboardLockActivity) activity).getRefreshLayout().setRefreshing(false);
            ((DashboardLockActivity) activity).getRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardMotionSensorActivity) {
            ((DashboardMotionSensorActivity) activity).getRefreshLayout().setRefreshing(false);
            ((DashboardMotionSensorActivity) activity).getRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardPresenceSensorActivity) {
            ((DashboardPresenceSensorActivity) activity).getRefreshLayout().setRefreshing(false);
            ((DashboardPresenceSensorActivity) activity).getRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardRadiatorValveActivity) {
            ((DashboardRadiatorValveActivity) activity).getSwipeRefreshLayout().setRefreshing(false);
            ((DashboardRadiatorValveActivity) activity).getSwipeRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardSmokeAlarmActivity) {
            ((DashboardSmokeAlarmActivity) activity).getSwipeRefreshLayout().setRefreshing(false);
            ((DashboardSmokeAlarmActivity) activity).getSwipeRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardSprinklerActivity) {
            ((DashboardSprinklerActivity) activity).dismissProgress();
        } else if (activity instanceof DashboardTemperatureSensorActivity) {
            ((DashboardTemperatureSensorActivity) activity).getSwipeRefreshLayout().setRefreshing(false);
            ((DashboardTemperatureSensorActivity) activity).getSwipeRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardThermostatActivity) {
            ((DashboardThermostatActivity) activity).finishLoading();
        } else if (activity instanceof DashboardTrackerActivity) {
            ((DashboardTrackerActivity) activity).getRefreshLayout().setRefreshing(false);
            ((DashboardTrackerActivity) activity).getRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardWaterHeaterActivity) {
            ((DashboardWaterHeaterActivity) activity).getRefreshLayout().setRefreshing(false);
            ((DashboardWaterHeaterActivity) activity).getRefreshLayout().setEnabled(true);
        } else if (activity instanceof DashboardWaterValveActivity) {
            ((DashboardWaterValveActivity) activity).getSwipeRefresh().setRefreshing(false);
            ((DashboardWaterValveActivity) activity).getSwipeRefresh().setEnabled(true);
        } else if (activity instanceof DashboardAirConditionerActivity) {
            ((DashboardAirConditionerActivity) activity).getSwipeRefreshLayout().setRefreshing(false);
            ((DashboardAirConditionerActivity) activity).getSwipeRefreshLayout().setEnabled(true);
        }
    }

    /**
     * Called for a null result and for every non-200 code except 429 and the thermostat case of
     * 409. Each dashboard exposes its offline view under its own method name; the tracker
     * dashboard's is onEmpty.
     */
    private void showOffline() {
        // The first matching class wins. The order mirrors dispatchResponse except that energy
        // meter and flood sensor are swapped, which matters only if one of those classes extends
        // the other.
        if (activity instanceof DashboardLightsActivity) {
            ((DashboardLightsActivity) activity).showDeviceOffline();
        } else if (activity instanceof DashboardPlugActivity) {
            ((DashboardPlugActivity) activity).showOfflineState();
        } else if (activity instanceof DashboardSwitchActivity) {
            ((DashboardSwitchActivity) activity).showOffline();
        } else if (activity instanceof DashboardCameraActivity) {
            ((DashboardCameraActivity) activity).showDeviceOffline();
        } else if (activity instanceof DashboardDoorbellActivity) {
            ((DashboardDoorbellActivity) activity).showOfflineState();
        } else if (activity instanceof DashboardAirMonitorActivity) {
            ((DashboardAirMonitorActivity) activity).showOffline();
        } else if (activity instanceof DashboardHomeAlarmActivity) {
            ((DashboardHomeAlarmActivity) activity).showDeviceOffline();
        } else if (activity instanceof DashboardBlindActivity) {
            ((DashboardBlindActivity) activity).showDeviceOffline();
        } else if (activity instanceof DashboardDoorWindowSensorActivity) {
            ((DashboardDoorWindowSensorActivity) activity).showOffline();
        } else if (activity instanceof DashboardFloodSensorActivity) {
            ((DashboardFloodSensorActivity) activity).showOfflineState();
        } else if (activity instanceof DashboardEnergyMeterActivity) {
            ((DashboardEnergyMeterActivity) activity).showOffline();
        } else if (activity instanceof DashboardGarageDoorActivity) {
            ((DashboardGarageDoorActivity)
                    activity).showOfflineLayout();
        } else if (activity instanceof DashboardLockActivity) {
            ((DashboardLockActivity) activity).showOffline();
        } else if (activity instanceof DashboardMotionSensorActivity) {
            ((DashboardMotionSensorActivity) activity).showOfflineState();
        } else if (activity instanceof DashboardPresenceSensorActivity) {
            ((DashboardPresenceSensorActivity) activity).showOfflineState();
        } else if (activity instanceof DashboardRadiatorValveActivity) {
            ((DashboardRadiatorValveActivity) activity).showOffline();
        } else if (activity instanceof DashboardSmokeAlarmActivity) {
            ((DashboardSmokeAlarmActivity) activity).showOffline();
        } else if (activity instanceof DashboardSprinklerActivity) {
            ((DashboardSprinklerActivity) activity).showOffline();
        } else if (activity instanceof DashboardTemperatureSensorActivity) {
            ((DashboardTemperatureSensorActivity) activity).showOffline();
        } else if (activity instanceof DashboardThermostatActivity) {
            ((DashboardThermostatActivity) activity).showOffline();
        } else if (activity instanceof DashboardTrackerActivity) {
            ((DashboardTrackerActivity) activity).onEmpty();
        } else if (activity instanceof DashboardWaterHeaterActivity) {
            ((DashboardWaterHeaterActivity) activity).showOffline();
        } else if (activity instanceof DashboardWaterValveActivity) {
            ((DashboardWaterValveActivity) activity).showOffline();
        } else if (activity instanceof DashboardAirConditionerActivity) {
            ((DashboardAirConditionerActivity) activity).showOffline();
        }
    }

    /**
     * Public and not called anywhere in this class, so the caller decides when the wait text
     * appears. Every dashboard receives the same wait_a_moment string through a method whose name
     * varies by dashboard, whatever that name suggests.
     */
    public void showWaitMessage() {
        // Each branch looks the string up from the activity's resources at call time, so it
        // follows the current locale.
        if (activity instanceof DashboardLightsActivity) {
            ((DashboardLightsActivity) activity).showProgress(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardPlugActivity) {
            ((DashboardPlugActivity) activity).showProgress(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardSwitchActivity) {
            ((DashboardSwitchActivity) activity).showProgress(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardCameraActivity) {
            ((DashboardCameraActivity) activity).showProgress(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardDoorbellActivity) {
            ((DashboardDoorbellActivity) activity).handleMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardAirMonitorActivity) {
            ((DashboardAirMonitorActivity) activity).onMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardHomeAlarmActivity) {
            ((DashboardHomeAlarmActivity) activity).onCommandFailed(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardBlindActivity) {
            ((DashboardBlindActivity) activity).handleMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardDoorWindowSensorActivity) {
            ((DashboardDoorWindowSensorActivity) activity).onDeviceChanged(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardFloodSensorActivity) {
            ((DashboardFloodSensorActivity) activity).showMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardEnergyMeterActivity) {
            ((DashboardEnergyMeterActivity) activity).onMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardGarageDoorActivity) {
            ((DashboardGarageDoorActivity)
                    activity).onStatusMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardLockActivity) {
            ((DashboardLockActivity) activity).onStatusMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardMotionSensorActivity) {
            ((DashboardMotionSensorActivity) activity).showProgress(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardPresenceSensorActivity) {
            ((DashboardPresenceSensorActivity) activity).onMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardRadiatorValveActivity) {
            ((DashboardRadiatorValveActivity) activity).showMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardSmokeAlarmActivity) {
            ((DashboardSmokeAlarmActivity) activity).onMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardSprinklerActivity) {
            ((DashboardSprinklerActivity) activity).showProgress(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardTemperatureSensorActivity) {
            ((DashboardTemperatureSensorActivity) activity).onMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardThermostatActivity) {
            ((DashboardThermostatActivity) activity).showProgress(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardTrackerActivity) {
            ((DashboardTrackerActivity) activity).showProgress(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardWaterHeaterActivity) {
            ((DashboardWaterHeaterActivity) activity).onStatusMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardWaterValveActivity) {
            ((DashboardWaterValveActivity) activity).onStatusMessage(activity.getResources().getString(R.string.wait_a_moment));
        } else if (activity instanceof DashboardAirConditionerActivity) {
            ((DashboardAirConditionerActivity) activity).onModeChanged(activity.getResources().getString(R.string.wait_a_moment));
        }
    }

}
