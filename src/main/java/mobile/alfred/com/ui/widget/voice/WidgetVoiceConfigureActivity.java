/*
 * Configuration screen for the voice widget. It refuses the widget with a toast when the
 * application container has no user or no current home. Otherwise it reads the widget id from the
 * launching intent, draws the widget through WidgetVoiceControl.updateWidget and returns RESULT_OK
 * with that id.
 */
package mobile.alfred.com.ui.widget.voice;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;

public class WidgetVoiceConfigureActivity extends Activity {
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that any finish before the OK result (the error branches or a back press)
        // reports cancellation and the host drops the widget.
        setResult(RESULT_CANCELED);
        Container container = ((GideonApplication) getApplication()).getContainer();
        if (container.getUser() == null) {
            Toast.makeText(this, getResources().getString(R.string.add_widget_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        } else if (container.getCurrentHome() == null) {
            Toast.makeText(this, R.string.enter_in_a_home_before, Toast.LENGTH_LONG).show();
            finish();
            return;
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Falls back to INVALID_APPWIDGET_ID when the extra is missing.
                appWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                Intent resultValue = new Intent();
                resultValue.putExtra("appWidgetId", appWidgetId);
                WidgetVoiceControl.updateWidget(this, appWidgetManager, appWidgetId);
                setResult(Activity.RESULT_OK, resultValue);
                finish();
            }
            // Also reached when extras are null, leaving the id invalid and nothing to configure.
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
                return;
            }
        }
    }
}
