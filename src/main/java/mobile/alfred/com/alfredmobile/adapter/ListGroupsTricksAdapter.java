/*
 * Fills a RecyclerView with one row per device group for TricksActivity. Each row shows a
 * localized group label taken from the entry's name and a group icon chosen from its type. Every
 * row uses row_device_tricks, and there is a single view type. A tap hands the activity a new
 * SmartDevice that carries only the tapped entry's type, then moves it to page 30.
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

public class ListGroupsTricksAdapter extends RecyclerView.Adapter<ListGroupsTricksAdapter.DeviceViewHolder> {

    /**
     * The constructor stores the caller's list itself; getItemCount and each bind read it
     * directly.
     */
    private ArrayList<SmartDevice> listDevices;
    private TricksActivity tricksActivity;

    public ListGroupsTricksAdapter(TricksActivity tricksActivity, ArrayList<SmartDevice> listDevices) {
        this.listDevices = listDevices;
        this.tricksActivity = tricksActivity;
    }

    @Override
    public ListGroupsTricksAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every position, since getItemViewType is not overridden and every
        // entry is a group row.
        return new ListGroupsTricksAdapter.DeviceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_device_tricks, parent, false));
    }

    @Override
    public void onBindViewHolder(ListGroupsTricksAdapter.DeviceViewHolder holder, int position) {

        // Each entry supplies its name for the label and its type for the icon. A null name or
        // type throws NullPointerException in the switches below.
        final SmartDevice device = listDevices.get(position);

        // The label and the icon are set independently, so a name that setNameGroup does not know
        // still gets an icon from the type.
        setNameGroup(device, holder);

        // The icon is chosen by exact, case-sensitive type, and a type not listed clears the image.
        // Smoke Alarm and Air Monitor share group_airalarm.
        switch (device.getType()) {
            case "Thermostat":
                holder.deviceImage.setImageResource(R.drawable.group_thermo);
                break;
            case "Smoke Alarm":
                holder.deviceImage.setImageResource(R.drawable.group_airalarm);
                break;
            case "Home Alarm":
                holder.deviceImage.setImageResource(R.drawable.group_alarm);
                break;
            case "Switch":
                holder.deviceImage.setImageResource(R.drawable.group_switch);
                break;
            case "Lock":
                holder.deviceImage.setImageResource(R.drawable.group_doorlock);
                break;
            case "Door Window Sensor":
                holder.deviceImage.setImageResource(R.drawable.group_windows);
                break;
            case "Camera":
                holder.deviceImage.setImageResource(R.drawable.group_camera);
                break;
            case "Flood Sensor":
                holder.deviceImage.setImageResource(R.drawable.group_flood);
                break;
            case "Sprinkler":
                holder.deviceImage.setImageResource(R.drawable.group_sprinkler);
                break;
            case "Energy Meter":
                holder.deviceImage.setImageResource(R.drawable.group_energym);
                break;
            case "Speaker":
                holder.deviceImage.setImageResource(R.drawable.group_speaker);
                break;
            case "Tracker":
                holder.deviceImage.setImageResource(R.drawable.group_tracker);
                break;
            case "Temperature Sensor":
                holder.deviceImage.setImageResource(R.drawable.group_temperature);
                break;
            case "Light":
                holder.deviceImage.setImageResource(R.drawable.group_light);
                break;
            case "Plug":
                holder.deviceImage.setImageResource(R.drawable.group_plug);
                break;
            case "Air Monitor":
                holder.deviceImage.setImageResource(R.drawable.group_airalarm);
                break;
            case "Air Conditioner":

                holder.deviceImage.setImageResource(R.drawable.group_aircond);
                break;

            case "Water Heater":

                holder.deviceImage.setImageResource(R.drawable.group_waterh);
                break;

            case "Water Valve":

                holder.deviceImage.setImageResource(R.drawable.group_waterleak);
                break;

            case "Radiator Valve":

                holder.deviceImage.setImageResource(R.drawable.group_radiator);
                break;

            case "Doorbell":

                holder.deviceImage.setImageResource(R.drawable.group_doorbell);
                break;

            case "Blind":

                holder.deviceImage.setImageResource(R.drawable.group_blind);
                break;

            case "Garage Door":

                holder.deviceImage.setImageResource(R.drawable.group_garage);
                break;

            case "Presence Sensor":

                holder.deviceImage.setImageResource(R.drawable.group_psensor);
                break;

            case "Motion Sensor":

                holder.deviceImage.setImageResource(R.drawable.group_sensor);
                break;

            default:

                // Clearing keeps a recycled holder from showing the previous group's icon.
                holder.deviceImage.setImageDrawable(null);
                break;
        }


        // This replaces any listener left from an earlier bind of this holder.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh SmartDevice is built and only its type is set; the bound entry itself is
                // not passed. setType returns the object, which lets the new device go straight
                // into setCurrentDevice.
                tricksActivity.setCurrentDevice(new SmartDevice().setType(device.getType()));
                // This is the same page number the device adapter uses for actions, but here
                // pendingDeviceType keeps whatever value it had.
                tricksActivity.goToPage(30);
            }
        });
    }

    /**
     * Names are lowercased first, so "Lights" and "LIGHTS" both map to R.string.Lights. Only these
     * twelve names get a label; any other name leaves the text as it was.
     */
    private void setNameGroup(SmartDevice device, DeviceViewHolder holder) {
        // Example: the name "Garage Doors" lowercases to "garage doors" and sets
        // R.string.Garage_doors, while "Garage Door" matches no case. Labels here carry no
        // trailing ":", unlike the header labels in ListDevicesTricksAdapter.
        switch (device.getName().toLowerCase()) {
            case "lights":
                holder.nameDevice.setText(tricksActivity.getResources().getString(R.string.Lights));
                break;
            case "thermostats":

                holder.nameDevice.setText(tricksActivity.getResources().getString(R.string.Thermostats));
                break;
            case "plugs":

                holder.nameDevice.setText(tricksActivity.getResources().getString(R.string.Plugs));
                break;
            case "switches":

                holder.nameDevice.setText(tricksActivity.getResources().getString(R.string.Switches));
                break;
            case "radiator valves":

                holder.nameDevice.setText(tricksActivity.getResources().getString(R.string.Radiator_valves));
                break;
            case "blinds":

                holder.nameDevice.setText(tricksActivity.getResources().getString(R.string.Blinds));
                break;
            case "garage doors":

                holder.nameDevice.setText(tricksActivity.getResources().getString(R.string.Garage_doors));
                break;
            case "water valves":

                holder.nameDevice.setText(tricksActivity.getResources().getString(R.string.Water_Valves));
                break;
            case "water heaters":

                holder.nameDevice.setText(tricksActivity.getResources().getString(R.string.Water_heaters));
                break;
            case "air conditioners":

                holder.nameDevice.setText(tricksActivity.getResources().getString(R.string.Air_conditioners));
                break;
            case "locks":

                holder.nameDevice.setText(tricksActivity.getResources().getString(R.string.Locks));
                break;
            case "home alarms":

                holder.nameDevice.setText(tricksActivity.getResources().getString(R.string.Home_alarms));
                break;
        }
    }


    @Override
    public int getItemCount() {
        // One row per entry, with no headers mixed in.
        return listDevices.size();
    }

    /**
     * Looks up its three views once per inflated row; unlike the device adapter's holder, it has
     * no header text view.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mainLayout;
        private CustomTextViewRegular nameDevice;
        private ImageView deviceImage;


        public DeviceViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            nameDevice = (CustomTextViewRegular) itemView.findViewById(R.id.nameDevice);
            deviceImage = (ImageView) itemView.findViewById(R.id.deviceImage);

        }
    }

}
