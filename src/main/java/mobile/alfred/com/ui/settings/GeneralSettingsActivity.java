/*
 * Lets the user choose how many devices, rooms, scenarios and groups appear per row, from 2 to 4,
 * for the home in the container's home-setting slot. It can also clear stored custom sort orders
 * for that home. Counts come from the home's preferences JSON under number_devices, number_rooms,
 * number_tricks and number_groups, with 2 as the default. Picking a value updates its field and
 * label and makes the action bar's save text visible; that visibility is the unsaved-changes flag
 * checked on back. Saving writes the four counts into the JSON and runs UpdateHomePrefsTask behind
 * a progress dialog. updateHomePreferences and showErrorDialog are public, and the restore methods
 * change sorting in the container only.
 */
package mobile.alfred.com.ui.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Home;
import unnamed.UpdateHomePrefsTask;
import unnamed.User;

public class GeneralSettingsActivity extends AppCompatActivity{


    /**
     * Reference to this activity, used inside listeners and dialog callbacks.
     */
    private GeneralSettingsActivity activity;
    private User user;
    private ProgressDialog progressDialog;
    private ThreadPoolExecutor executor;
    private Container container;

    private CustomTextViewRegular devicesCountText;
    private CustomTextViewRegular roomsCountText;
    private CustomTextViewRegular scenariosCountText;
    private CustomTextViewRegular groupsCountText;

    /**
     * Every count starts at 2, the picker's minimum, and keeps that value unless the preferences
     * JSON holds a non-null entry for it.
     */
    private int devicesPerRow = 2;
    private int roomsPerRow = 2;
    private int scenariosPerRow = 2;
    private int groupsPerRow = 2;

    private Home selectedHome;
    /**
     * Stays null when the home has no preferences string or its parsing fails; saveHomePreferences
     * then creates a fresh object, and showNumberPicker falls back to 2.
     */
    private JSONObject homePreferences;
    /**
     * Set in setupActionBar. Its visibility doubles as the unsaved-changes flag: hidden on start,
     * shown after any picker save.
     */
    private CustomTextViewItalic saveText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        setupActionBar();

        activity = this;

        container= ((GideonApplication)activity.getApplication()).getContainer();
        user = container.getUser();

        // This works only because setupActionBar, called above, has already assigned saveText.
        this.saveText.setVisibility(View.INVISIBLE);

        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
        executor.allowCoreThreadTimeOut(true);

        devicesCountText = (CustomTextViewRegular) findViewById(R.id.textNumberDevices);
        roomsCountText = (CustomTextViewRegular) findViewById(R.id.textNumberRooms);
        scenariosCountText = (CustomTextViewRegular) findViewById(R.id.textNumberScenarios);
        groupsCountText = (CustomTextViewRegular) findViewById(R.id.textNumberGroups);

        // The home being edited comes from the home-setting slot, which may differ from the
        // container's current home.
        selectedHome = container.getHomeForHomeSetting();

        Log.d("GeneralSettingsActivity", "selectedHome_preferences " + selectedHome.getHomePreferences());

        try {
            // With no preferences string, the count labels keep whatever text the layout gives
            // them.
            if(selectedHome.getHomePreferences() != null) {
                homePreferences = new JSONObject(selectedHome.getHomePreferences());
                Log.d("GeneralSettingsActivity", "homePreferencesJsonObject " + homePreferences);
                // A key that is missing or JSON null leaves the default; a value that is not a
                // number makes getInt throw, and the catch below then skips the remaining keys and
                // all label updates.
                if(homePreferences.has("number_devices") && !homePreferences.isNull("number_devices")){
                    devicesPerRow = homePreferences.getInt("number_devices");
                }
                if(homePreferences.has("number_rooms") && !homePreferences.isNull("number_rooms")){
                    roomsPerRow = homePreferences.getInt("number_rooms");
                }
                if(homePreferences.has("number_tricks") && !homePreferences.isNull("number_tricks")){
                    scenariosPerRow = homePreferences.getInt("number_tricks");
                }
                if(homePreferences.has("number_groups") && !homePreferences.isNull("number_groups")){
                    groupsPerRow = homePreferences.getInt("number_groups");
                }

                // Labels are written only inside this branch, after all four keys have been read.
                devicesCountText.setText(devicesPerRow+"");
                roomsCountText.setText(roomsPerRow+"");
                scenariosCountText.setText(scenariosPerRow+"");
                groupsCountText.setText(groupsPerRow+"");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar actionBar = getSupportActionBar();

        CustomTextViewSemiBold titleCustom = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        titleCustom.setText(R.string.general_settings);

        ImageView back = (ImageView) actionBar.getCustomView().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The right-hand text of the custom bar acts as the save button.
        saveText = (CustomTextViewItalic) actionBar.getCustomView().findViewById(R.id.textRight);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHomePreferences();
            }
        });
    }

    @Override
    public void onBackPressed() {
        materialDialogGoBack();
    }

    private void materialDialogGoBack(){

        // Unsaved changes raise a warning; its negative "go back" button finishes without saving,
        // and the positive button has no callback, so it only closes the dialog and the user
        // stays.
        if(this.saveText.getVisibility() == View.VISIBLE) {

            new MaterialDialog.Builder(GeneralSettingsActivity.this)
                    .content(getResources().getString(R.string.you_have_unsaved_changes))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .title(getResources().getString(R.string.warning))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .positiveText(getResources().getString(R.string.close_message))
                    .negativeText(getResources().getString(R.string.go_back))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            activity.finish();
                        }
                    })
                    .show();
        } else{
            // Nothing unsaved, so default back handling finishes the screen.
            super.onBackPressed();
        }
    }

    private void saveHomePreferences(){
        try {
            // Reusing the parsed object keeps any keys other than the four counts, so they are
            // sent back unchanged.
            if(homePreferences == null) {
                homePreferences = new JSONObject();
            }
            homePreferences.put("number_devices", devicesPerRow);
            homePreferences.put("number_rooms", roomsPerRow);
            homePreferences.put("number_tricks", scenariosPerRow);
            homePreferences.put("number_groups", groupsPerRow);

            showProgressDialog(getResources().getString(R.string.saving_your_preferences));
            // The whole JSON string is sent with the user id and the edited home's id;
            // updateHomePreferences or showErrorDialog can then be called on this activity.
            UpdateHomePrefsTask task = new UpdateHomePrefsTask(activity, user.getId(), selectedHome.getId(), homePreferences.toString());
            task.executeOnExecutor(executor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showNumberPicker(final String type){

        final Dialog d = new Dialog(activity);
        // A color of 0 makes the dialog window background fully transparent.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = d.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // wlp is the window's own attributes object, so the 0.7 dim goes into the copy that
        // setAttributes applies.
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams dimParams = new WindowManager.LayoutParams();
        dimParams.copyFrom(window.getAttributes());
        window.setAttributes(dimParams);


        d.setContentView(R.layout.popup_number_items_per_row);
        final NumberPicker np = (NumberPicker) d.findViewById(R.id.np);
        CustomButtonSemiBold saveButton = (CustomButtonSemiBold) d.findViewById(R.id.save);
        CustomTextViewRegular topText = (CustomTextViewRegular) d.findViewById(R.id.topText);
        CustomTextViewRegular title2Text = (CustomTextViewRegular) d.findViewById(android.support.v4.R.id.text);

        // Blocks focus on the picker's text field, so values can only be chosen by scrolling.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        Utils.setDividerColor(np, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(np, getResources().getColor(R.color.grey_gideon));

        // Limits the choice to 2, 3 or 4 items per row, matching the default of 2.
        np.setMinValue(2);
        np.setMaxValue(4);

        // The type strings here and in the save listener must match the strings passed by the four
        // public entry methods; "tricks" stands for scenarios. For "devices" the header texts are
        // left as the layout defines them.
        if(type.equalsIgnoreCase("devices")){
            // homePreferences being null here means nothing was loaded and nothing has been saved
            // yet, so the picker starts at 2.
            if(homePreferences != null) {
                np.setValue(devicesPerRow);
            } else {
                np.setValue(2);
            }

        } else if(type.equalsIgnoreCase("rooms")){

            if(homePreferences != null) {
                np.setValue(roomsPerRow);
            } else {
                np.setValue(2);
            }

            topText.setText(getResources().getString(R.string.number_rooms_per_row));
            title2Text.setText(getResources().getString(R.string.how_many_rooms_would_you_see_in_a_row));

        } else if(type.equalsIgnoreCase("tricks")){

            if(homePreferences != null) {
                np.setValue(scenariosPerRow);
            } else {
                np.setValue(2);
            }

            topText.setText(getResources().getString(R.string.number_scenarios_per_row));
            title2Text.setText(getResources().getString(R.string.how_many_scenarios_would_you_see_in_a_row));

        } else if(type.equalsIgnoreCase("groups")){

            if(homePreferences != null) {
                np.setValue(groupsPerRow);
            } else {
                np.setValue(2);
            }

            topText.setText(getResources().getString(R.string.number_groups_per_row));
            title2Text.setText(getResources().getString(R.string.how_many_groups_would_you_see_in_a_row));

        }

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the field and its label change here; nothing is sent to the server until
                // the save text is pressed.
                if(type.equalsIgnoreCase("devices")){
                    devicesPerRow = np.getValue();
                    devicesCountText.setText(devicesPerRow+"");
                } else if(type.equalsIgnoreCase("rooms")){
                    roomsPerRow = np.getValue();
                    roomsCountText.setText(roomsPerRow+"");
                } else if(type.equalsIgnoreCase("tricks")){
                    scenariosPerRow = np.getValue();
                    scenariosCountText.setText(scenariosPerRow+"");
                }else if(type.equalsIgnoreCase("groups")){
                    groupsPerRow = np.getValue();
                    groupsCountText.setText(groupsPerRow+"");
                }
                d.dismiss();
                // Showing the save text marks the screen as having unsaved changes for
                // materialDialogGoBack.
                saveText.setVisibility(View.VISIBLE);
            }
        });

        // Showing a dialog for an activity that is already finishing can fail with a bad-token
        // error, so it is skipped.
        if(!this.isFinishing()){
            d.show();
        }
    }

    /**
     * Each of these four methods takes a View and only opens the picker with its type string:
     * "devices", "rooms", "tricks" or "groups".
     */
    public void numberDevicesPerRow(View view) {
        showNumberPicker("devices");
    }

    public void numberRoomsPerRow(View view) {
        showNumberPicker("rooms");
    }

    public void numberScenariosPerRow(View view) {
        showNumberPicker("tricks");
    }

    public void numberGroupsPerRow(View view) {
        showNumberPicker("groups");
    }

    public void showProgressDialog(String message) {
        // A new dialog is built on each call, and the field keeps only the latest one for
        // dismissProgressDialog.
        progressDialog = new ProgressDialog(GeneralSettingsActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED,10f));
        progressDialog.show();
    }

    public void dismissProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Receives the saved preferences string. It updates the home being edited in the container and,
     * when its id matches, the current home and the user's home list, then closes the screen.
     */
    public void updateHomePreferences(String homePreferences){

        Home updatedHome = container.getHomeForHomeSetting();
        updatedHome.setHomePreferences(homePreferences);
        container.setHomeForHomeSetting(updatedHome); //update home preferences on local container
        Home currentHome = container.getCurrentHome();
        // Ids are compared case-insensitively. Only when the edited home is also the current home
        // do the current home, the user's home list and the user's own preferences get the new
        // string.
        if(currentHome.getId().equalsIgnoreCase(updatedHome.getId())){
            currentHome.setHomePreferences(homePreferences);
            List<Home> currentHomes =  container.getUser().getHomes();
            // Stops at the first home whose id matches.
            for(Home home : currentHomes){
                if(home.getId().equalsIgnoreCase(updatedHome.getId())){
                    home.setHomePreferences(homePreferences);
                    break;
                }
            }
            // The user object read in onCreate is updated and stored back into the container.
            user.setHomes(currentHomes);
            user.setHomePreferences(homePreferences);
            container.setUser(user);
        }
        // The screen closes whether or not the edited home was the current one.
        finish();
    }

    public void showErrorDialog(){

        new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.oops))
                .content(getResources().getString(R.string.error))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .positiveText(activity.getString(R.string.ok))
                .show();

    }

    public void restoreDeviceSort(View view){

        // A null sorting string for this home does nothing, with no toast.
        String sorting = container.getItemsSorting(selectedHome.getId());
        if(sorting != null) {
            try {
                JSONObject sortingObject = new JSONObject(sorting);
                // Only the devices entry is removed; any other sorting entries stay and the object
                // is stored back for this home.
                if(sortingObject.has(ItemsSorting.DEVICES_SORTING) && !sortingObject.isNull(ItemsSorting.DEVICES_SORTING)){
                    sortingObject.remove(ItemsSorting.DEVICES_SORTING);

                    container.setItemsSorting(sortingObject, selectedHome.getId());
                    Toast.makeText(activity, activity.getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
                } else{
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_device_sorting_set), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getResources().getString(R.string.no_device_sorting_set), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void restoreRoomSort(View view){

        String sorting = container.getItemsSorting(selectedHome.getId());
        if(sorting != null) {
            try {
                JSONObject sortingObject = new JSONObject(sorting);
                // Same steps as restoreDeviceSort, applied to the rooms entry.
                if(sortingObject.has(ItemsSorting.ROOMS_SORTING) && !sortingObject.isNull(ItemsSorting.ROOMS_SORTING)){
                    sortingObject.remove(ItemsSorting.ROOMS_SORTING);

                    container.setItemsSorting(sortingObject, selectedHome.getId());
                    Toast.makeText(activity, activity.getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
                } else{
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_room_sorting_set), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getResources().getString(R.string.no_room_sorting_set), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void restoreScenarioSort(View view){

        String sorting = container.getItemsSorting(selectedHome.getId());
        if(sorting != null) {
            try {
                JSONObject sortingObject = new JSONObject(sorting);
                // Same steps as restoreDeviceSort, applied to the scenarios (tricks) entry.
                if(sortingObject.has(ItemsSorting.TRICKS_SORTING) && !sortingObject.isNull(ItemsSorting.TRICKS_SORTING)){
                    sortingObject.remove(ItemsSorting.TRICKS_SORTING);

                    container.setItemsSorting(sortingObject, selectedHome.getId());
                    Toast.makeText(activity, activity.getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
                } else{
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_scenario_sorting_set), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getResources().getString(R.string.no_scenario_sorting_set), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
