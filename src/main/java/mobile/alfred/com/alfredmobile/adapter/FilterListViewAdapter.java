/*
 * Shows brand cards for the device-installation pager, one per SearchInstallItem. Each card's logo
 * is chosen from the item's brand name with spaces removed. Tapping a card writes the item's type
 * and brand onto the activity's public fields and moves the activity's pager to index 2, where the
 * next page can read them. The searchInstallItem field is overwritten by every bind and click, so
 * it only ever holds the last item touched.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.constants.Brands;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import unnamed.SearchInstallItem;

public class FilterListViewAdapter extends RecyclerView.Adapter<FilterListViewAdapter.DeviceViewHolder> {


    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        private CardView allLayout;
        private ImageView logoCard;

        public DeviceViewHolder(View v) {
            super(v);
            logoCard = (ImageView) v.findViewById(R.id.logoCard);
            allLayout =  (CardView) v.findViewById(R.id.allLayout);
        }
    }


    private List<SearchInstallItem> devices;


    private PagerInstallDeviceActivity activity;
    private SearchInstallItem searchInstallItem;


    public FilterListViewAdapter(PagerInstallDeviceActivity activity, ArrayList<SearchInstallItem> devices) {
        this.devices = devices;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder deviceViewHolder, final int i) {
        // The shared field ends up holding the most recently bound row, not necessarily this one.
        // For that reason, the click handler looks the item up again by position.
        searchInstallItem = devices.get(i);
        Log.d("CURRENT searchInstallItem" , "" + searchInstallItem.toString());
        setBrandImage(searchInstallItem, deviceViewHolder);

        deviceViewHolder.allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                deviceClickListener(i);
            }
        });

    }


    private void setBrandImage(final SearchInstallItem device, DeviceViewHolder deviceViewHolder) {
        // Spaces are stripped before the logo lookup, so a brand "Brand One" is looked up as
        // "BrandOne".
        Brands.setLogo(deviceViewHolder.logoCard , device.getBrand().replace(" ", ""));
    }

    private void deviceClickListener(int position) {
        searchInstallItem = devices.get(position);
        // type and brand must be set before the page change, so the page shown next finds them
        // already filled.
        activity.type = searchInstallItem.getType();
        activity.brand = searchInstallItem.getBrand();
        // Pager indexes start at 0, so 2 is the third page.
        activity.getPager().setCurrentItem(2);
    }


    @Override
    public DeviceViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.installationdevice_inside_card_view, viewGroup, false);
        return new DeviceViewHolder(itemView);
    }

}
