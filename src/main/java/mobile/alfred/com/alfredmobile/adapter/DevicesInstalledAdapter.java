/*
 * Renders a list of installation results, one row per OperationResult. Each row shows a device
 * name and a readable product label, both taken from the SmartDevice carried as the result's
 * output object. It also shows a check or close icon chosen from the result code. A recycled row
 * view is reused when Android supplies one; otherwise the item layout is inflated.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;

import unnamed.SmartDevice;
import unnamed.OperationResult;

public class DevicesInstalledAdapter extends ArrayAdapter<OperationResult> {

    private ArrayList<OperationResult> items;
    /**
     * Holds the most recently returned row; it is overwritten on every getView call and holds no
     * state between rows.
     */
    private View v;

    public DevicesInstalledAdapter(Context context, int textViewResourceId, ArrayList<OperationResult> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        v = convertView;
        if (v == null)  {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.installeddevices_item, null);
        }
        CustomTextViewRegular nameTextView = (CustomTextViewRegular) v.findViewById(R.id.nameTextView);
        OperationResult o = items.get(position);
        // The output object is cast to SmartDevice without a check, so every result in the list
        // must carry a SmartDevice, or a ClassCastException is thrown here and again on the
        // product line.
        nameTextView.setText(((SmartDevice)o.getOutputObject()).getName());
        CustomTextViewLight productTextView = (CustomTextViewLight) v.findViewById(R.id.productTextView);

        CustomTextViewRegular moreDetails = (CustomTextViewRegular) v.findViewById(R.id.moreDetails);

        productTextView.setText(DeviceProduct.getPrettyProduct((SmartDevice)o.getOutputObject()));

        ImageView imageSpunta = (ImageView) v.findViewById(R.id.imageSpunta);


        // Only an exact code of 200 counts as success. For example, 201 or 404 both show the close
        // icon and reveal the details text.
        if(o.getCode().intValue()==200){
            imageSpunta.setImageResource(R.drawable.check);
            moreDetails.setVisibility(View.GONE);
        }else{
            imageSpunta.setImageResource(R.drawable.close);
            moreDetails.setVisibility(View.VISIBLE);
        }

        return v;
    }

}
