/*
 * Shows SmartDevice cards in a RecyclerView and reports a tapped device icon back to whichever of
 * two host screens built the adapter. Each row shows the device name, the label from
 * DeviceProduct.getPrettyProduct, a type icon and two optional badges whose visibility DeviceType
 * decides. Tapping the local badge opens an explanatory dialog that may include the SSID held by
 * the Container. Tapping the beta badge opens a dialog whose text depends on the device brand. The
 * constructor used fixes both the click target and the Activity that serves as dialog context, and
 * swapItems replaces the whole list and rebinds every row.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.settings.ChooseQuickActionsActivity;
import mobile.alfred.com.ui.widget.groupdevices.WidgetGroupConfigureActivity;

import unnamed.SmartDevice;

/**
 * Rows map one to one onto devices: position n binds devices.get(n), so the list's order is the
 * display order.
 */
public class DevicesCardWidgetAdapter extends RecyclerView.Adapter<DevicesCardWidgetAdapter.DeviceViewHolder> {
    /**
     * Backing list, read by position on each bind and on each icon tap, and swapped as a whole by
     * swapItems.
     */
    private List<SmartDevice> devices;
    /**
     * Non-null exactly when the first constructor was used; the icon click tests this field and
     * otherwise falls back to chooseQuickActionsActivity.
     */
    private WidgetGroupConfigureActivity widgetGroupConfigureActivity;
    private ChooseQuickActionsActivity chooseQuickActionsActivity;
    /**
     * Consulted only in showLocalDeviceDialog, to read the user SSID.
     */
    private Container container;
    /**
     * Passed unchanged to DeviceType.isLocalDevice on every bind, so it affects only the local
     * badge.
     */
    private boolean canControlFibaroRemotely;
    /**
     * Whichever host built the adapter, held as a plain Activity so both dialogs can use it as
     * context and for string lookups without knowing which host it is.
     */
    private Activity generalActivity;

    /**
     * Looks up the five row views once per inflated card, so binds only set values; the device
     * name goes into R.id.nameGroup and the product label into R.id.nameRoom.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private CustomTextViewRegular nameDevice;
        private CustomTextViewLight roomDevice;
        private ImageView deviceImage;
        private ImageButton localDevice;
        private ImageView betaDevice;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            this.nameDevice = (CustomTextViewRegular) itemView.findViewById(R.id.nameGroup);
            this.roomDevice = (CustomTextViewLight) itemView.findViewById(R.id.nameRoom);
            this.deviceImage = (ImageView) itemView.findViewById(R.id.deviceImage);
            this.localDevice = (ImageButton) itemView.findViewById(R.id.localDevice);
            this.betaDevice = (ImageView) itemView.findViewById(R.id.betaDevice);
        }
    }

    /**
     * Used by the widget group setup screen: icon taps go to onDeviceSelected, and
     * chooseQuickActionsActivity stays null.
     */
    public DevicesCardWidgetAdapter(final WidgetGroupConfigureActivity widgetGroupConfigureActivity, List<SmartDevice> devices,
                                    Container container, boolean canControlFibaroRemotely) {
        this.devices = devices;
        this.widgetGroupConfigureActivity = widgetGroupConfigureActivity;
        this.container = container;
        this.canControlFibaroRemotely = canControlFibaroRemotely;
        this.generalActivity = widgetGroupConfigureActivity;
    }

    /**
     * Used by the quick action screen: icon taps go to onQuickActionPicked, and
     * widgetGroupConfigureActivity stays null.
     */
    public DevicesCardWidgetAdapter(final ChooseQuickActionsActivity chooseQuickActionsActivity, ArrayList<SmartDevice> devices,
                                    Container container, boolean canControlFibaroRemotely) {
        this.devices = devices;
        this.chooseQuickActionsActivity = chooseQuickActionsActivity;
        this.container = container;
        this.canControlFibaroRemotely = canControlFibaroRemotely;
        this.generalActivity = chooseQuickActionsActivity;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the layout's root params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.devices_card_view_widget, parent, false);
        return new DeviceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        // Every view state is set on each bind, badges included, because a recycled holder may
        // still show another device from an earlier row.
        final SmartDevice device = devices.get(position);
        holder.nameDevice.setText(device.getName());
        // The second text line carries the product label from DeviceProduct, not a room name.
        holder.roomDevice.setText(DeviceProduct.getPrettyProduct(device));
        String type = device.getType();

        // Both branches set visibility, so a recycled holder never keeps a badge from its previous
        // device; GONE also frees the badge's space.
        if (DeviceType.isLocalDevice(device, canControlFibaroRemotely)) {
            holder.localDevice.setVisibility(View.VISIBLE);
        } else {
            holder.localDevice.setVisibility(View.GONE);
        }

        if (DeviceType.toShowBetaIcon(device)) {
            holder.betaDevice.setVisibility(View.VISIBLE);
        } else {
            holder.betaDevice.setVisibility(View.GONE);
        }

        // The image is cleared first, so a null type, or one with no case below, shows no icon
        // rather than the one from the holder's previous row. Sprinkler, Energy Meter, Speaker
        // and Tracker have no case here.
        holder.deviceImage.setImageDrawable(null);
        if (type != null) {
            // A String switch compares with equals, so type strings must match exactly, including
            // case and spacing: "Motion Sensor" hits a case, but "motion sensor" falls through
            // with no icon.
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
                case "Controller": {
                    holder.deviceImage.setImageResource(R.drawable.device_button);
                    break;
                }
                case "Plug": {
                    holder.deviceImage.setImageResource(R.drawable.device_plug);
                    break;
                }
                case "Music Player": {
                    holder.deviceImage.setImageResource(R.drawable.device_media);
                    break;
                }
                case "Temperature Sensor": {
                    holder.deviceImage.setImageResource(R.drawable.device_temperature);
                    break;
                }
                case "Air Monitor": {
                    holder.deviceImage.setImageResource(R.drawable.device_air);
                    break;
                }
                case "Flood Sensor": {
                    holder.deviceImage.setImageResource(R.drawable.device_flood);
                    break;
                }
                case "Door Window Sensor": {
                    holder.deviceImage.setImageResource(R.drawable.device_window);
                    break;
                }
                case "Air Conditioner": {
                    holder.deviceImage.setImageResource(R.drawable.device_aircond);
                    break;
                }
                case "Blind": {
                    holder.deviceImage.setImageResource(R.drawable.device_blind);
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
                case "Garage Door": {
                    holder.deviceImage.setImageResource(R.drawable.device_garage);
                    break;
                }
                case "Presence Sensor": {
                    holder.deviceImage.setImageResource(R.drawable.device_psensor);
                    break;
                }
            }
        }

        // Listeners are set again on every bind so they act on this row's device, not the holder's
        // previous one.
        holder.localDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocalDeviceDialog();
            }
        });

        holder.betaDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the device captured at bind time, so the dialog text follows the brand of
                // the device that was shown.
                showBetaDeviceDialog(device);
            }
        });

        holder.deviceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list again at click time with the bind-time position, so it looks up
                // whatever list devices refers to when the tap happens.
                SmartDevice device = devices.get(position);
                // Only one of the two host activities is set, depending on the constructor used
                if (widgetGroupConfigureActivity != null) {
                    widgetGroupConfigureActivity.onDeviceSelected(device);
                } else {
                    chooseQuickActionsActivity.onQuickActionPicked(device);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // devices must be non-null; an empty list shows no rows.
        return devices.size();
    }

    /**
     * Builds a new Dialog on every tap and keeps no reference to it afterwards; only the
     * closeDialog button dismisses it explicitly.
     */
    private void showLocalDeviceDialog() {
        final Dialog dialog = new Dialog(generalActivity);
        // The transparent window background lets the popup layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        // wlp is the window's own attributes object, so dimAmount is set on it directly; copying
        // it into lp and calling setAttributes then applies the 0.7 dim behind the dialog.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);

        // setContentView must run before the findViewById calls below, since they search this
        // popup layout.
        dialog.setContentView(R.layout.popup_local_device);

        final CustomTextViewRegular txt = (CustomTextViewRegular) dialog.findViewById(R.id.textView33);
        final CustomTextViewRegular localDeviceTop = (CustomTextViewRegular) dialog.findViewById(R.id.localDeviceTop);
        localDeviceTop.setVisibility(View.VISIBLE);
        // getUserSSID must be non-null. With an SSID such as MyWifi, the text is explanation + "
        // MyWifi." followed by explanation_2 and explanation_3, each after a blank line. Otherwise
        // the first paragraph has no SSID and no added period.
        if (!container.getUserSSID().equals("")) {
            txt.setText(generalActivity.getResources().getString(R.string.local_device_explanation) + " " + container.getUserSSID()
                    + ".\n\n" + generalActivity.getResources().getString(R.string.local_device_explanation_2)
                    + "\n\n" + generalActivity.getResources().getString(R.string.local_device_explanation_3));
        } else {
            txt.setText(generalActivity.getResources().getString(R.string.local_device_explanation)
                    + "\n\n" + generalActivity.getResources().getString(R.string.local_device_explanation_2)
                    + "\n\n" + generalActivity.getResources().getString(R.string.local_device_explanation_3));
        }

        // The dialog variable is final so this listener can capture and dismiss it.
        CustomButtonSemiBold ok=(CustomButtonSemiBold)dialog.findViewById(R.id.closeDialog);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showBetaDeviceDialog(SmartDevice device) {
        // Same window setup as the local dialog: transparent background and a 0.7 dim applied
        // through setAttributes.
        final Dialog dialog = new Dialog(generalActivity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);

        dialog.setContentView(R.layout.popup_beta_device);

        final CustomTextViewRegular txt = (CustomTextViewRegular) dialog.findViewById(R.id.textView33);
        // getBrand must be non-null. Brands are compared case-insensitively and in this order, so
        // the first match picks the text, and any brand not listed gets the generic beta text.
        if (device.getBrand().equalsIgnoreCase("Musaic")) {
            // The first two branches pass a resource id to setText, and the last two resolve the
            // string through generalActivity; either way the text comes from the app's string
            // resources.
            txt.setText(R.string.musaic_beta);
        } else if (device.getBrand().equalsIgnoreCase("SmartThings")) {
            txt.setText(R.string.smartthings_beta);
        } else if (device.getBrand().equalsIgnoreCase("Belkin")) {
            txt.setText(generalActivity.getString(R.string.belkinnetcam_beta));
        } else {
            txt.setText(generalActivity.getString(R.string.generaldevice_beta));
        }

        CustomButtonSemiBold ok=(CustomButtonSemiBold)dialog.findViewById(R.id.closeDialog);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Stores the given list itself and calls notifyDataSetChanged, so every visible row is rebound
     * and getItemCount reports the new size.
     */
    public void swapItems(List<SmartDevice> items) {
        this.devices = items;
        notifyDataSetChanged();
    }
}
