/*
 * Fetches the bulb list from a local bridge off the UI thread through BelkinApi.getWemoBulbList,
 * using the stored location, udn and home id, and passes it to the lights dashboard. An
 * IOException becomes a null result, which the dashboard receives the same way as a list.
 */
package mobile.alfred.com.alfredmobile.localapi.belkinwemo;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;

import unnamed.SmartDevice;

public class GetBelkinBulbListTask extends AsyncTask<Void, Void, ArrayList<SmartDevice>> {

    private DashboardLightsActivity dashboardLightsActivity;
    private String location;
    private String udn;
    private String home_id;

    public GetBelkinBulbListTask(DashboardLightsActivity dashboardLightsActivity, String location, String udn, String home_id) {
        this.dashboardLightsActivity = dashboardLightsActivity;
        this.location = location;
        this.udn = udn;
        this.home_id = home_id;
    }

    @Override
    protected ArrayList<SmartDevice> doInBackground(Void... params) {
        try {
            Log.d("########################", "location " + location + " udn " + udn + " home_id " + home_id);
            // Runs on the worker thread; the list is handed back only through onPostExecute.
            return BelkinApi.getWemoBulbList(location, udn, home_id);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<SmartDevice> result) {
        //update dashboard
        Log.d("RESPONSE_BULB_LIST", "" + result);
        // Runs on the UI thread with either the list or null.
        this.dashboardLightsActivity.onDevicesLoaded(result);

    }

}
