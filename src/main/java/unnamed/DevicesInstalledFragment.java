/*
 * Fragment that ends the installation flow: it lists the outcome of each device the host activity
 * added and lets the user finish. On creation it can start removing some older hub-linked devices
 * from the application's device container, telling the host how many removals to expect and
 * showing a wait dialog. The host fills the list through refreshDevices. Tapping a row opens a
 * dialog that explains that row's result code, and the done button asks the host to finish with an
 * OK result.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.DevicesInstalledAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

public class DevicesInstalledFragment extends Fragment {

    private PagerInstallDeviceActivity        activity;
    private CustomButtonSemiBold              doneButton;
    private ListView                          installedList;
    /**
     * Backing list for the adapter; refreshDevices refills this same object.
     */
    private ArrayList<OperationResult>        devices;
    private DevicesInstalledAdapter           adapter;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private OnFragmentInteractionListener listener;

    public DevicesInstalledFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (PagerInstallDeviceActivity) getActivity();

        // The back button is hidden while this step is set up; setMenuVisibility shows it again
        // when another page becomes visible.
        activity.backButton.setVisibility(View.GONE);

        devices = new ArrayList<>();

        adapter = new DevicesInstalledAdapter(activity, android.R.layout.simple_list_item_1 , devices);

        // The removal step only runs when the host has a target set through getGoToFragment.
        if(activity.getGoToFragment()!= null) {

            // old Wink devices of the brand being installed get removed first
            ArrayList<SmartDevice> oldDevices = new ArrayList<>();
            ArrayList<SmartDevice> allDevices = ((GideonApplication) activity.getApplication()).getContainer().getDevices();

            for (SmartDevice smartDevice : allDevices) {
                // Because && binds tighter than ||, a device matches either of two groups. The
                // first is hub-brand devices whose manufacturer equals the target when the target
                // is that manufacturer. The second is hub-brand devices of the second manufacturer
                // that are of type "Smoke Alarm", when the target is that manufacturer. All
                // comparisons ignore case.
                if(smartDevice.getBrand().equalsIgnoreCase("Wink") && smartDevice.getDeviceManufacturer().equalsIgnoreCase("Philips") && activity.getGoToFragment().equalsIgnoreCase("Philips")
                        || smartDevice.getBrand().equalsIgnoreCase("Wink") && smartDevice.getDeviceManufacturer().equalsIgnoreCase("Nest") && smartDevice.getType().equalsIgnoreCase("Smoke Alarm") && activity.getGoToFragment().equalsIgnoreCase("Nest"))
                    oldDevices.add(smartDevice);
            }

            // The host learns how many removal tasks to wait for before the tasks start. With no
            // matches the count is 0 and the wait dialog is still shown.
            activity.setExpectedCount(oldDevices.size());
            activity.showWaitDialog(getString(R.string.removing_old_wink_devices));

            for (SmartDevice smartDevice : oldDevices) {
                new RemoveDeviceTask(activity,smartDevice).execute();
            }
        }

        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishWithResultOk();
            }
        });

        // showResultDialog picks the title, text and icon from the row's result code. 200 shows
        // the success title, text and happy icon. 501 keeps the error title and icon with a
        // generic installation error text. Any other code shows a server message derived from the
        // result's message.
        installedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showResultDialog(position);
            }

            private void showResultDialog(final int position){
                OperationResult o = devices.get(position);
                String title = getResources().getString(R.string.oops);
                String message = "";
                Drawable img = getResources().getDrawable(R.drawable.errore);

                switch (o.getCode()){
                    case 200:
                        title = getResources().getString(R.string.success);
                        message = getResources().getString(R.string.device_correctly_installed);
                        img = getResources().getDrawable(R.drawable.gideonhappy);
                        break;

                    case 501:
                        message = getResources().getString(R.string.error_installation_device);
                        break;

                    default:
                        // Appended to the empty starting string, so the dialog shows only the
                        // converted message.
                        message += ServerErrorMessages.getPrettyMessage(null,activity,o.getMessage());
                        break;
                }

                new MaterialDialog.Builder(activity)
                        .title(title)
                        .content(message)
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .icon(img)
                        .positiveText(getResources().getString(R.string.ok))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                            }
                        }).show();
            }
        });

        installedList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_installed, container, false);

        doneButton = (CustomButtonSemiBold) view.findViewById(R.id.done);
        installedList = (ListView)view.findViewById(R.id.installedList);

        return view;
    }

    /**
     * Replaces the list contents with the host's current added devices and redraws. The list
     * object is kept so the adapter stays bound to it.
     */
    public void refreshDevices(){
        if(devices == null)
            devices = new ArrayList<>();

        devices.clear();
        devices.addAll(activity.getAddedDevices());
        adapter.notifyDataSetChanged();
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

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // The activity is fetched again here because this method can run before onCreate has set
        // the field; a null result skips all updates.
        activity = (PagerInstallDeviceActivity)getActivity();
        if (activity != null) {
            if(visible){
                Log.d("SONO IN setMenuVisibility","1");
                activity.setTitleText(getResources().getString(R.string.you_are_almost_there));
                activity.backButton.setVisibility(View.GONE);
            }else{
                activity.backButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must be implemented by the activity hosting this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
