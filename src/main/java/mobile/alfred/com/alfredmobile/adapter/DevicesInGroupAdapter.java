/*
 * Lists the devices of one group in a RecyclerView inside GroupActivity, and opens a per-type
 * dashboard screen when a device icon is tapped. Each bind finds the device's room name in the
 * room list taken from the Container at construction, sets the device name and picks an icon from
 * the type string. A tap calls deviceClickListener, which maps the same type strings to a
 * dashboard Activity. It adds extras for two types plus four common extras, then starts that
 * Activity from the host. Both switches key on the exact type text, and any type that can be
 * tapped needs a case in deviceClickListener.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;
import mobile.alfred.com.ui.GroupActivity;
import mobile.alfred.com.ui.dashboard.DashboardAirConditionerActivity;
import mobile.alfred.com.ui.dashboard.DashboardAirMonitorActivity;
import mobile.alfred.com.ui.dashboard.DashboardBlindActivity;
import mobile.alfred.com.ui.dashboard.DashboardCameraActivity;
import mobile.alfred.com.ui.dashboard.DashboardDoorWindowSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardDoorbellActivity;
import mobile.alfred.com.ui.dashboard.DashboardEnergyMeterActivity;
import mobile.alfred.com.ui.dashboard.DashboardFloodSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardGarageDoorActivity;
import mobile.alfred.com.ui.dashboard.DashboardHomeAlarmActivity;
import mobile.alfred.com.ui.dashboard.DashboardKettleActivity;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dashboard.DashboardLockActivity;
import mobile.alfred.com.ui.dashboard.DashboardMotionSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardPagerController;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.dashboard.DashboardPresenceSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardRadiatorValveActivity;
import mobile.alfred.com.ui.dashboard.DashboardSmokeAlarmActivity;
import mobile.alfred.com.ui.dashboard.DashboardSpeakerActivity;
import mobile.alfred.com.ui.dashboard.DashboardSprinklerActivity;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;
import mobile.alfred.com.ui.dashboard.DashboardTemperatureSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardThermostatActivity;
import mobile.alfred.com.ui.dashboard.DashboardTrackerActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterHeaterActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterValveActivity;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import unnamed.SmartDevice;
import unnamed.DeviceGroup;

/**
 * Row n shows devices.get(n), and the same index is used to look the device up again when its icon
 * is tapped.
 */
public class DevicesInGroupAdapter extends RecyclerView.Adapter<DevicesInGroupAdapter.DeviceViewHolder> {
    private List<SmartDevice> devices;
    /**
     * Room list scanned on every bind to turn a device's room id into a display name.
     */
    private ArrayList<DeviceGroup> rooms;
    /**
     * Starts empty and is cleared just before each dashboard launch.
     */
    private LinkedList<String> listDevicesTaskDone;
    /**
     * Host screen, used as the Intent context and to start each dashboard activity.
     */
    private GroupActivity activity;
    /**
     * Used only in the constructor, to obtain the room list.
     */
    private Container container;

    /**
     * Static, so holders keep no reference to the adapter; it caches the three views of a
     * groups_card_view row.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private CustomTextViewRegular nameGroup;
        private ImageView deviceImage;
        private CustomTextViewLight roomName;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            this.nameGroup = (CustomTextViewRegular) itemView.findViewById(R.id.nameGroup);
            this.deviceImage = (ImageView) itemView.findViewById(R.id.deviceImage);
            this.roomName = (CustomTextViewLight) itemView.findViewById(R.id.roomName);
        }
    }

    public DevicesInGroupAdapter(final GroupActivity activity, List<SmartDevice> devices, Container container) {
        this.devices = devices;
        this.activity = activity;
        this.container = container;
        // container must be non-null here; this is the only getRooms call, so every later bind
        // searches this reference.
        rooms = container.getRooms();
        listDevicesTaskDone = new LinkedList<>();
    }

    @Override
    public int getItemCount() {
        // devices must be non-null; an empty list shows no rows.
        return devices.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        SmartDevice device = devices.get(position);
        // The first room whose id equals the device's room id wins, and each room id must be
        // non-null. With no match roomName is left empty.
        holder.roomName.setText("");
        // Example: with rooms whose ids are r1 and r2 and a device whose room id is r2, r1 fails
        // the equals check, r2 matches, its name is set and the loop stops.
        for(DeviceGroup room : rooms){
            if(room.getId().equals(device.getRoomId())) {
                holder.roomName.setText(room.getName());
                break;
            }
        }
        holder.nameGroup.setText(device.getName());
        String type = device.getType();
        // type must be non-null, since a String switch on null throws NullPointerException.
        // Matching is exact and case-sensitive, and the cases cover the same type strings as
        // deviceClickListener.
        switch (type) {
            case "Thermostat": {
                holder.deviceImage.setImageResource(R.drawable.device_thermo);
                break;
            }
            case "Home Alarm": {
                holder.deviceImage.setImageResource(R.drawable.device_alarm);
                break;
            }
            case "Smoke Alarm": {
                holder.deviceImage.setImageResource(R.drawable.device_airalarm);
                break;
            }
            case "Camera": {
                holder.deviceImage.setImageResource(R.drawable.device_camera);
                break;
            }
            case "Light": {
                holder.deviceImage.setImageResource(R.drawable.device_light);
                break;
            }
            case "Sprinkler": {
                holder.deviceImage.setImageResource(R.drawable.device_sprinkler);
                break;
            }
            case "Energy Meter":  {
                holder.deviceImage.setImageResource(R.drawable.device_energym);
                break;
            }
            case "Speaker":  {
                holder.deviceImage.setImageResource(R.drawable.device_speaker);
                break;
            }
            case "Tracker":  {
                holder.deviceImage.setImageResource(R.drawable.device_tracker);
                break;
            }
            case "Switch": {
                holder.deviceImage.setImageResource(R.drawable.device_switch);
                break;
            }
            case "Kettle": {
                holder.deviceImage.setImageResource(R.drawable.device_kettle);
                break;
            }
            case "Motion Sensor": {
                holder.deviceImage.setImageResource(R.drawable.device_sensor);
                break;
            }
            case "Lock": {
                holder.deviceImage.setImageResource(R.drawable.device_doorlock);
                break;
            }
            case "Door Window Sensor": {
                holder.deviceImage.setImageResource(R.drawable.device_window);
                break;
            }
            case "Flood Sensor": {
                holder.deviceImage.setImageResource(R.drawable.device_flood);
                break;
            }
            case "Controller": {
                holder.deviceImage.setImageResource(R.drawable.device_button);
                break;
            }
            case "Plug":  {
                holder.deviceImage.setImageResource(R.drawable.device_plug);
                break;
            }
            case "Music Player":  {
                holder.deviceImage.setImageResource(R.drawable.device_media);
                break;
            }
            case "Air Monitor":  {
                holder.deviceImage.setImageResource(R.drawable.device_air);
                break;
            }
            case "Temperature Sensor":  {
                holder.deviceImage.setImageResource(R.drawable.device_temperature);
                break;
            }
            case "Air Conditioner":  {
                holder.deviceImage.setImageResource(R.drawable.device_aircond);
                break;
            }
            case "Water Heater": {
                holder.deviceImage.setImageResource(R.drawable.device_waterh);
                break;
            }
            case "Water Valve": {
                holder.deviceImage.setImageResource(R.drawable.device_waterleak);
                break;
            }
            case "Radiator Valve": {
                holder.deviceImage.setImageResource(R.drawable.device_radiator);
                break;
            }
            case "Doorbell": {
                holder.deviceImage.setImageResource(R.drawable.device_doorbell);
                break;
            }
            case "Blind": {
                holder.deviceImage.setImageResource(R.drawable.device_blind);
                break;
            }
            case "Garage Door": {
                holder.deviceImage.setImageResource(R.drawable.device_garage);
                break;
            }
            case "Presence Sensor": {
                holder.deviceImage.setImageResource(R.drawable.device_psensor);
                break;
            }
        }

        // position is the one captured at this bind; the listener is reset on every bind, so a
        // recycled holder opens its current device.
        holder.deviceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listDevicesTaskDone.clear();
                deviceClickListener(position);
            }
        });
    }

    /**
     * Builds the dashboard Intent for the device at position and starts it. Only Controller and
     * Air Monitor get an extra beyond the common four, and each other case only chooses the target
     * class.
     */
    private void deviceClickListener(int position) {
        // Stays null for a type with no case below; the first putExtra after the switch then
        // throws NullPointerException, so every type that can be tapped needs a case here.
        Intent intent = null;
        String type = devices.get(position).getType();
        // type must be non-null here too, for the same String switch reason as in
        // onBindViewHolder.
        switch (type) {
            case "Thermostat":
                intent = new Intent(activity, DashboardThermostatActivity.class);
                break;
            case "Home Alarm":
                intent = new Intent(activity, DashboardHomeAlarmActivity.class);
                break;
            case "Smoke Alarm":
                intent = new Intent(activity, DashboardSmokeAlarmActivity.class);
                break;
            case "Camera":
                intent = new Intent(activity, DashboardCameraActivity.class);
                break;
            case "Switch":
                intent = new Intent(activity, DashboardSwitchActivity.class);
                break;
            case "Kettle":
                intent = new Intent(activity, DashboardKettleActivity.class);
                break;
            case "Light":
                intent = new Intent(activity, DashboardLightsActivity.class);
                break;
            case "Motion Sensor":
                intent = new Intent(activity, DashboardMotionSensorActivity.class);
                break;
            case "Lock":
                intent = new Intent(activity, DashboardLockActivity.class);
                break;
            case "Door Window Sensor":
                intent = new Intent(activity, DashboardDoorWindowSensorActivity.class);
                break;
            case "Flood Sensor":
                intent = new Intent(activity, DashboardFloodSensorActivity.class);
                break;
            case "Controller":
                intent = new Intent(activity,DashboardPagerController.class);
                // Controller opens DashboardPagerController and also passes the device's
                // proprietary id under controller_id.
                intent.putExtra("controller_id", devices.get(position).getProprietaryId());
                break;
            case "Sprinkler":
                intent = new Intent(activity, DashboardSprinklerActivity.class);
                break;
            case "Plug":
                intent = new Intent(activity, DashboardPlugActivity.class);
                break;
            case "Energy Meter":
                intent = new Intent(activity, DashboardEnergyMeterActivity.class);
                break;
            case "Speaker":
                intent = new Intent(activity,DashboardSpeakerActivity.class);
                break;
            case "Music Player":
                // Music Player opens PagerMusicPlayer; the common extras after the switch are
                // still added.
                intent = new Intent(activity,PagerMusicPlayer.class);
                break;
            case "Tracker":
                intent = new Intent(activity, DashboardTrackerActivity.class);
                break;
            case "Air Monitor":
                intent = new Intent(activity, DashboardAirMonitorActivity.class);
                // Air Monitor also passes the device's additional id under module_id.
                intent.putExtra("module_id", devices.get(position).getAdditionalId());
                break;
            case "Temperature Sensor":
                intent = new Intent(activity, DashboardTemperatureSensorActivity.class);
                break;
            case "Air Conditioner":
                intent = new Intent(activity, DashboardAirConditionerActivity.class);
                break;
            case "Water Heater":
                intent = new Intent(activity, DashboardWaterHeaterActivity.class);
                break;
            case "Water Valve":
                intent = new Intent(activity, DashboardWaterValveActivity.class);
                break;
            case "Radiator Valve":
                intent = new Intent(activity, DashboardRadiatorValveActivity.class);
                break;
            case "Doorbell": {
                intent = new Intent(activity, DashboardDoorbellActivity.class);
                break;
            }
            case "Blind": {
                intent = new Intent(activity, DashboardBlindActivity.class);
                break;
            }
            case "Garage Door": {
                intent = new Intent(activity, DashboardGarageDoorActivity.class);
                break;
            }
            case "Presence Sensor": {
                intent = new Intent(activity, DashboardPresenceSensorActivity.class);
                break;
            }
        }
        // Common extras for every type: device_name carries the DeviceProduct label and
        // device_custom_name the device's own name, followed by the room id and device id, all
        // read again from devices at this position.
        intent.putExtra("device_name", DeviceProduct.getPrettyProduct(devices.get(position)));
        intent.putExtra("device_custom_name", devices.get(position).getName());
        intent.putExtra("device_room_id", devices.get(position).getRoomId());
        intent.putExtra("device_id", devices.get(position).getId());
        // Started with the host as context and no flags, so the dashboard opens above
        // GroupActivity and back returns to it.
        activity.startActivity(intent);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates groups_card_view with attachToRoot false; RecyclerView attaches the row, and
        // parent supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.groups_card_view, parent, false);
        return new DeviceViewHolder(v);
    }
}
