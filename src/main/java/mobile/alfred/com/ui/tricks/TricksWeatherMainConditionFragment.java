/*
 * Shows two choices for a weather condition and, on a tap, asks the host TricksActivity to move to
 * the page for that choice. onAttach first checks that the host implements
 * OnFragmentInteractionListener, and onCreate then casts it to TricksActivity. Views are bound in
 * onCreateView. Click listeners are attached in onViewCreated, which runs after onCreateView, so
 * both bound fields are set by then.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobile.alfred.com.alfredmobile.R;

public class TricksWeatherMainConditionFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;

    private OnFragmentInteractionListener listener;

    private View rootView;
    private TricksActivity activity;

    @BindView(R.id.specificDay)
    RelativeLayout specificDay;
    @BindView(R.id.daysOfTheWeek)
    RelativeLayout daysOfTheWeek;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate follows onAttach; a host that is not a
        // TricksActivity fails with a ClassCastException.
        activity = (TricksActivity) getActivity();
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Relies on the ButterKnife binding done in onCreateView; without it, specificDay and
     * daysOfTheWeek would be null.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        specificDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // page of the specific-day weather condition
                activity.goToPage(54);
            }
        });
        daysOfTheWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // page of the days-of-the-week weather condition
                activity.goToPage(56);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_weather_condition_ifttt, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement this interface makes attaching fail with a
            // ClassCastException naming the host; the interface itself declares no methods.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }
}
