/*
 * Builds device events from a device and a user and sends each one to the server log through
 * InsertLogEventTask, on a private thread pool rather than AsyncTask's default executor. Both
 * public methods copy the same device fields and set the event type to "action". They differ in
 * the context type they pass on and in whether user details are attached. The timestamp is taken
 * at call time in epoch milliseconds and stored next to the caller's timezone string.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LogEventManager {

    /**
     * Owned by this manager and shared by every event it logs; each call submits one task.
     */
    private Executor executor;

    public LogEventManager(){
        // The pool runs up to 60 core threads, then queues 80 tasks, then grows to 80 threads.
        // With 80 running and 80 queued, the next submit is rejected with
        // RejectedExecutionException. All threads, core ones included, end after 10 idle seconds.
        final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public void logActivityEvent(Activity context, String timezone, User user, SmartDevice d, String action, String name){
        DeviceEvent event = new DeviceEvent();
        event.setBrand(d.getBrand());
        event.setDeviceId(d.getId());
        event.setDeviceName(d.getName());
        event.setDeviceType(d.getType());
        event.setHomeId(d.getHomeId());
        event.setAction(action);
        event.setDeviceProduct(d.getProduct());
        event.setRoomId(d.getRoomId());
        event.setType("action");
        event.setUserId(user.getId());
        event.setUserName(user.getImageUrl());
        // For example, a name N and a first name F give the message "N by F".
        event.setMessage(name + " by " + user.getFirstName());
        event.setTimestamp(System.currentTimeMillis());
        event.setTimezone(timezone);

        // The argument is typed Activity, so Java picks the task's more specific Activity
        // constructor.
        new InsertLogEventTask(context, event).executeOnExecutor(executor);
    }

    public void logContextEvent(Context context, String timezone, User user, SmartDevice d, String action, String name, boolean isManual){
        DeviceEvent event = new DeviceEvent();
        event.setBrand(d.getBrand());
        event.setDeviceId(d.getId());
        event.setDeviceName(d.getName());
        event.setDeviceType(d.getType());
        event.setHomeId(d.getHomeId());
        event.setAction(action);
        event.setDeviceProduct(d.getProduct());
        event.setRoomId(d.getRoomId());
        event.setType("action");
        // Only manual actions carry the user's id, image URL and a "by" suffix in the message;
        // other actions keep just the name.
        if(isManual){
            event.setUserId(user.getId());
            event.setUserName(user.getImageUrl());
            event.setMessage(name + " by " + user.getFirstName());
        }else{
            event.setMessage(name);
        }
        event.setTimestamp(System.currentTimeMillis());
        event.setTimezone(timezone);

        // A Context argument selects the task's Context constructor.
        new InsertLogEventTask(context, event).executeOnExecutor(executor);
    }
}
