/*
 * Runs the screen where a user adds a room to the current home: a type is picked from a dialog of
 * sorted, localized labels, a name is entered (prefilled from the type), and the create button
 * checks both before handing a DeviceGroup to InsertRoomTask on a private thread pool. The single
 * room object is filled in two steps: its type in the dialog's click handler, and its name and
 * home id at submit time. While the task runs, a non-cancelable progress dialog shows and the
 * create button is unclickable; the public methods hideProgress, showErrorDialog and
 * showOopsDialog, none called within this class, make it clickable again. openRoomCreated records
 * the new id and opens the confirmation screen, and any activity result then closes this screen
 * with RESULT_OK.
 */
package mobile.alfred.com.ui.rooms;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.ListViewOnlyOneClickAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;

import unnamed.DeviceGroup;
import unnamed.Home;
import unnamed.InsertRoomTask;

public class CreateNewRoomActivity extends AppCompatActivity {

    private CustomEditTextRegular nameEditText;

    /**
     * Shows the localized label of the chosen type and opens the type dialog when clicked.
     */
    private CustomTextViewRegular typeTextView;

    private Home currentHome;

    /**
     * Together these decide whether picking a type may overwrite the name field; both must be true
     * for the user's text to be kept.
     */
    private boolean nameTextChanged=false;
    private boolean nameFieldClicked=false;

    /**
     * Task that saves the room; a new one is built for each accepted submit.
     */
    private InsertRoomTask createRoomTask;

    private CustomButtonSemiBold createButton;

    /**
     * The room being built, reused across submits; its type stays null until a type is picked,
     * which blocks the create button's checks.
     */
    private DeviceGroup room;

    private ThreadPoolExecutor executor;
    /**
     * Same object as this; listeners and loadRoomTypes read it, so it must be set before they run.
     */
    private CreateNewRoomActivity activity;

    /**
     * Localized type labels in sorted order; the dialog's list positions index into this list.
     */
    private ArrayList<String> roomTypeNames;
    private String[] roomTypeArray;

    private ProgressDialog progressDialog;

    private Container container;

    /**
     * Rebuilt each time the type dialog opens.
     */
    private ListViewOnlyOneClickAdapter roomTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        // setupActionBar runs first and only touches the support action bar, which does not depend
        // on the content layout.
        setContentView(R.layout.activity_create_new_room);

        activity = this;
        // The application-wide container supplies the current home, the existing rooms, the user
        // id and the home id used at submit.
        container = ((GideonApplication)activity.getApplication()).getContainer();
        currentHome = container.getCurrentHome();

        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        // Only 60 core threads run before queuing starts. Extra threads, up to 80, appear only
        // once the 80-slot queue is full. Example: tasks 1-60 start threads, 61-140 wait, 141-160
        // add threads, and task 161 is rejected. Idle threads, core ones included, stop after 10 s.
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
        // Lets even the 60 core threads stop when idle, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);

        typeTextView = (CustomTextViewRegular)findViewById(R.id.type);
        createButton = (CustomButtonSemiBold)findViewById(R.id.create);
        nameEditText = (CustomEditTextRegular)findViewById(R.id.nameRoomEditText);
        // Disabled until a type is picked; the dialog's item click enables it.
        nameEditText.setEnabled(false);

        // Must follow the assignment of activity above, since it reads resources through that
        // field.
        loadRoomTypes();

        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i == EditorInfo.IME_ACTION_DONE){
                    // The keyboard's Done action goes through the same checks as tapping the
                    // button.
                    createButton.performClick();
                    return true;
                }
                return false;
            }
        });

        nameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameFieldClicked=true;
            }
        });

        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus counts the same as a click, so a user who reached the field
                // without tapping it still counts as having touched it.
                if(hasFocus)
                    nameFieldClicked=true;
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Also fires when the type dialog fills the field in code, so this flag alone does
                // not mean the user typed.
                nameTextChanged=true;
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        room = new DeviceGroup();

        setupTypeListener();

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a type must be chosen, the trimmed name must not be blank,
                // and no existing room may share it.
                if(room.getType()!= null) {
                    Log.d("nameRoom", ""+nameEditText);
                    if(!nameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        boolean present = false;
                        List<DeviceGroup> groupsList = container.getRooms();
                        if(groupsList!=null){
                            for (int i = 0; i < groupsList.size(); i++) {
                                // Comparison ignores case after trimming, so " kitchen " matches
                                // an existing room named "Kitchen"; a null room list means nothing
                                // is a duplicate.
                                if (groupsList.get(i).getName().equalsIgnoreCase(nameEditText.getText().toString().trim())) {
                                    present = true;
                                }
                            }
                        }

                        if(!present) {
                            // Blocks a second submit while the task runs; only the public hide and
                            // error methods turn it back on.
                            createButton.setClickable(false);
                            nameEditText.setError(null);
                            room.setName(nameEditText.getText().toString().trim());
                            // Name and home id are set here rather than at type selection, so the
                            // latest field text and home are used.
                            room.setHomeId(container.getCurrentHomeId());
                            showProgress(getString(R.string.saving_room));
                            createRoomTask = new InsertRoomTask(activity, room, container.getUser().getId());
                            // Runs on this screen's own pool, so onDestroy's shutdown accepts no
                            // new saves from here afterwards.
                            createRoomTask.executeOnExecutor(executor);
                        }
                        else {
                            new MaterialDialog.Builder(activity)
                                    .title(activity.getString(R.string.oops))
                                    .content(getResources().getString(R.string.already_room_this_name))
                                    .titleColor(getResources().getColor(R.color.blu_gideon))
                                    .contentColor(getResources().getColor(R.color.blu_gideon))
                                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                                    .icon(getResources().getDrawable(R.drawable.errore))
                                    .positiveText(activity.getResources().getString(R.string.ok))
                                    .show();
                        }
                    }
                    else {
                        new MaterialDialog.Builder(activity)
                                .title(activity.getString(R.string.oops))
                                .content(getResources().getString(R.string.inset_a_name_for_room))
                                .titleColor(getResources().getColor(R.color.blu_gideon))
                                .contentColor(getResources().getColor(R.color.blu_gideon))
                                .negativeColor(getResources().getColor(R.color.grey_gideon))
                                .icon(getResources().getDrawable(R.drawable.errore))
                                .positiveText(activity.getResources().getString(R.string.ok))
                                .show();
                    }
                }
                else {
                    new MaterialDialog.Builder(activity)
                            .title(activity.getString(R.string.oops))
                            .content(getResources().getString(R.string.select_type_room))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .positiveText(activity.getResources().getString(R.string.ok))
                            .show();
                }
            }
        });
    }

    private void setupTypeListener() {
        typeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoomTypeDialog();
            }
        });
    }

    private void showRoomTypeDialog() {
        // A fresh dialog is built on every tap, so nothing from a previous opening is reused.
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        // The dim amount is changed on the live attributes, then a copy is set back so the window
        // applies it.
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.custom_dialog_room_type);

        ListView listView = (ListView) dialog.findViewById(R.id.listViewRoomType);
        roomTypeArray = new String[roomTypeNames.size()];
        // Rebuilt from roomTypeNames each time so the array the adapter and click handler index
        // stays in step with the list.
        roomTypeArray = roomTypeNames.toArray(roomTypeArray);

        roomTypeAdapter = new ListViewOnlyOneClickAdapter(activity, android.R.layout.simple_list_item_1, roomTypeArray);
        listView.setAdapter(roomTypeAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long itemid) {
                Utils.hideKeyboard(activity);

                // Passes the chosen label to the adapter, then redraws the rows.
                roomTypeAdapter.setCurrentItem(roomTypeArray[position]);
                roomTypeAdapter.notifyDataSetChanged();

                nameEditText.setEnabled(true);

                // Example: picking Kitchen fills the name with "Kitchen" and sets nameTextChanged;
                // picking Garage next, without touching the field, replaces it with "Garage". If
                // the field was clicked or focused since, both flags are true and the text is
                // kept.
                if(!(nameTextChanged && nameFieldClicked))
                    nameEditText.setText(roomTypeNames.get(position));

                // Labels are sorted and localized, so a list position does not map to a fixed
                // type; the label is matched against each string resource instead, and a fixed
                // English type string is stored. If no resource matches, the type keeps its
                // earlier value.
                if (roomTypeNames.get(position).equalsIgnoreCase(activity.getResources().getString(R.string.bathroom))) {
                    room.setType("Bathroom");
                }
                else if (roomTypeNames.get(position).equalsIgnoreCase(activity.getResources().getString(R.string.bedroom))) {
                    room.setType("Bedroom");
                }
                else if (roomTypeNames.get(position).equalsIgnoreCase(activity.getResources().getString(R.string.kitchen))) {
                    room.setType("Kitchen");
                }
                else if (roomTypeNames.get(position).equalsIgnoreCase(activity.getResources().getString(R.string.livingroom))) {
                    room.setType("Living Room");
                }
                else if (roomTypeNames.get(position).equalsIgnoreCase(activity.getResources().getString(R.string.garden))) {
                    room.setType("Garden");
                }
                else if (roomTypeNames.get(position).equalsIgnoreCase(activity.getResources().getString(R.string.basement))) {
                    room.setType("Basement");
                }
                else if (roomTypeNames.get(position).equalsIgnoreCase(activity.getResources().getString(R.string.office))) {
                    room.setType("Office");
                }
                else if (roomTypeNames.get(position).equalsIgnoreCase(activity.getResources().getString(R.string.balcony))) {
                    room.setType("Balcony");
                }
                else if (roomTypeNames.get(position).equalsIgnoreCase(activity.getResources().getString(R.string.entryway))) {
                    room.setType("Entryway");
                }
                else if (roomTypeNames.get(position).equalsIgnoreCase(activity.getResources().getString(R.string.hallway))) {
                    room.setType("Hallway");
                }
                else if (roomTypeNames.get(position).equalsIgnoreCase(activity.getResources().getString(R.string.garage))) {
                    room.setType("Garage");
                }
                else if (roomTypeNames.get(position).equalsIgnoreCase(activity.getResources().getString(R.string.other))) {
                    room.setType("Other");
                }

                // The visible field shows the localized label while the room holds the fixed type
                // string.
                typeTextView.setText(roomTypeNames.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @NonNull
    private ArrayList<String> loadRoomTypes() {
        // Replaces the list on each call; the twelve labels come from string resources in the
        // current locale.
        roomTypeNames = new ArrayList<>();
        roomTypeNames.add(activity.getResources().getString(R.string.bathroom));
        roomTypeNames.add(activity.getResources().getString(R.string.bedroom));
        roomTypeNames.add(activity.getResources().getString(R.string.kitchen));
        roomTypeNames.add(activity.getResources().getString(R.string.livingroom));
        roomTypeNames.add(activity.getResources().getString(R.string.garden));
        roomTypeNames.add(activity.getResources().getString(R.string.basement));
        roomTypeNames.add(activity.getResources().getString(R.string.office));
        roomTypeNames.add(activity.getResources().getString(R.string.balcony));
        roomTypeNames.add(activity.getResources().getString(R.string.entryway));
        roomTypeNames.add(activity.getResources().getString(R.string.hallway));
        roomTypeNames.add(activity.getResources().getString(R.string.garage));
        roomTypeNames.add(activity.getResources().getString(R.string.other));
        // Natural String order, which compares character codes and is case-sensitive, so uppercase
        // letters sort before lowercase ones.
        Collections.sort(roomTypeNames);

        return roomTypeNames;
    }

    private void setupActionBar() {
        // Shows only a custom view holding a title and a back image.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar bar = getSupportActionBar();
        ((CustomTextViewSemiBold)bar.getCustomView().findViewById(R.id.title)).setText(R.string.add_a_room);
        ((ImageView)bar.getCustomView().findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image acts like the system back key, leaving without saving.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores the request code, result code and data: any returned result closes the screen as
        // a success.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Lets running and queued tasks finish but rejects new ones.
        executor.shutdown();
        super.onDestroy();
    }

    public void showErrorDialog(String errorMessage){
        // An empty message falls back to a generic room-information error; any other text is shown
        // as given.
        if(errorMessage.equalsIgnoreCase(""))
            errorMessage = getResources().getString(R.string.error_room_information);

        // Re-enabled before the dialog shows, so the user can retry after closing it.
        createButton.setClickable(true);

        new MaterialDialog.Builder(activity)
                .title(getString(R.string.error_))
                .content(errorMessage)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Same as showErrorDialog except for the title.
     */
    public void showOopsDialog(String errorMessage){
        if(errorMessage.equalsIgnoreCase(""))
            errorMessage = getResources().getString(R.string.error_room_information);

        createButton.setClickable(true);

        new MaterialDialog.Builder(activity)
                .title(getString(R.string.oops))
                .content(errorMessage)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }

    public void hideProgress(){
        // Any exception thrown while dismissing is ignored so the button below is still
        // re-enabled.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
        catch (Exception e){}
        createButton.setClickable(true);
    }

    public void showProgress(String message){
        // A new dialog replaces the field each call, so hideProgress dismisses only the most
        // recent one.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        // Neither back nor an outside tap closes it; it stays until hideProgress runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }

    public void openRoomCreated(String idRoom){
        // store the new room id in the sorting preferences of the current home
        ItemsSorting.addRoomIDInPreferences(container, currentHome, idRoom);

        Intent i = new Intent(this, RoomCreatedActivity.class);
        // The new room's id travels under this extra key.
        i.putExtra("id_room_created", idRoom);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With the new-task flag the result comes back canceled at once, so onActivityResult
        // closes this screen with RESULT_OK and the home rebuilds while RoomCreatedActivity shows;
        // RoomCreatedActivity then goes home by itself.
        startActivityForResult(i, 111);
    }
}
