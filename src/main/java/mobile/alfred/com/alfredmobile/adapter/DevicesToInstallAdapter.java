/*
 * Lets the user pick which discovered devices to install and into which room. Each row shows name
 * and product, a checkbox and a room spinner, all sharing one spinner adapter over roomNames.
 * Chosen devices accumulate in selectedDevices, matched by proprietary id ignoring case, and
 * getSelected exposes that list. When a preselected room id is given, each device is checked and
 * set to that room the first time it is bound. Later bindings restore the row from selectedDevices
 * instead.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.NoDefaultSpinner;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import unnamed.SmartDevice;
import unnamed.DeviceGroup;

public class DevicesToInstallAdapter extends RecyclerView.Adapter<DevicesToInstallAdapter.DeviceViewHolder> {
    private String TAG = "DevicesToInstallAdapter";


    /**
     * Caches the row's widgets once per inflated row, so binding needs no repeated lookups.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        protected CustomTextViewRegular nameDevice;
        protected CheckBox checkBox;
        protected CustomTextViewLight productDevice;
        protected NoDefaultSpinner spinnerRooms;

        public DeviceViewHolder(View v) {
            super(v);
            nameDevice = (CustomTextViewRegular) v.findViewById(R.id.nameTextView);
            nameDevice.setSelected(true);
            checkBox =  (CheckBox) v.findViewById(R.id.selectedCheckbox);
            productDevice =  (CustomTextViewLight) v.findViewById(R.id.productTextView);
            productDevice.setSelected(true);
            spinnerRooms = (NoDefaultSpinner) v.findViewById(R.id.spinnerRooms);
        }
    }

    /**
     * rooms and roomNames are parallel. Spinner position j, shown from roomNames, is resolved
     * through rooms.get(j), so both lists need the same order and length.
     */
    private ArrayList<DeviceGroup> rooms;
    private ArrayList<String> roomNames;
    private LayoutInflater mInflater;
    private CustomNoDefaultSpinnerAdapter spinnerAdapter;
    private String roomIdSelected ;
    /**
     * Devices the user has chosen. A device's room choice is stored by setting its room id, and
     * each device appears at most once by proprietary id.
     */
    public ArrayList<SmartDevice> selectedDevices;
    /**
     * Records devices that have already received the preselected room. This keeps that one-time
     * preselection from overriding the user's later choice when a row is rebound. Membership here
     * uses SmartDevice equality, not the proprietary id.
     */
    private ArrayList<SmartDevice> done= new ArrayList<SmartDevice>();
    public boolean checkBoxToEnable;

    private ArrayList<SmartDevice> items;
    private PagerInstallDeviceActivity activity;

    private CheckBox selectedCheckboxMainActivity;
    private AdapterView.OnItemSelectedListener listenerSpinner;
    private CompoundButton.OnCheckedChangeListener listenerCheckBox;
    private CompoundButton.OnCheckedChangeListener listenerCheckBoxActivity ;

    public DevicesToInstallAdapter(PagerInstallDeviceActivity activity, ArrayList<SmartDevice> items,
                                   ArrayList<DeviceGroup> rooms, ArrayList<String> roomNames, String roomIdSelected, CheckBox selectedCheckboxMainActivity,
                                   CompoundButton.OnCheckedChangeListener listenerCheckBoxActivity) {
        this.items = items;
        this.activity = activity;
        this.selectedDevices = new ArrayList<SmartDevice>();
        this.rooms = rooms;
        this.roomIdSelected = roomIdSelected;
        this.roomNames = roomNames;
        mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A single spinner adapter serves every row, since all rows offer the same room names.
        spinnerAdapter = new CustomNoDefaultSpinnerAdapter(this.activity, R.layout.spinner_layout_tricks, roomNames);
        this.selectedCheckboxMainActivity = selectedCheckboxMainActivity ;
        this.listenerCheckBoxActivity = listenerCheckBoxActivity ;
    }
    public  ArrayList<SmartDevice> getSelected(){
        return selectedDevices;
    }




    @Override
    public DeviceViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.getalldevicesresult_item, viewGroup, false);
        return new DeviceViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int i) {
        final SmartDevice device = items.get(i);

        holder.productDevice.setText(DeviceProduct.getPrettyProduct(device));
        holder.nameDevice.setText(device.getName());
        holder.spinnerRooms.getBackground().setColorFilter(activity.getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        holder.spinnerRooms.setPrompt(Html.fromHtml("<font color=\"#70ffffff\"><small>" + activity.getString(R.string.choose_a_room_) + "</small></font>"));

        holder.spinnerRooms.setSelection(-1);

        holder.spinnerRooms.setAdapter(spinnerAdapter);

        // Preselection runs only when a room id was passed and this device is not in done. For
        // example, with roomIdSelected matching rooms.get(2), the row is checked, the spinner goes
        // to position 2, the device is added once and then recorded. If no room matches, nothing
        // is recorded, so the loop repeats on the next bind.
        if(roomIdSelected!=null && !done.contains(device)){
            for(int j = 0 ; j < rooms.size(); j++){
                if(rooms.get(j).getId().equalsIgnoreCase(roomIdSelected)){
                    holder.checkBox.setChecked(true);
                    holder.spinnerRooms.setSelection(j);
                    if(!containsDevice(device)) selectedDevices.add(device);
                    done.add(device);

                    break;
                }
            }
        }else{
            // Otherwise the row is restored from selectedDevices. A selected device whose stored
            // room id matches a room is checked at that room. A selected device with no room id,
            // or an unselected device, is unchecked and removed.
            if(containsDevice(device)){
                // Returns the stored entry, which may be a different object with the same
                // proprietary id. Its room id is the one that reflects the user's spinner choice.
                SmartDevice deviceSelected = getDeviceInSelected(device);
                String roomIdTemp = deviceSelected.getRoomId();
                if(roomIdTemp!=null){
                    for(int j = 0 ; j < rooms.size(); j++){
                        if(rooms.get(j).getId().equalsIgnoreCase(roomIdTemp)){
                            holder.checkBox.setChecked(true);
                            holder.spinnerRooms.setSelection(j);
                            break;
                        }
                    }
                }else{
                    holder.checkBox.setChecked(false);
                    removeDevice(device);
                }
            }else {
                holder.checkBox.setChecked(false);
                removeDevice(device);
            }
        }
        // New listeners are built on each bind so they capture this row's device and holder. They
        // are attached only at the end, after the programmatic state above has been set.
        listenerCheckBox = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed separates a user tap from the programmatic setChecked calls made
                // during binding and by the spinner listener. Those calls therefore never add or
                // remove devices here.
                if(holder.checkBox.isPressed()){
                   if (isChecked) {
                        if (!containsDevice(device))
                            selectedDevices.add(device);
                    } else {
                        // The activity's listener is detached before its select-all box is
                        // unchecked, so the activity's handler does not react to this change. post
                        // reattaches the listener on a later pass of the UI thread.
                        selectedCheckboxMainActivity.setOnCheckedChangeListener(null);
                        selectedCheckboxMainActivity.setChecked(false);
                        selectedCheckboxMainActivity.post(new Runnable() {
                            @Override
                            public void run() {
                                selectedCheckboxMainActivity.setOnCheckedChangeListener(listenerCheckBoxActivity);
                            }
                        });
                        if(containsDevice(device)) removeDevice(device);
                    }
                }
            }
        };


        listenerSpinner = new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor( activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);
                // Each reported selection replaces the device's entry. The old entry is removed by
                // proprietary id, the chosen room id is written onto the device, and the device is
                // appended. For example, position 1 sets the room id to rooms.get(1).getId().
                if(containsDevice(device)) removeDevice(device);
                DeviceGroup room = rooms.get(position);
                device.setRoomId(room.getId());

                selectedDevices.add(device);
                // This programmatic check is ignored by the checkbox listener, because the row is
                // not pressed. That is why the device is added directly above.
                holder.checkBox.setChecked(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor( activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);
            }
        };

        holder.spinnerRooms.setOnItemSelectedListener(listenerSpinner );
        holder.checkBox.setOnCheckedChangeListener(listenerCheckBox);
    }

    /**
     * Linear scan by proprietary id, ignoring case, so ids "AB" and "ab" count as the same device.
     */
    private boolean containsDevice(SmartDevice device) {
        for(SmartDevice dev : selectedDevices) if(dev.getProprietaryId().equalsIgnoreCase(device.getProprietaryId())) return true;
        return false;
    }
    private SmartDevice getDeviceInSelected(SmartDevice device) {

        for(SmartDevice dev : selectedDevices) if(dev.getProprietaryId().equalsIgnoreCase(device.getProprietaryId()))  return dev;
        return null;
    }

    /**
     * Removes only the first match and then breaks. Breaking straight after the removal also ends
     * the for-each loop before it can throw ConcurrentModificationException.
     */
    private void removeDevice(SmartDevice device) {
        for(SmartDevice dev : selectedDevices) {
            if(dev.getProprietaryId().equalsIgnoreCase(device.getProprietaryId())) {
                selectedDevices.remove(dev);
                break;
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
