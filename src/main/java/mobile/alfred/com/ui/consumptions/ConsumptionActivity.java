/*
 * Hub screen for consumption data. Tapping the energy or the temperature tile first checks the
 * home's device list for something that can report that kind of data. If one is found, it logs the
 * action and opens the matching detail screen; if not, a dialog says why it cannot. When the
 * current home has no data wrapper, or has it set to "false", a blocking dialog lets the user
 * enable consumptions, read the tutorial or leave the screen. Background work (the enable request
 * and the log events) runs on one executor owned by the activity and shut down in onDestroy. The
 * user, home and devices all come from the application's shared Container.
 */
package mobile.alfred.com.ui.consumptions;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.DrawerOnTopActivity;
import mobile.alfred.com.ui.tutorial.TutorialConsumptions;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.SmartDevice;
import unnamed.EnableDataWrapperTask;
import unnamed.Home;
import unnamed.InsertLogEventTask;
import unnamed.DeviceEvent;
import unnamed.User;

public class ConsumptionActivity extends DrawerOnTopActivity {

    /**
     * Pool for this screen's tasks. Up to 60 threads start before tasks are queued, and the queue
     * holds 80. Only when the queue is full do extra threads grow to 80; past that, a submit
     * throws RejectedExecutionException. Idle threads above 60 stop after 10 seconds.
     */
    private ThreadPoolExecutor executor;

    /**
     * Opt-in dialog built by showConsumptionDialog; it stays null when the home already has its
     * data wrapper on.
     */
    private Dialog consumptionDialog;
    private User user;
    private Home currentHome;
    private ProgressDialog progressDialog;
    /**
     * Same object as this, kept so the anonymous listeners can pass it as a Context.
     */
    private Activity activity;
    private Container container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumptions);
        setCurrentScreen("consumption");

        setupActionBar();

        BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, poolWorkQueue);

        activity = this;

        container = ((GideonApplication) activity.getApplication()).getContainer();
        // Read once here; both tile listeners check this same list object rather than asking the
        // Container again on each tap.
        final ArrayList<SmartDevice> devices = container.getDevices();
        RelativeLayout energyLayout = (RelativeLayout) findViewById(R.id.energyLayout);
        energyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean found = false;
                // look for at least one device that reports energy usage
                for(SmartDevice dev : devices){

                    // A device counts as an energy source if it is a Fibaro plug that can be
                    // controlled remotely, a Belkin Wemo switch plug, a SmartThings plug whose
                    // first action mentions power meters, or a light of any brand except Wink.
                    // Because of short-circuiting, isFibaroControllable runs only for Fibaro
                    // plugs.
                    if((dev.getType().equalsIgnoreCase("Plug") && dev.getBrand().equalsIgnoreCase("Fibaro") && isFibaroControllable())

                            || (dev.getType().equalsIgnoreCase("Plug") && dev.getProduct().equalsIgnoreCase("BelkinWemoSwitch"))

                            || ((dev.getType().equalsIgnoreCase("Plug") && dev.getBrand().equalsIgnoreCase("SmartThings") && dev.getFirstAction() != null && dev.getFirstAction().contains("Power Meters")))

                            || (dev.getType().equalsIgnoreCase("Light") && !dev.getBrand().equalsIgnoreCase("Wink")))
                    {
                        found = true;
                        // One match is enough, so the scan stops at the first.
                        break;
                    }
                }

                if(found) {
                    Intent intent = new Intent(activity, PagerConsumptionsEnergyActivity.class);
                    // The log task and the analytics hit are sent off before the new screen
                    // starts; neither is waited for.
                    sendConsumptionLog("getAllConsumption");
                    ((GideonApplication) getApplication()).getTracker().send(
                            new HitBuilders.EventBuilder()
                                    .setCategory("consumptions")
                                    .setAction("consumption_energy")
                                    .setLabel("button_pressed").build());
                    startActivity(intent);
                }
                else {
                    // With no qualifying device the user gets a one-button warning instead of an
                    // empty chart screen.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                    builder.content(getResources().getString(R.string.no_light))
                            .title(getResources().getString(R.string.warning))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .positiveText(getResources().getString(R.string.ok).toUpperCase());

                    Typeface tf = TypeFaces.getTypeFace(activity, "opensans-regular.ttf");
                    builder.typeface(tf, tf);
                    builder.show();
                }
            }
        });

        RelativeLayout tempLayout = (RelativeLayout) findViewById(R.id.tempLayout);
        tempLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean found = false;
                // Any thermostat in the home is enough to open the temperature history.
                for(SmartDevice dev : devices){
                    if(dev.getType().equalsIgnoreCase("Thermostat"))
                    {
                        found = true;
                    }
                }

                if(found) {
                    Intent intent = new Intent(activity, ConsumptionTemperatureActivity.class);
                    // The logged action name differs from the energy tile's, so the two log events
                    // can be told apart.
                    sendConsumptionLog("getAllConsumptionThermostat");
                    ((GideonApplication) getApplication()).getTracker().send(
                            new HitBuilders.EventBuilder()
                                    .setCategory("consumptions")
                                    .setAction("consumption_energy")
                                    .setLabel("button_pressed").build());
                    startActivity(intent);
                }
                else {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                    builder.content(getResources().getString(R.string.no_thermo))
                            .title(getResources().getString(R.string.warning))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .positiveText(getResources().getString(R.string.ok).toUpperCase());

                    Typeface tf = TypeFaces.getTypeFace(activity, "opensans-regular.ttf");
                    builder.typeface(tf, tf);
                    builder.show();
                }
            }
        });

        user = container.getUser();
        currentHome = container.getCurrentHome();
        // Only a missing data wrapper or the text "false" (in any case) shows the opt-in dialog;
        // any other value, such as "true", skips it.
        if(currentHome.getDataWrapper() != null) {
            if (currentHome.getDataWrapper().equalsIgnoreCase("false")) {
                showConsumptionDialog();
            }
        }else
            showConsumptionDialog();

            // Runs on every creation, whether or not the opt-in dialog was shown.
            showStopConsumptionSnackbar();

    }

    /**
     * Indefinite bar: it stays until its close action is tapped, which dismisses it; the listener
     * itself does nothing more.
     */
    private void showStopConsumptionSnackbar() {
        Snackbar snack = Snackbar.make(findViewById(android.R.id.content), R.string.stop_consumption_text,Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {}
                }).setActionTextColor(getResources().getColor(R.color.red));

        TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // Lets the long explanatory text wrap to five lines instead of being cut short.
        tv.setMaxLines(5);
        snack.show();
    }


    /**
     * Asks DeviceType with the current device list and the current home's accounts; the energy
     * tile calls it only for Fibaro plugs.
     */
    public boolean isFibaroControllable(){
        return DeviceType.canControlFibaroRemotely(activity,container.getDevices(),container.getCurrentHome().getAccounts(),false);
    }

/**
 * The dialog cannot be cancelled by back or by an outside touch, so the user must pick read more,
 * enable or close; close also finishes the activity.
 */
private void showConsumptionDialog(){

    consumptionDialog = new Dialog(activity);
    consumptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    consumptionDialog.setCanceledOnTouchOutside(false);
    consumptionDialog.setCancelable(false);


    Window window = consumptionDialog.getWindow();
    // The dim amount is changed on the live attributes, then copied into new params and set back
    // so the window applies it.
    window.getAttributes().dimAmount = 0.7f;
    WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
    wlp.copyFrom(window.getAttributes());
    window.setAttributes(wlp);



    consumptionDialog.setContentView(R.layout.popup_consumptions);

    CustomButtonSemiBold readMoreButton = (CustomButtonSemiBold) consumptionDialog.findViewById(R.id.readMore);



    readMoreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, TutorialConsumptions.class);
            // With NO_HISTORY the tutorial is removed once the user navigates away from it; the
            // opt-in dialog is left open underneath.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            ((GideonApplication) getApplication()).getTracker().send(
                    new HitBuilders.EventBuilder()
                            .setCategory("tutorial")
                            .setAction("click_consumptions_button")
                            .setLabel("button_pressed").build());
            startActivity(intent);

        }
    });

    CustomButtonSemiBold enableConsumptions = (CustomButtonSemiBold) consumptionDialog.findViewById(R.id.enableConsumptions);
    enableConsumptions.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The progress dialog covers the request; the task gets this activity, the user id and
            // the current home. dismissProgress is the public way to close both dialogs
            // afterwards.
            showProgress(getResources().getString(R.string.wait_a_moment));
            new EnableDataWrapperTask(ConsumptionActivity.this,user.getId(), currentHome).executeOnExecutor(executor);

        }
    });

    CustomButtonSemiBold close = (CustomButtonSemiBold) consumptionDialog.findViewById(R.id.close);
    close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            consumptionDialog.dismiss();
            activity.finish();

        }
    });

    // Skips showing when the activity is already finishing, so no dialog window is attached to an
    // activity that is going away.
    if(!isFinishing()) {
        consumptionDialog.show();

    }



}

    /**
     * Builds one "action" event with no device id. It is stamped with the current home id and
     * timezone, the user id, the wall-clock time in milliseconds and the user's uuid as
     * originating device, then handed to InsertLogEventTask on the activity's executor.
     */
    private void sendConsumptionLog(String action) {

        User u = container.getUser();
        DeviceEvent logEvent = new DeviceEvent();
        logEvent.setType("action");
        logEvent.setAction(action);
        logEvent.setDeviceId(null);
        logEvent.setHomeId(container.getCurrentHomeId());
        logEvent.setTimestamp(System.currentTimeMillis());
        logEvent.setUserId(u.getId());
        logEvent.setTimezone(container.getCurrentHome().getTimezone());
        //originating device
        logEvent.setOriginatingDevice(u.getUuid());
        new InsertLogEventTask(activity, logEvent).executeOnExecutor(executor);

    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_settings);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        // The custom view's title text is replaced with the consumption label.
        CustomTextViewSemiBold mTitleTextView = (CustomTextViewSemiBold) bar.getCustomView().findViewById(
                R.id.title);

        mTitleTextView.setText(getResources().getString(R.string.consumption));
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

    }



    /**
     * Closes the progress dialog if one is showing, swallowing any exception from that. It then
     * always dismisses the opt-in dialog, so showConsumptionDialog must have run first, as it has
     * whenever the enable button exists.
     */
    public void dismissProgress() {

        try {

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ignored) {}

        consumptionDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tasks already submitted still run; shutdown only stops new submissions.
        executor.shutdown();
    }

    public void showProgress(String message) {

        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        // Back dismisses the dialog, but no cancel listener is set, so a running task carries on.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED,
                10));
        progressDialog.show();
    }

}
