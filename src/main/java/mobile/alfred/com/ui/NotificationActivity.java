/*
 * Logs a debug line and shows a "FIRST" toast, then finishes inside onCreate without ever setting
 * a layout, so no screen of its own is displayed.
 */
package mobile.alfred.com.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import mobile.alfred.com.alfredmobile.util.Log;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("NotificationActivity", "firstDeviceClick");
        Toast.makeText(this, "FIRST", Toast.LENGTH_LONG).show();
        finish();
    }

}
