/*
 * Runs Sonos discovery on a background thread in one of two modes. The installer constructor
 * passes each found device straight to addDevice and hands the full list to onDevicesDiscovered at
 * the end. The pager constructor instead watches found devices for one whose uid matches the given
 * uid, clears canContinue once it appears, and shows an error at the end if it never did. In both
 * modes SonosApi.getPlayersIp posts messages to a main-looper handler while it runs, and this task
 * is handed to it through setDiscoveryTask first.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;
import mobile.alfred.com.ui.installation.LocalMediaInstallActivity;

import unnamed.SmartDevice;

public class SonosDiscoveryTask extends AsyncTask<Void, Void, LinkedList<SmartDevice>> {

    /**
     * Set only by the installer constructor; onPostExecute checks whether it is null to choose the
     * installer path.
     */
    private LocalMediaInstallActivity activity;
    private PagerMusicPlayer pagerActivity;
    private Dialog dialog;

    /**
     * Cleared on cancel or once the wanted player is found. The discovery object gets this task
     * through setDiscoveryTask.
     */
    private boolean canContinue;
    private String wifiname;
    private Handler mHandler;
    private String mySonosUID;
    /**
     * Written by the handler and read in onPostExecute, both on the main thread.
     */
    private boolean mySonosFound = false;

    public SonosDiscoveryTask(PagerMusicPlayer activity, String uid) {
        pagerActivity = activity;
        mySonosUID = uid;
        canContinue = true;
        WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiname = (wifiMgr.getConnectionInfo().getSSID());

        // Bound to the main looper so handleMessage runs on the UI thread even though messages are
        // posted from doInBackground.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // -1: a device was found during discovery
                if (msg.what == -1) {
                    // In this mode the message object is cast to SonosApi, and its uid is matched
                    // ignoring case.
                    SonosApi dev = (SonosApi) msg.obj;
                    if (dev.getUid().equalsIgnoreCase(uid)) {
                        setCanContinue(false);
                        mySonosFound = true;
                    }
                }
            }
        };
    }

    public SonosDiscoveryTask(LocalMediaInstallActivity activity) {
        this.activity = activity;
        canContinue = true;
        WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiname = (wifiMgr.getConnectionInfo().getSSID());

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The installer gets every device as it is found, before the final list arrives in
                // onPostExecute.
                if (msg.what == -1) {
                    SmartDevice dev = (SmartDevice) msg.obj;
                    activity.addDevice(dev);
                }
            }
        };
    }

    @Override
    protected LinkedList<SmartDevice> doInBackground(Void... params) {
        // -2: discovery started
        mHandler.obtainMessage(-2).sendToTarget();
        // Neither handler in this class acts on the -2 message, only on -1.
        SonosApi sonos = new SonosApi();
        Log.d("SonosDiscoveryTask", "start discovery");
        Log.d("TAGPRINT", "start discovery");
        // Done before getPlayersIp, which returns only once discovery has produced its list.
        sonos.setDiscoveryTask(this);
        LinkedList<SmartDevice> res = sonos.getPlayersIp(mHandler);

        Log.d("TAGPRINT", "TASK FINITO");
        for (SmartDevice d : res) {
            Log.d("TAGPRINT", "SONOS: " + d.getName());
        }
        return res;
    }

    @Override
    protected void onPostExecute(LinkedList<SmartDevice> result) {
        Log.d("SonosDiscoveryTask", "on post execute");
        if (activity != null) {
            activity.onDevicesDiscovered(result);
        } else {
            // If the handler never saw the wanted uid, the pager shows its Sonos error.
            if (!mySonosFound)
                pagerActivity.showSonosError();
        }
    }

    @Override
    protected void onCancelled() {
        // Clearing the flag on cancel is the same signal the pager handler gives after a match.
        this.canContinue = false;
    }

    public boolean isCanContinue() {
        return canContinue;
    }

    public void setCanContinue(boolean canContinue) {
        this.canContinue = canContinue;
    }
}
