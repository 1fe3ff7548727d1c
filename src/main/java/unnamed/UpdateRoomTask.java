/*
 * Sends an edited room to the Gideon service in the background and, on success, replaces that room
 * in the application's shared container. The request goes out without the room's device list,
 * which is put back afterwards so the caller's object keeps it. On a 200 response the container's
 * room list is rebuilt with the edited room, passed to updateRoomsInPreferences, and the pager is
 * reloaded with the keyboard hidden. Error codes show dialogs whose OK button dismisses the
 * activity's progress.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;

public class UpdateRoomTask extends AsyncTask<Void, Void, OperationResult> {

    /**
     * Static and shared by all instances; rebuilt at the start of every run.
     */
    private static GideonController gideonController;

    /**
     * Cast from the Activity given to the constructor, so callers must pass a PagerHomeTabActivity
     * or construction throws ClassCastException.
     */
    private PagerHomeTabActivity activity;

    private DeviceGroup room;
    private String roomId;

    public UpdateRoomTask(Activity activity, DeviceGroup room, String roomId) {
        this.activity = (PagerHomeTabActivity) activity;
        this.room = room;
        this.roomId = roomId;
    }

    @Override
    protected OperationResult doInBackground(Void... voids) {
        gideonController = Controllers.getGideonController(new EncryptedConfigLoader(activity));
        try {
            return updateRoom();
        } catch (IOException e) {
            // An IOException is logged and yields null, which showResult answers with the generic
            // error dialog.
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult updateRoom() throws IOException {

        List<SmartDevice> devices = new ArrayList<>();
        // The devices are copied into a new list before the room's list is cleared, so the copy
        // survives the setDevices(null) call below.
        devices.addAll(room.getDevices());

        // the devices are not sent with the update and are restored afterwards
        room.setDevices(null);
        try {
            return gideonController
                    .roomUpdate(roomId, room).execute();
        } finally {
            // finally restores the devices even when the request throws, so a failed update does
            // not leave the room without them.
            room.setDevices(devices);
        }
    }

    @Override
    protected void onPostExecute(final OperationResult operationResult) {
        showResult(operationResult);
    }

    protected void showResult(OperationResult operationResult) {
        Log.d("UpdateRoomTask", "" + operationResult);
        // The container is fetched on every result, but only the 200 branch uses it.
        Container container = ((GideonApplication)activity.getApplication()).getContainer();
        if (operationResult != null) {
            switch (operationResult.getCode()) {
                case 200:
                    // Removals go to this copy while the loop iterates the original list, which
                    // avoids a ConcurrentModificationException.
                    ArrayList <DeviceGroup> editedList = new ArrayList<>(container.getRooms());

                    for(DeviceGroup r: container.getRooms()){
                        // Ids are compared case-insensitively, and every matching entry is
                        // removed, not just the first one.
                        if (r.getId().equalsIgnoreCase(room.getId())){
                            editedList.remove(r);
                        }
                    }
                    // The edited room always goes to the end. Example: rooms [A, B, C] with B
                    // edited become [A, C, B'] before being stored in the container.
                    editedList.add(room);

                    container.setRooms(editedList);
                    ItemsSorting.updateRoomsInPreferences(container);

                    activity.reloadPager();
                    Utils.hideKeyboard(activity);

                    break;
                // 408 falls through to 400; both show the server's message under an oops title,
                // while 500 uses the error title.
                case 408:
                case 400:
                    showOopsDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, operationResult.getMessage()));
                    break;
                case 500:
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, operationResult.getMessage()));
                    break;
                default:
                    showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
        }
    }

    /**
     * The button callback dismisses the activity's progress, the same step
     * onCancelled takes.
     */
    private void showErrorDialog(String content) {
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.error))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .content(content).positiveText(activity.getResources().getString(R.string.ok))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        activity.dismissProgress();
                    }
                })
                .show();
    }

    /**
     * Differs from showErrorDialog only in its oops title.
     */
    private void showOopsDialog(String content) {
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.oops))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .content(content)
                .positiveText(activity.getResources().getString(R.string.ok))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        activity.dismissProgress();
                    }
                })
                .show();
    }

    /**
     * A cancelled task shows no result but still dismisses the progress.
     */
    @Override
    protected void onCancelled() {
        activity.dismissProgress();
    }
}
