/*
 * Shows the user's homes in a spinner with the current home preselected, and reveals the action
 * bar's save text only when a different home is picked. onCreate builds the custom action bar
 * first, which also fetches and hides the save view. It then inflates the layout, finds the
 * spinner, reads the shared Container and two intent extras, and fills the spinner. The spinner
 * listener compares each new selection with currentHomeName, ignoring case, and a click on the
 * save text is routed to onSaveClicked.
 */
package mobile.alfred.com.ui.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;

import unnamed.Home;

public class AlexaSettingsActivity extends AppCompatActivity {

    private ThreadPoolExecutor executor;
    /**
     * Same object as this, kept so the anonymous listeners can reach the activity.
     */
    private AlexaSettingsActivity activity;
    private Spinner homesSpinner;
    private Container container;
    private CustomTextViewItalic saveButton;
    /**
     * Name of the container's current home, read once at creation; every spinner selection is
     * compared against it, ignoring case.
     */
    private String currentHomeName;
    /**
     * Raw intent extras "id_device" and "id_room"; each is null when the starting intent does not
     * carry it.
     */
    private String deviceId;
    private String roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and also assigns saveButton, which the spinner listener later
        // shows or hides, so it must run before populateHomes.
        setupActionBar();
        setContentView(R.layout.activity_dashboard_alexa_options);
        // Bounded pool: 60 core threads, at most 80 threads, 80 queued tasks. Threads above 60
        // start only once the queue is full. Any thread ends after 10 idle seconds. The 161st
        // pending task is rejected.
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        executor.allowCoreThreadTimeOut(true);
        activity = this;
        // Must come before populateHomes, which uses homesSpinner without a null check.
        initSpinner();
        container = ((GideonApplication) activity.getApplication()).getContainer();
        // Depends on container from the line above; populateHomes reads this value for both
        // preselection and comparison.
        currentHomeName = container.getCurrentHome().getName();
        deviceId = getIntent().getStringExtra("id_device");
        roomId = getIntent().getStringExtra("id_room");
        populateHomes(container);
    }

    private void populateHomes(Container c) {
        ArrayList<String> homes = new ArrayList<>();
        // Names keep the order of the user's home list, so spinner position i matches the i-th
        // home.
        for (Home h : c.getUser().getHomes()) {
            homes.add(h.getName());
        }
        CustomNoDefaultSpinnerAdapter adapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, homes);
        homesSpinner.setAdapter(adapter);

        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

            // The first callback after the listener is attached reflects the preselection made
            // below, not a user choice, so it only restyles the text and leaves the save view
            // hidden.
            boolean firstSelection = true;

            // Child 0 is the spinner's displayed item view; it is cast to CustomTextViewRegular,
            // so the adapter layout must inflate that type, and it is restyled grey at size 11 on
            // every callback.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);

                // Example: with current home "Casa", picking "Office" shows the save view, and
                // picking "casa" again hides it, because the comparison ignores case.
                if (!firstSelection) {
                    if (!currentHomeName.equalsIgnoreCase((String) homesSpinner.getSelectedItem())) {
                        saveButton.setVisibility(View.VISIBLE);
                    } else {
                        saveButton.setVisibility(View.INVISIBLE);
                    }
                }

                firstSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);
            }
        };

        // There is no break, so if two names match the current home, ignoring case, the later one
        // is selected; with no match, setSelection is never called.
        for (int i = 0; i < homes.size(); i++) {
            if (currentHomeName.equalsIgnoreCase(homes.get(i))) {
                homesSpinner.setSelection(i);
            }
        }
        // Attached after setSelection so that the preselection is absorbed by firstSelection
        // instead of showing the save view.
        homesSpinner.setOnItemSelectedListener(listener);
    }

    private void initSpinner() {
        homesSpinner = (Spinner) findViewById(R.id.spinnerHomes);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar abs = getSupportActionBar();

        //change color of the ActionBar
        abs.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

        // The back arrow closes this screen without saving.
        ImageView backIcon = (ImageView) abs.getCustomView().findViewById(R.id.back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton = (CustomTextViewItalic) abs.getCustomView().findViewById(R.id.textRight);
        // Stays hidden until the spinner listener sees a home other than the current one.
        saveButton.setVisibility(View.INVISIBLE);

        // The title view is looked up inside the custom layout by the support library's title id.
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) abs.getCustomView().findViewById(android.support.v4.R.id.title);
        title.setText(getResources().getString(R.string.alexa_settings));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
    }

    private void onSaveClicked() {

    }
}
