/*
 * Creates a new room on the server for the user and, on success, adds it to the app-wide room list
 * and opens it. doInBackground builds a controller from the activity's config, and requestInsert
 * runs roomInsert synchronously; an IOException yields null. handleResponse runs on the UI thread
 * and hides the activity's progress first. On success it appends the server-parsed room to the
 * Container's rooms and calls openRoomCreated. Otherwise it shows an oops dialog for 400 and 408,
 * and an error dialog for 500, other codes and null.
 */
package unnamed;

import android.os.AsyncTask;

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
import mobile.alfred.com.ui.rooms.CreateNewRoomActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertRoomTask extends AsyncTask<Void, Void, OperationResult> {
    private CreateNewRoomActivity activity;
    /**
     * Static, so every instance shares it; each run of doInBackground reassigns it before
     * requestInsert uses it.
     */
    private static GideonController roomController;
    private DeviceGroup room;
    private String userId;

    public InsertRoomTask(CreateNewRoomActivity inputActivity, DeviceGroup room, String uId) {
        this.activity = inputActivity;
        this.userId = uId;
        this.room = room;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        roomController = Controllers.getGideonController(new EncryptedConfigLoader(this.activity));
        try {
            return requestInsert();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void onPostExecute(OperationResult result) {
        this.handleResponse(result);
    }

    private OperationResult requestInsert() throws IOException {
        // Runs synchronously on the background thread; an IOException propagates to
        // doInBackground, which turns it into null.
        return roomController.roomInsert(userId, room).execute();
    }

    protected void handleResponse(OperationResult outputResponse) {
        Log.d("result_insertRoom", "" + outputResponse);
        // Hidden before any branch, so the progress goes away on every outcome, including a null
        // response.
        this.activity.hideProgress();
        if (outputResponse != null) {
            switch (outputResponse.getCode()) {
                case 200:
                    String string = (String) outputResponse.getOutputObject();
                    try {
                        JSONObject json = new JSONObject(string);
                        // The room is built from the server reply, so the id passed to
                        // openRoomCreated is the server's.
                        DeviceGroup newRoom = new MyParser().getRoomFromJsonObject(json);
                        Container container = ((GideonApplication) activity.getApplication()).getContainer();
                        ArrayList<DeviceGroup> rooms = container.getRooms();
                        // The Container may hold no list yet; a new one is created so the first
                        // room can still be stored.
                        if (rooms == null) {
                            rooms = new ArrayList<DeviceGroup>();
                        }
                        rooms.add(newRoom);
                        // Set back explicitly, which is what stores the newly created list in the
                        // null case.
                        container.setRooms(rooms);

                        this.activity.openRoomCreated(newRoom.getId());
                    } catch (JSONException e) {
                        // A malformed 200 body is only logged: no dialog is shown, and the room is
                        // neither stored nor opened.
                        e.printStackTrace();
                    }
                    break;
                // Timeouts (408) and bad requests (400) get the softer oops dialog with the
                // server's message, while 500 uses the error dialog.
                case 408:
                    String message = ServerErrorMessages.getPrettyMessage(null, this.activity, outputResponse.getMessage());
                    this.activity.showOopsDialog("" + message);
                    break;
                case 400:
                    String message2 =
                            ServerErrorMessages.getPrettyMessage(null, this.activity, outputResponse.getMessage());
                    this.activity.showOopsDialog("" + message2);
                    break;
                case 500:
                    String message3 =
                            ServerErrorMessages.getPrettyMessage(null, this.activity, outputResponse.getMessage());
                    this.activity.showErrorDialog("" + message3);
                    break;
                default:
                    this.activity.showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        }else{
            this.activity.showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
        }
    }
}
