/*
 * Sends one device's changed settings through the deviceUpdate call of GideonController. On
 * success it moves the device between rooms in the app's shared Container and notifies the screen
 * that started the task. doInBackground builds the controller from an EncryptedConfigLoader and
 * runs the call for the current user, then onPostExecute passes the result to handleResult on the
 * UI thread. Each constructor stores one caller plus the device and reads the Container from the
 * application object, which must be a GideonApplication for the cast to succeed. A status other
 * than 200, a null result or an IOException ends in showFailure, with no room change.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.dashboard.DashboardCameraSettingsActivity;
import mobile.alfred.com.ui.dashboard.DashboardKettleActivity;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dashboard.DashboardMotionSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardPagerController;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;
import mobile.alfred.com.ui.rooms.RoomActivityCard;

public class UpdateDeviceTask extends AsyncTask<Void, Void, OperationResult> {
    /**
     * Static, so it is shared by every task instance and replaced each time runUpdate runs.
     */
    private static GideonController controller;
    private Activity activity;
    private Context context;
    private Container container;
    private SmartDevice device;
    private PagerHomeTabActivity homeTab;
    private RoomActivityCard roomCard;
    private DashboardKettleActivity kettleActivity;
    /**
     * Id of the room the device left. When null, handleResult removes the device from its current
     * room before re-adding it there, so it is not listed twice.
     */
    private String oldRoomId;
    private DashboardMotionSensorActivity motionSensorActivity;
    /**
     * Passed back unchanged to the motion sensor, plug or lights screen in their success
     * callbacks; the motion sensor also receives it on failure.
     */
    private String extra;
    private DashboardPlugActivity plugActivity;
    private DashboardCameraSettingsActivity cameraActivity;
    private PagerMusicPlayer musicPlayer;
    private DashboardLightsActivity lightsActivity;
    private DashboardPagerController pagerController;

    public UpdateDeviceTask(PagerHomeTabActivity homeTab, SmartDevice device, String oldRoomId) {
        this.homeTab = homeTab;
        this.device = device;
        this.activity = homeTab;
        this.oldRoomId = oldRoomId;
        this.container = ((GideonApplication) activity.getApplication()).getContainer();
    }

    public UpdateDeviceTask(RoomActivityCard roomCard, SmartDevice device, String oldRoomId) {
        this.roomCard = roomCard;
        this.device = device;
        this.activity = roomCard;
        this.oldRoomId = oldRoomId;

        this.container = ((GideonApplication) activity.getApplication()).getContainer();
    }

    public UpdateDeviceTask(DashboardKettleActivity kettleActivity, SmartDevice device) {
        this.kettleActivity = kettleActivity;
        this.device = device;
        this.activity = kettleActivity;

        this.container = ((GideonApplication) activity.getApplication()).getContainer();
    }

    public UpdateDeviceTask(DashboardPagerController pagerController, SmartDevice device) {
        this.pagerController = pagerController;
        this.device = device;
        this.activity = pagerController;

        this.container = ((GideonApplication) activity.getApplication()).getContainer();
    }

    public UpdateDeviceTask(DashboardMotionSensorActivity motionSensorActivity, SmartDevice device, String extra) {
        this.motionSensorActivity = motionSensorActivity;
        this.device = device;
        this.activity = motionSensorActivity;
        this.extra = extra;

        this.container = ((GideonApplication) activity.getApplication()).getContainer();
    }

    public UpdateDeviceTask(DashboardPlugActivity plugActivity, SmartDevice device, String extra) {
        this.plugActivity = plugActivity;
        this.device = device;
        this.activity = plugActivity;
        this.container = ((GideonApplication) activity.getApplication()).getContainer();
        this.extra = extra;
    }

    public UpdateDeviceTask(DashboardCameraSettingsActivity cameraActivity, SmartDevice device) {
        this.cameraActivity = cameraActivity;
        this.device = device;
        this.activity = cameraActivity;
        this.container = ((GideonApplication) activity.getApplication()).getContainer();
    }


    /**
     * The only constructor without an Activity: activity stays null, so runUpdate builds the
     * loader from this context and showFailure shows no dialog.
     */
    public UpdateDeviceTask(Context context, SmartDevice device) {
        this.context = context;
        this.device = device;

        this.container = ((GideonApplication) context.getApplicationContext()).getContainer();
    }

    public UpdateDeviceTask(PagerMusicPlayer musicPlayer, SmartDevice device) {
        this.musicPlayer = musicPlayer;
        this.device = device;
        this.activity = musicPlayer;

        this.container = ((GideonApplication) activity.getApplication()).getContainer();
    }

    public UpdateDeviceTask(DashboardLightsActivity lightsActivity, SmartDevice device, String extra) {
        this.lightsActivity = lightsActivity;
        this.device = device;
        this.activity = lightsActivity;
        this.container = ((GideonApplication) activity.getApplication()).getContainer();
        this.extra = extra;

    }

    protected OperationResult runUpdate(Void... params) {
        controller = Controllers.getGideonController(activity != null ? new EncryptedConfigLoader(activity) : new EncryptedConfigLoader(context));
        OperationResult result = null;
        // An IOException is only printed and leaves the result null, which handleResult reports as
        // a failure.
        try {
            result = requestUpdate();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private OperationResult requestUpdate() throws IOException {
        OperationResult result = null;
        // With no device nothing is sent, and the null result later takes the failure path.
        if (device != null)
            result = controller.deviceUpdate(container.getUser().getId(), device).execute();
        return result;
    }

    protected void handleResult(OperationResult result) {
        Log.d("UpdateDeviceTask", "Result " + result);
        if (result != null) {
            // Any status other than 200 counts as failure, including other 2xx codes such as 204.
            if (result.getCode().intValue() != HttpURLConnection.HTTP_OK) {
                this.showFailure();
            } else {
                // remove the device from its previous room, then add it to the room it now belongs to
                DeviceGroup newRoom = container.getRoomById(device.getRoomId());
                // Removal happens before addition. With oldRoomId null the new room is both source
                // and target, so the device is removed first and then appended once. Example: room
                // A holds device d and oldRoomId is null; removal leaves A empty, and the add puts
                // d back, giving one entry instead of two.
                if (this.oldRoomId == null)
                    removeDeviceFromRoom(newRoom);
                else {
                    DeviceGroup oldRoom = container.getRoomById(this.oldRoomId);
                    removeDeviceFromRoom(oldRoom);
                }
                addDeviceToRoom(newRoom, device);

                // Only the first non-null host in this order is notified. Each constructor sets
                // just one, so a single branch runs, except for the Context constructor, which
                // notifies nobody.
                if (homeTab != null) {
                    homeTab.reloadPager();
                } else if (roomCard != null) {
                    roomCard.hideProgressAndRefresh();
                } else if (kettleActivity != null) {
                    kettleActivity.onDeviceUpdated(true);
                } else if (pagerController != null) {
                    pagerController.refresh();
                } else if (motionSensorActivity != null) {
                    motionSensorActivity.onSensorUpdateResult(true, extra);
                } else if (cameraActivity != null) {
                    cameraActivity.showResultDialog(true);
                } else if (musicPlayer != null) {
                    musicPlayer.onSonosUpdated();
                } else if (plugActivity != null) {
                    plugActivity.onLocalControlEnabled(extra);
                } else if (lightsActivity != null) {
                    lightsActivity.onEnableLocalResult(extra);
                }

                // The stored device and room lists are rewritten from the updated Container after
                // every successful update.
                ItemsSorting.updateDevicesInPreferences(container);
                ItemsSorting.updateRoomsInPreferences(container);
                Utils.hideKeyboard(activity);
            }
        } else {
            showFailure();
        }
    }

    /**
     * Screens with their own failure handling are tried first; the generic error dialog is the
     * fallback, and only when an activity is set.
     */
    private void showFailure() {
        if (cameraActivity != null) {
            cameraActivity.showResultDialog(false);
        } else if (motionSensorActivity != null) {
            motionSensorActivity.onSensorUpdateResult(false, extra);
        } else if (plugActivity != null) {
            plugActivity.showUpdateError();
        } else if (lightsActivity != null) {
            lightsActivity.showUpdateError();
        } else if (activity != null) {
            showError(activity.getResources().getString(R.string.error_updating_device));
        }
    }

    /**
     * A null device list is replaced with a new one before the device is appended. The room is
     * then taken out of the list and added back, and the list is written back through setRooms.
     */
    private void addDeviceToRoom(DeviceGroup newRoom, SmartDevice device) {
        ArrayList<DeviceGroup> rooms = container.getRooms();
        rooms.remove(newRoom);
        List<SmartDevice> smartDevices = newRoom.getDevices();
        if (smartDevices == null)
            smartDevices = new ArrayList<>();
        smartDevices.add(device);
        newRoom.setDevices(smartDevices);

        rooms.add(newRoom);

        container.setRooms(rooms);
    }

    /**
     * Ids are compared ignoring case, and only the first matching entry is collected; removeAll
     * then drops every element equal to it from the room's list.
     */
    private void removeDeviceFromRoom(DeviceGroup room) {

        ArrayList<DeviceGroup> rooms = container.getRooms();

        List<SmartDevice> devices = new ArrayList<>();

        for (SmartDevice item : room.getDevices()) {
            if (item.getId().equalsIgnoreCase(device.getId())) {
                devices.add(item);
                break;
            }
        }

        // The room is taken out and re-added after its device list is edited, then the whole list
        // is written back through setRooms.
        rooms.remove(room);
        room.getDevices().removeAll(devices);
        rooms.add(room);
        container.setRooms(rooms);

    }

    private void showError(String message) {
        Log.d("SONO QUI", "1");
        if (activity != null) {
            if (message.equalsIgnoreCase("")) {
                message = activity.getResources().getString(R.string.error_updating_device);
            }
            Log.d("SONO QUI", "3");

            new MaterialDialog.Builder(activity)
                    .title(activity.getResources().getString(R.string.error)).content(message)
                    .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                    .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                    .icon(activity.getResources().getDrawable(R.drawable.errore))
                    .positiveText(activity.getResources().getString(R.string.ok))
                    .callback(new MaterialDialog.ButtonCallback() {
                        // Pressing OK clears the progress indicator of the home tab, room card or
                        // kettle screen; other hosts get no dismissal here.
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            if (homeTab != null) {
                                homeTab.dismissProgress();
                            } else if (roomCard != null) {
                                roomCard.hideProgress();
                            } else if (kettleActivity != null) {
                                kettleActivity.dismissProgress();
                            }
                        }
                    })
                    .show();

        }
    }

    @Override
    protected OperationResult doInBackground(Void[] objects) {
        return runUpdate(objects);
    }

    /**
     * Runs on the UI thread, which is why handleResult can show dialogs and call screen methods
     * directly.
     */
    @Override
    protected void onPostExecute(OperationResult operationResult) {
        handleResult(operationResult);
    }

}
