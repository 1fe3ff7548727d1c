package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.DaysPerWeekAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Page 16 of the trick editor: the days of the week of a time condition. Each tap on a day checks
 * or unchecks it in days, a JSON array of English day names such as ["Monday","Friday"]. The
 * activity's Next copies days into its timeSettings and goes back to the time page. Each time the
 * page is shown, days starts again from the days stored in timeSettings.
 */
public class TimeSettingFragment extends Fragment {

    /**
     * The days checked, in the order they were checked.
     */
    public JSONArray days = new JSONArray();

    private static final String[] DAY_NAMES = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    private TricksActivity activity;
    private ListView daysList;
    private String[] dayLabels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (TricksActivity) getActivity();
        // The days list of the trick pages' pickers; here it fills the page and Next replaces the
        // close button.
        View view = inflater.inflate(R.layout.popup_time_frame_picker, container, false);
        CustomTextViewRegular title = (CustomTextViewRegular) view.findViewById(android.support.v4.R.id.text);
        title.setText(getString(R.string.days_of_week));
        view.findViewById(R.id.closeDialog).setVisibility(View.GONE);

        // Monday-first, the order in which positions map to DAY_NAMES
        dayLabels = new String[]{getString(R.string.monday), getString(R.string.tuesday), getString(R.string.wednesday),
                getString(R.string.thursday), getString(R.string.friday), getString(R.string.saturday), getString(R.string.sunday)};

        daysList = (ListView) view.findViewById(R.id.listViewDays);
        daysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                String day = DAY_NAMES[position];
                ImageView check = (ImageView) row.findViewById(R.id.imageViewCheck);
                int index = indexOf(day);
                if (index >= 0) {
                    days.remove(index);
                    check.setVisibility(View.INVISIBLE);
                } else {
                    days.put(day);
                    check.setVisibility(View.VISIBLE);
                }
            }
        });

        loadDays();
        // the page may have become current before it was attached
        if (isMenuVisible()) {
            activity.rightButton.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * The pager calls this when the page becomes current, possibly before the view exists.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        activity = (TricksActivity) getActivity();
        if (visible && activity != null) {
            loadDays();
            // any choice of days, none included, can be confirmed
            activity.rightButton.setVisibility(View.VISIBLE);
        }
    }

    private void loadDays() {
        days = new JSONArray();
        if (activity != null && activity.timeSettings != null && activity.timeSettings.getDays() != null) {
            try {
                days = new JSONArray(activity.timeSettings.getDays());
            } catch (JSONException e) {
                days = new JSONArray();
            }
        }
        if (daysList != null) {
            daysList.setAdapter(new DaysPerWeekAdapter(activity, android.R.layout.simple_list_item_1, dayLabels, days.toString()));
        }
    }

    private int indexOf(String day) {
        for (int i = 0; i < days.length(); i++) {
            if (day.equals(days.optString(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Implemented by the activity hosting this page.
     */
    public interface OnFragmentInteractionListener {
    }
}
