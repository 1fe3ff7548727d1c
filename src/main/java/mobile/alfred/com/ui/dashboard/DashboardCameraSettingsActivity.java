/*
 * Edits the remote and local stream URLs of one camera device that is held in the application's
 * shared container. onCreate reads the "camera_id" extra, finds the matching SmartDevice, shows
 * the IP-camera layout and fills the two URL boxes from that device. The install button checks
 * both URLs and writes them back into that same SmartDevice object. It then shows a progress
 * dialog and starts an UpdateDeviceTask. showResultDialog closes the progress dialog and reports
 * the outcome, and after a success it finishes the activity.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.SmartDevice;
import unnamed.UpdateDeviceTask;

public class DashboardCameraSettingsActivity extends AppCompatActivity {

    /**
     * This is the same object that sits in the container's device list, so the setters in the
     * click handler change that entry directly, before the update task even starts.
     */
    private SmartDevice device;
    private String cameraId;
    private DashboardCameraSettingsActivity activity;
    private CustomEditTextRegular remoteBox, localBox,portLocalBox,usernameBox,passwordBox,urlBox,portBox,urlLocalBox;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_general_camera_settings);

        Intent intent = getIntent();
        Log.d("intent", ""+intent.getExtras().getString("device_name"));
        // Must be set before loadDevice, which reaches the application through this field.
        activity = this;

        LinearLayout dashIpCamera = (LinearLayout) findViewById(R.id.layoutIpCamera);
        LinearLayout dashCamera = (LinearLayout) findViewById(R.id.layoutBrandCamera);

        cameraId =  intent.getExtras().getString("camera_id");

        remoteBox = (CustomEditTextRegular) findViewById(R.id.remoteBox);
        localBox = (CustomEditTextRegular) findViewById(R.id.localBox);
        usernameBox = (CustomEditTextRegular) findViewById(R.id.username);
        passwordBox = (CustomEditTextRegular) findViewById(R.id.password);
        urlBox = (CustomEditTextRegular) findViewById(R.id.url);
        portBox = (CustomEditTextRegular) findViewById(R.id.port);
        urlLocalBox = (CustomEditTextRegular) findViewById(R.id.url_local);
        portLocalBox = (CustomEditTextRegular) findViewById(R.id.port_local);

        // Runs after cameraId is read and before the URL boxes are filled, because both of those
        // depend on its result.
        loadDevice();

        dashIpCamera.setVisibility(View.VISIBLE);
        dashCamera.setVisibility(View.GONE);


        remoteBox.setText(device.getUrl());
        localBox.setText(device.getAppUrl());

        CustomButtonSemiBold buttonInstall = (CustomButtonSemiBold) findViewById(R.id.installCameraBtn);
        buttonInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean ok = true;

                // The switch has only a default branch, so every brand goes through the same URL
                // checks once it is lowercased and its spaces are removed.
                switch (device.getBrand().toLowerCase().replace(" ","")){

                    default:

                        String urlText = remoteBox.getText().toString().trim();
                        String urlLocalText = localBox.getText().toString().trim();

                        // At least one URL is required. When both trimmed boxes are empty, the
                        // error goes on the remote box and nothing is saved.
                        if (urlText.equals("")  && urlLocalText.equals("")){

                            remoteBox.setError(getString(R.string.only_one_ip));
                            remoteBox.requestFocus();

                            ok = false;

                        }else {
                            if (!(urlText.startsWith("http://") || urlText.startsWith("https://") || urlText.startsWith("rtsp://")) && !urlText.equals("")) {

                                remoteBox.setError(getString(R.string.url_must_begin));
                                remoteBox.requestFocus();

                                ok = false;
                            }

                            // Checked independently of the remote URL, so both boxes can show an
                            // error at once, and focus ends on the local box.
                            if (!(urlLocalText.startsWith("http://") || urlLocalText.startsWith("https://") || urlLocalText.startsWith("rtsp://")) && !urlLocalText.equals("")) {

                                localBox.setError(getString(R.string.url_must_begin));
                                localBox.requestFocus();

                                ok = false;
                            }
                        }

                        // Both URLs, an empty one included, are written only when every check
                        // passed, so a rejected form leaves the device untouched.
                        if (ok) {
                            device.setAppUrl(urlLocalText);
                            device.setUrl(urlText);
                        }

                        break;
                }

                // The progress dialog doubles as a busy flag: a second tap while it is showing
                // neither opens another dialog nor starts a second update task.
                if (ok && (progressDialog == null || !progressDialog.isShowing())) {

                    showProgressDialog();
                    new UpdateDeviceTask(activity, device).execute();
                }
            }
        });
    }

    /**
     * Replaces the default title with a custom layout that shows the update_camera string. Its
     * back image finishes the activity through onBackPressed.
     */
    private void setupActionBar() {

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        final ActionBar actionBar = getSupportActionBar();
        final ImageView getBackBtn = (ImageView) actionBar.getCustomView().findViewById(R.id.back);
        final CustomTextViewSemiBold textView = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(android.support.v4.R.id.title);


        textView.setText(R.string.update_camera);
        getBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Any exception from dismissing the progress dialog is ignored, so the result dialog still
     * appears. On success, any button of the dialog finishes the activity; on failure, only OK is
     * offered and the form stays open for another try.
     */
    public void showResultDialog(Boolean success){

        try {
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
            }
        }catch (Exception e){}

        if (success){

            new MaterialDialog.Builder(this)
                    .content(R.string.camera_updated)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onAny(MaterialDialog materialDialog) {

                            activity.finish();
                        }
                    })
                    .positiveText(getResources().getString(R.string.ok))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .show();
        }
        else
            {
            new MaterialDialog.Builder(this)
                    .content(R.string.oops)
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .positiveText(getResources().getString(R.string.ok))
                    .show();
        }
    }

    /**
     * Takes the first non-null device whose id equals cameraId exactly, which is case-sensitive.
     * Later matches are ignored, and if nothing matches, device keeps its previous value.
     */
    private void loadDevice() {

        GideonApplication gideonApplication = (GideonApplication) activity.getApplication();
        Container container = gideonApplication.getContainer();

        for (SmartDevice smartDevice: container.getDevices()) {

            if (smartDevice != null && smartDevice.getId().equals(cameraId)){

                device = smartDevice;
                break;

            }
        }
    }

    /**
     * Builds a fresh dialog on each call that cannot be dismissed by touching outside it. This is
     * the object that the click guard and showResultDialog check.
     */
    public void showProgressDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.wait_a_moment));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }

}
