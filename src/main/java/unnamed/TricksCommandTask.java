/*
 * runClient builds a TCPClient on the background thread and sends the message. It picks the
 * constructor with the kettle flag only for the two DashboardKettleActivity constructors. Each
 * received line goes through publishProgress to onProgressUpdate on the UI thread, which picks one
 * callback from the host field and warm value that are set and then stops the client. Each
 * constructor fills only its own host field, so at most one of kettleActivity, tricks,
 * pagerController and tricksActivity is non-null.
 */
package unnamed;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ManagerLocalTricks;
import mobile.alfred.com.alfredmobile.util.TCPClient;
import mobile.alfred.com.ui.dashboard.DashboardKettleActivity;
import mobile.alfred.com.ui.dashboard.DashboardPagerController;
import mobile.alfred.com.ui.tricks.TricksAppliedActivity;

/**
 * Sends one message to a host and port over TCP and reports the first reply to the host that
 * built the task (the kettle screen, or the tricks manager for a warm value).
 */
public class TricksCommandTask extends AsyncTask<String, String, TCPClient> {

    private String host;
    private int port;
    private String message;
    private DashboardKettleActivity kettleActivity;
    private boolean kettle = false;
    private TCPClient client;
    private String value;
    private DashboardPagerController pagerController;
    private TricksAppliedActivity tricksActivity;
    private ManagerLocalTricks tricks;

    /**
     * No host is set here and value stays null, so a reply only stops the client. Integer.parseInt
     * throws NumberFormatException for a non-numeric port.
     */
    public TricksCommandTask(String host, String port, String message) {
        this.host = host;
        this.message = message;
        this.port = Integer.parseInt(port);
    }

    /**
     * Without a warm value the tricks manager is never called back; the reply just stops the
     * client.
     */
    public TricksCommandTask(ManagerLocalTricks tricks, String host, int port, String message) {
        this.host = host;
        this.message = message;
        this.port = port;
        this.tricks = tricks;
    }

    public TricksCommandTask(ManagerLocalTricks tricks, String host, int port, String warm, String message) {
        this.host = host;
        this.port = port;
        this.tricks = tricks;
        // The warm value is kept so it can be handed back to the tricks manager when the reply
        // arrives.
        this.value = warm;
        this.message = message;
    }
    public TricksCommandTask(DashboardKettleActivity kettleActivity, String host, int port, String message) {
        this.host = host;
        this.message = message;
        this.port = port;
        this.kettleActivity = kettleActivity;
        this.kettle = true;
    }
    public TricksCommandTask(DashboardKettleActivity kettleActivity, String host, int port, String warm, String message) {
        this.host = host;
        this.port = port;
        this.kettleActivity = kettleActivity;
        this.value = warm;
        this.message = message;
        this.kettle = true;
    }

    /**
     * No warm value is set, so onProgressUpdate calls nothing on this controller and only stops
     * the client.
     */
    public TricksCommandTask(DashboardPagerController pagerController, String host, int port, String message) {
        this.host = host;
        this.message = message;
        this.port = port;
        this.pagerController = pagerController;
    }


    /**
     * Likewise, value stays null here, so the applyTrick call on this screen is not reached and a
     * reply only stops the client.
     */
    public TricksCommandTask(TricksAppliedActivity tricksActivity, String host, int port, String message) {
        this.host = host;
        this.message = message;
        this.port = port;
        this.tricksActivity = tricksActivity;
    }

    protected TCPClient runClient(String... args) {
        if(kettle) {
            client = new TCPClient(kettle, new TCPClient.OnMessageReceived() {
                @Override
                public void messageReceived(String message) {
                    publishProgress(message);
                }
            }, host, port, message,null);
        }else {
            client = new TCPClient(new TCPClient.OnMessageReceived() {
                @Override
                public void messageReceived(String message) {
                    publishProgress(message);
                }
            }, host, port, message,null);
        }
        client.run();

        return null;
    }

    @Override
    protected void onProgressUpdate(String... message) {
        super.onProgressUpdate(message);
        Log.d("onProgressUpdate", ""+message[0]);
        // With a warm value the host that built the task is notified. Without one, a kettle
        // host gets setRequestPending(false).
        if(value != null || kettleActivity != null){
            // Example: built with a kettle activity and warm "x", a reply calls sendCommand("x");
            // built with a tricks manager and warm "x", it calls setWarm("x", host, port). The
            // if-else order would only matter if several hosts were set, which no constructor
            // does.
            if(value!= null) {
                if(kettleActivity != null) {
                    kettleActivity.sendCommand(value);
                }else if(tricksActivity != null) {
                    tricksActivity.applyTrick(value, host, port);
                }else if(pagerController != null){
                    pagerController.executeCommand(value, host, port);
                }else if(tricks != null){
                     tricks.setWarm(value, host, port);
                }
            }else{
                kettleActivity.setRequestPending(false);
            }
        }
        // The client is stopped after the first reply in every branch, so one task handles one
        // exchange.
        client.stopClient();
    }

    @Override
    protected TCPClient doInBackground(String[] objects) {
        return runClient(objects);
    }

}
