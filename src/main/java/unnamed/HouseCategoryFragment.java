/*
 * During home setup, lets the user pick a building type and enter a house name, writing both
 * directly into the Home object returned by the host PagerSetUpHomeActivity. The list shows
 * localized labels, but the category stored is a fixed English string chosen by row position, and
 * the same string is handed to the adapter as its current item. The name field writes through on
 * every keystroke. setMenuVisibility sets the host's title when this page is shown and hides the
 * host's skip view when it is not.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.ListViewOnlyOneClickAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HouseCategoryFragment.OnCategoryListener} interface
 * to handle interaction events.
 */
public class HouseCategoryFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Assigned in onAttach only as a type check on the host; it is cleared in onDetach.
     */
    private OnCategoryListener listener;

    private String firstArg;
    private String secondArg;

    private ListView categoryListView;
    private ListViewOnlyOneClickAdapter categoryAdapter;

    private PagerSetUpHomeActivity activity;

    /**
     * The object from activity.getHome(); the category and name setters below act on whatever
     * object that call returns.
     */
    private Home houseData;

    private CustomEditTextRegular houseNameField;

    public HouseCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_choose_category, container, false);

        // Must come before getHome and before the adapter, which both use the activity.
        activity = (PagerSetUpHomeActivity) getActivity();

        categoryListView = (ListView) rootView.findViewById(R.id.setting_category_home_listView);

        houseData = activity.getHome();

        houseNameField = (CustomEditTextRegular) rootView.findViewById(R.id.nameHouse);

        // The order of these labels must match the position checks in the click listener, or a tap
        // would store a different category than the one displayed.
        String[] house = new String[]{getString(R.string.town_house), getString(R.string.beach_house), getString(R.string.flat), getString(R.string.country_house), getString(R.string.business_space), getString(R.string.mountain_house)};


        categoryAdapter = new ListViewOnlyOneClickAdapter(activity, android.R.layout.simple_list_item_1, house);
        categoryListView.setAdapter(categoryAdapter);


        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Closes the keyboard, which may still be open from the name field, when a
                // category is chosen.
                Utils.hideKeyboard(activity);

                // Maps a position to a fixed English value regardless of locale: tapping the third
                // row (pos 2) stores "Flat" even when its label is translated. Positions outside 0
                // to 5 change nothing, apart from the redraw below.
                if (pos == 0) {
                    categoryAdapter.setCurrentItem("Town House");
                    houseData.setCategory("Town House");
                } else if (pos == 1) {
                    categoryAdapter.setCurrentItem("Beach House");
                    houseData.setCategory("Beach House");
                } else if (pos == 2) {
                    categoryAdapter.setCurrentItem("Flat");
                    houseData.setCategory("Flat");
                } else if (pos == 3) {
                    categoryAdapter.setCurrentItem("Country House");
                    houseData.setCategory("Country House");
                } else if (pos == 4) {
                    categoryAdapter.setCurrentItem("Business Space");
                    houseData.setCategory("Business Space");
                } else if (pos == 5) {
                    categoryAdapter.setCurrentItem("Mountain House");
                    houseData.setCategory("Mountain House");
                }

                // Redraws the list so the row highlight follows the newly set current item.
                categoryAdapter.notifyDataSetChanged();


            }
        });

        houseNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change overwrites the name, so clearing the field stores an empty string.
                houseData.setName(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }


    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnCategoryListener {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnCategoryListener) activity;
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

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);

        // Fetched again here because setMenuVisibility can run before onCreateView has set the
        // field; it is null while the fragment is detached.
        activity = (PagerSetUpHomeActivity) getActivity();
        if (activity != null) {
            if (isVisibleToUser) {
                activity.getTitleView().setText(getResources().getString(R.string.type_of_your_building));
            } else {
                // Hiding the skip view when this page is left pairs with InviteGuestFragment,
                // which makes the skip view visible again.
                activity.getSkipView().setVisibility(View.INVISIBLE);
            }
        }
    }


}
