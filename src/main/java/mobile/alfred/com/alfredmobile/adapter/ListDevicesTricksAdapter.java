/*
 * Binds a mixed list of SmartDevice entries to a RecyclerView for choosing a device while building
 * a rule in TricksActivity. Entries with a null id become header rows labelled from their type.
 * The other entries become tappable device rows with a name and a type icon. A tap writes into the
 * activity's shared rule state (exceptionPending, selectedCondition, selectedAction,
 * pendingDeviceType, the current device) and switches the activity's page, with provenienza
 * choosing between the condition path and the action path.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.tricks.TricksActivity;

import unnamed.SmartDevice;

public class ListDevicesTricksAdapter extends RecyclerView.Adapter<ListDevicesTricksAdapter.DeviceViewHolder> {

    /**
     * The constructor stores the caller's list itself, not a copy, so positions and getItemCount
     * follow whatever the caller later puts in it; RecyclerView only rebinds rows after the usual
     * notify calls.
     */
    private ArrayList<SmartDevice> listDevices;
    private TricksActivity tricksActivity;
    /**
     * The click handler compares this with "if", ignoring case. Any other non-null value takes the
     * action path, and a null value throws NullPointerException on the first tap.
     */
    private String provenienza;

    public ListDevicesTricksAdapter(TricksActivity tricksActivity, ArrayList<SmartDevice> listDevices, String provenienza) {
        this.listDevices = listDevices;
        this.tricksActivity = tricksActivity;
        this.provenienza = provenienza;
    }

    /**
     * Returns 0 for device rows and 1 for headers; onCreateViewHolder picks the layout from these
     * same two values.
     */
    @Override
    public int getItemViewType(int position) {
        // Entries without an id are section headers
        if (listDevices.get(position).getId() == null) {
            return 1;
        }
        return 0;
    }

    @Override
    public ListDevicesTricksAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only produces 0 and 1, so the return after this switch is not reached
        // for this adapter's own rows.
        switch (viewType) {
            case 0:
                // Device rows use row_device_tricks and headers use special_log_item. Both go
                // through the same holder class, which looks up every id it knows in whichever
                // layout was inflated.
                return new ListDevicesTricksAdapter.DeviceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_device_tricks, parent, false));
            case 1:
                return new ListDevicesTricksAdapter.DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.special_log_item, parent, false));

        }
        return null;
    }

    @Override
    public void onBindViewHolder(ListDevicesTricksAdapter.DeviceViewHolder holder, int position) {

        // The entry is held final so the click listener created below refers to the device bound
        // at this position. Rebinding the holder sets a new listener, which replaces the old one.
        final SmartDevice device = listDevices.get(position);

        if (device.getId() == null) {

            // This test runs before the type table, so any type containing "extra" after
            // lowercasing gets the extras label even if it also names a device kind.
            if (device.getType().toLowerCase().trim().contains("extra")) {
                holder.nameSpecialItem.setText(tricksActivity.getString(R.string.extras));
            } else {
                // A null type throws from toLowerCase before either label is set.
                setTextTypeDevices(device, holder.nameSpecialItem);
            }
        } else {

            // Device rows show the name exactly as stored; only header labels come from string
            // resources.
            holder.nameDevice.setText(device.getName());

            // Matching here is exact and case-sensitive, unlike the header labels. A null type
            // throws NullPointerException from the String switch, and a type not listed clears the
            // image.
            switch (device.getType()) {

                case "Thermostat":

                    holder.deviceImage.setImageResource(R.drawable.tricks_thermostat);
                    break;
                case "Music Player":

                    holder.deviceImage.setImageResource(R.drawable.tricks_musicplayer);
                    break;
                case "Smoke Alarm":

                    holder.deviceImage.setImageResource(R.drawable.tricks_airalarm);
                    break;
                case "Home Alarm":

                    holder.deviceImage.setImageResource(R.drawable.tricks_alarm);
                    break;
                case "Switch":

                    holder.deviceImage.setImageResource(R.drawable.tricks_switch);
                    break;
                case "Lock":

                    holder.deviceImage.setImageResource(R.drawable.tricks_doorlock);
                    break;
                case "Door Window Sensor":

                    holder.deviceImage.setImageResource(R.drawable.tricks_window);
                    break;
                case "Camera":

                    holder.deviceImage.setImageResource(R.drawable.tricks_camera);
                    break;
                case "Sprinkler":

                    holder.deviceImage.setImageResource(R.drawable.tricks_sprinkler);
                    break;
                case "Energy Meter":

                    holder.deviceImage.setImageResource(R.drawable.tricks_energym);
                    break;
                case "Speaker":

                    holder.deviceImage.setImageResource(R.drawable.tricks_speaker);
                    break;
                case "Tracker":

                    holder.deviceImage.setImageResource(R.drawable.tricks_tracker);
                    break;
                case "Flood Sensor":

                    holder.deviceImage.setImageResource(R.drawable.tricks_flood);
                    break;
                case "Temperature Sensor":

                    holder.deviceImage.setImageResource(R.drawable.tricks_temperature);
                    break;
                case "Light":

                    holder.deviceImage.setImageResource(R.drawable.tricks_light);
                    break;
                case "Plug":

                    holder.deviceImage.setImageResource(R.drawable.tricks_plug);
                    break;
                case "Air Monitor":

                    holder.deviceImage.setImageResource(R.drawable.tricks_airmonitoring);
                    break;

                case "Air Conditioner":

                    holder.deviceImage.setImageResource(R.drawable.tricks_aircond);
                    break;

                case "Water Heater":

                    holder.deviceImage.setImageResource(R.drawable.tricks_waterh);
                    break;

                case "Water Valve":

                    holder.deviceImage.setImageResource(R.drawable.tricks_waterleak);
                    break;

                case "Radiator Valve":

                    holder.deviceImage.setImageResource(R.drawable.tricks_radiator);
                    break;

                case "Doorbell":

                    holder.deviceImage.setImageResource(R.drawable.tricks_doorbell);
                    break;

                case "Blind":

                    holder.deviceImage.setImageResource(R.drawable.tricks_blind);
                    break;

                case "Garage Door":

                    holder.deviceImage.setImageResource(R.drawable.tricks_garage);
                    break;

                case "Presence Sensor":

                    holder.deviceImage.setImageResource(R.drawable.tricks_psensor);
                    break;

                case "Motion Sensor":

                    holder.deviceImage.setImageResource(R.drawable.tricks_sensor);
                    break;

                default:

                    // Holders are recycled, so without this clear a row would keep the icon of the
                    // device it showed before.
                    holder.deviceImage.setImageDrawable(null);
                    break;

            }

            // The listener is attached only in the device branch, so tapping a header row does
            // nothing in this adapter.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A provenienza of "if" edits selectedCondition; every other value edits
                    // selectedAction.
                    if (provenienza.equalsIgnoreCase("if")) {

                        // When exceptionPending is set, the tap completes the pending edit in
                        // place. removeFromRule runs first with the current home id, then the
                        // chosen device and home are written into the selection, the flag is
                        // cleared, the activity returns to page 0, and its temporary state is
                        // reset.
                        if (tricksActivity.exceptionPending) {

                            tricksActivity.removeFromRule(tricksActivity.appContainer.getCurrentHomeId());
                            // Only the first non-null part is updated, checked in the order
                            // device, other, location, time. Only a device condition receives the
                            // device id; the other parts get just the home id. If all four parts
                            // are null, only the outer selectedCondition is updated below.
                            if (tricksActivity.selectedCondition.getDeviceCondition() != null) {
                                tricksActivity.selectedCondition.getDeviceCondition().setDeviceId(device.getId());
                                tricksActivity.selectedCondition.getDeviceCondition().setHomeId(tricksActivity.appContainer.getCurrentHomeId());
                            } else if (tricksActivity.selectedCondition.getOtherCondition() != null) {
                                tricksActivity.selectedCondition.getOtherCondition().setHomeId(tricksActivity.appContainer.getCurrentHomeId());
                            } else if (tricksActivity.selectedCondition.getLocationCondition() != null) {
                                tricksActivity.selectedCondition.getLocationCondition().setHomeId(tricksActivity.appContainer.getCurrentHomeId());
                            } else if (tricksActivity.selectedCondition.getTimeCondition() != null) {
                                tricksActivity.selectedCondition.getTimeCondition().setHomeId(tricksActivity.appContainer.getCurrentHomeId());
                            }
                            // The outer condition gets the home id in every case, whichever inner
                            // part was set.
                            tricksActivity.selectedCondition.setHomeId(tricksActivity.appContainer.getCurrentHomeId());
                            tricksActivity.exceptionPending = false;
                            tricksActivity.goToPage(0);
                            tricksActivity.resetTempState();

                        } else {
                            // Without a pending edit, the device is stored on the activity before
                            // the page switch: page 18 here for conditions, page 30 below for
                            // actions.
                            tricksActivity.setCurrentDevice(device);
                            tricksActivity.goToPage(18);
                        }

                    } else {

                        if (tricksActivity.exceptionPending) {

                            tricksActivity.removeFromRule(tricksActivity.appContainer.getCurrentHomeId());
                            // For actions the device id goes into objectId, and both setters run
                            // after removeFromRule.
                            tricksActivity.selectedAction.setHomeId(tricksActivity.appContainer.getCurrentHomeId());
                            tricksActivity.selectedAction.setObjectId(device.getId());
                            tricksActivity.exceptionPending = false;
                            tricksActivity.goToPage(0);
                            tricksActivity.resetTempState();
                        } else {

                            tricksActivity.setCurrentDevice(device);
                            // pendingDeviceType is set to "device" only on this path;
                            // ListGroupsTricksAdapter moves to the same page 30 without setting
                            // it.
                            tricksActivity.pendingDeviceType = "device";
                            tricksActivity.goToPage(30);
                        }
                    }
                }
            });
        }

    }

    /**
     * Picks the header label from the first listed name found in the type, compared
     * case-insensitively and in this order. A type containing two of these names gets the earlier
     * one. Labels end in ":", except the email one. A type matching none clears the text.
     */
    private void setTextTypeDevices(SmartDevice device, CustomTextViewRegular nameSpecialItem) {
        // Each test lowercases the type again, and a null type throws NullPointerException here.
        // Example: the type "Light Switch" lowercases to "light switch". It contains "switch",
        // which is tested fifth, so it gets R.string.Switches plus ":" and never reaches the
        // "light" test.
        if (device.getType().toLowerCase().contains("Thermostat".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Thermostats) + ":");
        } else if (device.getType().toLowerCase().contains("Music Player".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Music_players) + ":");
        } else if (device.getType().toLowerCase().contains("Smoke Alarm".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Smoke_alarms) + ":");
        } else if (device.getType().toLowerCase().contains("Home Alarm".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Home_alarms) + ":");
        } else if (device.getType().toLowerCase().contains("Switch".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Switches) + ":");
        } else if (device.getType().toLowerCase().contains("Lock".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Locks) + ":");
        } else if (device.getType().toLowerCase().contains("Door Window Sensor".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Doorwindow_sensors) + ":");
        } else if (device.getType().toLowerCase().contains("Camera".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Cameras) + ":");
        } else if (device.getType().toLowerCase().contains("Sprinkler".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Sprinklers) + ":");
        } else if (device.getType().toLowerCase().contains("Energy Meter".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Energy_meters) + ":");
        } else if (device.getType().toLowerCase().contains("Speaker".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Speakers) + ":");
        } else if (device.getType().toLowerCase().contains("Tracker".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Trackers) + ":");
        } else if (device.getType().toLowerCase().contains("Flood Sensor".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Flood_sensors) + ":");
        } else if (device.getType().toLowerCase().contains("Temperature Sensor".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Temperature_sensors) + ":");
        } else if (device.getType().toLowerCase().contains("Light".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Lights) + ":");
        } else if (device.getType().toLowerCase().contains("Plug".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Plugs) + ":");
        } else if (device.getType().toLowerCase().contains("Air Monitor".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Air_monitor) + ":");
        }
        else if (device.getType().toLowerCase().contains("email")) {
            // The email test sits between the Air Monitor and Air Conditioner tests, so it wins
            // over every name after it. "email" is already lowercase and is compared as it stands.
            nameSpecialItem.setText(tricksActivity.getString(R.string.send_an_email));
        }

        else if (device.getType().toLowerCase().contains("Air Conditioner".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Air_conditioners) + ":");
        } else if (device.getType().toLowerCase().contains("Water Heater".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Water_heaters) + ":");
        } else if (device.getType().toLowerCase().contains("Water Valve".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Water_Valves) + ":");
        } else if (device.getType().toLowerCase().contains("Radiator Valve".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Radiator_valves) + ":");
        } else if (device.getType().toLowerCase().contains("Doorbell".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Doorbells) + ":");
        } else if (device.getType().toLowerCase().contains("Blind".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Blinds) + ":");
        } else if (device.getType().toLowerCase().contains("Garage Door".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Garage_door) + ":");
        } else if (device.getType().toLowerCase().contains("Presence Sensor".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Presence_sensors) + ":");
        } else if (device.getType().toLowerCase().contains("Motion Sensor".toLowerCase())) {
            nameSpecialItem.setText(tricksActivity.getString(R.string.Motion_sensors) + ":");
        } else {
            // The text is emptied rather than left alone because header holders are reused across
            // positions.
            nameSpecialItem.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // Headers and devices are both counted, so positions index straight into listDevices.
        return listDevices.size();
    }

    /**
     * Both layouts share this holder. The constructor looks up all four ids whatever was inflated,
     * and each bind branch touches only the views its layout supplies: headers use
     * nameSpecialItem, while device rows use nameDevice, deviceImage and mainLayout.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mainLayout;
        private CustomTextViewRegular nameDevice;
        private ImageView deviceImage;
        private CustomTextViewRegular nameSpecialItem;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameSpecialItem = (CustomTextViewRegular) itemView.findViewById(R.id.nameSpecialItem);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            nameDevice = (CustomTextViewRegular) itemView.findViewById(R.id.nameDevice);
            deviceImage = (ImageView) itemView.findViewById(R.id.deviceImage);
        }
    }

}
