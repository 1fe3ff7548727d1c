/*
 * Lists device groups for tricks, one entry for each device type that has at least two eligible
 * devices. onCreateView reads the device list from the host TricksActivity's container, builds
 * groups with groupDevices and passes that list to ListGroupsTricksAdapter in a vertical list with
 * dividers. Whether the list or the no-devices view shows is decided a moment later by a posted
 * task reading the same groups list. The host activity must implement GroupsListener.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.ListGroupsTricksAdapter;
import mobile.alfred.com.alfredmobile.util.comparators.DevicesComparatorPerType;
import mobile.alfred.com.ui.tricks.TricksActivity;

public class TricksGroupsFragment extends Fragment {

    private String tag = "TricksGroupDeviceActionFragment";
    private String param1;
    private String param2;
    private GroupsListener listener;

    /**
     * Full device list from the activity's container, read in onCreateView and consumed only by
     * groupDevices.
     */
    private ArrayList<SmartDevice> devices;
    private TricksActivity activity;

    /**
     * One entry per qualifying device type, built by groupDevices; it must be set before the
     * adapter and the posted visibility task read it.
     */
    private ArrayList<SmartDevice> groups;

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
        View rootView = inflater.inflate(R.layout.fragment_then_groups, container, false);
        activity = (TricksActivity)getActivity();
        devices = activity.appContainer.getDevices();
        final RelativeLayout noDevicesView = (RelativeLayout)rootView.findViewById(R.id.noDevices);
        final RecyclerView groupsView = (RecyclerView) rootView.findViewById(R.id.listGroups);

        // Draws the divider drawable between rows of the vertical list.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        groupsView.addItemDecoration(itemDecoration);

        // Must run before the adapter is created and before the posted task fires, since both read
        // groups.
        groupDevices();

        // A Handler created this way binds to the current thread's looper, so the task runs on
        // that thread about 20 ms after onCreateView returns; the views it touches are captured as
        // final locals.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When no type reaches two eligible devices, groups is empty and only the
                // no-devices view shows.
                if(groups.size() > 0){
                    noDevicesView.setVisibility(View.GONE);
                    groupsView.setVisibility(View.VISIBLE);
                }
                else{
                    noDevicesView.setVisibility(View.VISIBLE);
                    groupsView.setVisibility(View.GONE);
                }
            }
        }, 20);



        groupsView.setHasFixedSize(true);
        // The orientation is set to vertical to match the vertical divider decoration added above.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        groupsView.setLayoutManager(mLayoutManager);
        groupsView.setAdapter(new ListGroupsTricksAdapter(activity, groups));


        return rootView;
    }

    /**
     * Sorts devices into one bucket per supported type, ignoring case, and drops types with fewer
     * than two devices; devices of any other type are ignored. The surviving devices are sorted
     * with DevicesComparatorPerType and the first device of each type run becomes the group entry
     * with a lowercase plural label. Example: two lights, one thermostat and three non-Fibaro
     * plugs give two entries, labelled "lights" and "plugs"; the single thermostat is dropped.
     */
    private void groupDevices(){

        ArrayList<SmartDevice> groupedDevices = new ArrayList<>();


        List<SmartDevice> plugs = new ArrayList<>();
        List<SmartDevice> thermostats = new ArrayList<>();
        List<SmartDevice> switches = new ArrayList<>();
        List<SmartDevice> lights = new ArrayList<>();
        List<SmartDevice> radiatorValves = new ArrayList<>();
        List<SmartDevice> blinds = new ArrayList<>();
        List<SmartDevice> garageDoors = new ArrayList<>();
        List<SmartDevice> waterValves = new ArrayList<>();
        List<SmartDevice> waterHeaters = new ArrayList<>();
        List<SmartDevice> airConditioners = new ArrayList<>();
        List<SmartDevice> locks = new ArrayList<>();
        List<SmartDevice> homeAlarms = new ArrayList<>();
        for(SmartDevice sd: devices){
            // Fibaro plugs and switches count only when the activity can control Fibaro; otherwise
            // no later branch matches them and they are skipped.
            if(sd.getType().equalsIgnoreCase("Plug") && sd.getBrand().equalsIgnoreCase("Fibaro") && activity.canControlFibaro()){
                plugs.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Plug") && !sd.getBrand().equalsIgnoreCase("Fibaro")){
                plugs.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Thermostat")){
                thermostats.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Switch") && sd.getBrand().equalsIgnoreCase("Fibaro") && activity.canControlFibaro()){
                switches.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Switch") && !sd.getBrand().equalsIgnoreCase("Fibaro")){
                switches.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Light")){
                lights.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Radiator Valve")){
                radiatorValves.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Blind")){
                blinds.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Garage Door")){
                garageDoors.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Water Valve")){
                waterValves.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Water Heater")){
                waterHeaters.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Air Conditioner")){
                airConditioners.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Lock")){
                locks.add(sd);
            }
            else if(sd.getType().equalsIgnoreCase("Home Alarm")){
                homeAlarms.add(sd);
            }
        }

        // A bucket is added only with more than one device, so a lone device of a type never forms
        // a group.
        if(plugs.size()>1){
            groupedDevices.addAll(plugs);
        }
        if(thermostats.size()>1){
            groupedDevices.addAll(thermostats);
        }
        if(switches.size()>1){
            groupedDevices.addAll(switches);
        }
        if(lights.size()>1){
            groupedDevices.addAll(lights);
        }
        if(radiatorValves.size()>1){
            groupedDevices.addAll(radiatorValves);
        }
        if(blinds.size()>1){
            groupedDevices.addAll(blinds);
        }
        if(garageDoors.size()>1){
            groupedDevices.addAll(garageDoors);
        }
        if(waterValves.size()>1){
            groupedDevices.addAll(waterValves);
        }
        if(waterHeaters.size()>1){
            groupedDevices.addAll(waterHeaters);
        }
        if(airConditioners.size()>1){
            groupedDevices.addAll(airConditioners);
        }
        if(locks.size()>1){
            groupedDevices.addAll(locks);
        }
        if(homeAlarms.size()>1){
            groupedDevices.addAll(homeAlarms);
        }

        // The walk below starts an entry whenever the type changes, so it relies on this sort
        // keeping same-type devices adjacent; otherwise one type could yield several entries.
        Collections.sort(groupedDevices, new DevicesComparatorPerType());
        groups = new ArrayList<>();
        String type = "";
        for(SmartDevice sd : groupedDevices){
            if(!type.equalsIgnoreCase(sd.getType())){
                type = sd.getType();
                if(sd.getType().equalsIgnoreCase("Light")){
                    // Each entry is what setName returns for the first device of its run when
                    // given the plural label; the rest of the run is not added.
                    groups.add(sd.setName("lights"));
                }
                else if(sd.getType().equalsIgnoreCase("Thermostat")){
                    groups.add(sd.setName("thermostats"));
                }
                else if(sd.getType().equalsIgnoreCase("Plug")){
                    groups.add(sd.setName("plugs"));
                }
                else if(sd.getType().equalsIgnoreCase("Switch")){
                    groups.add(sd.setName("switches"));
                }
                else if(sd.getType().equalsIgnoreCase("Radiator Valve")){
                    groups.add(sd.setName("radiator valves"));
                }
                else if(sd.getType().equalsIgnoreCase("Blind")){
                    groups.add(sd.setName("blinds"));
                }
                else if(sd.getType().equalsIgnoreCase("Garage Door")){
                    groups.add(sd.setName("garage doors"));
                }
                else if(sd.getType().equalsIgnoreCase("Water Valve")){
                    groups.add(sd.setName("water valves"));
                }
                else if(sd.getType().equalsIgnoreCase("Water Heater")){
                    groups.add(sd.setName("water heaters"));
                }
                else if(sd.getType().equalsIgnoreCase("Air Conditioner")){
                    groups.add(sd.setName("air conditioners"));
                }
                else if(sd.getType().equalsIgnoreCase("Lock")){
                    groups.add(sd.setName("locks"));
                }
                else if(sd.getType().equalsIgnoreCase("Home Alarm")){
                    groups.add(sd.setName("home alarms"));
                }

            }
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching fails with a ClassCastException naming the activity unless the host implements
        // GroupsListener.
        try {
            listener = (GroupsListener) activity;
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

    public interface GroupsListener {
    }
}
