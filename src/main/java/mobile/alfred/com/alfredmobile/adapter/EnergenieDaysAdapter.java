/*
 * Shows alert counts for the motion sensor and door/window sensor dashboards, one row per
 * ValueHolder. Each row shows the name followed by ".00" and the count with a singular or plural
 * label. Either constructor stores its caller in generalActivity, which supplies the label
 * strings. Rows use the holder pattern: widgets are looked up once when a row is inflated, kept in
 * its tag, and read back when Android hands over a recycled view.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.dashboard.DashboardDoorWindowSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardMotionSensorActivity;

import unnamed.ValueHolder;

public class EnergenieDaysAdapter extends ArrayAdapter<ValueHolder> {


    private DashboardMotionSensorActivity dashboardMotionSensorActivity;
    private DashboardDoorWindowSensorActivity dashboardDoorWindowSensorActivity;
    private Activity generalActivity;

    public EnergenieDaysAdapter(DashboardDoorWindowSensorActivity dashboardDoorWindowSensorActivity, int textViewResourceId, List<ValueHolder> objects) {
        super(dashboardDoorWindowSensorActivity, textViewResourceId, objects);
        this.dashboardDoorWindowSensorActivity=dashboardDoorWindowSensorActivity;
        generalActivity = dashboardDoorWindowSensorActivity;
    }
    public EnergenieDaysAdapter(DashboardMotionSensorActivity dashboardMotionSensorActivity, int textViewResourceId, ArrayList<ValueHolder> objects) {
        super(dashboardMotionSensorActivity, textViewResourceId, objects);
        this.dashboardMotionSensorActivity=dashboardMotionSensorActivity;
        generalActivity = dashboardMotionSensorActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        View v = convertView;
        if (v == null)  {
            holder = new Holder();
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.item_energenie, null);

            holder.orario = (CustomTextViewRegular) v.findViewById(R.id.customTextViewRegular5);
            holder.alerts = (CustomTextViewRegular)v.findViewById(R.id.customTextViewRegular2);


            // The tag carries the holder so the recycled-view branch can skip findViewById. Any
            // convertView passed here must have been inflated by this method.
            v.setTag(holder);
        }else{
            holder=(Holder)v.getTag();
        }

        ValueHolder day = getItem(position);
        // For example, a name of "14" is shown as "14.00".
        holder.orario.setText(day.getName()+".00");
        // A count of exactly 1 uses the singular label, giving "1 " followed by the onealert
        // string. Any other count, including 0, uses the plural, for example "3 " followed by the
        // alerts string.
        if(day.getCount()==1)
        holder.alerts.setText(day.getCount().toString()+" "+generalActivity.getString(R.string.onealert));
        else
        holder.alerts.setText(day.getCount().toString()+" "+generalActivity.getString(R.string.alerts));
        return v;
    }


    /**
     * Row widget cache stored in each row's tag.
     */
    public class Holder{
        private CustomTextViewRegular orario;
        private CustomTextViewRegular alerts;

    }
}
