/*
 * Lists Bluetooth devices found during device installation, showing each device's name in a
 * recycled or newly inflated row.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

public class AdapterQmoteDevice extends ArrayAdapter<BluetoothDevice> {


    private PagerInstallDeviceActivity context;
    private View v;
    private ArrayList<BluetoothDevice> items;

    public AdapterQmoteDevice(PagerInstallDeviceActivity context, int textViewResourceId,
                              ArrayList<BluetoothDevice> objects) {
        super(context, textViewResourceId, objects);

        // getView reads rows through getItem, which uses the list given to the superclass, not
        // this field.
        this.items = objects;
        this.context = context;
        // Logs the device list under the AdapterLocks tag when the adapter is created.
        Log.d("AdapterLocks",objects+"");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        v = convertView;


        if (v == null) {

            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.qmote_devices, null);
        }

        BluetoothDevice bluetoothDevice = getItem(position);


        CustomTextViewRegular nameDevice = (CustomTextViewRegular) v.findViewById(R.id.nameDevice);

        // getName can return null when the device name is not available; TextView shows null as
        // empty text.
        nameDevice.setText(bluetoothDevice.getName());

        return v;

    }

}
