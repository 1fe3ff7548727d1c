/*
 * Builds the list of devices a trick can act on, for the action step of the host TricksActivity.
 * onCreateView takes the device list from the activity's container, sorts it and narrows it with
 * filterDevices. It then either shows the empty-state layout or interleaves type headers with
 * addSpecialItems, and hands the result to the adapter in "then" mode. The trick, the template
 * flags and the Fibaro permission are read straight from the activity's fields, so the host must
 * be a TricksActivity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.ListDevicesTricksAdapter;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.DevicesComparator;
import mobile.alfred.com.ui.tricks.TricksActivity;

public class TricksActionDevicesFragment extends Fragment {
    private String firstArgument;
    private String secondArgument;
    private TricksActivity activity;
    private RecyclerView devicesList;
    private ListDevicesTricksAdapter devicesAdapter;
    private Trick trick;
    private View rootView;
    private Container container;
    private RelativeLayout noDevicesLayout;
    private View divider;
    private ArrayList<SmartDevice> devices;
    private OnFragmentInteractionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both argument fields stay null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_then_devices, container, false);
        // The cast throws ClassCastException unless the host is a TricksActivity, and every later
        // step reads the host's fields.
        activity = (TricksActivity) getActivity();
        trick = activity.trick;
        devicesList = (RecyclerView) rootView.findViewById(R.id.listDevices);
        devicesList.setHasFixedSize(true);
        // A one-column vertical grid lays items out the same way as a plain vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 1);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        devicesList.setLayoutManager(mLayoutManager);
        noDevicesLayout = (RelativeLayout) rootView.findViewById(R.id.noDevices);
        divider = rootView.findViewById(R.id.linea);
        this.container = activity.appContainer;
        devices = this.container.getDevices();
        // Sorting and filtering work on the list the container returns; filterDevices may point
        // the field at a new list, and addSpecialItems always returns a new one.
        Collections.sort(devices, new DevicesComparator());
        filterDevices();
        // The emptiness test runs after filtering, so a home whose devices were all filtered out
        // also gets the no-devices layout; addSpecialItems reads element 0 and must only get a
        // non-empty list.
        if (devices.size() == 0) {
            divider.setVisibility(View.GONE);
            noDevicesLayout.setVisibility(View.VISIBLE);
            devicesList.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            noDevicesLayout.setVisibility(View.GONE);
            devicesList.setVisibility(View.VISIBLE);
            devices = addSpecialItems(devices);
        }
        // The adapter is set even when the list is empty and the RecyclerView is hidden.
        devicesAdapter = new ListDevicesTricksAdapter(activity, devices, "then");
        devicesList.setAdapter(devicesAdapter);
        return rootView;
    }

    // Keeps only devices that support actions; Fibaro devices of some types need the extra permission
    private void filterDevices() {
        ArrayList<SmartDevice> filtered = null;
        // For a template with a pending exception, only devices whose type equals the selected
        // action's type (ignoring case) are kept; if none match, filtered stays null and the full
        // list goes on unchanged.
        if(activity.isTemplate && activity.exceptionPending){
            for (SmartDevice dev : devices) {
                if(dev.getType().equalsIgnoreCase(activity.selectedAction.getType())){
                    if(filtered != null){
                        filtered.add(dev);
                    }else{
                        filtered = new ArrayList<SmartDevice>();
                        filtered.add(dev);
                    }
                }
            }
        }
        if(filtered != null){
            devices = filtered;
        }


        boolean  canControlFibaro = activity.canControlFibaro();
        // Removals are gathered and applied after the loop, because removing from devices while
        // the for-each walks it would throw ConcurrentModificationException.
        ArrayList<SmartDevice> toBeDeleted = new ArrayList<>();
        for (SmartDevice dev : devices) {
            if(!DevicesSettings.checkProperty(dev, DevicesSettings.ACTION_SUPPORT)){
                toBeDeleted.add(dev);
                continue;
            }
            switch (dev.getBrand()) {
                case "Fibaro":
                    // Example: with canControlFibaro false a Fibaro "Plug" is dropped, while
                    // Fibaro devices of other types and devices of other brands only face the
                    // action-support check.
                    if (!canControlFibaro &&
                            (dev.getType().equalsIgnoreCase("Door Window Sensor") ||
                                    dev.getType().equalsIgnoreCase("Switch") ||
                                    dev.getType().equalsIgnoreCase("Blind") ||
                                    dev.getType().equalsIgnoreCase("Plug"))) {
                        toBeDeleted.add(dev);
                    }
                    break;
            }
        }
        if (toBeDeleted.size() > 0) {
            devices.removeAll(toBeDeleted);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnFragmentInteractionListener, or attaching fails with a
            // ClassCastException that names the activity.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    // Inserts a header item before each group of devices of the same type
    private ArrayList<SmartDevice> addSpecialItems(ArrayList<SmartDevice> devices) {
        Log.d("listDevices","0 " + devices.get(0));
        // Works on a copy, so the loop can walk the original while headers shift positions in the
        // copy; headers are bare SmartDevice objects marked by the brand "special_item".
        ArrayList<SmartDevice> newDevices = new ArrayList<>(devices);
        String type = devices.get(0).getType();
        SmartDevice header = new SmartDevice();
        // A type ending in lowercase "h" gets "es:", others get "s:": "Switch" becomes
        // "Switches:", "Blind" becomes "Blinds:".
        if (!devices.get(0).getType().endsWith("h")) {
            header.setType(devices.get(0).getType() + "s:");
        } else {
            header.setType(devices.get(0).getType() + "es:");
        }
        header.setBrand("special_item");
        newDevices.add(0, header);
        for (SmartDevice dev : devices) {
            // A header is added only where the type differs from the previous device, so types
            // Blind, Blind, Switch give Blinds:, Blind, Blind, Switches:, Switch, and a type that
            // shows up in two separate runs gets two headers.
            if (!type.equalsIgnoreCase(dev.getType())) {
                SmartDevice special = new SmartDevice();
                type = dev.getType();
                if (!type.endsWith("h")) {
                    special.setType(type + "s:");
                } else {
                    special.setType(type + "es:");
                }
                special.setBrand("special_item");
                // indexOf finds the device's current slot in the copy, which already counts
                // earlier headers, so the new header lands directly before it.
                newDevices.add(newDevices.indexOf(dev), special);
            }
        }
        return newDevices;
    }

    public interface OnFragmentInteractionListener {
    }
}
