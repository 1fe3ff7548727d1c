/*
 * Shows the dashboard for one sprinkler device: it reads the device ids from the launching intent,
 * asks for the device status through CommandSender, and draws the zones, savings and lighting data
 * in the reply. onStatusResponse either shows the offline layout or passes the parsed
 * SprinklerStatus to showStatus, which rebuilds the zone lists. Starting or stopping irrigation
 * and revealing a hidden zone each send the full zone list as update_port. Before sending, shared
 * fields record the kind of update, so onZoneUpdated can patch the cached zone JSON or reload.
 * Program requests return through onProgramResponse, whose screen result decides whether the next
 * onResume reloads.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.shamanland.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterZones;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.CustomSprinklerSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.ZoneSprinklerComparator;
import mobile.alfred.com.entity.ZoneSprinkler;
import mobile.alfred.com.entity.gideon.devicestatus.SprinklerStatus;
import mobile.alfred.com.ui.settings.greenIQsettings.LightProgramSprinklerActivity;
import mobile.alfred.com.ui.settings.greenIQsettings.ProgramSprinklerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.CommandSender;
import unnamed.ResponseWrapper;
import unnamed.User;

/**
 * The public methods onStatusResponse, onZoneUpdated and onProgramResponse take the results of the
 * commands sent here; nothing in this class calls them itself, while the sending methods show a
 * blocking progress dialog before each request.
 */
public class DashboardSprinklerActivity extends AppCompatActivity {

    /**
     * The parsed lighting section of the latest status, set in showStatus and turned back into a
     * string for the lighting program screen; it stays null until a complete status has been
     * parsed.
     */
    private JSONObject lightingJson;

    // UI
    private ImageView lightButton;
    private RecyclerView zonesList;
    private RelativeLayout noZonesLayout, offlineLayout, mainLayout;
    private FloatingActionButton addZoneButton;
    private View dividerView;
    private LinearLayout savingLayout;
    private CustomTextViewLightItalic synchronizingText;
    private CustomTextViewRegular deviceNameText, roomText;
    private CustomTextViewBold customNameText, savedDayText, savedWeekText, savedMonthText;
    private AdapterZones zonesAdapter;
    /**
     * availableZones is the list instance the adapter draws, so it is only cleared and refilled,
     * never reassigned. allZones keeps every zone, hidden ones included, and feeds both the update
     * payloads and the add-zone spinner.
     */
    private ArrayList<ZoneSprinkler> availableZones, allZones;
    private Dialog dialog;
    private ProgressDialog progressDialog;

    // DATA
    private String roomName, pendingName;
    private SprinklerStatus status;
    private Container container;
    private User user;
    /**
     * A reference to this activity for anonymous listeners and dialog callbacks, where this would
     * mean the listener.
     */
    private DashboardSprinklerActivity activity;
    /**
     * The raw zone array from the last parsed status; onZoneUpdated edits its entries in place and
     * writes it back into status, so showStatus can redraw without a new request.
     */
    private JSONArray zonesResponse;
    private String tag = "DashboardSprinklerActivity";
    private SmartDevice device;
    private String deviceId;
    private ThreadPoolExecutor executor;
    /**
     * Decides whether onResume fetches status: onCreate sets it, onPause clears it, and
     * onActivityResult may set it again from the program screen's reply, so coming back from
     * another screen reloads only when asked.
     */
    private boolean needsReload = false;
    /**
     * Values given to requestProgram, kept until onProgramResponse passes them to the program
     * screen.
     */
    private int pendingProgress, pendingPort;

    // pending zone update
    private boolean startingIrrigation, addingZone;
    /**
     * Set to the edited zone for start and stop, and to null by addZone, whose branch in
     * onZoneUpdated never reads it.
     */
    private ZoneSprinkler targetZone;

    public boolean updatesEnabled = true;          // false while a zone update is pending

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the first onResume after creation request status, because onPause has not yet had
        // a chance to clear the flag.
        needsReload = true;

        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_sprinkler);
        int corePoolSize = 60;
        int maximumPoolSize = 80;
        int keepAliveTime = 10;
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
        executor.allowCoreThreadTimeOut(true);
        activity = this;
        // The shared container supplies the user, the device list and the rooms that the following
        // setup steps look up.
        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();

        // The order matters: the text views must exist before readDeviceExtras fills them,
        // deviceId must be read before findDevice searches for it, analytics need the found
        // device, and initZones needs the RecyclerView from initViews.
        initViews();
        readDeviceExtras();
        findDevice();
        sendAnalytics();
        initZones();
    }

    /**
     * Both zone lists start empty and are filled only by showStatus; the adapter is bound to
     * availableZones once, here.
     */
    private void initZones() {
        availableZones = new ArrayList<>();
        allZones = new ArrayList<>();
        zonesAdapter = new AdapterZones(activity, availableZones);
        zonesList.setAdapter(zonesAdapter);

        addZoneButton = (FloatingActionButton) findViewById(R.id.addZone);
        addZoneButton.setColor(getResources().getColor(R.color.green_gideon));

        addZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guests only get a warning; every other role opens the add-zone dialog.
                if (user.getRole().equals("guest")) {
                    new MaterialDialog.Builder(activity)
                            .content(getResources().getString(R.string.guest_cannot_add_trick))
                            .title("Warning")
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .positiveText(getResources().getString(R.string.ok).toUpperCase())
                            .show();
                } else {
                    showAddZoneDialog();

                }

            }

            // The dialog is kept in the dialog field so onResume can dismiss it if it is still
            // open; a transparent background and a 0.7 dim are applied before the layout is set.
            private void showAddZoneDialog() {

                dialog = new Dialog(activity);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(0));
                Window window = dialog.getWindow();

                // The dim is written to the window's current attributes, copied into fresh
                // LayoutParams and set back, which makes the window apply the change.
                window.getAttributes().dimAmount = 0.7f;
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());

                window.setAttributes(wlp);
                dialog.setContentView(R.layout.popup_new_zone);
                final CustomEditTextRegular nameEditText = (CustomEditTextRegular) dialog.findViewById(R.id.nameZone);
                CustomButtonSemiBold button = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
                final Spinner zoneSpinner = (Spinner) dialog.findViewById(R.id.spinnerZone);
                final ArrayList<String> zoneNames = new ArrayList<>();

                // Only zones whose shown flag is False, in any letter case, are offered, listed by
                // zone number as text; for example, with zones 3 and 5 hidden the choices are "3"
                // and "5".
                for (ZoneSprinkler zoneSprinkler : allZones) {
                    if (zoneSprinkler.getShown().equalsIgnoreCase("False"))
                        zoneNames.add("" + zoneSprinkler.getNumber());
                }

                CustomSprinklerSpinnerAdapter customSpinnerAdapter;
                customSpinnerAdapter = new CustomSprinklerSpinnerAdapter(activity, R.layout.spinner_layout_sprinkler, zoneNames);
                customSpinnerAdapter.setDropDownViewResource(R.layout.spinner_layout);
                zoneSpinner.setAdapter(customSpinnerAdapter);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A name that is empty after trimming is rejected with an error, but an
                        // accepted name is sent untrimmed, so " Lawn " goes out with its spaces.
                        if (!nameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                            Utils.hideKeyboard(activity);
                            String name = nameEditText.getText().toString();
                            // The selected item is the zone-number string built above; addZone
                            // parses it back to an int to find the zone.
                            addZone(name, (String) zoneSpinner.getSelectedItem());
                            dialog.dismiss();
                        } else {
                            showError(getString(R.string.insert_name_zone));
                        }
                    }
                });

                dialog.show();
            }

        });
    }

    /**
     * Uses the device found by findDevice, so it has to run after that lookup.
     */
    public void sendAnalytics() {
        Utils.sendDeviceAnalytics(activity, device);
    }

    /**
     * Compares ids without regard to case and keeps the first match; when nothing matches, device
     * keeps its earlier value, which is null on creation.
     */
    public void findDevice() {
        for (SmartDevice current : container.getDevices()) {
            if (current.getId().equalsIgnoreCase(deviceId)) {
                device = current;
                break;
            }
        }
    }

    /**
     * Reads four string extras and fills the header; the room name is looked up in the container
     * by room id, and the room text is set again once roomName has been resolved.
     */
    private void readDeviceExtras() {
        Intent intent = getIntent();

        String devicename = intent.getExtras().getString("device_name");
        String deviceCustomname = intent.getExtras().getString("device_custom_name");
        String roomId = intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");

        deviceNameText.setText(devicename);
        roomText.setText(roomName);
        customNameText.setText(deviceCustomname);
        roomName = container.getRoomById(roomId).getName();
        roomText.setText(roomName);
    }

    /**
     * Any progress dialog or add-zone dialog left over from before the pause is dismissed and the
     * keyboard hidden before the reload decision. Android calls onActivityResult before onResume,
     * so a reload flag set there is seen here.
     */
    public void onResume() {

        super.onResume();

        dismissProgress();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        Utils.hideKeyboard(activity);

        if (needsReload) {
            loadStatus(true);
        }

    }

    /**
     * Clearing the flag means a plain return to this screen shows the last drawn state instead of
     * fetching it again.
     */
    public void onPause() {

        super.onPause();
        needsReload = false;

    }

    /**
     * Looks up the views and sets their listeners. synchronizingText starts visible and stays so
     * until a status, an error or the offline view hides it; the zone list uses a vertical grid
     * with one column.
     */
    public void initViews() {

        deviceNameText = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        roomText = (CustomTextViewRegular) findViewById(R.id.roomView);
        customNameText = (CustomTextViewBold) findViewById(R.id.customNameView);


        ImageView backButton = (ImageView) findViewById(R.id.imageView27);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        lightButton = (ImageView) findViewById(R.id.light);
        noZonesLayout = (RelativeLayout) findViewById(R.id.noZonesRR);
        dividerView = findViewById(R.id.linea);
        savingLayout = (LinearLayout) findViewById(R.id.saving);
        savedDayText = (CustomTextViewBold) findViewById(R.id.savedYesterday);
        savedWeekText = (CustomTextViewBold) findViewById(R.id.savedWeek);
        savedMonthText = (CustomTextViewBold) findViewById(R.id.savedMonth);
        mainLayout = (RelativeLayout) findViewById(R.id.main);
        synchronizingText = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        synchronizingText.setVisibility(View.VISIBLE);
        offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);
        zonesList = (RecyclerView) findViewById(R.id.zones);
        zonesList.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        zonesList.setLayoutManager(mLayoutManager);


        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lighting screen gets the device id and the lighting JSON from the last
                // parsed status.
                Intent i = new Intent(activity, LightProgramSprinklerActivity.class);
                i.putExtra("mySprinklerID", device.getId());
                i.putExtra("lightingJsonObject", lightingJson.toString());
                startActivity(i);
            }
        });
    }

    /**
     * With showWaitDialog a blocking progress dialog covers the request; without it only the
     * synchronizing label appears, as after a failed zone update.
     */
    private void loadStatus(boolean showWaitDialog) {
        if (showWaitDialog)
            showProgress(getResources().getString(R.string.wait_a_moment));
        else synchronizingText.setVisibility(View.VISIBLE);
        requestStatus();
    }

    /**
     * Sends the status command for the current device and user; onStatusResponse handles the
     * reply.
     */
    public void requestStatus() {

        CommandSender.sendDeviceCommandNoContext(activity, device, user.getId());
    }


    /**
     * Each call builds a new progress dialog that cannot be cancelled, and only the latest is kept
     * in progressDialog, so that is the one dismissProgress can close.
     */
    public void showProgress(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(0xFFff0000, 10));
        progressDialog.show();
    }

    public void showOffline() {

        synchronizingText.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        lightButton.setVisibility(View.GONE);

    }

    /**
     * Any exception thrown while dismissing is swallowed, so callers can use this in any window
     * state.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * A plain message the user can dismiss; it also hides the synchronizing label, since it ends a
     * pending load.
     */
    public void showError(String errorString) {
        synchronizingText.setVisibility(View.GONE);
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.oops))
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(errorString)
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Back and outside touches cannot cancel this dialog, so the user has to choose: reload asks
     * for status again behind the progress dialog, and close finishes the activity.
     */
    public void showErrorWithRetry(String errorString) {
        synchronizingText.setVisibility(View.GONE);
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.oops))
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(errorString)
                .positiveText(getResources().getString(R.string.reload))
                .negativeText(getResources().getString(R.string.close))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        loadStatus(true);
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        super.onNegative(materialDialog);
                        activity.finish();
                    }
                })
                .show();
    }


    /**
     * Stores the status for later patching and redraws from its four JSON strings; if any string
     * is null, or any parse or field lookup fails, the retry dialog appears instead.
     */
    public void showStatus(SprinklerStatus sprinklerStatus) {

        this.status = sprinklerStatus;
        synchronizingText.setVisibility(View.GONE);

        String lightingStr = sprinklerStatus.getJson_lighting();
        String irrigationsStr = sprinklerStatus.getJson_irrigation();
        String responseStr = sprinklerStatus.getJson_response();
        String savingsStr = sprinklerStatus.getJson_savings();

        // All four sections must be present; if any one is missing, nothing below is parsed.
        if ((irrigationsStr != null) && (responseStr != null) && (savingsStr != null) && (lightingStr != null)) {
            lightButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            savingLayout.setVisibility(View.VISIBLE);

            JSONArray irrigationsJsonObject;
            JSONObject savingsJsonObject;

            try {

                lightingJson = new JSONObject(lightingStr);
                irrigationsJsonObject = new JSONArray(irrigationsStr);
                zonesResponse = new JSONArray(responseStr);
                savingsJsonObject = new JSONObject(savingsStr);

                Log.d(tag, "irrigationsJsonObject " + irrigationsJsonObject);
                Log.d(tag, "responseJsonObject " + zonesResponse);
                Log.d(tag, "savingsJsonObject " + savingsJsonObject);
                Log.d(tag, "lightingJsonObject " + lightingJson);

                // Both lists are cleared rather than replaced, because the adapter holds
                // availableZones.
                availableZones.clear();
                allZones.clear();

                // Every zone entry must carry all eight keys read below with matching types, or
                // the JSONException sends control to the retry dialog; each zone goes into both
                // lists before any filtering.
                for (int i = 0; i < zonesResponse.length(); i++) {
                    ZoneSprinkler zoneSprinkler = new ZoneSprinkler();
                    JSONObject jsonObject = zonesResponse.getJSONObject(i);

                    zoneSprinkler.setActive(jsonObject.getBoolean("active"));
                    zoneSprinkler.setConfiguration(jsonObject.getString("configuration"));
                    zoneSprinkler.setEndTime(jsonObject.getString("end_time"));
                    zoneSprinkler.setName(jsonObject.getString("name"));
                    zoneSprinkler.setNumber(jsonObject.getInt("number"));
                    zoneSprinkler.setShown(jsonObject.getString("shown"));
                    zoneSprinkler.setPresentationIndex(jsonObject.getString("presentation_index"));
                    zoneSprinkler.setProgress(jsonObject.getInt("progress"));

                    allZones.add(zoneSprinkler);
                    availableZones.add(zoneSprinkler);
                }

                // hidden zones are removed from the list of shown zones
                String zonesS = null;
                ArrayList<ZoneSprinkler> unavalilableZones = new ArrayList<>();
                for (ZoneSprinkler zoneSprinkler2 : allZones) {
                    zonesS = zoneSprinkler2.toString();
                    Log.d("zoneSprinkler", "" + zonesS);

                    if (zoneSprinkler2.getShown().equalsIgnoreCase("False"))
                        unavalilableZones.add(zoneSprinkler2);
                }
                // allZones still holds the hidden zones, which the add-zone spinner and the update
                // payloads need.
                availableZones.removeAll(unavalilableZones);

                // Sorting and notifying come after filtering, so the list shows only visible
                // zones, in comparator order.
                Collections.sort(availableZones, new ZoneSprinklerComparator());
                zonesAdapter.notifyDataSetChanged();

                Log.d("availableZonesSize", "" + availableZones.size());
                Log.d("allZonesSize", "" + allZones.size());

                // Equal sizes mean no zone is hidden, so there is nothing to add, and both the
                // button and its bottom padding are removed.
                if (availableZones.size() == allZones.size()) {
                    addZoneButton.setVisibility(View.GONE);
                    zonesList.setPadding(0, 0, 0, 0);

                } else {
                    addZoneButton.setVisibility(View.VISIBLE);
                    final float scale = getResources().getDisplayMetrics().density;
                    // Converts 100 dp to pixels, rounding to the nearest: at density 2.0 this is
                    // 200.5, cast to 200; at 1.5 it is 150.5, cast to 150. The padding keeps the
                    // last rows clear of the floating button.
                    int pixel = (int) (scale * 100 + 0.5f);
                    zonesList.setPadding(0, 0, 0, pixel);
                }

                // When no zone is visible, the placeholder layout takes the list's place.
                if (availableZones.size() == 0) {
                    noZonesLayout.setVisibility(View.VISIBLE);
                    zonesList.setVisibility(View.GONE);
                } else {
                    noZonesLayout.setVisibility(View.GONE);
                    zonesList.setVisibility(View.VISIBLE);
                }

                // The 7DAYS value fills the week field, 24HOURS fills the day field and 30DAYS
                // fills the month field.
                String yesterdaySaving = savingsJsonObject.getString("7DAYS");
                savedWeekText.setText(yesterdaySaving);

                String week = savingsJsonObject.getString("24HOURS");
                savedDayText.setText(week);

                String month = savingsJsonObject.getString("30DAYS");
                savedMonthText.setText(month);

            } catch (JSONException e) {
                showErrorWithRetry(getResources().getString(R.string.error));
            }
        } else {
            showErrorWithRetry(getResources().getString(R.string.error));
        }


    }

    /**
     * Request code 111 is the program screen started in onProgramResponse; on RESULT_OK its
     * reload_data extra, true by default, decides whether the next onResume reloads. Any other
     * result leaves the flag as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "request: " + requestCode + " result: " + resultCode);
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                needsReload = data.getBooleanExtra("reload_data", true);
            }
        }
    }

    /**
     * The parameter, not the field of the same name, picks the dialog: true asks for a duration
     * and starts irrigation, false asks the user to confirm stopping.
     */
    public void toggleZone(boolean startingIrrigation, final int zoneNumber) {

        if (startingIrrigation)
            showStartIrrigationDialog(zoneNumber);
        else showStopIrrigationDialog(zoneNumber);
    }

    /**
     * On confirm, marks the zone as stopped in the shared model and sends the whole zone list as
     * update_port; on cancel, redraws from the stored status.
     */
    private void showStopIrrigationDialog(final int zoneNumber) {

        new MaterialDialog.Builder(activity)
                .content(R.string.stop_manual_irrigation)
                .title(getResources().getString(R.string.confirm))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.yes))
                .negativeText(getResources().getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        // Updates stay disabled until onZoneUpdated runs for this request.
                        updatesEnabled = false;

                        // The copy holds the same ZoneSprinkler objects as allZones, so the
                        // setters below also change that zone in allZones and availableZones.
                        ArrayList<ZoneSprinkler> zoneList = new ArrayList<ZoneSprinkler>(allZones);

                        ZoneSprinkler zone = null;
                        for (ZoneSprinkler current : zoneList) {
                            // The first zone with a matching number is reset to Auto, inactive,
                            // progress 0 and end time "--"; if no zone matches, zone stays null.
                            if (current.getNumber() != zoneNumber) continue;
                            else {
                                zone = current;
                                zone.setConfiguration("Auto");
                                zone.setEndTime("--");
                                zone.setActive(false);
                                zone.setProgress(0);
                                break;
                            }
                        }

                        JSONArray allZonesJSONArray = new JSONArray();

                        // Each zone is serialized by parsing its toString output as JSON, and the
                        // duration key is removed from its entry when the zone has no duration.
                        for (ZoneSprinkler z : zoneList) {
                            JSONObject zoneJSON = null;
                            try {
                                zoneJSON = new JSONObject(z.toString());
                                if (z.getDuration() == null)
                                    zoneJSON.remove("duration");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            allZonesJSONArray.put(zoneJSON);
                        }

                        Log.d(tag, "allZonesJSONArray " + allZonesJSONArray);
                        // The pending-update fields are set before sending, so onZoneUpdated takes
                        // the stop branch for this zone.
                        showProgress(getResources().getString(R.string.wait_a_moment));
                        startingIrrigation = false;
                        targetZone = zone;
                        addingZone = false;

                        JSONObject body = new JSONObject();

                        try {
                            // The zone array goes out as a JSON string stored under body, not as a
                            // nested array, for example {"body":"[{...},{...}]"}.
                            body.put("body", allZonesJSONArray.toString());
                            CommandSender.sendDeviceThreeArgCommand(activity, device, "update_port", user.getId(), body.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        super.onNegative(materialDialog);
                        // Cancelling re-enables updates and redraws from the last status, so the
                        // list shows the zone as it was.
                        updatesEnabled = true;
                        showStatus(status);
                    }
                })
                .show();
    }

    /**
     * Asks for an irrigation length in minutes, then marks the zone On and active with that
     * duration and sends the full zone list as update_port.
     */
    private void showStartIrrigationDialog(final int zoneNumber) {

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        Window window = dialog.getWindow();

        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());

        window.setAttributes(wlp);
        dialog.setContentView(R.layout.popup_start_irrigation);
        CustomButtonSemiBold button = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.minutesIrrigation);

        // Blocking focus on the picker's children keeps its text field from taking focus, so the
        // value changes only by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        Utils.setDividerColor(numberPicker, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(numberPicker, getResources().getColor(R.color.grey_gideon));
        // The duration runs from 1 to 60 and is stored as its decimal text, so 15 minutes becomes
        // "15".
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(60);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                updatesEnabled = false;

                // As in the stop dialog, this copy shares its zone objects with allZones, so the
                // changes below show up in the model at once.
                ArrayList<ZoneSprinkler> zoneList = new ArrayList<ZoneSprinkler>(allZones);

                ZoneSprinkler zone = null;
                for (ZoneSprinkler current : zoneList) {
                    if (current.getNumber() != zoneNumber) continue;
                    else {
                        zone = current;
                        zone.setConfiguration("On");
                        zone.setActive(true);
                        zone.setDuration("" + numberPicker.getValue());
                        break;
                    }
                }

                JSONArray allZonesJSONArray = new JSONArray();

                for (ZoneSprinkler z : zoneList) {
                    JSONObject zoneJSON = null;
                    try {
                        zoneJSON = new JSONObject(z.toString());
                        if (z.getDuration() == null)
                            zoneJSON.remove("duration");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    allZonesJSONArray.put(zoneJSON);
                }

                Log.d(tag, "allZonesJSONArray " + allZonesJSONArray);
                showProgress(getResources().getString(R.string.wait_a_moment));
                // These fields mark a start request for targetZone; onZoneUpdated uses them to
                // patch the cached entry.
                addingZone = false;
                targetZone = zone;
                startingIrrigation = true;
                JSONObject body = new JSONObject();

                try {
                    body.put("body", allZonesJSONArray.toString());
                    CommandSender.sendDeviceThreeArgCommand(activity, device, "update_port", user.getId(), body.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Re-enables updates. On success it either reloads (after adding a zone) or edits the matching
     * entry in zonesResponse and redraws through showStatus with no new request; on failure it
     * reloads showing only the synchronizing label.
     */
    public void onZoneUpdated(boolean result) {
        updatesEnabled = true;

        if (result) {

            if (addingZone)
                loadStatus(true);
            else if (startingIrrigation) {

                // Entries are matched by zone number. The first match gets the target's fields
                // plus On, active and the placeholder end time setting_endTime; then status is
                // updated and redrawn, and the loop stops.
                for (int i = 0; i < zonesResponse.length(); i++) {

                    try {

                        JSONObject jsonObject = zonesResponse.getJSONObject(i);
                        if (jsonObject.getInt("number") == targetZone.getNumber()) {

                            jsonObject.put("shown", targetZone.getShown());
                            jsonObject.put("name", targetZone.getName());
                            jsonObject.put("presentation_index", targetZone.getPresentationIndex());
                            jsonObject.put("progress", targetZone.getProgress());
                            jsonObject.put("configuration", "On");
                            jsonObject.put("active", true);
                            jsonObject.put("duration", targetZone.getDuration());
                            jsonObject.put("end_time", "setting_endTime");

                            // Writing the edited array back into status is what lets showStatus,
                            // which parses the strings held in status, see the change.
                            status.setJson_response(zonesResponse.toString());
                            showStatus(status);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {

                // Stop branch: the matching entry is set to Auto, inactive, progress 0 and end
                // time "--", the same values the stop dialog set on the model.
                for (int i = 0; i < zonesResponse.length(); i++) {

                    try {
                        JSONObject jsonObject = zonesResponse.getJSONObject(i);
                        if (jsonObject.getInt("number") == targetZone.getNumber()) {

                            jsonObject.put("shown", targetZone.getShown());
                            jsonObject.put("name", targetZone.getName());
                            jsonObject.put("presentation_index", targetZone.getPresentationIndex());
                            jsonObject.put("progress", 0);
                            jsonObject.put("configuration", "Auto");
                            jsonObject.put("active", false);
                            jsonObject.put("duration", targetZone.getDuration());
                            jsonObject.put("end_time", "--");

                            status.setJson_response(zonesResponse.toString());


                            Log.d("===============", "1 false responseJsonObject " + zonesResponse);
                            Log.d("===============", "2 false sprinklerStatus " + status);

                            showStatus(status);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // A failed update asks for the status again, so the list is redrawn from the device's
            // reply.
            loadStatus(false);

        }
    }

    /**
     * Makes the hidden zone with the given number visible under a new name and sends the full
     * list. targetNumber must be an integer string, as the spinner gives; anything else makes
     * Integer.parseInt throw NumberFormatException.
     */
    public void addZone(String name, String targetNumber) {
        ArrayList<ZoneSprinkler> zoneList = new ArrayList<ZoneSprinkler>(allZones);

        for (ZoneSprinkler current : zoneList) {
            if (current.getNumber() == Integer.parseInt(targetNumber)) {
                // Setting shown to True takes the zone out of the spinner's False filter.
                current.setShown("True");
                current.setName(name);
                break;
            }
        }

        JSONArray allZonesJSONArray = new JSONArray();

        for (ZoneSprinkler z : zoneList) {
            JSONObject zoneJSON = null;
            try {
                zoneJSON = new JSONObject(z.toString());
                if (z.getDuration() == null)
                    zoneJSON.remove("duration");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            allZonesJSONArray.put(zoneJSON);
        }

        Log.d(tag, "allZonesJSONArray " + allZonesJSONArray);
        showProgress(getResources().getString(R.string.wait_a_moment));
        // addingZone with a null targetZone sends onZoneUpdated to its reload branch, the only
        // branch that does not read targetZone.
        addingZone = true;
        targetZone = null;
        startingIrrigation = false;

        JSONObject body = new JSONObject();

        try {
            body.put("body", allZonesJSONArray.toString());
            CommandSender.sendDeviceThreeArgCommand(activity, device, "update_port", user.getId(), body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores name, progress and port for onProgramResponse, then asks the device for that port's
     * program; the port goes out as text under port_number, so port 4 becomes {"port_number":"4"}.
     */
    public void requestProgram(int port, String name, int progress) {

        pendingName = name;
        pendingProgress = progress;
        pendingPort = port;

        showProgress(getResources().getString(R.string.wait_a_moment));
        JSONObject body = new JSONObject();

        try {
            body.put("port_number", "" + port);
            CommandSender.sendDeviceThreeArgCommandAlt(activity, device, body.toString(), user.getId(), "program");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply's output as JSON and turns it into a SprinklerStatus. A null result, an
     * offline status or a parse error each show the offline layout; only an online status reaches
     * showStatus.
     */
    public void onStatusResponse(ResponseWrapper result) {
        try {
            JSONObject answer = new JSONObject(result.getOutputObject().toString());
            SprinklerStatus sprinklerStatus = new MyParser().getSprinklerStatusFromJsonObject(answer);
            if (sprinklerStatus == null)
                showOffline();
            else {
                if (!sprinklerStatus.getIsOnline())
                    showOffline();
                else
                    showStatus(sprinklerStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showOffline();
        }
    }

    /**
     * Opens the program screen with the raw program reply, the pending values from requestProgram
     * as strings, and all zones, hidden ones included. needsReload is cleared, so only that
     * screen's result can ask for a reload.
     */
    public void onProgramResponse(ResponseWrapper result) {
        String mystring = result.getOutputObject().toString();
        Log.d(tag, "getProgramSprinklerCompleted " + mystring);

        Intent intent = new Intent(activity, ProgramSprinklerActivity.class);
        needsReload = false;
        intent.putExtra("progress", "" + pendingProgress);
        intent.putExtra("mySprinklerID", device.getId());
        intent.putExtra("programSprinkler", mystring);
        intent.putExtra("allZones", allZones);
        intent.putExtra("port", "" + pendingPort);
        intent.putExtra("name", pendingName);
        // Code 111 links this launch to the check in onActivityResult.
        startActivityForResult(intent, 111);
    }
}
