/*
 * Configuration screen shown when a quick-settings widget is placed. onCreate starts with a
 * cancelled result, then finishes early unless a user is logged in, a current home exists and the
 * launching intent carries a widget id. Otherwise it labels the screen with the home's name and
 * waits. setStateHome or setStateAway then calls saveState. saveState draws the widget through
 * WidgetQuickSettings.updateWidget with the current home and user, returns RESULT_OK carrying the
 * widget id, and closes.
 */
package mobile.alfred.com.ui.widget.quicksettings;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;

import unnamed.Home;

/**
 * The configuration screen for the {@link WidgetQuickSettings WidgetQuickSettings} AppWidget.
 */
public class WidgetQuickSettingsConfigureActivity extends AppCompatActivity {


    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads it from the intent. saveState passes it on
     * unchanged.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Assigned in onCreate. saveState needs it to hold a logged-in user and a current home id.
     */
    private Container container;
    private String tag = WidgetQuickSettingsConfigureActivity.class.getSimpleName();

    /**
     * The widget is drawn and its state stored before the result is set and the activity finishes,
     * so the host sees a configured widget by the time it gets RESULT_OK.
     */
    public void saveState(String state) {

        Context context = WidgetQuickSettingsConfigureActivity.this;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetQuickSettings.updateWidget(context, appWidgetManager, widgetId, state, container.getCurrentHomeId(), container.getUser().getId(), true);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Removes the "appwidget_<id>" key from the preferences file named after this package. apply()
     * writes in the background.
     */
    static void removePreferences(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                "mobile.alfred.com.ui.widget.quicksettings", Context.MODE_PRIVATE).edit();
        prefs.remove("appwidget_" + appWidgetId);
        prefs.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setupActionBar();
        setContentView(R.layout.widget_quick_settings_configure);
        CustomTextViewRegular textView = (CustomTextViewRegular) findViewById(R.id.textSetState);
        container = ((GideonApplication) getApplication()).getContainer();
        // Each early exit leaves the cancelled result set above, so the host drops the placement.
        if (container.getUser() == null) {
            Toast.makeText(this, getResources().getString(R.string.add_widget_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        } else {
            Home home = container.getCurrentHome();
            if (home == null) {
                Toast.makeText(this, R.string.enter_in_a_home_before, Toast.LENGTH_LONG).show();
                finish();
                return;
            } else {
                // With a current home named "Casa", the heading reads state_for + " Casa:".
                textView.setText(getString(R.string.state_for) + " " + home.getName() + ":");
            }
        }

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Missing extras leave widgetId invalid, which the next check turns into finish().
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

    }

    /**
     * Runs before setContentView. It swaps the title for a custom layout and fills its title view
     * with the quick_settings string. The cast requires that view to be a CustomTextViewSemiBold.
     */
    private void setupActionBar() {

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_onlyitle);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        final ActionBar absBar = getSupportActionBar();
        Drawable back = getResources().getDrawable(R.drawable.blu_gideon_drawable);
        absBar.setBackgroundDrawable(back);
        View viewActionBar = getSupportActionBar().getCustomView();
        CustomTextViewSemiBold textview = (CustomTextViewSemiBold) viewActionBar.findViewById(android.support.v4.R.id.title);
        textview.setText(R.string.quick_settings);
    }

    /**
     * Each handler takes a View so it can serve as a click handler. It passes the lowercase key
     * that updateWidget and the receiver compare against.
     */
    public void setStateAway(View view) {
        saveState("away");
    }

    public void setStateHome(View view) {
        saveState("home");
    }
}
