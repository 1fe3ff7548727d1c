/*
 * Shows a doorbell's health readings. onCreate sends a "health" settings request for the doorbell
 * id from the intent and keeps a progress dialog up while it waits. When handleResponse gets the
 * reply, it pulls out json_settings.device_health, MyParser turns it into a DoorbellHealth, and
 * showHealth closes the dialog and writes each value into a bound view. The view fields are filled
 * by ButterKnife.bind in onCreate, so nothing may touch them before that call.
 */
package mobile.alfred.com.ui.dashboard.doorbell_activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.CommandSender;
import unnamed.ResponseWrapper;
import unnamed.DoorbellHealth;
import unnamed.User;

public class DeviceStatusDoorbellActivity extends AppCompatActivity {

    /**
     * Holds this same instance, set in onCreate, so the anonymous listeners can call finish on the
     * activity.
     */
    private DeviceStatusDoorbellActivity activity;

    @BindView(R.id.updatedAtLayout)
    RelativeLayout updatedAtLayout;
    @BindView(R.id.wifi_name)
    CustomTextViewRegular wifi_name;
    @BindView(R.id.latest_signal_category)
    CustomTextViewRegular latest_signal_category;
    @BindView(R.id.updated_at)
    CustomTextViewRegular updated_at;
    @BindView(R.id.firmware)
    CustomTextViewRegular firmware;
    @BindView(R.id.firmware_out_of_date)
    ImageView firmware_out_of_date;

    /**
     * Null until the first showProgress call, and replaced by a new dialog on every later call.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_status_doorbell);
        // Must run right after setContentView, because it resolves the annotated fields from the
        // inflated layout and every later use of those fields depends on it.
        ButterKnife.bind(this);

        setupActionBar();

        activity = this;
        // The user comes from the application-wide container; only its id is sent with the
        // request.
        Container container = ((GideonApplication) activity.getApplication()).getContainer();
        User user = container.getUser();

        // The doorbell id arrives under the key id_doorbell and is the only input this screen
        // reads from the intent.
        String device_ID = getIntent().getExtras().getString("id_doorbell");

        // The dialog is shown before the request goes out, so a reply always finds a dialog to
        // dismiss; cancelling it closes the screen.
        showProgress(getResources().getString(R.string.wait_a_moment));

        SmartDevice request = new SmartDevice();
        request.setId(device_ID);
        // The "health" argument selects which settings block is requested; the parsed reply is
        // shown by handleResponse.
        CommandSender.getDoorbellSettings(activity, request, user.getId(), "health");
    }

    /**
     * Builds a fresh dialog on each call and stores it for dismissProgress. It can be cancelled,
     * but setCanceledOnTouchOutside(false) means a touch outside does not cancel it, and any
     * cancel finishes the activity.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }

    /**
     * Replaces the default bar with a custom layout holding a back arrow and a title. The arrow
     * finishes the activity, and the title is the device_health string with its line breaks turned
     * into spaces so it shows on one line.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar parent = getSupportActionBar();
        parent.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        ImageView backActionBar = (ImageView) parent.getCustomView().findViewById(R.id.back);
        backActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomTextViewSemiBold title_actionBar = (CustomTextViewSemiBold) parent.getCustomView().findViewById(android.support.v4.R.id.title);
        title_actionBar.setText(getResources().getString(R.string.device_health).replace("\n", " "));
    }

    /**
     * Does nothing when no dialog exists or it is already hidden; any exception thrown while
     * dismissing is swallowed.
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
     * Closes the dialog first, then copies each health value into its view. When there is no
     * update time, the whole updatedAt row is hidden rather than left as an empty label. The
     * firmware flag only chooses which of two drawables fills firmware_out_of_date.
     */
    private void showHealth(DoorbellHealth health) {
        dismissProgress();

        wifi_name.setText(health.getWifiName());

        latest_signal_category.setText(health.getLatestSignalCategory());

        if (health.getUpdatedAt() != null)
            updated_at.setText(formatDate(health.getUpdatedAt()));
        else
            updatedAtLayout.setVisibility(View.GONE);

        firmware.setText(health.getFirmware());

        if (health.isFirmwareOutOfDate()) {
            firmware_out_of_date.setImageResource(R.drawable.check_copy);
        } else {
            firmware_out_of_date.setImageResource(R.drawable.spunta_alarm_green);
        }
    }

    /**
     * Turns a timestamp of the form year-month-day, a literal T, then hours:minutes:seconds into
     * day/month/year hours:minutes, dropping the seconds. Text after the seconds, such as a
     * fraction or a zone, is ignored, because parse reads only from the start of the string. A
     * string that does not parse is returned unchanged, so the label shows the raw value instead.
     */
    private String formatDate(String updateDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date date = null;
        try {
            date = inputFormat.parse(updateDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return updateDate;
        }
        return outputFormat.format(date);
    }

    /**
     * Converts the response's output object to text, re-parses it and reads
     * json_settings.device_health. A missing key or malformed JSON throws JSONException, which is
     * only printed; showHealth is then skipped and the progress dialog stays up until the user
     * cancels it.
     */
    public void handleResponse(ResponseWrapper response) {
        try {
            JSONObject responseJSON = new JSONObject(response.getOutputObject().toString());
            JSONObject jsonDoorbellHealth = responseJSON.getJSONObject("json_settings").getJSONObject("device_health");

            DoorbellHealth doorbellHealth = new MyParser().getDoorbellHealthFromJsonObject(jsonDoorbellHealth);
            Log.d("getDoorbellHealthFromJsonObject", "" + doorbellHealth);

            showHealth(doorbellHealth);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
