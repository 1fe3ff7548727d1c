/*
 * Final install step for a single device: the user edits its name and picks a room, then the
 * device is inserted. onCreate takes the first device from the activity's install list and builds
 * the room-name adapter, onCreateView binds the widgets, and onViewCreated fills them and wires
 * the spinner and install button. The spinner handler writes the chosen room's id into the device.
 * The button checks that the name is unique and not blank and that a room is set before starting
 * an InsertDevicesTask. setMenuVisibility refreshes the device, title and room each time the page
 * is shown.
 */
package unnamed;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChooseRoomNameFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Container container;
    private CustomButtonSemiBold installButton;
    private CustomEditTextRegular nameEditText;
    private Spinner roomSpinner;
    /**
     * The device being named, taken as element 0 of the activity's install list in onCreate and
     * again in setMenuVisibility.
     */
    private SmartDevice device;
    /**
     * Rooms from the activity; spinner positions used for preselection index this list.
     */
    private ArrayList<DeviceGroup> rooms;
    /**
     * Names taken from the container's rooms, not from rooms. The spinner shows these, and a
     * selection maps the name back to a room in rooms.
     */
    private ArrayList<String> roomNames;
    private CustomNoDefaultSpinnerAdapter roomAdapter;
    private PagerInstallDeviceActivity activity;
    private String argument1;
    private String argument2;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (PagerInstallDeviceActivity) getActivity();
        container = ((GideonApplication) activity.getApplication()).getContainer();
        // The activity's install list must hold at least one device, or this call throws.
        device = activity.getDevicesToInstall().get(0);
        activity.setTitleText(getResources().getString(R.string.you_are_almost_there));
        activity.searchView.setVisibility(View.INVISIBLE);
        activity.backButton.setVisibility(View.INVISIBLE);
        rooms = activity.getRooms();
        roomNames = new ArrayList<>();

        // When the container has no rooms, the spinner starts empty.
        if (container.getRooms() != null) {
            for (DeviceGroup room : container.getRooms()) {
                roomNames.add(room.getName());
            }
        }

        roomAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, roomNames);

        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field is prefilled with the device's current name, which the user may edit.
        nameEditText.setText(device.getName());
        roomSpinner.getBackground().setColorFilter(activity.getResources().getColor(R.color.grey_gideon), PorterDuff
                .Mode.SRC_ATOP);

        roomSpinner.setPrompt(Html.fromHtml("<font color=\"#f1f1" +
                "f1\"><small>" + getResources().getString(R.string.choose_a_room_) + "</small></font>"));

        // Called before the adapter is set, so the spinner starts with no selection.
        roomSpinner.setSelection(-1);
        roomAdapter.setDropDownViewResource(R.layout.spinner_layout);
        roomSpinner.setAdapter(roomAdapter);
        // Clears the room so one has to be chosen on this page; the install button will not
        // proceed while it is null.
        device.setRoomId(null);

        // Preselects the room whose id exactly matches the activity's selected room. Only the
        // spinner position is set here; the device's room id comes from the selection handler.
        if (activity.getSelectedRoom() != null) {
            for (int i = 0; i < rooms.size(); i++) {
                if (rooms.get(i).getId().equals(activity.getSelectedRoom())) {
                    roomSpinner.setSelection(i);
                    break;
                }
            }
        }
        roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SONO IN", "onItemSelected");
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R
                        .color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);

                // Maps the position to a name in roomNames, then takes the id of the first room in
                // rooms with that name, ignoring case. Example: position 1 with roomNames [Hall,
                // Kitchen] finds the room named kitchen and stores its id; if no name matches, the
                // room id stays as it was.
                for (DeviceGroup room : rooms) {
                    if (room.getName().equalsIgnoreCase(roomNames.get(position).toString().trim())) {
                        device.setRoomId(room.getId());
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R
                        .color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);
                Log.d("SONO IN", "onNothingSelected");
            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isContain = false;

                // The trimmed name is compared, ignoring case, against every known device name;
                // any match blocks the install and shows a dialog.
                for (SmartDevice sd : container.getDevices()) {
                    if (nameEditText.getText().toString().trim().equalsIgnoreCase(sd.getName())) {
                        isContain = true;
                        break;
                    }
                }

                if (!isContain) {
                    // Install needs a name that is not blank and a chosen room. A blank name is
                    // reported on the field first; a missing room is reported in a dialog.
                    if (!nameEditText.getText().toString().trim().equals("") && device.getRoomId() != null) {
                        device.setName(nameEditText.getText().toString().trim());
                        nameEditText.setText("");
                        ArrayList<SmartDevice> deviceList = new ArrayList<>();
                        deviceList.add(device);
                        // The install list is replaced by a one-element list holding the renamed
                        // device, and the task is given that list.
                        activity.setDevicesToInstall(deviceList);
                        Container container = ((GideonApplication) activity.getApplication()).getContainer();
                        activity.showProgress(getResources().getString(R.string.wait_a_moment));
                        InsertDevicesTask insertDevicesTask = new InsertDevicesTask(
                                activity,
                                activity.getDevicesToInstall(),
                                container.getUser().getId(),
                                container.getCurrentHomeId()
                        );
                        insertDevicesTask.execute();
                    } else if (nameEditText.getText().toString().trim().equals("")) {
                        nameEditText.setError(getResources().getString(R.string.cant_leave_blank));
                        nameEditText.requestFocus();
                    } else {
                        new MaterialDialog.Builder(activity)
                                .content(getResources().getString(R.string.you_have_to_choose_a_room))
                                .icon(getResources().getDrawable(R.drawable.errore))
                                .title(getResources().getString(R.string.choose_a_room))
                                .titleColor(getResources().getColor(R.color.blu_gideon))
                                .contentColor(getResources().getColor(R.color.blu_gideon))
                                .negativeColor(getResources().getColor(R.color.grey_gideon))
                                .positiveText(getResources().getString(R.string.ok))
                                .show();
                    }
                } else {
                    new MaterialDialog.Builder(activity)
                            .content(activity.getResources().getString(R.string.device_name_exists))
                            .title(getResources().getString(R.string.oops))
                            .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                            .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                            .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                            .icon(activity.getResources().getDrawable(R.drawable.errore))
                            .positiveText(activity.getResources().getString(R.string.ok).toUpperCase())
                            .show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.chooselocal_room_fragment, container, false);
        installButton = (CustomButtonSemiBold) view.findViewById(R.id.installDeviceBtn);
        nameEditText = (CustomEditTextRegular) view.findViewById(R.id.nameRoomEditText);
        roomSpinner = (Spinner) view.findViewById(R.id.chooseRoomSpinner);
        return view;
    }

    private OnFragmentInteractionListener listener;

    /**
     * The host must implement OnFragmentInteractionListener; otherwise the cast fails and a
     * ClassCastException naming the host is thrown.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        try {
            listener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * When the page becomes visible, the progress message is dismissed and the page is refreshed
     * from the activity's current install list.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        Log.d("setMenuVisibility", "1");
        super.setMenuVisibility(visible);
        if (visible) {
            Log.d("setMenuVisibility", "2");
            activity = (PagerInstallDeviceActivity) getActivity();
            if (activity != null) {
                activity.dismissProgress();
                device = activity.getDevicesToInstall().get(0);
                nameEditText.setText(device.getName());
                activity.setTitleText(getResources().getString(R.string.you_are_almost_there));
                activity.searchView.setVisibility(View.INVISIBLE);
                activity.backButton.setVisibility(View.INVISIBLE);

                // Selects the matching room, or clears the spinner when the stored room id is not
                // in rooms; with no stored room, the current selection is kept.
                if (activity.getSelectedRoom() != null) {
                    boolean found = false;

                    for (int i = 0; i < rooms.size(); i++) {
                        if (rooms.get(i).getId().equals(activity.getSelectedRoom())) {
                            roomSpinner.setSelection(i);
                            found = true;
                            break;
                        }
                    }

                    if (!found) roomSpinner.setSelection(-1);
                }
            } else {
                Log.d("setMenuVisibility", "4");
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
