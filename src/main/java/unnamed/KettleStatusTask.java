package unnamed;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.TCPClient;
import mobile.alfred.com.ui.dashboard.DashboardKettleActivity;

/**
 * Classe che invia al kettle il messaggio "get sys status" e inoltra all'activity
 * lo stato ricevuto, convertito in esadecimale.
 */

public class KettleStatusTask extends AsyncTask<String, String, TCPClient> {

    private String host;
    private int port;

    private TCPClient client;
    private final DashboardKettleActivity kettleActivity;

    public KettleStatusTask(DashboardKettleActivity kettleActivity, String host, int port) {
        this.host = host;
        this.port = port;
        this.kettleActivity = kettleActivity;
    }

    @Override
    protected TCPClient doInBackground(String[] objects) {
        return runClient(objects);
    }

    @Override
    protected void onProgressUpdate(String... message) {
        super.onProgressUpdate(message);
        handleMessage(message);
    }

    protected TCPClient runClient(String... args) {
        client = new TCPClient(new TCPClient.OnMessageReceived() {
            @Override
            public void messageReceived(String message) {
                publishProgress(message);
            }
        }, host, port, "get sys status",kettleActivity);
        client.run();

        return null;
    }

    /**
     * Reduces the status reply to one byte shown as hex. For example, "sys status 1A" becomes
     * "1A", whose ASCII bytes are 0x31 and 0x41, so the result is "41".
     */
    protected void handleMessage(String... message) {
        String valore = message[0];
        String valueToUse;
        // With "=", everything after the first "=" is used. Otherwise the "sys status " prefix is
        // removed.
        if(valore.contains("=")) {
            valueToUse = valore.substring(valore.indexOf("=") + 1);
        }else{
            valueToUse = valore.replace("sys status ","");
        }
        Log.d("value original", valueToUse);
        // Uses the platform default charset. An empty remainder (the status byte 0x0A is a line
        // feed, so the line ends at "=") leaves the reply as it is.
        byte[] asciiStringAsBytes = valueToUse.getBytes();
        String value = valore;
        if(asciiStringAsBytes != null) {
            if(asciiStringAsBytes.length>1) {
                // The second byte is used whenever there are at least two. Bytes are signed, so a
                // byte such as 0xC8 prints as "ffffffc8".
                value = Integer.toHexString(asciiStringAsBytes[1]);
            }else if(asciiStringAsBytes.length == 1){
                value = Integer.toHexString(asciiStringAsBytes[0]);
            }
        }

        Log.d("valueDecoded", value );
        kettleActivity.handleStatus(value);
        // Stops the client after the first reply.
        client.stopClient();
    }
}
