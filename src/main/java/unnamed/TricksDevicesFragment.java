/*
 * Shows the user's devices that can serve as a trick condition, as a one-column list with a header
 * row before each run of same-type devices. onCreateView takes the device list from the host
 * TricksActivity's container, sorts it and narrows it with applyFilters. It then toggles the empty
 * view, inserts header items with addSpecialItems and hands the result to ListDevicesTricksAdapter
 * with the mode string "if". The filtering helpers share the devices field and call back into
 * updateEmptyView, so the views it touches must be looked up first. The host activity must
 * implement DevicesListener.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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

public class TricksDevicesFragment extends Fragment {

    private String param1;
    private String param2;
    private DevicesListener listener;

    private TricksActivity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private Container container;
    private RelativeLayout noDevicesView;
    private View lineView;
    private ListDevicesTricksAdapter adapter;
    /**
     * Working list shared by every helper; they swap in a filtered list or remove from it in
     * place, and after addSpecialItems it also holds header items.
     */
    private ArrayList<SmartDevice> devices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Optional arguments are read only when a bundle was supplied; otherwise both fields stay
        // null.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_if2, container, false);
        // The cast assumes the host is a TricksActivity; its appContainer, template flags and
        // Fibaro check are used below.
        activity = (TricksActivity)getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listDevices);
        recyclerView.setHasFixedSize(true);
        // A grid with a span count of 1 lays items out as a plain vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 1);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        //Get all user devices
        this.container = activity.appContainer;
        devices = this.container.getDevices();
        // addSpecialItems inserts a header whenever the type changes, so it relies on this order
        // keeping same-type devices adjacent.
        Collections.sort(devices,new DevicesComparator());

        // Both views must be found before applyFilters, because the removal step calls
        // updateEmptyView, which sets their visibility.
        lineView = rootView.findViewById(R.id.linea);
        noDevicesView = (RelativeLayout) rootView.findViewById(R.id.noDevices);
        applyFilters();
        // Runs before addSpecialItems, so the count here covers real devices only.
        updateEmptyView();
        devices = addSpecialItems(devices);
        adapter = new ListDevicesTricksAdapter(activity, devices,"if");
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * When the activity is editing a template with a pending exception, keeps only devices whose
     * type matches the selected condition's device type, ignoring case; e.g. condition type
     * "light" keeps devices of type "Light". If no filter applies or nothing matches,
     * listNewDevices stays null and each helper keeps working on the full list.
     */
    private void applyFilters(){
        ArrayList<SmartDevice> listNewDevices = null;

        if(activity.isTemplate && activity.exceptionPending) {
            for (SmartDevice sd : devices) {
                String conditionDeviceType = activity.selectedCondition.getDeviceCondition().getType();
                if (sd.getType().equalsIgnoreCase(conditionDeviceType)) {

                    // Created lazily so that zero matches leaves it null rather than empty, which
                    // the helpers treat as no filter.
                    if(listNewDevices == null){
                        listNewDevices = new ArrayList<>();
                    }

                    listNewDevices.add(sd);
                }
            }
        }

        removeUnsupportedDevices(listNewDevices);
        updateDevices(listNewDevices);
        replaceDevices(listNewDevices);

    }



    /**
     * Returns a new list with a header item (brand "special_item") before the first device and
     * before each device whose type differs from the one before it, ignoring case. The header type
     * is the device type plus "es:" when it ends in lowercase "h", else "s:". Example: [Light A,
     * Light B, Switch C] becomes [Lights:, Light A, Light B, Switches:, Switch C]. An empty input
     * gives an empty list.
     */
    private ArrayList<SmartDevice> addSpecialItems(ArrayList<SmartDevice> devices){
        ArrayList<SmartDevice> copy = new ArrayList<SmartDevice>(devices);
        if(devices.size()> 0){
            SmartDevice sd = new SmartDevice();
            if(!devices.get(0).getType().endsWith("h")){
                sd.setType(devices.get(0).getType()+"s:");
            }
            else{
                sd.setType(devices.get(0).getType()+"es:");
            }
            sd.setBrand("special_item");
            // The position is looked up in the copy each time because headers already inserted
            // shift later indices; indexOf finds the first element equal to the device.
            copy.add(copy.indexOf(devices.get(0)),sd);
            // Seeded with the first type so the loop adds no second header for the first run.
            String lastType = devices.get(0).getType();
            for(SmartDevice d : devices){
                if(!lastType.equalsIgnoreCase(d.getType())){
                    SmartDevice sd2 = new SmartDevice();
                    if(!d.getType().endsWith("h")){
                        sd2.setType(d.getType()+"s:");
                    }
                    else{
                        sd2.setType(d.getType()+"es:");
                    }
                    sd2.setBrand("special_item");
                    copy.add(copy.indexOf(d),sd2);
                    lastType = d.getType();
                }
            }
            Log.d("COPY",""+copy);
        }
        return copy;
    }



    /**
     * Swaps in the filtered list when there is one, then refreshes the empty view.
     */
    private void updateDevices(ArrayList<SmartDevice> newDevices){


        if(newDevices != null){
            devices = newDevices;
        }

        ArrayList<SmartDevice> devicesToRemove = new ArrayList<SmartDevice>();
        Log.d("LIST DEVICE TO REMOVE 1",""+devicesToRemove);
        devices.removeAll(devicesToRemove);
        Log.d("DEVICES AGGIORNATI 1",""+devices);
        updateEmptyView();
    }


    /**
     * Swaps in the filtered list when present, then removes in place every device without
     * condition support and, when the activity cannot control Fibaro, Fibaro devices of six listed
     * types. Removals are collected and applied after each loop, because removing from a list
     * while iterating it with for-each throws ConcurrentModificationException.
     */
    private void removeUnsupportedDevices(ArrayList<SmartDevice> newDevices){

        if(newDevices != null){
            devices = newDevices;
        }


        boolean canControlFibaro = activity.canControlFibaro();

        ArrayList<SmartDevice> devicesToRemove = new ArrayList<SmartDevice>();
        for(SmartDevice sd: devices){
            if(!DevicesSettings.checkProperty(sd, DevicesSettings.CONDITION_SUPPORT)){
                devicesToRemove.add(sd);
            }
        }

        devices.removeAll(devicesToRemove);

        devicesToRemove.clear();

        for(SmartDevice sd: devices){
            // The brand match here is case-sensitive, unlike the type checks; devices of other
            // brands pass through unchanged.
            switch (sd.getBrand()){
                case "Fibaro":
                    if(!canControlFibaro){
                        if(sd.getType().equalsIgnoreCase("Switch") ||
                                sd.getType().equalsIgnoreCase("Plug") ||
                                sd.getType().equalsIgnoreCase("Door Window Sensor") ||
                                sd.getType().equalsIgnoreCase("Flood Sensor") ||
                                sd.getType().equalsIgnoreCase("Blind") ||
                                sd.getType().equalsIgnoreCase("Temperature Sensor")){
                            Log.d("AGGIUNGO DEVICE NON COMPATIBILE 2",""+sd.getName());
                            devicesToRemove.add(sd);
                        }
                    }
                    break;
            }
        }

        if(devicesToRemove.size() > 0){
            Log.d("RIMUOVO DEVICES 2",""+devicesToRemove);
            devices.removeAll(devicesToRemove);
            Log.d("LISTA COMPATIBILI 2",""+devices);
        }
        updateEmptyView();
    }

    /**
     * Same swap as updateDevices but without refreshing the empty view; onCreateView calls
     * updateEmptyView right after applyFilters.
     */
    private void replaceDevices(ArrayList<SmartDevice> newDevices){

        if(newDevices != null){
            devices = newDevices;
        }

        ArrayList<SmartDevice> devicesToRemove = new ArrayList<SmartDevice>();
        Log.d("LIST DEVICE TO REMOVE 3",""+devicesToRemove);
        devices.removeAll(devicesToRemove);
        Log.d("DEVICES AGGIORNATI 3",""+devices);

    }

    /**
     * With no devices, shows the no-devices view and hides the divider line and the list;
     * otherwise the reverse. All three views must already be set.
     */
    private void updateEmptyView(){



        if(devices.size() == 0){
            noDevicesView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        else{
            lineView.setVisibility(View.VISIBLE);
            noDevicesView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching fails with a ClassCastException naming the activity unless the host implements
        // DevicesListener.
        try {
            listener = (DevicesListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        listener = null;
    }

    public interface DevicesListener {
    }
}
