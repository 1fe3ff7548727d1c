/*
 * Shows the installable device kinds as cards, each with an image, a type label and its brands
 * joined by commas. A tap on a card hides the keyboard, tries to close the activity's search bar,
 * records the chosen type on PagerInstallDeviceActivity and moves that activity to its next page,
 * so the adapter drives the activity's flow. swapItems replaces the whole list and redraws every
 * row.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import unnamed.Brand;

public class DeviceToInstallAdapter extends RecyclerView.Adapter<DeviceToInstallAdapter.DeviceViewHolder>{

    private List<Brand> devices;
    /**
     * Holds the item bound last; each onBindViewHolder call overwrites it.
     */
    private Brand device;
    private PagerInstallDeviceActivity activity;

    public DeviceToInstallAdapter(PagerInstallDeviceActivity activity, ArrayList<Brand> devices) {
        this.devices = devices;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * The click handler keeps the bind-time position and reads devices at that index when the card
     * is tapped.
     */
    @Override
    public void onBindViewHolder(final DeviceViewHolder deviceViewHolder, final int position) {
        device = devices.get(position);
        setImageDevice(device, deviceViewHolder);

        //open device
        deviceViewHolder.allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceClickListener(position);
            }
        });

        //TYPE
        DeviceType.setTypeDevice(activity, device.getType(), deviceViewHolder.type);

        //Join the brands with commas, dropping the trailing separator
        String textBrands = "";
        List<String> aux = device.getBrands();
        Iterator<String> iter = aux.iterator();
        while (iter.hasNext()) {
            textBrands += iter.next() + ", ";
        }
        // Cutting the last two characters drops the final ", "; for brands A and B the loop builds
        // "A, B, " and this leaves "A, B". The list must hold at least one brand, since an empty
        // one leaves a string too short to cut.
        textBrands = textBrands.substring(0, textBrands.length() - 2);
        Log.d("textBrands", "" + textBrands);

        // A TextView runs a marquee only while selected, so this lets a long brand line scroll if
        // the layout sets marquee ellipsizing.
        deviceViewHolder.brands.setSelected(true);
        deviceViewHolder.brands.setText(textBrands);
    }

    private void setImageDevice(Brand device, DeviceViewHolder deviceViewHolder){
        DeviceType.setImageDevice(device, deviceViewHolder.imageDevice);
    }

    private void deviceClickListener(int position){
        // Hide keyboard
        Utils.hideKeyboard(activity);
        // Any exception from closing the search bar is swallowed, so the selection still goes
        // ahead.
        try {
            activity.getSearchBar().close();
        } catch (Exception e){}

        Brand selectedBrand = devices.get(position);
        // The type is stored on the activity field before selectDeviceType and showNextPage run.
        activity.selectedDeviceType = selectedBrand.getType();
        activity.selectDeviceType(selectedBrand.getType());
        activity.showNextPage();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false gives the card the RecyclerView's
        // layout parameters and leaves attaching it to the RecyclerView.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.installationdevice_card_view, viewGroup, false);

        return new DeviceViewHolder(itemView);
    }

    public void swapItems(List<Brand> devices){
        this.devices = devices;
        notifyDataSetChanged();
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageDevice;
        private CustomTextViewRegular type;
        private CustomTextViewRegular brands;
        private CardView allLayout;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            imageDevice = (ImageView) itemView.findViewById(R.id.typeImageView);
            type = (CustomTextViewRegular) itemView.findViewById(R.id.type);
            // The brand text goes into the view with id room.
            brands = (CustomTextViewRegular) itemView.findViewById(R.id.room);
            allLayout = (CardView)itemView.findViewById(R.id.allLayout);
        }
    }
}
