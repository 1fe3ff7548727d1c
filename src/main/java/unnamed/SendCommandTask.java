/*
 * Sends one message to a host over TCP and, on the first reply, reports the stored command string
 * (not the reply text) before stopping the client. runClient builds the client on the background
 * thread. It uses the TCPClient constructor that takes the kettle flag only when the task was
 * built from a DashboardKettleActivity. Received lines come back through publishProgress to
 * onProgressUpdate on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ManagerLocalTricks;
import mobile.alfred.com.alfredmobile.util.TCPClient;
import mobile.alfred.com.ui.dashboard.DashboardKettleActivity;

public class SendCommandTask extends AsyncTask<String, String, TCPClient> {

    private String host;
    private int port;
    private String message;
    private DashboardKettleActivity kettleActivity;
    private boolean kettle = false;
    private TCPClient client;
    private final String command;
    private ManagerLocalTricks tricks;
    private String label;

    /**
     * Integer.parseInt throws NumberFormatException here when port is not a decimal number, so no
     * task is built.
     */
    public SendCommandTask(String host, String port, String message, String command) {
        this.host = host;
        this.message = message;
        this.port = Integer.parseInt(port);
        this.command = command;
    }

    public SendCommandTask(DashboardKettleActivity kettleActivity, String host, int port, String message, String command) {
        this.host = host;
        this.message = message;
        this.port = port;
        this.kettleActivity = kettleActivity;
        this.command = command;
        this.kettle = true;
    }

    protected TCPClient runClient(String... args) {
        if (kettle) {
            client = new TCPClient(kettle, new TCPClient.OnMessageReceived() {
                @Override
                public void messageReceived(String message) {
                    publishProgress(message);
                }
            }, host, port, message, null);
        } else {
            client = new TCPClient(new TCPClient.OnMessageReceived() {
                @Override
                public void messageReceived(String message) {
                    publishProgress(message);
                }
            }, host, port, message, null);
        }
        client.run();

        return null;
    }

    @Override
    protected void onProgressUpdate(String... message) {
        super.onProgressUpdate(message);
        Log.d("onProgressUpdate", ""+message[0]);
        // The reply itself is only logged. Whichever host is set is told the command, then the
        // client is stopped in every case.
        if(kettleActivity != null){
            kettleActivity.applyCommandState(command);
        }else if(tricks != null){
            tricks.setCommandOnCompleted(command, label, host, port);
        }
        client.stopClient();
    }

    @Override
    protected TCPClient doInBackground(String[] objects) {
        return runClient(objects);
    }

}
