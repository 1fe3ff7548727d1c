/*
 * Collects camera credentials plus a remote and a local address and port, checks them, asks the
 * user to confirm in a dialog, and returns the values to the calling activity as result extras
 * before finishing. All the work happens in the install button's click listener. It reads the six
 * text fields and marks each missing one with an error, which stops the flow. Otherwise it builds
 * a summary message and shows the dialog, and only the dialog's positive button reaches
 * returnResult. The extra CGI section is shown only when the launching intent's "brand" extra
 * equals "IPCamera", ignoring case.
 */
package mobile.alfred.com.ui.installation.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;

public class CameraInstallationActivity extends AppCompatActivity {

    /**
     * Keeps a reference to the activity because inside the anonymous click listener `this` is the
     * listener, and MaterialDialog.Builder needs the activity as its context.
     */
    private CameraInstallationActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_installation);

        setupActionBar();
        // Assigned before any click can happen, so the listener below always finds it set.
        context = this;

        final CustomEditTextRegular username = (CustomEditTextRegular) findViewById(R.id.username);
        final CustomEditTextRegular psw = (CustomEditTextRegular) findViewById(R.id.password);
        final CustomEditTextRegular url = (CustomEditTextRegular) findViewById(R.id.url);
        final CustomEditTextRegular port = (CustomEditTextRegular) findViewById(R.id.port);

        final CustomEditTextRegular localUrl = (CustomEditTextRegular) findViewById(R.id.url_local);
        final CustomEditTextRegular localPort = (CustomEditTextRegular) findViewById(R.id.port_local);

        final CustomButtonSemiBold install = (CustomButtonSemiBold) findViewById(R.id.installCameraBtn);

        // The "brand" extra must be present, because it is dereferenced below without a null
        // check.
        String brand = getIntent().getStringExtra("brand");

        RelativeLayout cgiLayout = (RelativeLayout) this.findViewById(R.id.cgiLayout);

        // The CGI layout's starting visibility comes from the layout file; this code only ever
        // makes it visible.
        if(brand.equalsIgnoreCase("IPCamera"))
        {
            cgiLayout.setVisibility(View.VISIBLE);
        }



        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Before re-checking, the old errors are reset only on the four address fields.
                url.setError(null);
                port.setError(null);

                localUrl.setError(null);
                localPort.setError(null);

                final String userString = username.getText().toString().trim();
                final String psString = psw.getText().toString().trim();
                final String ipString = url.getText().toString().trim();
                final String portString = port.getText().toString().trim();

                final String localIpString = localUrl.getText().toString().trim();
                final String localPortString = localPort.getText().toString().trim();

                // Every check below runs even after an earlier one fails, so several fields can
                // show errors at once. Focus ends on the last failing field because each
                // requestFocus replaces the one before it.
                boolean cancel = false;

                if (userString.equalsIgnoreCase(""))
                {
                    username.setError(getResources().getString(R.string.insert_username));
                    username.requestFocus();
                    cancel = true;
                }

                if (psString.equalsIgnoreCase(""))
                {
                    psw.setError(getResources().getString(R.string.insert_psw));
                    psw.requestFocus();
                    cancel = true;
                }

                if(ipString.equalsIgnoreCase("") && localIpString.equalsIgnoreCase(""))
                {
                    url.setError(getResources().getString(R.string.camera_message_1));
                    url.requestFocus();
                    cancel = true;
                }

                if(portString.equalsIgnoreCase("") && localPortString.equalsIgnoreCase(""))
                {
                    port.setError(getResources().getString(R.string.camera_message_1));
                    port.requestFocus();
                    cancel = true;
                }

                final String ipToSend = "http://"+ipString;


                if(!cancel)
                {
                    String message = null;

                    if(!url.getText().toString().trim().equalsIgnoreCase(""))
                        message = getResources().getString(R.string.remote_url)+": "+ipToSend+":"+portString;
                    else
                        message = getResources().getString(R.string.remote_url_not_provided);

                    if(!localUrl.getText().toString().trim().equalsIgnoreCase(""))
                        message += "\n"+getResources().getString(R.string.local_url)+": "+localIpString+":"+localPortString;
                    else
                        message += "\n"+getResources().getString(R.string.local_url_not_provided2);



                    // Nothing is returned until the user confirms. The negative button only closes
                    // the dialog and leaves the form filled in for another try.
                    new MaterialDialog.Builder(context)
                            .title(getResources().getString(R.string.confirmation))
                            .content(message)
                            .positiveText(getResources().getString(R.string.continuee))
                            .negativeText(getResources().getString(R.string.back)).callback
                            (new MaterialDialog.ButtonCallback() {
                                 @Override
                                 public void onPositive(MaterialDialog dialog) {
                                     super.onPositive(dialog);
                                     returnResult(ipToSend, portString, userString, psString, ipString, localIpString, localPortString);
                                 }

                                 @Override
                                 public void onNegative(MaterialDialog dialog) {
                                     super.onNegative(dialog);
                                 }
                             }
                            ).titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .icon(getResources().getDrawable(R.drawable.errore)).show();
                }

            }
        });
    }

    private void returnResult(String url, String port, String username, String password, String ip, String localIp, String localPort)
    {
        Intent intent = new Intent();
        intent.putExtra("remote_camera_url",url+":"+port);
        intent.putExtra("remote_camera_username",username);
        intent.putExtra("remote_camera_psw",password);
        intent.putExtra("remote_camera_ip",ip);
        intent.putExtra("remote_camera_port",port);
        intent.putExtra("remote_camera_local",localIp);
        intent.putExtra("remote_camera_local_port",localPort);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Replaces the default action bar with the abs_layout_scenario custom view, hides its
     * right-hand text, colours the bar and wires the custom back image to onBackPressed. The up
     * button stays disabled, so going back is done through that image.
     */
    private void setupActionBar()
    {
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        final ActionBar mActionBar = getSupportActionBar();
        // The title view in the custom layout is found by the support library's title id, not by
        // an id from this app's resources.
        CustomTextViewSemiBold titleTV = (CustomTextViewSemiBold) mActionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        final CustomTextViewItalic rightTV = (CustomTextViewItalic) mActionBar.getCustomView().findViewById(R.id.textRight);
        rightTV.setVisibility(View.INVISIBLE);
        ImageView backIV = (ImageView) mActionBar.getCustomView().findViewById(R.id.back);

        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PREMUTO","GO BACK");
                onBackPressed();
            }
        });

        titleTV.setText(R.string.camera_installation);
    }

    /**
     * The home item moves up to the parent activity declared for this one in the same task, with
     * the transition animation turned off.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(0, 0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
