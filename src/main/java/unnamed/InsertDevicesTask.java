/*
 * Inserts a list of devices into a home for a user on a background thread, then hands the outcome
 * to the install pager screen. doInBackground builds the controller from an EncryptedConfigLoader
 * and executes deviceInsertList with a RuleBundle holding the devices. onPostExecute runs on the
 * UI thread: a 200 body is parsed into per-device OperationResults for onDevicesAdded, and any
 * other code, parse failure or null result closes the pager through finishWithBack. The
 * showErrorOnFailure flag links the two phases, so a timeout that already showed a popup does not
 * also trigger finishWithBack.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dialog.CallGetUserHomeDataPopup;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class InsertDevicesTask extends AsyncTask<Void, Void, OperationResult> {

    /**
     * Static, so every instance shares it; insertDevices reassigns it on each run before
     * sendInsertRequest reads it.
     */
    private static GideonController controller;
    private PagerInstallDeviceActivity pagerActivity;
    private ArrayList<SmartDevice> devices;
    private String homeId;
    private String userId;
    /**
     * Cleared only on a socket timeout, after showTimeoutPopup has already finished the pager;
     * handleInsertResponse reads it to skip a second finishWithBack on the resulting null.
     */
    private boolean showErrorOnFailure = true;

    @Override
    protected OperationResult doInBackground(Void... params) {
        return insertDevices(params);
    }

    @Override
    protected void onPostExecute(OperationResult operationResponse) {
        handleInsertResponse(operationResponse);
    }

    public InsertDevicesTask(PagerInstallDeviceActivity pagerActivity, ArrayList<SmartDevice> devices, String userId, String homeId) {
        this.devices = devices;
        this.homeId = homeId;
        this.userId = userId;
        this.pagerActivity = pagerActivity;
        this.showErrorOnFailure = true;
    }

    protected OperationResult insertDevices(Void... params) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(pagerActivity));
        try {
            return sendInsertRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when sendInsertRequest throws anything it does not catch itself; the null result
        // then ends in finishWithBack.
        return null;
    }

    private OperationResult sendInsertRequest() {
        Log.d("insertDeviceList", devices + " " +userId +" home " +homeId);
        try {
            // The devices travel wrapped in a new RuleBundle, and the device list is the only
            // field set on it here.
            RuleBundle defaultRuleBundle = new RuleBundle();
            defaultRuleBundle.setDeviceList(devices);
            return controller.deviceInsertList(homeId, userId, defaultRuleBundle).execute();
        } catch (SocketTimeoutException ste) {
            showTimeoutPopup(pagerActivity.getResources().getString(R.string.timeout_install_devices));
            showErrorOnFailure = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void handleInsertResponse(OperationResult operationResponse) {
        Log.d("result_insertDeviceList", "" +operationResponse);
        if (operationResponse != null) {
            switch (operationResponse.getCode()) {
                case 500:
                    pagerActivity.finishWithBack();
                    break;
                case 200:
                    try {
                        // A 200 body is expected as a String holding a JSON array, one
                        // OperationResult per inserted device.
                        String resp = (String) operationResponse.getOutputObject();
                        JSONArray responseElements = new JSONArray(resp);
                        MyParser parser = new MyParser();
                        ArrayList<OperationResult> responsesList = parser.getOperationResponseFromJsonArray(responseElements);
                        pagerActivity.onDevicesAdded(responsesList);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        pagerActivity.finishWithBack();
                    }
                    break;
                default:
                    pagerActivity.finishWithBack();
            }
        } else {
            if (showErrorOnFailure) {
                pagerActivity.finishWithBack();
            }
        }
    }

    private void showTimeoutPopup(String message) {
        Intent popupIntent = new Intent(pagerActivity, CallGetUserHomeDataPopup.class);
        popupIntent.putExtra("message", message);
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pagerActivity.startActivity(popupIntent);
        pagerActivity.finish();
    }
}
