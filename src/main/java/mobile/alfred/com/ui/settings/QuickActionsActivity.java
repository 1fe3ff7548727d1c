/*
 * Lists five numbered quick-action slots for the home stored in the Container as the home being
 * configured. Each slot's label comes from the quick_action_device object inside that home's
 * preferences JSON, keyed by the slot number as a string. Tapping a slot opens
 * ChooseQuickActionsActivity with its number. Removing a slot deletes its key and sends the whole
 * preferences JSON through UpdateHomePrefsTask on this activity's pool. saveQuickActions stores a
 * preferences string in the Container's copies of the home and rebuilds the list; onResume also
 * rebuilds it whenever the screen comes back.
 */
package mobile.alfred.com.ui.settings;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.QuickActionAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DevicesWidgetFragment;
import unnamed.Home;
import unnamed.LabelLevelHolder;
import unnamed.UpdateHomePrefsTask;
import unnamed.User;
import unnamed.WidgetConfigFragment;

public class QuickActionsActivity extends AppCompatActivity implements WidgetConfigFragment.FragmentInteractionListener, DevicesWidgetFragment.OnFragmentInteractionListener {

    private Container container;
    private QuickActionsActivity self;
    private User user;
    /**
     * Set by loadQuickActions and removeQuickAction; onCreate reads it right after the first
     * loadQuickActions call, so it must not be used before then.
     */
    private Home home;
    private ProgressDialog progressDialog;
    private ThreadPoolExecutor executor;
    /**
     * The adapter is given this same list instance, so it is emptied and refilled in place and
     * then followed by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<LabelLevelHolder> quickActions;
    private QuickActionAdapter quickActionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_actions_settings);

        setupActionBar();

        self = this;

        container = ((GideonApplication) self.getApplication()).getContainer();

        user = container.getUser();

        // Core pool of 60, max 80 threads, bounded queue of 80, with all threads ending after 10
        // s idle.
        final int maxThreads = 60;
        final int maxQueue = 80;
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maxQueue);
        executor = new ThreadPoolExecutor(maxThreads, maxQueue, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);

        ListView listView = (ListView) findViewById(R.id.list);

        quickActions = new ArrayList<>();

        // Has to run before the adapter is built, because it is what assigns home, and home is
        // dereferenced on the next line.
        loadQuickActions();

        quickActionAdapter = new QuickActionAdapter(android.R.layout.simple_list_item_1, quickActions, self, home.getHomePreferences());
        listView.setAdapter(quickActionAdapter);

    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display loads the slots twice;
        // later calls pick up changes made in the chooser screen.
        loadQuickActions();
        quickActionAdapter.notifyDataSetChanged();

    }

    /**
     * Builds five new unlabeled holders for levels 1 to 5, so no old label carries over, then
     * fills labels from the preferences. Example: {"quick_action_device":{"2":"Lamp","5":null}}
     * gives slot 2 the label Lamp and leaves the other four without one. If the preferences are
     * null or lack the object, all five slots stay unlabeled.
     */
    private void loadQuickActions() {
        quickActions.clear();
        LabelLevelHolder first = new LabelLevelHolder();
        first.setLevel(1);
        quickActions.add(first);

        LabelLevelHolder second = new LabelLevelHolder();
        second.setLevel(2);
        quickActions.add(second);

        LabelLevelHolder third = new LabelLevelHolder();
        third.setLevel(3);
        quickActions.add(third);

        LabelLevelHolder fourth = new LabelLevelHolder();
        fourth.setLevel(4);
        quickActions.add(fourth);

        LabelLevelHolder fifth = new LabelLevelHolder();
        fifth.setLevel(5);
        quickActions.add(fifth);

        try {

            // Assigned before any JSON parsing, so home is set even if the parse below fails.
            home = container.getHomeForHomeSetting();

            if (home.getHomePreferences() != null) {

                JSONObject jsonObject = new JSONObject(home.getHomePreferences());
                if (jsonObject.has("quick_action_device") && !jsonObject.isNull("quick_action_device")) {
                    JSONObject obj = jsonObject.getJSONObject("quick_action_device");

                    // The has and isNull checks skip keys that are missing or hold JSON null. Each
                    // loop stops at the one holder with that level.
                    if (obj.has("1") && !obj.isNull("1"))

                        for (LabelLevelHolder quickAction : quickActions) {
                            if (quickAction.getLevel() == 1) {
                                quickAction.setLabel(obj.getString("1"));
                                break;
                            }
                        }

                    if (obj.has("2") && !obj.isNull("2"))

                        for (LabelLevelHolder quickAction : quickActions) {
                            if (quickAction.getLevel() == 2) {
                                quickAction.setLabel(obj.getString("2"));
                                break;
                            }
                        }

                    if (obj.has("3") && !obj.isNull("3"))

                        for (LabelLevelHolder quickAction : quickActions) {
                            if (quickAction.getLevel() == 3) {
                                quickAction.setLabel(obj.getString("3"));
                                break;
                            }
                        }

                    if (obj.has("4") && !obj.isNull("4"))

                        for (LabelLevelHolder quickAction : quickActions) {
                            if (quickAction.getLevel() == 4) {
                                quickAction.setLabel(obj.getString("4"));
                                break;
                            }
                        }

                    if (obj.has("5") && !obj.isNull("5"))

                        for (LabelLevelHolder quickAction : quickActions) {
                            if (quickAction.getLevel() == 5) {
                                quickAction.setLabel(obj.getString("5"));
                                break;
                            }
                        }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();

        CustomTextViewSemiBold title = ((CustomTextViewSemiBold) bar.getCustomView().findViewById(R.id.title));
        title.setText(R.string.quick_actions);

        ImageView back = (ImageView) bar.getCustomView().findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * deviceNumber is the slot's level, from 1 to 5, passed to the chooser as an int extra.
     */
    public void openChooseQuickAction(int deviceNumber) {
        Intent intent = new Intent(this, ChooseQuickActionsActivity.class);
        intent.putExtra("deviceNumber", deviceNumber);
        startActivity(intent);
    }

    /**
     * Works on the home's current preferences. The slot number becomes the JSON key, so 3 removes
     * "3", and removing a missing key changes nothing. If the preferences are null or have no
     * quick_action_device object, nothing is sent and no dialog appears. The Container's home is
     * left as it is here; saveQuickActions is the method that writes preferences into it.
     */
    public void removeQuickAction(int deviceNumber) {

        home = container.getHomeForHomeSetting();

        String preferences = home.getHomePreferences();

        if (preferences != null) {

            try {
                JSONObject jsonObject = new JSONObject(preferences);
                if (jsonObject.has("quick_action_device") && !jsonObject.isNull("quick_action_device")) {
                    JSONObject obj = jsonObject.getJSONObject("quick_action_device");

                    obj.remove(deviceNumber + "");
                    jsonObject.put("quick_action_device", obj);
                    showProgressDialog(getResources().getString(R.string.saving_your_preferences));
                    // Sends the whole preferences JSON, not just the changed slot, along with the
                    // user and home ids.
                    new UpdateHomePrefsTask(self, user.getId(), home.getId(), jsonObject.toString()).executeOnExecutor(executor);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(self);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cannot be dismissed by the back key or an outside touch; it stays until
        // hideProgressDialog runs.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10.0F));
        progressDialog.show();

    }

    public void hideProgressDialog() {
        if ((progressDialog != null) && (progressDialog.isShowing()))
            progressDialog.dismiss();
    }

    public void showErrorDialog() {

        new MaterialDialog.Builder(self)
                .title(self.getString(R.string.oops))
                .content(getResources().getString(R.string.error))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(self.getResources().getDrawable(R.drawable.errore))
                .positiveText(self.getString(R.string.ok))
                .show();
    }


    /**
     * toSave is the complete preferences JSON string. The first check compares the home last
     * loaded into the field with the Container's current home. When they match, it shows a toast
     * and cancels the notification posted under id 432432.
     */
    public void saveQuickActions(final String toSave) {

        if (home.getId().equalsIgnoreCase(container.getCurrentHomeId())) {
            Toast.makeText(self, R.string.go_back_homepage_refresh, Toast.LENGTH_SHORT).show();
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null)
                mNotificationManager.cancel(432432);
        }

        Home selectedHome = container.getHomeForHomeSetting();

        // Updates the Container's home being configured by reading it, setting the new preferences
        // and storing it back.
        selectedHome.setHomePreferences(toSave);

        container.setHomeForHomeSetting(selectedHome);

        Home currentHome = container.getCurrentHome();

        if (currentHome.getId().equalsIgnoreCase(selectedHome.getId()))
            currentHome.setHomePreferences(toSave);

        // Only when the configured home is also the current one is the new string copied to the
        // matching entry in the Container user's home list and to the user's preferences. The list
        // comes from the Container's user, but setHomes and setHomePreferences are called on the
        // user read in onCreate, which is then stored back in the Container.
        if (currentHome.getId().equalsIgnoreCase(selectedHome.getId())) {

            List<Home> homes = container.getUser().getHomes();
            for (Home homeItem : homes) {
                if (homeItem.getId().equalsIgnoreCase(selectedHome.getId())) {
                    homeItem.setHomePreferences(toSave);
                    break;
                }
            }
            user.setHomes(homes);
            user.setHomePreferences(toSave);
            container.setUser(user);
        }

        // Rebuilds the slots from the freshly stored preferences so the labels on screen match
        // what was saved.
        loadQuickActions();
        quickActionAdapter.notifyDataSetChanged();
    }

}
