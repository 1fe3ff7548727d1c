/*
 * Shows one camera's recorded clips in a grid, lets the user filter them by day through a spinner,
 * and lets them delete a clip. onCreate reads the camera's id, brand, room and name from the
 * intent and builds the spinner and grid adapters over shared lists. It then shows a progress
 * dialog and starts FetchClipsTask with this activity on a private thread pool. loadClips sorts a
 * clip list newest first and fills allClips, the day labels and displayedClips; the spinner
 * listener later refilters displayedClips from allClips. confirmDelete starts DeleteVideoTask and
 * removeDeletedVideo drops a clip from both lists, while back, the bar's back icon and cancelling
 * the progress dialog all return to VideoHistoryActivity.
 */
package mobile.alfred.com.ui.dashboard;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.ClipsListViewAdapter;
import mobile.alfred.com.alfredmobile.adapter.SpinnerTemperatureMonthAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.DeleteVideoTask;
import unnamed.DeviceEvent;
import unnamed.FetchClipsTask;
import unnamed.InsertLogEventTask;
import unnamed.User;
import unnamed.VideoChunk;

public class VideoClipsActivity extends AppCompatActivity {
    /**
     * Replaced by each showProgress call, so dismissProgress reaches only the most recent dialog;
     * an earlier one still showing is no longer referenced here.
     */
    private ProgressDialog progressDialog;
    private RecyclerView clipsList;
    private VideoClipsActivity activity;
    /**
     * displayedClips is the list the grid adapter was built with, so it is only cleared and
     * refilled in place, never reassigned; allClips holds every fetched clip, newest first, and
     * loadClips points it at the caller's list.
     */
    private ArrayList<VideoChunk> allClips, displayedClips;
    private ClipsListViewAdapter adapter;
    /**
     * Read from the intent extras in onCreate; logAction copies them into each event, deviceId
     * also goes to the fetch and delete tasks, and cameraName becomes the bar title.
     */
    private String deviceId, brand, cameraName, roomId;
    private Intent intent;
    /**
     * Runs the fetch, delete and log tasks of this screen, so they run side by side instead of one
     * after another.
     */
    private ThreadPoolExecutor executor;
    private Container container;
    private Spinner dateSpinner;
    /**
     * Spinner entries: index 0 is the localized "all" string, and each later entry is a formatDate
     * label, added once per distinct raw date string in allClips.
     */
    private ArrayList<String> dateLabels;
    private SpinnerTemperatureMonthAdapter dateAdapter;
    private RelativeLayout noVideosView, clipsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_clips);
        displayedClips = new ArrayList<>();
        allClips = new ArrayList<>();
        // ThreadPoolExecutor only starts threads beyond the 60 core ones once these 80 queue slots
        // are full. With 80 threads busy and 80 tasks queued, a further submit is rejected. All
        // threads, core ones included, stop after 10 s idle.
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10,
                TimeUnit.SECONDS, blockingQueue);
        executor.allowCoreThreadTimeOut(true);
        activity = this;
        container = ((GideonApplication)activity.getApplication()).getContainer();
        intent = getIntent();
        clipsContainer = (RelativeLayout) findViewById(R.id.relativeLayout);
        noVideosView = (RelativeLayout) findViewById(R.id.noVideos);
        // getExtras returns null when the intent carries no extras, and these lookups would then
        // throw; a key missing from the bundle just yields null.
        deviceId = intent.getExtras().getString("id");
        brand = intent.getExtras().getString("brand");
        roomId = intent.getExtras().getString("cam_room_id");
        cameraName = intent.getExtras().getString("cam_name");
        // Must come after cam_name is read, since setupActionBar upper-cases cameraName for the
        // title and would throw on null.
        setupActionBar();
        dateLabels = new ArrayList<>();
        dateSpinner = (Spinner) findViewById(R.id.spinnerDate);
        // Tints the spinner's background drawable white with SRC_ATOP, which keeps the drawable's
        // shape and transparency.
        dateSpinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        dateAdapter = new SpinnerTemperatureMonthAdapter(activity, R.layout.thermostat_consumption_item, dateLabels);
        dateSpinner.setAdapter(dateAdapter);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 shows every clip; any other position shows only the clips whose formatted
            // date equals that label.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);
                // Index 0 is the "all" entry; the filtered branch below leaves the noVideos and
                // grid visibility as they were.
                if (position != 0) {
                    displayedClips.clear();
                    String selectedDate = dateLabels.get(position);
                    // Labels and clip dates both go through formatDate, so the comparison matches
                    // a day no matter how the raw date was padded. Each label after index 0 came
                    // from a clip in allClips, so at least one clip matches, unless the day's last
                    // clip was deleted while that day was shown.
                    for (VideoChunk clip : allClips) {
                        if (formatDate(clip.getDate()).equalsIgnoreCase(selectedDate)) {
                            displayedClips.add(clip);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (allClips != null) {
                        displayedClips.clear();
                        displayedClips.addAll(allClips);
                        adapter.notifyDataSetChanged();
                        if(displayedClips.size() == 0) {
                            noVideosView.setVisibility(View.VISIBLE);
                            clipsList.setVisibility(View.GONE);
                            clipsContainer.setVisibility(View.GONE);
                        }else{
                            clipsContainer.setVisibility(View.VISIBLE);
                            noVideosView.setVisibility(View.GONE);
                            clipsList.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);
            }
        });
        // The role is compared case-insensitively, and the flag is handed to the adapter along
        // with the shared displayedClips list.
        boolean isGuest = container.getUser().getRole().equalsIgnoreCase("guest");
        // Built over displayedClips itself, so each later clear or addAll on that list, followed
        // by notifyDataSetChanged, redraws the grid.
        adapter = new ClipsListViewAdapter(this, displayedClips, isGuest, cameraName);
        clipsList = (RecyclerView) findViewById(R.id.clips_listview);
        clipsList.setHasFixedSize(true);

        LinearLayoutManager layoutManager;
        // The isTablet boolean resource picks 4 columns instead of 2; VERTICAL is also
        // GridLayoutManager's default orientation.
        if (getResources().getBoolean(R.bool.isTablet)) {
             layoutManager = new GridLayoutManager(this, 4);
        }else{
            layoutManager = new GridLayoutManager(this, 2);
        }
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        clipsList.setLayoutManager(layoutManager);
        clipsList.setAdapter(adapter);
        // The dialog goes up before the fetch starts; cancelling it while it shows, for example
        // with the back key, leaves for the history screen through its cancel listener.
        showProgress(getResources().getString(R.string.wait_a_moment));
        logAction("getClipFromCamera");
        // Both this task and the log task queued just before run on the pool rather than on
        // AsyncTask's default serial executor, so they can run at the same time; the task receives
        // this activity itself.
        new FetchClipsTask(activity, deviceId).executeOnExecutor(executor);
    }

    /**
     * Public, and every exception from the dismiss is swallowed, so calling it when no dialog is
     * showing or when dismissing fails does nothing.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a fresh dialog on every call and stores it in progressDialog. A touch outside does
     * not cancel it, but a cancel such as the back key opens the history screen and finishes this
     * activity.
     */
    private void showProgress(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                openHistory();
            }
        });
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }

    /**
     * Sorts the given list in place. When it has clips, the list becomes allClips, the spinner
     * labels are rebuilt from it and the grid shows all of it. An empty list leaves the earlier
     * clips and labels untouched, and only the visibility toggle below runs.
     */
    public void loadClips(ArrayList<VideoChunk> clips) {
        // Newest first: by date, then by start hour
        Collections.sort(clips, new Comparator() {
            // Example: two clips on the same day starting at 09:15 and 18:40 are compared with
            // cal2.compareTo(cal1), so 18:40 sorts first. A new Calendar pair and SimpleDateFormat
            // are made for each comparison.
            public int compare(Object o1, Object o2) {
                VideoChunk x1 = (VideoChunk) o1;
                VideoChunk x2 = (VideoChunk) o2;
                String rd1 = x1.getDate();
                String rd2 = x2.getDate();
                Calendar cal1 = Calendar.getInstance();
                Calendar cal2 = Calendar.getInstance();
                // SimpleDateFormat parses leniently by default, and with the fields separated by
                // slashes the dd field also accepts a single-digit day.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy", Locale.ENGLISH);
                try {
                    cal1.setTime(sdf.parse(rd1));
                    cal2.setTime(sdf.parse(rd2));
                    int sComp = cal1.compareTo(cal2);
                    if (sComp == 0) {
                        sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        cal1.setTime(sdf.parse(x1.getStartHour()));
                        cal2.setTime(sdf.parse(x2.getStartHour()));
                        return cal2.compareTo(cal1);
                    } else {
                        return cal2.compareTo(cal1);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reached only when a date or start hour fails to parse; that pair then counts as
                // equal.
                return 0;
            }
        });
        if(clips.size() > 0) {
            // allClips now refers to the caller's list object, so later removals in
            // removeDeletedVideo change that same list.
            allClips = clips;
            dateLabels.clear();
            dateLabels.add(getString(R.string.all));
            // Deduplicates on the raw date string while walking the sorted list, so labels appear
            // newest day first.
            ArrayList<String> tempDates = new ArrayList<>();
            for (VideoChunk clip : allClips) {
                if(!tempDates.contains(clip.getDate())){
                    String formatted = formatDate(clip.getDate());
                    Log.d("FORMATTED", formatted + " " + clip.getDate());
                    dateLabels.add(formatted);
                    tempDates.add(clip.getDate());
                }
            }
            dateAdapter.notifyDataSetChanged();
            displayedClips.clear();
            // The grid goes back to every clip, whatever entry the spinner is on.
            displayedClips.addAll(clips);
            adapter.notifyDataSetChanged();
        }
        // Shows noVideos and hides the grid and its container when nothing is displayed, otherwise
        // the reverse.
        if(displayedClips.size() == 0) {
            clipsContainer.setVisibility(View.GONE);
            noVideosView.setVisibility(View.VISIBLE);
            clipsList.setVisibility(View.GONE);
        }else{
            clipsContainer.setVisibility(View.VISIBLE);
            noVideosView.setVisibility(View.GONE);
            clipsList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a d/M/yyyy string into weekday, day of month, month name and year, with names in the
     * device locale; a day written as 05 comes out as 5. An unparseable string leaves d1 null, and
     * Calendar.setTime then throws NullPointerException.
     */
    private static String formatDate(String time) {
        Date d1 = null;
        try {
            d1 = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d1);
        SimpleDateFormat month_date = new SimpleDateFormat("MMMM", Locale.getDefault());
        String month_name = month_date.format(calendar.getTime());

        Log.d("FORMATTEDTIME", calendar.getTime() + "");
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
        return sdf.format(calendar.getTime()) + " " + calendar.get(Calendar.DAY_OF_MONTH) + " " + month_name + " " + calendar.get(Calendar.YEAR);
    }


    /**
     * onPositive shows the progress dialog, logs a "deleteVideo" event and starts deleting
     * this id on the shared executor.
     */
    public void confirmDelete(final String id) {
        // A touch outside does not close the dialog, and nothing is deleted unless the positive
        // button is pressed.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .content(R.string.confirm_delete_video)
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .title(getResources().getString(R.string.confirm))
                .canceledOnTouchOutside(false)
                .positiveText(getResources().getString(R.string.delete))
                .negativeText(getResources().getString(R.string.back))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The progress dialog, the log task and the delete task start in this
                        // order; the two tasks then run concurrently on the pool.
                        showProgress(getResources().getString(R.string.wait_a_moment));
                        logAction("deleteVideo");
                        new DeleteVideoTask(activity, deviceId, id).executeOnExecutor(executor);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });
        builder.show();
    }

    /**
     * Builds an action event for this camera and the current user and home, and submits it without
     * waiting for a result. The container must already hold a user and a current home, or these
     * getter chains throw.
     */
    private void logAction(String action) {
        User user = container.getUser();
        DeviceEvent event = new DeviceEvent();
        event.setType("action");
        event.setDeviceId(deviceId);
        event.setBrand(brand);
        event.setAction(action);
        event.setDeviceType("Camera");
        event.setRoomType(null);
        event.setHomeId(container.getCurrentHomeId());
        event.setTimestamp(System.currentTimeMillis());
        event.setUserId(user.getId());
        event.setTimezone(container.getCurrentHome().getTimezone());
        event.setRoomId(roomId);
        event.setUserName(user.getFirstName());
        event.setDeviceName(cameraName);
        event.setDeviceProduct("IPCamera");
        new InsertLogEventTask(activity, event).executeOnExecutor(executor);
    }

    /**
     * Removes the first displayed clip whose id matches case-insensitively from both lists. It
     * drops that clip's day label when no clip of that day remains and "all" is selected, then
     * reports success. An id not found in displayedClips removes nothing, yet the success dialog
     * still shows.
     */
    public void removeDeletedVideo(String id) {
        // Iterates a copy so that removing from displayedClips inside the loop cannot raise
        // ConcurrentModificationException.
        ArrayList<VideoChunk> tmp = new ArrayList<>(displayedClips);
        for (VideoChunk clip: tmp) {
            if(clip.getId().equalsIgnoreCase(id)) {
                displayedClips.remove(clip);
                allClips.remove(clip);
                String deletedDate = formatDate(clip.getDate());
                boolean dateStillUsed = false;
                // Example: two clips share one day label and one is deleted; the other still
                // formats to that label, dateStillUsed becomes true and the label stays.
                for (VideoChunk other : allClips) {
                    if (formatDate(other.getDate()).equalsIgnoreCase(deletedDate)) {
                        dateStillUsed = true;
                        break;
                    }
                }
                // The label of the day being shown stays, so the spinner keeps naming it.
                if (!dateStillUsed && dateSpinner.getSelectedItemPosition() == 0) {
                    // ArrayList.remove(Object) drops the first label equal to deletedDate.
                    dateLabels.remove(deletedDate);
                    dateAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.success))
                .content(getResources().getString(R.string.videon_deleted))
                .positiveText(android.R.string.ok)
                .icon(getResources().getDrawable(R.drawable.success))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .show();
    }

    /**
     * The custom bar layout must contain an ImageView with id back and a CustomTextViewSemiBold
     * with id title, or the casts and calls below fail.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        ImageView goBack = (ImageView) bar.getCustomView().findViewById(R.id.back);
        CustomTextViewSemiBold barTitle = (CustomTextViewSemiBold) bar.getCustomView().findViewById(R.id.title);
        barTitle.setText(cameraName.toUpperCase());
        // The bar's back icon acts like the system back key, since both call openHistory.
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
    }

    @Override
    public void onBackPressed() {
        openHistory();
    }

    /**
     * Acts only on request code 200. It handles the first denied WRITE_EXTERNAL_STORAGE entry, and
     * setting the flag then skips any later entries; granted entries and other permissions are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == 200) {
            boolean hasPermissionBeenGranted = false;
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                if (!hasPermissionBeenGranted) {
                    if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // The rationale check and the dialog exist only from API 23 (M); on
                            // older versions a denial just sets the flag and nothing is shown.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                final boolean showRationale = shouldShowRequestPermissionRationale(permission);
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                                        .content(getResources().getString(R.string.write_not_enabled))
                                        .title(getResources().getString(R.string.oops))
                                        .titleColor(getResources().getColor(R.color.blu_gideon))
                                        .contentColor(getResources().getColor(R.color.blu_gideon))
                                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                                        .icon(getResources().getDrawable(R.drawable.errore))
                                        .positiveText(getResources().getString(R.string.yes))
                                        .negativeText(getResources().getString(R.string.cancel))
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                super.onNegative(dialog);
                                            }

                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                super.onPositive(dialog);
                                                // Without a rationale to show, the permission can only be enabled from the app settings
                                                if (!showRationale) {
                                                    // Opens this app's details page in the system
                                                    // settings, where the user can grant the permission
                                                    // by hand.
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                    intent.setData(uri);
                                                    startActivityForResult(intent, 200);
                                                } else {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        requestPermissions(new String[]{
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                                                    }
                                                }
                                            }
                                        });
                                builder.show();

                            }
                            hasPermissionBeenGranted = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts VideoHistoryActivity with FLAG_ACTIVITY_NO_HISTORY added to the intent's flags, so
     * that screen leaves no back-stack entry once left, and finishes this activity so it does not
     * stay beneath it.
     */
    private void openHistory() {
        Intent intent = new Intent(activity, VideoHistoryActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(intent);
        this.finish();
    }
}
