package unnamed;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.TCPClient;
import mobile.alfred.com.ui.dashboard.DashboardKettleActivity;
import mobile.alfred.com.ui.installation.IkettleDiscoveryActivity;

/**
 * Classe che crea un asyncTask che, instaurata la connessione, invia un messaggio di HELLOKETTLE al dispositivo,
 * in attesa di ricevere se ci è un dispositivo in ascolto nella rete e restituire un HELLOAPP
 */

public class KettleDiscoveryTask extends AsyncTask<String, String, TCPClient> {

    private String host;
    private int port;
    private IkettleDiscoveryActivity discoveryActivity;
    private DashboardKettleActivity kettleActivity;

    private TCPClient client;

    public KettleDiscoveryTask(IkettleDiscoveryActivity activity, String host, int port) {
        this.host = host;
        this.port = port;
        this.discoveryActivity = activity;

    }

    public KettleDiscoveryTask(DashboardKettleActivity kettleActivity, String host, int port) {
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

    /**
     * Sends HELLOKETTLE and forwards every reply to the UI thread through publishProgress.
     */
    protected TCPClient runClient(String... args) {
        client = new TCPClient(new TCPClient.OnMessageReceived() {
            @Override
            public void messageReceived(String message) {
                publishProgress(message);
            }
        }, host, port, "HELLOKETTLE",null);
        client.run();

        return null;
    }

    protected void handleMessage(String... message) {
        String valore = message[0];
        Log.d("valore", valore );
        // A substring check, so extra text around HELLOAPP still matches. Other replies are
        // ignored and the client is left running; HELLOAPP stops it.
        if (valore.contains("HELLOAPP")) {
            Log.d("TROVATO", "KETTLE");
            client.stopClient();
            // Each constructor sets only one of the two screens. If it is not the discovery
            // screen, it is the kettle dashboard.
            if(discoveryActivity != null ){
                discoveryActivity.onHostFound(host, port);
            }else {
                kettleActivity.onDeviceFound(host, port);
            }

        }

    }
}
