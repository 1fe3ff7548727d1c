/*
 * Configuration screen for a new trick widget. onCreate starts with a cancelled result and
 * finishes early without a logged-in user or a current home. Otherwise it fills a two-column grid
 * with the home's enabled tricks that have a "default" condition, through TrickWidgetAdapter, and
 * reads the widget id from the intent, finishing if it is missing. saveTrick is passed the chosen
 * trick and home name. It draws the widget through WidgetTrick.updateWidget with the label shown,
 * returns RESULT_OK with the widget id and closes.
 */
package mobile.alfred.com.ui.widget.tricks;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.TrickWidgetAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.comparators.TricksComparator;

import unnamed.Home;
import unnamed.Trick;
import unnamed.TrickCondition2;

public class WidgetTrickConfigureActivity extends AppCompatActivity {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id. saveTrick passes it
     * on unchanged.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Filled in place by loadTricks. The adapter receives this same list object.
     */
    private List<Trick> tricks = new ArrayList<>();
    /**
     * Taken from the application in onCreate. loadTricks reads its current home.
     */
    private Container container;

    /**
     * The widget is drawn and the trick's id, name, image url and home name are stored before the
     * result is set and the activity finishes.
     */
    public void saveTrick(Trick trick, String homeName) {
        Context context = WidgetTrickConfigureActivity.this;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetTrick.updateWidget(context, appWidgetManager, widgetId, trick.getId(), trick.getName(), trick.getImgUrl(), homeName, true);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Removes the "appwidget_<id>" key from a preferences file named after WidgetTrick. apply()
     * writes in the background.
     */
    static void removePreferences(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                "mobile.alfred.com.alfredmobile.WidgetTrick", Context.MODE_PRIVATE).edit();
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
        setContentView(R.layout.widget_tricks_configure);
        container = ((GideonApplication) getApplication()).getContainer();
        // Both early exits leave the cancelled result set above, so the host drops the placement.
        if (container.getUser() == null) {
            Toast.makeText(this, getResources().getString(R.string.add_widget_error), Toast.LENGTH_LONG).show();
            finish();
        } else {
            Home home = container.getCurrentHome();
            if (home == null) {
                Toast.makeText(this, R.string.enter_in_a_home_before, Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Must run before the adapter is built, since the adapter gets the list filled
                // here.
                loadTricks();
                RecyclerView rv = (RecyclerView) findViewById(R.id.cardList);
                rv.setHasFixedSize(true);
                // GridLayoutManager is a LinearLayoutManager, so two vertical columns come from
                // one object.
                LinearLayoutManager llm = new GridLayoutManager(this, 2);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                rv.setLayoutManager(llm);
                TrickWidgetAdapter adapter = new TrickWidgetAdapter(this, tricks, home.getName());
                rv.setAdapter(adapter);

                // Find the widget id from the intent.
                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                // The widget id is read only after the list is shown. A missing id still ends the
                // activity with the cancelled result.
                if (extras != null) {
                    widgetId = extras.getInt(
                            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                }

                // If they gave us an intent without the widget id, just bail.
                if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    finish();
                }
            }
        }
    }

    /**
     * Requires a current home; onCreate calls it only after checking one exists.
     */
    private void loadTricks() {
        // Only enabled tricks that have a "default" condition can be placed on a widget
        for (Trick trick : container.getCurrentHome().getTricks()) {
            if (trick.getEnabled()) {
                // The break stops after the first match, so a trick with several "default"
                // conditions is added once. For example, an enabled trick with conditions [timer,
                // default, default] is added a single time, and a disabled one never.
                for (TrickCondition2 trickCondition : trick.getConditions()) {
                    if (trickCondition.getConditionType().equalsIgnoreCase("default")) {
                        tricks.add(trick);
                        break;
                    }
                }
            }
        }
        // Sorted with TricksComparator before display. An empty result reveals the
        // noAvailableTrick message and leaves the grid empty.
        Collections.sort(tricks, new TricksComparator());
        if (tricks.size() == 0) {
            CustomTextViewRegular textViewRegular = (CustomTextViewRegular) findViewById(R.id.noAvailableTrick);
            textViewRegular.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs before setContentView. It swaps the title for a custom layout and fills its title view
     * with select_a_trick_widget. The cast requires that view to be a CustomTextViewSemiBold.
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
        textview.setText(R.string.select_a_trick_widget);
    }

}
