/*
 * Collects credentials and remote and local host and port values for a Motorola or Insteon camera.
 * An install click validates the fields, shows a confirmation dialog, and on confirmation calls
 * returnCameraResult. That method builds a SmartDevice with brand-specific stream URLs, stores it
 * as the application container's devices-to-install list, and finishes the host activity with
 * RESULT_OK and an Intent carrying the raw field values. The brand is read from the host's
 * getBrand when the view is created; both the click handler and returnCameraResult depend on the
 * activity field that onCreateView sets.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.installation.camera.PagerCameraInstallationActivity;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link InsteonMotorolaIpAddressFragment.OnIpAddressListener} interface
 * to handle interaction events.
 */
public class InsteonMotorolaIpAddressFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnIpAddressListener listener;

    private String firstArg;
    private String secondArg;

    /**
     * Set in onCreateView; returnCameraResult uses it for the application, the brand, setResult
     * and finish, so it requires the view to have been created.
     */
    private PagerCameraInstallationActivity activity;

    public InsteonMotorolaIpAddressFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_camera_installation_choose_ip_address, container, false);

        activity = (PagerCameraInstallationActivity) getActivity();


        final CustomEditTextRegular usernameField = (CustomEditTextRegular) rootView.findViewById(R.id.username);
        final CustomEditTextRegular passwordField = (CustomEditTextRegular) rootView.findViewById(R.id.password);

        final CustomEditTextRegular urlField = (CustomEditTextRegular) rootView.findViewById(R.id.url);
        final CustomEditTextRegular portField = (CustomEditTextRegular) rootView.findViewById(R.id.port);

        final CustomEditTextRegular localUrlField = (CustomEditTextRegular) rootView.findViewById(R.id.url_local);
        final CustomEditTextRegular localPortField = (CustomEditTextRegular) rootView.findViewById(R.id.port_local);

        CustomButtonSemiBold installBtn = (CustomButtonSemiBold) rootView.findViewById(R.id.installCameraBtn);

        // The captured brand selects the URL format in returnCameraResult, while the device's
        // brand field is read from the activity again at that point.
        final String brand = activity.getBrand();
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the error markers on the four address fields before they are validated
                // again.
                urlField.setError(null);
                portField.setError(null);

                localUrlField.setError(null);
                localPortField.setError(null);

                // Trimming means whitespace-only input counts as empty in the checks below.
                String username = usernameField.getText().toString().trim();
                String psw = passwordField.getText().toString().trim();
                String url = urlField.getText().toString().trim();
                String port = portField.getText().toString().trim();
                String urlLocal = localUrlField.getText().toString().trim();
                String portLocal = localPortField.getText().toString().trim();

                boolean cancel = false;


                // Every check runs, so each missing field is marked. Because each failing check
                // requests focus, the last failing field ends up focused; for example, with
                // username and port both empty, focus lands on the port field.
                if (username.equalsIgnoreCase("")) {
                    usernameField.setError(getResources().getString(R.string.insert_username));
                    usernameField.requestFocus();
                    cancel = true;
                }

                if (psw.equalsIgnoreCase("")) {
                    passwordField.setError(getResources().getString(R.string.insert_psw));
                    passwordField.requestFocus();
                    cancel = true;
                }

                // At least one of the remote and local addresses is required. The ports are
                // checked separately from the addresses, so an entered remote URL with only a
                // local port still passes.
                if (url.equalsIgnoreCase("") && urlLocal.equalsIgnoreCase("")) {
                    urlField.setError(getResources().getString(R.string.camera_message_1));
                    urlField.requestFocus();
                    cancel = true;
                }


                if (port.equalsIgnoreCase("") && portLocal.equalsIgnoreCase("")) {
                    portField.setError(getResources().getString(R.string.camera_message_1));
                    portField.requestFocus();
                    cancel = true;
                }

                if (!cancel) {

                    // The message starts with the remote line, or the not-provided text, and
                    // always follows it with a newline and the local line or its not-provided
                    // text.
                    String msg = "";

                    if (!url.equalsIgnoreCase(""))
                        msg += getResources().getString(R.string.remote_url) + ": http://" + url + ":" + port + "/";
                    else
                        msg = getResources().getString(R.string.remote_url_not_provided);

                    if (!urlLocal.equalsIgnoreCase(""))
                        msg += "\n" + getResources().getString(R.string.local_url) + ": http://" + urlLocal + ":" + portLocal + "/";
                    else
                        msg += "\n" + getResources().getString(R.string.local_url_not_provided2);


                    // Final copies so the anonymous dialog callback can capture them.
                    final String tUrl = url;
                    final String tUsername = username;
                    final String tPsw = psw;
                    final String tPort = port;
                    final String tlocalUrl = urlLocal;
                    final String tLocalPort = portLocal;
                    final String pieceTUrl = "http://" + url;

                    new MaterialDialog.Builder(activity)
                            .title(getResources().getString(R.string.confirm))
                            .content(msg)
                            .positiveText(getResources().getString(R.string.continuee))
                            .negativeText(getResources().getString(R.string.back))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // Only the positive button proceeds; the negative button just
                                    // closes the dialog and leaves the form as it is.
                                    returnCameraResult(brand, tUrl, tUsername, tPsw, tPort, tlocalUrl, tLocalPort, pieceTUrl);

                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }
                            }).titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .show();
                }
            }
        });

        return rootView;
    }

    /**
     * Builds the device and the result for the confirmed values. Remote values fill the device's
     * url and local values fill its appUrl; each is set only when its host was entered.
     */
    private void returnCameraResult(String brand, String url, String username, String psw, String port, String urlLocal, String portLocal, String pieceTUrl) {
        // Return result to the parent Activity
        GideonApplication app = (GideonApplication) activity.getApplication();
        Container container = app.getContainer();

        Intent returnIntent = new Intent();
        // Fields common to both brands; a random UUID gives every install a fresh proprietary id.
        SmartDevice deviceToCreate = new SmartDevice();
        deviceToCreate.setBrand(activity.getBrand());
        deviceToCreate.setType("Camera");
        deviceToCreate.setIsRecording(false);
        deviceToCreate.setHomeId(container.getCurrentHomeId());
        deviceToCreate.setProprietaryId(UUID.randomUUID().toString());

        // The brand comparison ignores case. Any brand other than Motorola or Insteon still
        // produces a device with the common fields, but with no product and no URLs.
        if (brand.equalsIgnoreCase("Motorola")) {

            deviceToCreate.setProduct("MotorolaFocus");

            if (!url.equalsIgnoreCase("")) {
                String cUrl = "rtsp://" + username + ":" + psw + "@" + url + ":" + port + "/" + "blinkhd";
                // Strips every space from the whole assembled string, including any spaces inside
                // the username or password.
                cUrl = cUrl.replace(" ", "");

                deviceToCreate.setUrl(cUrl);
            }

            if (!urlLocal.equalsIgnoreCase("")) {
                String appUrl = "rtsp://" + username + ":" + psw + "@" + urlLocal + ":" + portLocal + "/" + "blinkhd";
                appUrl = appUrl.replace(" ", "");

                deviceToCreate.setAppUrl(appUrl);

            }
        }
        else if(brand.equalsIgnoreCase("Insteon")){
            deviceToCreate.setProduct("InsteonCamera");

            if (!url.equalsIgnoreCase("")) {
                // Credentials go into the query string URL-encoded, so "a b" becomes "a+b" and
                // "p&w" becomes "p%26w". Because encoded values contain no spaces, the replace
                // below only affects the host and port parts.
                String baseUrl = "http://" + url + ":" + port + "/" + "videostream.cgi?user=" + encodeQueryValue(username) + "&pwd=" + encodeQueryValue(psw);
                baseUrl = baseUrl.replace(" ", "");

                deviceToCreate.setUrl(baseUrl);
            }

            if (!urlLocal.equalsIgnoreCase("")) {
                String appBaseUrl = "http://" + urlLocal + ":" + portLocal + "/" + "videostream.cgi?user=" + encodeQueryValue(username) + "&pwd=" + encodeQueryValue(psw);
                appBaseUrl = appBaseUrl.replace(" ", "");

                deviceToCreate.setAppUrl(appBaseUrl);
            }

        }
        // The container's install list is replaced by a one-element list holding this device.
        ArrayList<SmartDevice> devicesToInstall = new ArrayList<>();
        devicesToInstall.add(deviceToCreate);

        container.setDevicesToInstall(devicesToInstall);

        returnIntent.putExtra("remote_camera_url", pieceTUrl + ":" + port);
        returnIntent.putExtra("remote_camera_username", username);
        returnIntent.putExtra("remote_camera_psw", psw);
        returnIntent.putExtra("remote_camera_ip", url);
        returnIntent.putExtra("remote_camera_port", port);
        returnIntent.putExtra("remote_camera_local", urlLocal);
        returnIntent.putExtra("remote_camera_local_port", portLocal);

        // Sets RESULT_OK and the extras, then closes the host activity, which delivers the Intent
        // to whichever activity started it for a result.
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the fallback of returning the
     * unencoded value is not expected to run.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnIpAddressListener) activity;
        } catch (ClassCastException e) {
            // Fails at attach time when the host does not implement OnIpAddressListener.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnIpAddressListener {
    }

}
