/*
 * Shows one energy meter's current power and daily total as two animated arc gauges in kW.
 * onCreate first reads the device id and names from the launching Intent, then finds the matching
 * SmartDevice in the shared container, and only then sends the status request and analytics,
 * because both use that device. A ResponseWrapper handed to handleResponse is parsed into an
 * EnergyMeterStatus, which either switches the screen to its offline layout or goes to
 * updateStatus. The first status builds both arcs with an intro animation. Later ones rebuild each
 * arc from the value kept in lastWatt or lastTotalDay and move it to the new reading.
 */
package mobile.alfred.com.ui.dashboard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.entity.gideon.devicestatus.EnergyMeterStatus;

import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.User;

public class DashboardEnergyMeterActivity extends AppCompatActivity implements OnChartValueSelectedListener {

    private DashboardEnergyMeterActivity activity;
    private Container container;

    private User user;
    private SmartDevice device;
    private String deviceId;

    /**
     * Last values drawn on each arc, in kW; updateArc starts its animation from them, so they must
     * be updated after every draw.
     */
    private float lastTotalDay = 0;
    private float lastWatt = 0;
    /**
     * Becomes true after the first status, after which every reading goes through updateArc
     * instead of animateArcInitial.
     */
    private boolean initialized = false;

    @BindView(R.id.totalWatts)
    CustomTextViewRegular totalWatts;

    @BindView(R.id.dayWatt)
    CustomTextViewRegular currentWattText;

    @BindView(R.id.allWatt)
    CustomTextViewRegular totalDayWattText;

    @BindView(R.id.dynamicArcView)
    DecoView decoView;

    @BindView(R.id.dynamicArcViewAll)
    DecoView decoViewAll;

    @BindView(R.id.synchronizing)
    CustomTextViewLightItalic synchronizing;

    @BindView(R.id.layoutDeviceOffline)
    RelativeLayout layoutDeviceOffline;

    @BindView(R.id.customNameView)
    CustomTextViewBold customNameView;

    @BindView(R.id.deviceNameView)
    CustomTextViewRegular nameView;

    @BindView(R.id.roomView)
    CustomTextViewRegular roomView;

    @BindView(R.id.mainLayout)
    RelativeLayout mainLayout;

    @BindView(R.id.imageView27)
    ImageView backArrow;

    @BindView(R.id.refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    private String roomName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_energy_monitor);
        ButterKnife.bind(this);
        this.getSupportActionBar().hide();
        this.activity = this;

        this.activity = this;
        container = ((GideonApplication)this.activity.getApplication()).getContainer();

        this.user = this.container.getUser();
        // Order matters: readIntentExtras sets deviceId, which findDevice needs, and findDevice
        // sets device, which refreshStatus and sendAnalytics use.
        this.readIntentExtras();
        this.findDevice();
        this.refreshStatus();
        this.sendAnalytics();
        this.setupListeners();
    }

    private void setupListeners() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatus();
            }
        });
        // Pull-to-refresh is wired but switched off, and the synchronizing label stays visible
        // until updateStatus or showOffline hides it.
        swipeRefreshLayout.setEnabled(false);
        synchronizing.setVisibility(View.VISIBLE);
    }

    public void findDevice(){
        for (SmartDevice smartDevice : container.getDevices()) {
            // The id comparison ignores case and the first match wins; if nothing matches, device
            // keeps its previous value.
            if(smartDevice.getId().equalsIgnoreCase(this.deviceId)){
                this.device = smartDevice;
                break;
            }
        }
    }

    public void sendAnalytics(){
        Utils.sendDeviceAnalytics(activity, device);
    }

    private void readIntentExtras(){
        Intent intent = getIntent();

        CustomTextViewRegular nameText = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        CustomTextViewRegular roomText = (CustomTextViewRegular) findViewById(R.id.roomView);
        CustomTextViewBold customNameText = (CustomTextViewBold) findViewById(R.id.customNameView);

        // The extras use the keys device_name, device_custom_name, device_room_id and device_id,
        // and the room id is resolved to a display name through the container.
        String deviceName = intent.getExtras().getString("device_name");
        String deviceCustomName = intent.getExtras().getString("device_custom_name");
        String deviceRoomId = intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");

        nameText.setText(deviceName);
        roomText.setText(this.roomName);

        this.roomName = container.getRoomById(deviceRoomId).getName();
        roomText.setText(this.roomName);
        customNameText.setText(deviceCustomName);
    }

    public void refreshStatus(){
        // Sends the status command for the current device and user; this method returns nothing
        // and changes no view itself.
        CommandSender.sendDeviceCommandNoContext(this.activity,device,user.getId());
    }

    /**
     * Hides the gauges and the synchronizing label together, leaving only the offline layout
     * shown.
     */
    public void showOffline(){
        synchronizing.setVisibility(View.GONE);
        layoutDeviceOffline.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void updateStatus(EnergyMeterStatus status){

        synchronizing.setVisibility(View.GONE);

        Double current_watt = status.getWatt();
        // Readings arrive in watts and are divided by 1000, so 2500 becomes 2.5 kW; a missing day
        // total stays null and its arc is skipped.
        Double total_day = status.getTotal_day() != null ? status.getTotal_day()/1000: null;

        totalWatts.setText ("kW");

        current_watt = current_watt/1000;
        currentWattText.setText("kW");
        if (!initialized) {
            animateArcInitial(decoView, current_watt, currentWattText, 1, true);
            if (total_day != null ) {
                animateArcInitial(decoViewAll, total_day, totalDayWattText, 2, true);
            }
            // This is set even when the day total was null, so a later day total goes through
            // updateArc and starts from lastTotalDay, still 0.
            initialized = true;
        }else{
            updateArc(decoView, current_watt, currentWattText, 1);
            if (total_day != null) {
                updateArc(decoViewAll, total_day, totalDayWattText, 2);
            }
        }
    }

    /**
     * Builds the arc for the first time and animates it in up to the given value.
     * A type of 1 stores the value as the current watt, any other as the day total.
     */
    private void animateArcInitial(DecoView arcView, double value, CustomTextViewRegular textView, int type, boolean animate) {
        // Both arc builders use a 280-degree sweep with no rotation.
        arcView.configureAngles(280, 0);
        // The scale is 0 to 3 kW unless the value is larger, in which case it gets 3 kW of
        // headroom: 4.2 gives a range of 7.2.
        float maxFigure = 3;
        if (value > 3) {
            maxFigure = (float) (value + 3);
        }
        //Create background track
        arcView.addSeries(new SeriesItem.Builder(Color.rgb(0, 0, 0))
                .setRange(0, maxFigure, maxFigure).setInitialVisibility(false).setCapRounded(false).setLineWidth(dpToPx(24)).build());

                    // The coloured series starts hidden at 0 and fades from green to red along the
                    // range.
                    SeriesItem seriesItem = new SeriesItem.Builder(Color.argb(255, 64, 255, 64), Color.argb(255, 255, 0, 0))
                            .setRange(0, maxFigure, 0)
                            .setInitialVisibility(false)
                            .setLineWidth(dpToPx(20))
                            .setCapRounded(false)
                            .setSpinClockwise(true)
                            .build();

                // The returned index lets the move event below target this series rather than the
                // background track.
                final int series1Index = arcView.addSeries(seriesItem);


                textView.setText("");
                bindSeriesLabel(seriesItem, textView, "");


        // The show event fades the hidden series in from 200 ms over 800 ms. The move event waits
        // until 2200 ms, so the arc fills only after it has appeared.
        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(200L)
                .setDuration(800L)
                .build());

        arcView.addEvent(new DecoEvent.Builder((float) value)
                .setIndex(series1Index)
                .setDelay(2200L)
                .build());

        // Remembered so the next updateArc starts from this value.
        if (type == 1) {
            lastWatt = (float) value;
        } else {
            lastTotalDay = (float) value;
        }

    }

    /**
     * Rebuilds the arc starting from the last shown value and moves it to the new one.
     * A type of 1 stores the value as the current watt, any other as the day total.
     */
    private void updateArc(DecoView arcView, double value, CustomTextViewRegular textView, int type) {

        // Removes the previous series so that each update redraws exactly one track and one value
        // series.
        arcView.deleteAll();
        arcView.configureAngles(280, 0);

        //Create background track
        float maxFigure = 3;
        if (value > 3) {
            maxFigure = (float) (value + 3);
        }

        arcView.addSeries(new SeriesItem.Builder(Color.rgb(0, 0, 0))
                .setRange(0, maxFigure, maxFigure).setInitialVisibility(true).setCapRounded(false).setLineWidth(dpToPx(24)).build());


        // The arc resumes from the previous reading for this gauge, so a change from 1.5 to 2.0
        // animates over just that half kW.
        float realValue = type == 1 ? lastWatt : lastTotalDay;

        // the starting point of the series is capped at the range maximum
        if (realValue > maxFigure) {
            realValue = maxFigure;
        }

        // Built visible at the old value, so no show event is needed and the move can start
        // immediately.
        final SeriesItem seriesItem = new SeriesItem.Builder(Color.argb(255, 64, 255, 64), Color.argb(255, 255, 0, 0))
                .setRange(0, maxFigure, realValue)
                .setInitialVisibility(true)
                .setLineWidth(dpToPx(20))
                .setCapRounded(false)
                .setSpinClockwise(true)
                .build();

        final int series1Index = arcView.addSeries(seriesItem);

        bindSeriesLabel(seriesItem, textView, "");

        arcView.addEvent(new DecoEvent.Builder((float) value)
                .setIndex(series1Index)
                .setDelay(0L)
                .build());

        if (type == 1) {
            lastWatt = (float) value;
        } else {
            lastTotalDay = (float) value;
        }

    }



    /**
     * Line widths are given in dp and converted to pixels for the current screen density.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Both chart-selection callbacks are empty and only satisfy the listener interface.
     */
    @Override
    public void onValueSelected(Entry entry, int i, Highlight highlight) {

    }

    @Override
    public void onNothingSelected() {

    }

    protected void bindSeriesLabel(@NonNull SeriesItem seriesItem, @NonNull final CustomTextViewRegular label,
                                   @NonNull String prefix) {

        seriesItem.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float selectedValue) {

                // Rounds to two decimals: 1.23456 becomes 123.456, rounds to 123, then 1.23.
                // Because a double is printed, 1.5 shows as "1.5", not "1.50".
                String value = Math.round(selectedValue * 100.00) / 100.00 + "";

                label.setText(value);
            }

            @Override
            public void onSeriesItemDisplayProgress(float selectedValue) {
            }
        });
    }



    /**
     * Accepts a message and does nothing with it.
     */
    public void onMessage(String message) {

    }

    /**
     * Any failure while parsing, a null status and a status that is not online all end in the
     * offline layout; only an online status reaches updateStatus.
     */
    public void handleResponse(ResponseWrapper responseObject){
        try {
            // The output object's string form must be a JSON object, or the constructor throws and
            // the catch below shows offline.
            JSONObject json = new JSONObject(responseObject.getOutputObject().toString());
            MyParser parser = new MyParser();

            EnergyMeterStatus energyMeterStatus =
                    parser.getEnergyMeterStatusFromJsonObject(json);

            if(energyMeterStatus == null){
               showOffline();
            }else{
                if(!energyMeterStatus.getIsOnline()){
                    showOffline();
                }else{
                    updateStatus(energyMeterStatus);
                }
            }


        } catch (Exception e) {
            showOffline();
        }
    }

}
