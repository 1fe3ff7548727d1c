/*
 * Receives broadcasts and passes each intent unchanged to the work queue of
 * GeofenceTransitionsJobIntentService, so the geofence handling runs there as background work.
 */
package mobile.alfred.com.alfredmobile.service.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceTransitionsJobIntentService.enqueueWork(context, intent);
    }
}
