/*
 * Sends the enabled state of one arrival-geofence condition to the server, retries on a null
 * result, and falls back to reloading the home data. Each retry is a new task built with the
 * updated count, so the count travels through the constructor argument. A non-null result with a
 * code other than 200 calls showError, and so does a null result once the count reaches 2.
 * showError starts HomeDataUpdateTask only when a user is cached.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

/**
 * Async task that sends a location condition update to the server in background
 */

public class UpdateLocationConditionTask extends AsyncTask<Void, Void, OperationResult> {

    private Context context;
    private ArrivalGeofence condition;
    private String userId;
    private static GideonController controller;
    private boolean enabled;
    private Container container;
    /**
     * Starts true in every instance, so any null result, not just a timeout, takes the retry
     * branch.
     */
    private boolean retryPending;
    private int retryCount;

    public UpdateLocationConditionTask(Context context, ArrivalGeofence condition, String userId, boolean enabled, int retryCount) {
        this.context = context;
        this.condition = condition;
        this.userId = userId;
        this.enabled = enabled;
        this.container = ((GideonApplication)context.getApplicationContext()).getContainer();
        this.retryPending = true;
        this.retryCount = retryCount;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(context));
        try {
            return sendLocationCondition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult sendLocationCondition() {
        try {
            Log.d("send_updateLocationCondition", condition.getId() + "");
            return controller.trickUpdateLocation(userId, condition.getId(), enabled).execute();
        }catch(SocketTimeoutException t){
            retryPending = true;
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    protected void handleResult(OperationResult result){
        Log.d("result_updateLocationCondition", result + "");
        if(result != null) {
            // Resets only this instance's counter; the next task gets its count from its
            // constructor.
            retryCount = 0;
            if (result.getCode() != 200) {
                showError();
            }
        }else{
            if(retryPending){
                retryPending = false;
                retryCount++;
                // Traced from a first task built with 0: a null result makes the count 1 and
                // starts a retry with 1; a second null result makes it 2 and calls showError
                // instead.
                if(retryCount != 2){
                    // The retry reads the user id from the container, not from the userId this
                    // task was given.
                    new UpdateLocationConditionTask(context, condition, container.getUser().getId(), enabled, retryCount).execute();
                }else{
                    retryCount = 0;
                    showError();
                }
            }
        }
    }

    private void showError(){
        //reload the home data after a failed update
        if(container.getUser() != null) {
            final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
            // A new pool is made for each error; calling shutdown right after the submit still
            // lets the submitted task run, then the pool's threads stop.
            ThreadPoolExecutor pool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
            pool.allowCoreThreadTimeOut(true);
            new HomeDataUpdateTask(context, container.getCurrentHomeId(), container.getUser().getId()).executeOnExecutor(pool);
            pool.shutdown();
        }
    }

}
