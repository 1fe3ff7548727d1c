/*
 * App widget provider whose widget is one tappable view that opens DialogVoiceMessage.
 * updateWidget builds the RemoteViews and binds the click. onUpdate calls it for every id the host
 * passes, and the configure activity calls it once for a new widget. The delete, enable and
 * disable callbacks do nothing.
 */
package mobile.alfred.com.ui.widget.voice;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.dialog.DialogVoiceMessage;

public class WidgetVoiceControl extends AppWidgetProvider {
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_voicecontrol);
        Intent intent = new Intent(context, DialogVoiceMessage.class);

        // The request code is the random double times 100, cut to an int in the range 0 to 99 (for
        // example 0.537 gives 53), with flags 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)(Math.random()*100), intent, 0);
        views.setOnClickPendingIntent(R.id.widget, pendingIntent);

        // Replaces the widget's whole view hierarchy with the freshly built one.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }
}
