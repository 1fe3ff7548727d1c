/*
 * Fragment that shows, in a grid, the brands offered for one device category during device
 * installation inside the pager installation activity. onCreate builds the backing list, adapter
 * and grid layout manager before any view exists, onCreateView finds the RecyclerView, and
 * onViewCreated connects the three, so the lifecycle order matters. The host later calls
 * filterByCategory with a category label, which refills the shared list from string-array
 * resources and tells the adapter to redraw. setMenuVisibility updates the host's title and search
 * view when this page becomes the visible one.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.FilterListViewAdapter;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

public class DeviceListFragment extends Fragment {

    /**
     * Host activity, cast in onCreate; also read by setMenuVisibility, which may run before
     * onCreate and so checks it for null.
     */
    private PagerInstallDeviceActivity                    activity;

    /**
     * Backing list for the adapter; filterByCategory empties and refills this same object in place
     * instead of assigning a new list.
     */
    private ArrayList<SearchInstallItem>                  items;
    private FilterListViewAdapter                         adapter;
    private LinearLayoutManager                           layoutManager;
    private RecyclerView                                  deviceList;

    private View view;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private OnFragmentInteractionListener listener;

    public DeviceListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if the fragment is hosted by any other activity type.
        activity = (PagerInstallDeviceActivity) getActivity();

        items = new ArrayList<>();
        // The adapter is built over the still-empty list, so nothing shows until filterByCategory
        // runs.
        adapter = new FilterListViewAdapter(activity,items);

        // Tablet devices get four columns and other devices two, chosen by a boolean resource.
        if(getResources().getBoolean(R.bool.isTablet)) {
            layoutManager = new GridLayoutManager(activity, 4);
        } else {
            layoutManager = new GridLayoutManager(activity, 2);
        }
        // GridLayoutManager extends LinearLayoutManager, so the field's declared type can hold it
        // and accept the orientation call.
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // deviceList is only assigned in onCreateView, which the framework runs before this
        // method, and the adapter and layout manager come from onCreate.
        deviceList.setHasFixedSize(true);
        deviceList.setLayoutManager(layoutManager);
        deviceList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_inside_list_device_install, container, false);

        deviceList = (RecyclerView) view.findViewById(R.id.filterDeviceListView);

        return view;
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

    /**
     * Rebuilds the list for one category: it reads every category's brand array, wraps each brand
     * in a SearchInstallItem tagged with a fixed category label, then keeps only the group whose
     * label equals the selection. For example, "Plug" yields one item per entry of the Plug array,
     * each tagged "Plug". A label that matches no case leaves the grid empty, and a null selection
     * throws NullPointerException from the string switch. All seventeen groups are built on every
     * call even though only one is used.
     */
    public void filterByCategory(String selection){
        String[] smokeAlarmBrands = getResources().getStringArray(R.array.SmokeAlarm);
        String[] homeAlarmBrands = getResources().getStringArray(R.array.HomeAlarm);
        String[] cameraBrands = getResources().getStringArray(R.array.Camera);
        String[] lightBrands = getResources().getStringArray(R.array.Light);
        String[] plugBrands = getResources().getStringArray(R.array.Plug);
        String[] thermostatBrands = getResources().getStringArray(R.array.Thermostat);
        String[] musicPlayerBrands = getResources().getStringArray(R.array.MusicPlayer);
        String[] airMonitorBrands = getResources().getStringArray(R.array.Airmonitor);
        String[] controllerBrands = getResources().getStringArray(R.array.Controller);
        String[] switchBrands = getResources().getStringArray(R.array.Switch);
        String[] kettleBrands = getResources().getStringArray(R.array.Kettle);
        String[] lockBrands = getResources().getStringArray(R.array.Lock);
        String[] motionSensorBrands = getResources().getStringArray(R.array.Sensor);
        String[] hubBrands = getResources().getStringArray(R.array.Hub);
        String[] sprinklerBrands = getResources().getStringArray(R.array.Sprinkler);
        String[] speakerBrands = getResources().getStringArray(R.array.Speaker);
        String[] floodSensorBrands = getResources().getStringArray(R.array.Flood_sensor);

        ArrayList<SearchInstallItem> filteredDevices_Smoke = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Home = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Camera = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Light = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Plug = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Thermostat = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Music = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_AirMonitor = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Controller = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Switch = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Kettle = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Lock = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_MotionSensor = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Hub = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Sprinkler = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_Speaker = new ArrayList<>();
        ArrayList<SearchInstallItem> filteredDevices_FloodSensor = new ArrayList<>();

        String[] cpuAbiSupported;

        // SUPPORTED_ABIS exists from Lollipop on; older devices expose only the single primary
        // CPU_ABI, wrapped here as a one-element array so the later loop works the same way.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cpuAbiSupported = Build.SUPPORTED_ABIS;
        }else{
            cpuAbiSupported = new String[]{Build.CPU_ABI};
        }

        for(String string : speakerBrands)
            filteredDevices_Speaker.add(new SearchInstallItem(string, "Speaker"));

        for(String string : sprinklerBrands)
            filteredDevices_Sprinkler.add(new SearchInstallItem(string, "Sprinkler"));

        for(String string : controllerBrands)
            filteredDevices_Controller.add(new SearchInstallItem(string, "Controller"));

        for(String string : smokeAlarmBrands)
            filteredDevices_Smoke.add(new SearchInstallItem(string, "Smoke Alarm"));

        for(String string : homeAlarmBrands)
            filteredDevices_Home.add(new SearchInstallItem(string, "Home Alarm"));

        for(String string : musicPlayerBrands)
            filteredDevices_Music.add(new SearchInstallItem(string, "Music Player"));

        for(String string : motionSensorBrands)
            filteredDevices_MotionSensor.add(new SearchInstallItem(string, "Motion Sensor"));

        for(String string : cameraBrands) {
            // Myfox is only offered on ARM devices
            if(string.equalsIgnoreCase("Myfox")) {
                boolean compatible = false;

                // The brand is kept if any supported ABI is one of the three ARM names, compared
                // without case. For example, a device reporting {"x86_64", "x86"} drops it, while
                // one reporting {"arm64-v8a", "armeabi-v7a"} keeps it.
                for(String arch : cpuAbiSupported) {
                    if(arch.equalsIgnoreCase("armeabi-v7a") || arch.equalsIgnoreCase("arm64-v8a") || arch.equalsIgnoreCase("armeabi")) {
                        compatible = true;
                    }
                }

                if(compatible) {
                    filteredDevices_Camera.add(new SearchInstallItem(string, "Camera"));
                }
            } else {
                filteredDevices_Camera.add(new SearchInstallItem(string, "Camera"));
            }
        }

        for(String string : lightBrands)
            filteredDevices_Light.add(new SearchInstallItem(string, "Light"));

        for(String string : plugBrands)
            filteredDevices_Plug.add(new SearchInstallItem(string, "Plug"));

        for(String string : thermostatBrands)
            filteredDevices_Thermostat.add(new SearchInstallItem(string, "Thermostat"));

        for(String string : airMonitorBrands)
            filteredDevices_AirMonitor.add(new SearchInstallItem(string, "Air Monitor"));

        for(String string : switchBrands)
            filteredDevices_Switch.add(new SearchInstallItem(string, "Switch"));

        for(String string : kettleBrands)
            filteredDevices_Kettle.add(new SearchInstallItem(string, "Kettle"));

        for(String string : lockBrands)
            filteredDevices_Lock.add(new SearchInstallItem(string, "Lock"));

        for(String string : hubBrands)
            filteredDevices_Hub.add(new SearchInstallItem(string, "Hub"));

        for(String string : floodSensorBrands)
            filteredDevices_FloodSensor.add(new SearchInstallItem(string, "Flood Sensor"));

        // Copying the current items and then removing them empties the list without replacing the
        // object the adapter was built with.
        ArrayList<SearchInstallItem> toBeRemoved = new ArrayList<>();
        toBeRemoved.addAll(items);

        items.removeAll(toBeRemoved);

        Log.d("selection", "" + selection);
        // The category labels here must match exactly the labels the caller passes in; matching is
        // case-sensitive.
        switch (selection) {
            case "Smoke Alarm":
                items.addAll(filteredDevices_Smoke);
                break;

            case "Home Alarm":
                items.addAll(filteredDevices_Home);
                break;

            case "Music Player":
                items.addAll(filteredDevices_Music);
                break;

            case "Motion Sensor":
                items.addAll(filteredDevices_MotionSensor);
                break;

            case "Camera":
                items.addAll(filteredDevices_Camera);
                break;

            case "Light":
                items.addAll(filteredDevices_Light);
                break;

            case "Plug":
                items.addAll(filteredDevices_Plug);
                break;

            case "Thermostat":
                items.addAll(filteredDevices_Thermostat);
                break;

            // Placing default in the middle changes nothing: Java still checks every case label
            // first, and default only runs when none match, leaving the list empty.
            default:
                break;

            case "Air Monitor":
                items.addAll(filteredDevices_AirMonitor);
                break;

            case "Controller":
                items.addAll(filteredDevices_Controller);
                break;

            case "Switch":
                items.addAll(filteredDevices_Switch);
                break;

            case "Kettle":
                items.addAll(filteredDevices_Kettle);
                break;

            case "Lock":
                items.addAll(filteredDevices_Lock);
                break;

            case "Hub":
                items.addAll(filteredDevices_Hub);
                break;

            case "Sprinkler":
                items.addAll(filteredDevices_Sprinkler);
                break;

            case "Speaker":
                items.addAll(filteredDevices_Speaker);
                break;

            case "Flood Sensor":
                items.addAll(filteredDevices_FloodSensor);
                break;
        }

        // Redraws the whole grid after the contents have been swapped.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Runs when the pager makes this page visible; INVISIBLE hides the host's search view but
        // keeps its layout space.
        if (visible && activity!= null) {
            activity.setTitleText(getString(R.string.supported_brands));
            activity.searchView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Must be implemented by the activity hosting this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
