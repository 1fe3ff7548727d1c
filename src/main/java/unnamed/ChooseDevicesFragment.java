/*
 * Lets the user pick which listed devices to install and give them a room before install starts.
 * onCreate loads the shared rooms and the activity's preselected room, and onCreateView binds the
 * widgets. onViewCreated then filters the activity's device list, builds the list adapter and
 * wires the install button. The room spinner and the select-all checkbox work together: picking a
 * room assigns it to every listed device and marks all of them selected in the adapter, while
 * unchecking the box clears that selection. The filtered list is written back to the shared
 * container, and installing hands the selected devices to an InsertDevicesTask.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.adapter.DevicesToInstallAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.NoDefaultSpinner;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

public class ChooseDevicesFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Built in onViewCreated; the room and checkbox handlers below read and change its
     * selectedDevices list directly.
     */
    private DevicesToInstallAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CustomButtonSemiBold installButton;
    private RecyclerView devicesList;
    private PagerInstallDeviceActivity activity;
    private Container container;
    private NoDefaultSpinner roomSpinner;
    private CheckBox selectAllCheckBox;
    /**
     * Room id preselected by the hosting activity, or null; it decides the starting checkbox state
     * and spinner position.
     */
    private String selectedRoomId;
    private ArrayList<DeviceGroup> rooms;
    private ArrayList<String> roomNames;
    /**
     * Devices shown after filtering; the adapter is given this same list object, and
     * selectDevicesForRoom writes room ids into its entries.
     */
    private ArrayList<SmartDevice> devices;
    private String argument1;
    private String argument2;
    /**
     * Created in setUpCheckedListener and kept as a field so the spinner handler can detach and
     * reattach it; it is also passed to the adapter.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private OnFragmentInteractionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a PagerInstallDeviceActivity, because its back button, search view and
        // install list are used directly; any other host fails this cast.
        activity = (PagerInstallDeviceActivity) getActivity();
        container = ((GideonApplication) activity.getApplication()).getContainer();
        rooms = container.getRooms();
        devices = new ArrayList<>();
        activity.backButton.setVisibility(View.GONE);
        selectedRoomId = activity.getSelectedRoom();
        roomNames = new ArrayList<>();

        for (DeviceGroup room : rooms) {
            roomNames.add(room.getName());
        }
        // A grid with one column, so items are laid out as a plain vertical list.
        layoutManager = new GridLayoutManager(activity, 1);

        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The checkbox is set before setUpCheckedListener attaches its listener, so this call does
        // not open the room spinner.
        if (selectedRoomId != null) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }

        setUpRoomSpinner();
        // This must run before the adapter is built below, because the adapter receives
        // checkedChangeListener and would otherwise get null.
        setUpCheckedListener();
        // Filtering works on a copy, so removals never touch the activity's own list.
        ArrayList<SmartDevice> deviceList = new ArrayList<>(activity.getDevicesToInstall());
        ArrayList<SmartDevice> toBeRemoved = new ArrayList<>();

        // drop devices that lack a name or an id
        for (SmartDevice sd : deviceList) {
            if (sd.getName() == null) {
                toBeRemoved.add(sd);
            } else if (sd.getName().trim().equalsIgnoreCase("")) {
                toBeRemoved.add(sd);
            }

            if (sd.getProprietaryId() == null) {
                toBeRemoved.add(sd);
            } else if (sd.getProprietaryId().trim().equalsIgnoreCase("")) {
                toBeRemoved.add(sd);
            }

            // Devices of type Air Monitor from the brand compared here also need an additional id;
            // those without one are dropped as well.
            if (sd.getType().equalsIgnoreCase("Air Monitor")) {
                if (sd.getBrand().equalsIgnoreCase("n" + "" + "etatmo")) {
                    if (sd.getAdditionalId() == null) {
                        toBeRemoved.add(sd);
                    } else if (sd.getAdditionalId().trim().equalsIgnoreCase("")) {
                        toBeRemoved.add(sd);
                    }
                }

            }
        }
        // A device that fails several checks appears more than once in toBeRemoved, and removeAll
        // drops it all the same.
        deviceList.removeAll(toBeRemoved);
        // The container keeps the filtered list so later steps see only devices that have the
        // required ids.
        container.setDevicesToInstall(deviceList);

        devices.addAll(deviceList);
        devicesList.setHasFixedSize(true);
        adapter = new DevicesToInstallAdapter(activity, devices, rooms, roomNames, selectedRoomId, selectAllCheckBox, checkedChangeListener);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        devicesList.setLayoutManager(layoutManager);
        devicesList.setAdapter(adapter);

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the devices the adapter reports as selected are installed.
                ArrayList<SmartDevice> deviceList = adapter.getSelected();
                Log.d("SELECTED", deviceList + " " + deviceList.size());

                if (deviceList.size() > 0) {

                    ArrayList<SmartDevice> notAssigned = new ArrayList<>();
                    for (SmartDevice smartDevice : deviceList) {
                        if (smartDevice.getRoomId() == null) {
                            notAssigned.add(smartDevice);
                        }
                    }

                    // Every selected device needs a room before install; otherwise a dialog names
                    // the devices that lack one.
                    if (notAssigned.size() > 0) {

                        String message;

                        // Example: one device named Lamp gives the single-device prompt followed
                        // by a space and Lamp. Two devices, Lamp and Plug, give the multi-device
                        // prompt followed by each name on its own line, prefixed with a dash.
                        if (notAssigned.size() == 1) {
                            message = (getString(R.string.choose_a_room_for) + " " + notAssigned.get(0).getName());
                        } else {
                            message = getString(R.string.choose_a_room_for_multiple_devices);

                            for (SmartDevice dev : notAssigned) {
                                message = message + "\n" + "- " + dev.getName();
                            }
                        }

                        new MaterialDialog.Builder(activity)
                                .title(R.string.choose_a_room_first)
                                .content(message)
                                .titleColor(getResources().getColor(R.color.blu_gideon))
                                .icon(getResources().getDrawable(R.drawable.errore))
                                .contentColor(getResources().getColor(R.color.blu_gideon))
                                .negativeColor(getResources().getColor(R.color.grey_gideon))
                                .positiveText(getResources().getString(R.string.ok))
                                .show();
                    } else {
                        // The selection replaces the activity's install list, a progress message
                        // is shown, and the task inserts the devices for the current user and
                        // home.
                        activity.setDevicesToInstall(deviceList);
                        Container container = ((GideonApplication) activity.getApplication()).getContainer();
                        activity.showProgress(getResources().getString(R.string.wait_a_moment));
                        InsertDevicesTask insertDevicesTask = new InsertDevicesTask(activity, deviceList,
                                container.getUser().getId(), container.getCurrentHomeId());
                        insertDevicesTask.execute();
                    }
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.select_a_device), Toast
                            .LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_choose_name_device, container, false);

        // Views are bound here, and onViewCreated runs after this, so these fields are set by
        // then.
        roomSpinner = (NoDefaultSpinner) view.findViewById(R.id.spinnerRooms);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.selectedCheckbox);
        installButton = (CustomButtonSemiBold) view.findViewById(R.id.installDeviceBtn);
        devicesList = (RecyclerView) view.findViewById(R.id.listDevices);

        return view;
    }

    /**
     * Checking the box opens the room spinner so one room can be chosen for all devices.
     * Unchecking it empties the adapter's selection and redraws the list.
     */
    private void setUpCheckedListener() {

        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    roomSpinner.performClick();
                } else {
                    adapter.selectedDevices.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        };

        selectAllCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Fills the spinner with room names in the same order as rooms, so a spinner position is also
     * an index into rooms.
     */
    private void setUpRoomSpinner() {

        ArrayList<String> roomNames = new ArrayList<>();

        for (DeviceGroup r : rooms) {
            roomNames.add(r.getName());
        }

        final CustomNoDefaultSpinnerAdapter roomAdapter = new CustomNoDefaultSpinnerAdapter(activity,
                R.layout.spinner_layout_tricks, roomNames);
        roomSpinner.getBackground().setColorFilter(activity.getResources().getColor(R.color.grey_gideon),
                PorterDuff.Mode.SRC_ATOP);
        roomSpinner.setPrompt(Html.fromHtml("<font color=\"#70ffffff\"><small>" +
                activity.getString(R.string.choose_a_room_) + "</small></font>"));
        roomSpinner.setAdapter(roomAdapter);

        if (selectedRoomId != null) {
            // Preselects the position whose room id matches the activity's room, ignoring case; if
            // nothing matches, the selection is left as it was.
            for (int i = 0; i < rooms.size(); i++) {
                if (rooms.get(i).getId().equalsIgnoreCase(selectedRoomId)) {
                    roomSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            roomSpinner.setSelection(-1);
        }
        roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Styles the shown item, checks the select-all box and assigns the chosen room to
            // every listed device.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R
                        .color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);

                // check the box without triggering the listener, then restore it
                selectAllCheckBox.setOnCheckedChangeListener(null);
                // The listener is detached first so this setChecked does not reopen the spinner.
                // It is reattached in a posted Runnable, which runs after this callback has
                // returned.
                selectAllCheckBox.setChecked(true);

                selectAllCheckBox.post(new Runnable() {
                    public void run() {
                        selectAllCheckBox.setOnCheckedChangeListener(checkedChangeListener);
                    }
                });

                // position indexes rooms directly, matching the order used to fill the spinner.
                final DeviceGroup selectedRoom = rooms.get(position);
                selectDevicesForRoom(selectedRoom);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R
                        .color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);
            }
        });
    }

    /**
     * Gives every listed device the room's id and puts each one into the adapter's selection once,
     * replacing any selected entry with the same proprietary id. Example: if selectedDevices holds
     * A (id x) and devices holds A2 (id X) and B (id y), A is removed, then A2 and B are added,
     * leaving two entries.
     */
    private void selectDevicesForRoom(DeviceGroup room) {
        String roomId = room.getId();


        for (SmartDevice device : devices) {
            device.setRoomId(roomId);

            if (!isDeviceSelected(device)) {
                adapter.selectedDevices.add(device);
            } else {
                removeSelectedDuplicate(device);
                adapter.selectedDevices.add(device);
            }

        }
        Log.d("lvAdapter.selectedDevice" + "s", "" + adapter.selectedDevices.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches on proprietary id ignoring case, not on object identity.
     */
    private boolean isDeviceSelected(SmartDevice device) {
        for (SmartDevice d : adapter.selectedDevices) {
            if (d.getProprietaryId().equalsIgnoreCase(device.getProprietaryId()))
                return true;
        }
        return false;
    }

    /**
     * Matches are collected first and removed after the loop, because removing from an ArrayList
     * while iterating it with for-each throws.
     */
    private void removeSelectedDuplicate(SmartDevice device) {
        ArrayList<SmartDevice> duplicates = new ArrayList<>();

        for (SmartDevice d : adapter.selectedDevices) {
            if (d.getProprietaryId().equalsIgnoreCase(device.getProprietaryId())) {
                duplicates.add(d);
            }
        }
        adapter.selectedDevices.removeAll(duplicates);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Called when this page's visibility changes. The activity is fetched again because it is null
     * while the fragment is not attached.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        activity = (PagerInstallDeviceActivity) getActivity();

        if (activity != null) {
            // While this page is shown, the title is set and back and search are hidden; when it
            // is hidden, back is shown again.
            if (visible) {
                activity.setTitleText(getResources().getString(R.string.install_devices));
                activity.backButton.setVisibility(View.INVISIBLE);
                activity.searchView.setVisibility(View.INVISIBLE);
            } else {
                activity.backButton.setVisibility(View.VISIBLE);
                activity.searchView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnFragmentInteractionListener {
    }

}
