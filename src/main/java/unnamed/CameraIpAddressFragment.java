/*
 * Collects camera connection details on one installation page, stores the result in the
 * application's pending-device list, and then closes the hosting installation activity with
 * RESULT_OK. onCreateView reads the host activity's brand to show one of two form sections. For
 * one brand it asks for a username, a password and an optional remote host, and builds a new
 * device from them. For every other brand it asks for remote and local stream URLs and updates the
 * first device already queued. The finish button's handler checks the inputs, marks the bad fields
 * with errors and focus, and touches the shared Container only when every check passes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.UUID;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.installation.camera.PagerCameraInstallationActivity;

public class CameraIpAddressFragment extends Fragment {

    /**
     * Read from the "param1" and "param2" argument keys in onCreate; both stay null when the
     * fragment was created without arguments.
     */
    private String firstArgument;
    private String secondArgument;

    /**
     * Holds the host activity cast in onAttach and is cleared in onDetach, so it is non-null only
     * while the fragment is attached.
     */
    private CameraFragmentListener listener;
    /**
     * The host's brand, ip, additionalId and proprietaryId fields drive both the section shown and
     * the URLs built on save.
     */
    private PagerCameraInstallationActivity installActivity;

    public CameraIpAddressFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_camera_generic_installation_choose_ip_address, container, false);
        final View rootView = view;

        // The cast throws ClassCastException if this fragment is hosted by any other activity
        // type.
        installActivity = (PagerCameraInstallationActivity) getActivity();

        final LinearLayout belkinLayout = (LinearLayout) rootView.findViewById(R.id.belkinLayout);
        final LinearLayout otherCamerasLayout = (LinearLayout) rootView.findViewById(R.id.otherCameras);
        // This text view is looked up by a support-library id rather than an app id, and only the
        // special-brand branch below sets its text.
        CustomTextViewRegular linkInfo = (CustomTextViewRegular) view.findViewById(android.support.v4.R.id.text);
        final CustomEditTextRegular username = (CustomEditTextRegular) rootView.findViewById(R.id.username);
        final CustomEditTextRegular password = (CustomEditTextRegular) rootView.findViewById(R.id.password);
        final CustomEditTextRegular remoteBelkin = (CustomEditTextRegular) rootView.findViewById(R.id.remoteBelkin);

        // The same case-insensitive brand test is repeated in the click handler, so the section on
        // screen and the validation path always agree.
        if (installActivity.brand.equalsIgnoreCase("Belkin")) {
            linkInfo.setText(R.string.belkin_remote_url);
            belkinLayout.setVisibility(View.VISIBLE);
            otherCamerasLayout.setVisibility(View.GONE);
        } else {
            belkinLayout.setVisibility(View.GONE);
            otherCamerasLayout.setVisibility(View.VISIBLE);
        }

        final CustomEditTextRegular remoteBox = (CustomEditTextRegular) rootView.findViewById(R.id.remoteBox);
        final CustomEditTextRegular localBox = (CustomEditTextRegular) rootView.findViewById(R.id.localBox);
        CustomButtonSemiBold finishBtn = (CustomButtonSemiBold) rootView.findViewById(R.id.installCameraBtn);

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each failed check sets this rather than returning, so several fields can be
                // flagged in one click; the save steps run only if it stays false.
                boolean hasInputError = false;

                if (!installActivity.brand.equalsIgnoreCase("Belkin")) {
                    String remoteUrl = remoteBox.getText().toString().replace(" ", "");
                    String localUrl = localBox.getText().toString().replace(" ", "");
                    // At least one of the two URLs is required; when both are empty only the
                    // remote box gets the error.
                    if (remoteUrl.equalsIgnoreCase("") && localUrl.equalsIgnoreCase("")) {
                        remoteBox.setError(getResources().getString(R.string.camera_message_1));
                        remoteBox.requestFocus();
                        hasInputError = true;
                    } else {
                        if (!remoteUrl.startsWith("http://") && !remoteUrl.startsWith("https://") && !remoteUrl.startsWith("rtsp://") && !remoteUrl.equalsIgnoreCase("")) {
                            remoteBox.setError(getResources().getString(R.string.camera_message_2));
                            remoteBox.requestFocus();
                            hasInputError = true;
                        }
                        if (!localUrl.startsWith("http://") && !localUrl.startsWith("https://") && !localUrl.startsWith("rtsp://") && !localUrl.equalsIgnoreCase("")) {
                            localBox.setError(getResources().getString(R.string.camera_message_3));
                            localBox.requestFocus();
                            hasInputError = true;
                        }
                    }

                    if (!hasInputError) {
                        Intent returnIntent = new Intent();
                        GideonApplication app = (GideonApplication) installActivity.getApplication();
                        Container container = app.getContainer();
                        // This path needs a device already queued in the container; get(0) throws
                        // if the list is empty.
                        ArrayList<SmartDevice> cameras = container.getDevicesToInstall();
                        SmartDevice camera = cameras.get(0);
                        // The first device is removed and added again after the edits, so it moves
                        // to the end of the list before the list is stored back.
                        cameras.remove(camera);
                        camera.setUrl(remoteUrl);
                        camera.setAppUrl(localUrl);
                        // A random UUID becomes this camera's proprietary id and is the value
                        // logged below.
                        String proprietaryId = UUID.randomUUID().toString();
                        camera.setProprietaryId(proprietaryId);
                        camera.setIsRecording(false);
                        cameras.add(camera);
                        container.setDevicesToInstall(cameras);
                        Log.d("GenericCamera", "" + proprietaryId);
                        // The returned intent carries no extras; the result is passed only through
                        // the container's device list.
                        installActivity.setResult(Activity.RESULT_OK, returnIntent);
                        installActivity.finish();
                    }
                } else {
                    // When both fields are blank both get an error and username gets focus;
                    // otherwise the else-if chain flags only the first blank field.
                    if ((username.getText().toString().trim().equalsIgnoreCase("") && (password.getText().toString().trim().equalsIgnoreCase("")))) {
                        username.setError(getResources().getString(R.string.missing_info));
                        password.setError(getResources().getString(R.string.missing_info));
                        username.requestFocus();
                        hasInputError = true;
                    } else if (username.getText().toString().trim().equalsIgnoreCase("")) {
                        username.setError(getResources().getString(R.string.missing_info));
                        username.requestFocus();
                        hasInputError = true;
                    } else if (password.getText().toString().trim().equalsIgnoreCase("")) {
                        password.setError(getResources().getString(R.string.missing_info));
                        password.requestFocus();
                        hasInputError = true;
                    }

                    if (!hasInputError) {
                        GideonApplication app = (GideonApplication) installActivity.getApplication();
                        Container container = app.getContainer();

                        // This path builds a fresh device and replaces the whole pending list with
                        // a one-element list, so anything queued before is dropped.
                        SmartDevice camera = new SmartDevice();
                        camera.setHomeId(container.getCurrentHomeId());
                        camera.setBrand("Belkin");
                        camera.setType("Camera");
                        camera.setProduct("NetCam");

                        Intent returnIntent = new Intent();

                        if (!remoteBelkin.getText().toString().trim().equalsIgnoreCase(""))
                            camera.setUrl("http://" + username.getText().toString().trim() + ":" + password.getText().toString().trim() + "@" + remoteBelkin.getText().toString().trim().replace(" ", "").replace("http://", "") + "/goform/video");

                        // The local URL is always built, in the same format, from the IP the host
                        // activity already holds instead of user input.
                        camera.setAppUrl("http://" + username.getText().toString().trim() + ":" + password.getText().toString().trim() + "@" + installActivity.ip.replace(" ", "").replace("http://", "") + "/goform/video");
                        // Both ids come from the host activity rather than from a new UUID as in
                        // the other path.
                        camera.setAdditionalId(installActivity.additionalId);
                        camera.setProprietaryId(installActivity.proprietaryId);
                        camera.setIsRecording(false);
                        ArrayList<SmartDevice> cameras = new ArrayList<>();
                        cameras.add(camera);
                        container.setDevicesToInstall(cameras);
                        Log.d("belkin_camera", "" + installActivity.proprietaryId);
                        installActivity.setResult(Activity.RESULT_OK, returnIntent);
                        installActivity.finish();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Marker interface with no methods; onAttach requires the host activity to implement it.
     */
    public interface CameraFragmentListener {
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The cast makes a host that lacks the interface fail as soon as it attaches, with the
            // rethrown exception naming that host.
            listener = (CameraFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        listener = null;
    }
}
