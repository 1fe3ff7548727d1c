/*
 * Shows the device groups of one room as cards whose image depends on the group's type, and opens
 * the dashboard screen for that type when the image is tapped. onBindViewHolder builds the title
 * from the group name and the room name taken from the hosting RoomActivityCard's intent, hides
 * the product and more-options views, and wires the click to deviceClickListener. That method
 * picks the dashboard activity by the same type strings and passes the origin and the group's room
 * id as extras.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.ui.dashboard.DashboardAirConditionerActivity;
import mobile.alfred.com.ui.dashboard.DashboardBlindActivity;
import mobile.alfred.com.ui.dashboard.DashboardGarageDoorActivity;
import mobile.alfred.com.ui.dashboard.DashboardHomeAlarmActivity;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dashboard.DashboardLockActivity;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.dashboard.DashboardRadiatorValveActivity;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;
import mobile.alfred.com.ui.dashboard.DashboardThermostatActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterHeaterActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterValveActivity;
import mobile.alfred.com.ui.rooms.RoomActivityCard;

import unnamed.SmartDevice;

public class DevicesCardAdapterGroups extends RecyclerView.Adapter<DevicesCardAdapterGroups.DeviceViewHolder> {

    /**
     * The list is used as given; getItemCount and both handlers read it at call time.
     */
    private List<SmartDevice> devices;
    private RoomActivityCard activity;

    public DevicesCardAdapterGroups(RoomActivityCard activity, List<SmartDevice> devices) {
        this.devices = devices;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder deviceViewHolder, final int position) {
        // A group named Lights with a room_name extra of Kitchen reads "Lights (Kitchen)"; a
        // missing room_name extra puts "null" inside the parentheses.
        SmartDevice device = devices.get(position);

        //NAME GROUP
        deviceViewHolder.nameDevice.setText(device.getName() + " (" + activity.getIntent().getStringExtra("room_name") + ")");
        // GONE removes the product line and the more-options button from the layout entirely, so a
        // group card shows only its title and image.
        deviceViewHolder.productDevice.setVisibility(View.GONE);

        deviceViewHolder.moreOptions.setVisibility(View.GONE);
        //SET IMAGE DEVICE
        switch (device.getType()){
            // Type strings must match exactly, case included; a type outside these twelve sets no
            // image here, and a null type throws from the string switch.
            case "Light":
                deviceViewHolder.deviceImage.setImageResource(R.drawable.group_light);
                break;
            case "Switch":
                deviceViewHolder.deviceImage.setImageResource(R.drawable.group_switch);
                break;
            case "Plug":
                deviceViewHolder.deviceImage.setImageResource(R.drawable.group_plug);
                break;
            case "Home Alarm":
                deviceViewHolder.deviceImage.setImageResource(R.drawable.group_alarm);
                break;
            case "Radiator Valve":
                deviceViewHolder.deviceImage.setImageResource(R.drawable.group_radiator);
                break;
            case "Blind":
                deviceViewHolder.deviceImage.setImageResource(R.drawable.group_blind);
                break;
            case "Lock":
                deviceViewHolder.deviceImage.setImageResource(R.drawable.group_doorlock);
                break;
            case "Garage Door":
                deviceViewHolder.deviceImage.setImageResource(R.drawable.group_garage);
                break;
            case "Thermostat":
                deviceViewHolder.deviceImage.setImageResource(R.drawable.group_thermo);
                break;
            case "Air Conditioner":
                deviceViewHolder.deviceImage.setImageResource(R.drawable.group_aircond);
                break;
            case "Water Heater":
                deviceViewHolder.deviceImage.setImageResource(R.drawable.group_waterh);
                break;
            case "Water Valve":
                deviceViewHolder.deviceImage.setImageResource(R.drawable.group_waterleak);
                break;

        }

        // Only the image is clickable, and the position is fixed when the card is bound.
        deviceViewHolder.deviceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceClickListener(position);
            }
        });

    }

    /**
     * Uses the same twelve type strings as the image switch; an unmatched type leaves intent null
     * and nothing opens.
     */
    private void deviceClickListener(int position) {
        //Open deviceActivity
        Intent intent = null;

        // The origin extra is always "room" here, passed under the key provenienza.
        String provenienza="room";
        switch (devices.get(position).getType()) {
            case "Lock":
                intent = new Intent(activity, DashboardLockActivity.class);
                break;
            case "Thermostat":
                intent = new Intent(activity, DashboardThermostatActivity.class);
                break;
            case "Garage Door":
                intent = new Intent(activity, DashboardGarageDoorActivity.class);
                break;
            case "Blind":
                intent = new Intent(activity, DashboardBlindActivity.class);
                break;
            case "Radiator Valve":
                intent = new Intent(activity, DashboardRadiatorValveActivity.class);
                break;
            case "Water Valve":
                intent = new Intent(activity, DashboardWaterValveActivity.class);
                break;
            case "Water Heater":
                intent = new Intent(activity, DashboardWaterHeaterActivity.class);
                break;
            case "Air Conditioner":
                intent = new Intent(activity, DashboardAirConditionerActivity.class);
                break;
            case "Home Alarm":
                intent = new Intent(activity, DashboardHomeAlarmActivity.class);
                break;
            case "Light":
                intent = new Intent(activity, DashboardLightsActivity.class);
                break;
            case "Switch":
                intent = new Intent(activity, DashboardSwitchActivity.class);
                break;
            case "Plug":
                intent = new Intent(activity, DashboardPlugActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtra("provenienza", provenienza);
            // The dashboard receives the group's room id, not a device id, under device_room_id.
            intent.putExtra("device_room_id", devices.get(position).getRoomId());
            activity.startActivity(intent);
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the card itself; the parent only
        // supplies layout parameters.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.devices_card_view_groups_room, viewGroup, false);

        return new DeviceViewHolder(itemView);
    }

    /**
     * Looks up the card's views once per holder, so binding needs no repeated findViewById calls.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        private CustomTextViewBold customNameDevice;
        private TextView nameDevice;
        private TextView productDevice;
        private ImageView deviceImage;
        private ImageButton moreOptions;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            customNameDevice = (CustomTextViewBold) itemView.findViewById(R.id.customNameDevice);
            nameDevice = (TextView) itemView.findViewById(R.id.nameGroup);
            // Gravity set in code on every new holder centres each card's title horizontally,
            // whatever the layout sets.
            nameDevice.setGravity(Gravity.CENTER_HORIZONTAL);
            // The product view is the one with id nameRoom; onBindViewHolder always hides it.
            productDevice = (TextView) itemView.findViewById(R.id.nameRoom);
            deviceImage = (ImageView) itemView.findViewById(R.id.deviceImage);
            moreOptions = (ImageButton) itemView.findViewById(R.id.more);
        }
    }
}
