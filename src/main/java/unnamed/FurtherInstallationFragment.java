/*
 * Fragment that shows connection instructions for one of two specific brands and then hands off to
 * that brand's installation activity. onCreate copies the brand and device type from the host
 * activity, and onViewCreated uses the brand to pick the title, image and tutorial text. The next
 * button stores a single new SmartDevice as the application container's list of devices to
 * install, then starts the matching activity through the host with a per-brand request code, so
 * the result returns to the host rather than to this fragment.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBoldItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.installation.IkettleChooseInstallationDiscoverActivity;
import mobile.alfred.com.ui.installation.LocalMediaInstallActivity;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

public class FurtherInstallationFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private PagerInstallDeviceActivity activity;
    private CustomTextViewBoldItalic titleText;
    private CustomTextViewRegular tutorialText;

    private String firstParam;
    private String secondParam;

    private OnFragmentInteractionListener listener;

    /**
     * Copied from the host in onCreate and used by both switches in onViewCreated; a null brand
     * would throw NullPointerException from the string switch.
     */
    private String brand;
    private String type;
    private CustomButtonRegular nextButton;
    private Intent intent;
    private ImageView logo;

    private View view;

    public FurtherInstallationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (PagerInstallDeviceActivity) getActivity();

        brand = activity.brand;
        type = activity.type;

        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_further_installation_fragment, container, false);

        titleText = (CustomTextViewBoldItalic) view.findViewById(R.id.text_up);
        // The tutorial text view is found by an ID from the support library's resource class, not
        // the app's own R.
        tutorialText = (CustomTextViewRegular) view.findViewById(android.support.v4.R.id.text);
        nextButton = (CustomButtonRegular) view.findViewById(R.id.secondButton);
        logo = (ImageView) view.findViewById(R.id.logo);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Brands other than the two cases here leave the layout's default title, image and text.
        switch (brand) {
            case "Sonos":
                titleText.setText(getResources().getString(R.string.connect_your_sonos));
                logo.setImageResource(R.drawable.sonos_tutorial);
                tutorialText.setText(R.string.sonos_text_tutorial);
                break;

            case "Smarter":
                titleText.setText(getResources().getString(R.string.connect_your_ikettle));
                logo.setImageResource(R.drawable.wemo_tutorial);
                tutorialText.setText(R.string.belkin_text_tutorial);
                break;
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The device carries only brand, type and the container's current home id; the
                // launched activity reads the install list from the shared container.
                Container container = ((GideonApplication) activity.getApplication()).getContainer();
                SmartDevice smartDevice = new SmartDevice();
                smartDevice.setBrand(brand);
                smartDevice.setType(type);
                smartDevice.setHomeId(container.getCurrentHomeId());

                ArrayList<SmartDevice> toBeInstalled = new ArrayList<>();
                toBeInstalled.add(smartDevice);

                // This runs for any brand, but only the two matched brands then open a follow-up
                // activity.
                container.setDevicesToInstall(toBeInstalled);

                switch (brand) {
                    case "Sonos":
                        openLocalMediaInstall();
                        break;

                    case "Smarter":
                        openIkettleDiscover();
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            listener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void openLocalMediaInstall(){
        intent = new Intent(activity, LocalMediaInstallActivity.class);
        intent.putExtra("brand", "Sonos");

        // Started from the host activity, so request code 8 arrives in the host's
        // onActivityResult.
        activity.startActivityForResult(intent, 8);
    }

    private void openIkettleDiscover() {
        Intent intent = new Intent(getActivity(), IkettleChooseInstallationDiscoverActivity.class);
        // Request code 1010 lets the host tell this result apart from the code 8 flow.
        activity.startActivityForResult(intent, 1010);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Sets the step title only after onCreate has stored the host activity.
        if (visible && activity!= null) {
            activity.setTitleText(getString(R.string.follow_the_steps));
        }
    }

    /**
     * Must be implemented by the activity hosting this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
