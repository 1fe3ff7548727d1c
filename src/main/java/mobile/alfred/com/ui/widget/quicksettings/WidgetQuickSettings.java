/*
 * App widget provider for the home/away quick-settings widget. updateWidget builds the views,
 * picks the home or away image, optionally adds a text label and wires a click broadcast to
 * BroadcastReceiverQuickSettingsWidget. It also saves method, home id and user id per widget id.
 * onUpdate and onAppWidgetOptionsChanged read those saved values back and call updateWidget again,
 * so a widget only shows real data after its configure activity has called updateWidget once.
 * Missing values come back as "", which draws the away image.
 */
package mobile.alfred.com.ui.widget.quicksettings;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;

import unnamed.Home;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetQuickSettings extends AppWidgetProvider {

    /**
     * Builds the widget views and pushes them to the host. It stores method, home id and user id
     * under "<id>_method", "<id>_homeId" and "<id>_userId" in "widget_quick_settings", where
     * onUpdate and onAppWidgetOptionsChanged read them back.
     * method must be non-null, and any value other than "home" draws the away image.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, String method, String idHome, String idUser, boolean showName) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_quick_settings);
        // A host-reported maximum height below 100 hides the label and overrides the caller's
        // showName. For example, with a height of 80 the label is dropped even when onUpdate
        // passes true. With no height option, the caller's choice stands.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int maxHeight;
        if (options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) != null) {
            // The boxed option value is turned into text and parsed back into an int.
            maxHeight = Integer.parseInt(options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) + "");
            if (maxHeight < 100) {
                views.setViewVisibility(R.id.nameWidget, View.GONE);
                showName = false;
            }
        }

        Intent intent = new Intent(context, BroadcastReceiverQuickSettingsWidget.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These extra keys must match the ones BroadcastReceiverQuickSettingsWidget reads:
        // "method", "homeID" and "userID".
        intent.putExtra("method", method);
        intent.putExtra("homeID", idHome);
        intent.putExtra("userID", idUser);
        if (method.equalsIgnoreCase("home")) {
            views.setImageViewResource(R.id.widgetQuickSettingImage, R.drawable.widget_homeathome);
        } else {
            views.setImageViewResource(R.id.widgetQuickSettingImage, R.drawable.widget_homeaway);
        }
        if (showName) {
            views.setViewVisibility(R.id.nameWidget, View.VISIBLE);
            // With no logged-in user, or if no home of that user matches the id, this gives "" and
            // the label ends in an empty line.
            String s = getHomeName(idHome, context);
            String stateNameWidget;
            if (method.equalsIgnoreCase("home")) {
                stateNameWidget = context.getResources().getString(R.string.set_state_home);
            } else {
                stateNameWidget = context.getResources().getString(R.string.set_state_away);
            }
            // The label has two lines, for example set_ + " " + away label + " " + in, then a
            // newline, then the home name.
            views.setTextViewText(R.id.nameWidget, context.getResources().getText(R.string.set_) + " " + stateNameWidget + " " + context.getResources().getText(R.string.in) + "\n" + s);

        } else {
            views.setViewVisibility(R.id.nameWidget, View.GONE);
        }
        // Using the widget id as the request code keeps one PendingIntent per widget.
        // FLAG_CANCEL_CURRENT replaces an older one, so a tap carries the extras set here rather
        // than stale ones.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.widget, pendingIntent);
        SharedPreferences preferences = context.getSharedPreferences("widget_quick_settings", Context.MODE_PRIVATE);
        // Each value is written and committed synchronously, one at a time, before the views are
        // pushed.
        preferences.edit().putString(appWidgetId + "_method", method).commit();
        preferences.edit().putString(appWidgetId + "_homeId", idHome).commit();
        preferences.edit().putString(appWidgetId + "_userId", idUser).commit();

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Same lookup as the receiver's, but it returns "" when no user is logged in instead of
     * reading the homes of a null user.
     */
    private static String getHomeName(String idHome, Context context) {
        Container container = ((GideonApplication) context.getApplicationContext()).getContainer();
        // With no logged-in user there are no homes to match, so the name is empty.
        if (container.getUser() == null)
            return "";
        for (Home h : container.getUser().getHomes()) {
            if (h.getId().equalsIgnoreCase(idHome))
                return h.getName();
        }
        return "";
    }

    /**
     * Reads the height from getAppWidgetOptions, not from newOptions. It redraws from the stored
     * values with the label off below 100 and on otherwise. If the host gives no maximum height,
     * nothing is redrawn.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions
    ) {
        int maxHeight;
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) != null) {
            maxHeight = Integer.parseInt(options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) + "");
            if (maxHeight < 100) {
                SharedPreferences preferences = context.getSharedPreferences("widget_quick_settings", Context.MODE_PRIVATE);
                String method = preferences.getString(appWidgetId + "_method", "");
                String homeId = preferences.getString(appWidgetId + "_homeId", "");
                String userId = preferences.getString(appWidgetId + "_userId", "");
                updateWidget(context, appWidgetManager, appWidgetId, method, homeId, userId, false);
            } else {
                SharedPreferences preferences = context.getSharedPreferences("widget_quick_settings", Context.MODE_PRIVATE);
                String method = preferences.getString(appWidgetId + "_method", "");
                String homeId = preferences.getString(appWidgetId + "_homeId", "");
                String userId = preferences.getString(appWidgetId + "_userId", "");
                updateWidget(context, appWidgetManager, appWidgetId, method, homeId, userId, true);
            }
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is redrawn from its stored values. An id that was never configured gets "" for
        // all three, which gives the away image and a click intent with empty ids.
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences preferences = context.getSharedPreferences("widget_quick_settings", Context.MODE_PRIVATE);
            String method = preferences.getString(appWidgetId + "_method", "");
            String homeId = preferences.getString(appWidgetId + "_homeId", "");
            String userId = preferences.getString(appWidgetId + "_userId", "");
            updateWidget(context, appWidgetManager, appWidgetId, method, homeId, userId, true);
        }
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetQuickSettingsConfigureActivity.removePreferences(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }
}
