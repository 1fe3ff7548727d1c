/*
 * Reads the platform's available time zone IDs on a background thread and gives them to
 * PagerSetUpHomeActivity as a list, or asks it to show a time zone error if the array is null.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;

public class TimeZoneLoadTask extends AsyncTask<Void, Void, String[]>{

    private PagerSetUpHomeActivity pagerSetUpHomeActivity;

    public TimeZoneLoadTask(PagerSetUpHomeActivity currActivity) {
        pagerSetUpHomeActivity = currActivity;
    }

    @Override
    protected String[] doInBackground(Void... params) {

        String[] ids = TimeZone.getAvailableIDs();

        return ids;
    }

    @Override
    protected void onPostExecute(String[] ids) {
        handleResult(ids);
    }

    protected void handleResult(String[] ids) {

        if (ids != null){
            // The Arrays.asList view is copied into a new ArrayList, so the host receives a
            // resizable list.
            ArrayList<String> timeZones = new ArrayList<String>(Arrays.asList(ids));
            pagerSetUpHomeActivity.setTimeZones(timeZones);
        }else{
            pagerSetUpHomeActivity.showTimeZoneError();
        }

    }



}
