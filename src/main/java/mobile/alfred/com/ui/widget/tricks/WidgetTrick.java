/*
 * App widget provider for single-trick shortcut widgets. updateWidget sets the trick image, an
 * optional translated name and a click broadcast to BroadcastReceiverTrickWidget carrying trick
 * id, name and home name. It also saves id, name, home and image url per widget id in
 * "widget_config". onUpdate and onAppWidgetOptionsChanged read those back and redraw, showing the
 * label unless the host height is below 100. Deletion is handed to
 * WidgetTrickConfigureActivity.removePreferences.
 */
package mobile.alfred.com.ui.widget.tricks;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetTrick extends AppWidgetProvider {


    /**
     * Reads the height from getAppWidgetOptions rather than newOptions. Below 100 it redraws with
     * the label hidden, otherwise shown. With no height option, nothing is redrawn.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions
    ) {
        int maxHeight;
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) != null) {
            maxHeight = Integer.parseInt(options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) + "");
            if (maxHeight < 100) {
                SharedPreferences preferences = context.getSharedPreferences("widget_config", Context.MODE_PRIVATE);
                String idTrick = preferences.getString(appWidgetId + "_id", "");
                String nameTrick = preferences.getString(appWidgetId + "_name", "");
                String homeName = preferences.getString(appWidgetId + "_home", "");
                String imgUrl = preferences.getString(appWidgetId + "_imgUrl", "");
                updateWidget(context, appWidgetManager, appWidgetId, idTrick, nameTrick, imgUrl, homeName, false);
            } else {
                SharedPreferences preferences = context.getSharedPreferences("widget_config", Context.MODE_PRIVATE);
                String idTrick = preferences.getString(appWidgetId + "_id", "");
                String nameTrick = preferences.getString(appWidgetId + "_name", "");
                String homeName = preferences.getString(appWidgetId + "_home", "");
                String imgUrl = preferences.getString(appWidgetId + "_imgUrl", "");
                updateWidget(context, appWidgetManager, appWidgetId, idTrick, nameTrick, imgUrl, homeName, true);
            }
        }

    }

    /**
     * Stored values default to "", not null, so every redraw here takes the non-null branch of
     * updateWidget. An id with no stored data gets the image Utils.getImageTrick picks for an
     * empty url, and a click with an empty trick id.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences preferences = context.getSharedPreferences("widget_config", Context.MODE_PRIVATE);
            String idTrick = preferences.getString(appWidgetId + "_id", "");
            String nameTrick = preferences.getString(appWidgetId + "_name", "");
            String homeName = preferences.getString(appWidgetId + "_home", "");
            String imgUrl = preferences.getString(appWidgetId + "_imgUrl", "");
            updateWidget(context, appWidgetManager, appWidgetId, idTrick, nameTrick, imgUrl, homeName, true);
        }
    }

    /**
     * Callable both from the configure activity and from the redraw callbacks. A maximum height
     * below 100 overrides showName to false. Every call ends by pushing the views, even when
     * nothing was filled in.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, String idTrick, String nameTrick, String imgUrl, String homeName, boolean showName) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_trick);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int maxHeight;
        if (options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) != null) {
            maxHeight = Integer.parseInt(options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) + "");
            if (maxHeight < 100) {
                views.setViewVisibility(R.id.nameWidget, View.GONE);
                showName = false;
            }
        }
        Intent intent;
        PendingIntent pendingIntent;
        // A null nameTrick skips the image, label, click handler and storage, so only the
        // height-driven visibility reaches the host.
        if (nameTrick != null) {
            views.setImageViewResource(R.id.widgetTrickImage, Utils.getImageTrick(imgUrl));
            if (showName) {
                // Prefixing "" turns the translated name into a string even if the lookup returns
                // null.
                views.setTextViewText(R.id.nameWidget, "" + DeviceType.getTranslatedNameTrick(nameTrick));
                views.setViewVisibility(R.id.nameWidget, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.nameWidget, View.GONE);
            }
            intent = new Intent(context, BroadcastReceiverTrickWidget.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("trick_id", idTrick);
            intent.putExtra("trick_name", nameTrick);
            intent.putExtra("home_name", homeName);
            // The widget id as request code keeps one PendingIntent per widget.
            // FLAG_CANCEL_CURRENT makes a tap carry the extras set here.
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(R.id.widget, pendingIntent);

            SharedPreferences preferences = context.getSharedPreferences("widget_config", Context.MODE_PRIVATE);
            // Written only in the non-null branch and committed synchronously, one key at a time.
            // These are the keys onUpdate and onAppWidgetOptionsChanged read back.
            preferences.edit().putString(appWidgetId + "_id", idTrick).commit();
            preferences.edit().putString(appWidgetId + "_name", nameTrick).commit();
            preferences.edit().putString(appWidgetId + "_home", homeName).commit();
            preferences.edit().putString(appWidgetId + "_imgUrl", imgUrl).commit();

        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetTrickConfigureActivity.removePreferences(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }
}
