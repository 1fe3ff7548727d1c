/*
 * Drives the kettle's AT command shell over one TCP connection to store the user's Wi-Fi
 * credentials. runClient opens the client on the background thread to the setup host and port from
 * LocalNetworkSettings. Each line it receives goes through publishProgress to handleMessage on the
 * UI thread, which answers by sending the next command. The boolean flags form a chain in which at
 * most one step is armed, so each "HED>" reply carrying "+OK" moves the sequence one command
 * forward, and the final step hands control to the installation screen.
 */
package unnamed;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.localapi.LocalNetworkSettings;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.TCPClient;
import mobile.alfred.com.ui.installation.IKettleInstallationActivity;

/**
 * Classe che crea un asynctask che configura il riscaldatore tramite la sua shell AT
 * con le credenziali Wifi inserite dall'utente: setta il nome dell'SSID della rete wifi,
 * setta l'encrypting utilizzato e la password
 */
public class KettleWifiSetupTask extends AsyncTask<String, String, TCPClient> {

    /**
     * Network name and key typed by the user; they are sent unchanged inside the AT+SSID= and
     * AT+KEY=1,0, commands.
     */
    private String ssid;
    private String key;
    private TCPClient client;

    private IKettleInstallationActivity installationActivity;
    /**
     * Step flags: each records which command was sent last and is cleared when its acknowledgement
     * arrives, so the chain runs exit, SSID, ENCRY, KEY, NIP, PMTF, PASS, Z in that order.
     */
    private boolean exitSent = false;
    private boolean ssidSent = false;
    private boolean encryptionSent = false;
    private boolean keySent = false;
    private boolean nipSent = false;
    private boolean pmtfSent = false;
    private boolean passSent = false;
    private boolean commandSent = false;


    public KettleWifiSetupTask(IKettleInstallationActivity installationActivity, String ssid, String key) {
        this.ssid = ssid;
        this.key = key;
        this.installationActivity = installationActivity;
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
        }, LocalNetworkSettings.kettleSetupHost(), LocalNetworkSettings.kettleSetupPort());
        client.run();

        // Returns null; everything the kettle sends reaches the task only through publishProgress.
        return null;
    }

    protected void handleMessage(String... message) {
        for(String s:message){
            Log.d("VALORE", s);
        }
        String valore = message[0];

        // The three checks are separate ifs, so one reply can match more than one. Because "exit"
        // is tested before the acknowledgement, a single reply holding "exit", "HED>" and "+OK"
        // arms exitSent and at once sends AT+SSID=.
        if(valore.contains("AT+ command shell")){
            Log.d("mess","send00000");
            client.sendMessage("000000");
        }
        if(valore.contains("exit")){
            Log.d("mess","AT+WPRT=0");
            client.sendMessage("AT+WPRT=0");
            exitSent = true;
        }
        // Only a line with both "HED>" and "+OK" advances the chain; any other reply leaves the
        // flags as they are. Once PASS has been acknowledged every flag is false, so later
        // acknowledgements send nothing.
        if(valore.contains("HED>") && valore.contains("+OK")) {

            if (exitSent) {
                exitSent = false;
                Log.d("mess","AT+SSID=");
                client.sendMessage("AT+SSID=" + ssid);
                ssidSent = true;
            } else {
                if (ssidSent) {
                    ssidSent = false;
                    encryptionSent = true;
                    Log.d("mess","AT+encry=");

                    client.sendMessage("AT+ENCRY=6");
                } else {
                    if (encryptionSent) {
                        encryptionSent = false;
                        keySent = true;
                        Log.d("mess","AT+key=");

                        client.sendMessage("AT+KEY=1,0," + key);
                    } else {
                        if (keySent) {
                            keySent = false;
                            nipSent = true;
                            Log.d("mess","AT+nip");

                            client.sendMessage("AT+NIP=0");
                        } else {
                            if (nipSent) {
                                nipSent = false;
                                pmtfSent = true;
                                Log.d("mess","AT+pmtf");

                                client.sendMessage("AT+PMTF");
                            } else {
                                if (pmtfSent) {
                                    pmtfSent = false;
                                    passSent = true;
                                    Log.d("mess","AT+pass");

                                    client.sendMessage("AT+PASS=660887");
                                } else {
                                    if(passSent){
                                        passSent = false;
                                        Log.d("mess","AT+Z");

                                        // AT+Z is the last command, and discovery opens right
                                        // after it is sent, without waiting for a reply.
                                        client.sendMessage("AT+Z");
                                        installationActivity.openDiscovery();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
