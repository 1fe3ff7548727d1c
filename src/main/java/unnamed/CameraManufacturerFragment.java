/*
 * Shows a list of camera manufacturers read from a raw text resource, plus a search box that swaps
 * in a second list narrowed to entries starting with the typed text. Tapping a row in either list
 * passes that row's text to the hosting PagerCameraInstallationActivity through updateFragment,
 * then moves the pager to page one. onCreateView runs setupViews, which loads the manufacturers
 * first because both adapters and the search snapshot are built from that list. The activity field
 * is assigned only after setupViews, and setMenuVisibility relies on it to set the action bar
 * title. onAttach requires the host to implement OnManufacturerListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Scanner;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.ListManufacturerListViewAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.installation.camera.PagerCameraInstallationActivity;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CameraManufacturerFragment.OnManufacturerListener} interface
 * to handle interaction events.
 */
public class CameraManufacturerFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onAttach and cleared in onDetach; the interface declares no methods, so the cast only
     * checks the host's type.
     */
    private OnManufacturerListener listener;

    /**
     * Both argument strings stay null when the fragment is created without an arguments bundle.
     */
    private String firstArg;
    private String secondArg;

    private ListView manufacturerListView;
    private ListView filterListView;
    private ListManufacturerListViewAdapter manufacturerAdapter;
    private ListManufacturerListViewAdapter filterAdapter;
    /**
     * Lower-cased, de-duplicated tokens from the raw resource, in file order; backs the unfiltered
     * list.
     */
    private ArrayList<String> manufacturers;
    /**
     * Backing list of filterAdapter, changed in place so the adapter picks up each new result
     * after notifyDataSetChanged.
     */
    private ArrayList<String> filteredItems;

    /**
     * Null until onCreateView finishes, which is why setMenuVisibility checks it before use.
     */
    private PagerCameraInstallationActivity activity;

    public CameraManufacturerFragment() {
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
        View rootView = inflater.inflate(R.layout.fragment_camera_installation_choose_manufacturer, container, false);

        setupViews(rootView);

        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        activity = (PagerCameraInstallationActivity) getActivity();


        return rootView;
    }

    private void setupViews(View v) {
        // Must run first: the adapter below and the search snapshot further down both read
        // manufacturers.
        loadManufacturers();

        manufacturerAdapter = new ListManufacturerListViewAdapter(getActivity(), android.R.layout.simple_list_item_1, manufacturers);
        manufacturerListView = (ListView) v.findViewById(R.id.manufacturerListView);
        manufacturerListView.setAdapter(manufacturerAdapter);
        manufacturerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The name comes from the tapped row's nameTextView rather than from the position,
                // so the value sent is exactly the text the adapter rendered.
                CustomTextViewBold text = (CustomTextViewBold) view.findViewById(R.id.nameTextView);
                Log.d("TAG", "category " + text.getText().toString());
                ((PagerCameraInstallationActivity) getActivity()).updateFragment(text.getText().toString());
                ((PagerCameraInstallationActivity) getActivity()).goToPageOne();
            }
        });


        // Starts empty and is filled only by the search listeners below.
        filteredItems = new ArrayList<>();
        filterAdapter = new ListManufacturerListViewAdapter(getActivity(), android.R.layout.simple_list_item_1, filteredItems);
        filterListView = (ListView) v.findViewById(R.id.filterDeviceListView);
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                CustomTextViewBold text = (CustomTextViewBold) view.findViewById(R.id.nameTextView);
                Log.d("TAG", "category " + text.getText().toString());
                ((PagerCameraInstallationActivity) getActivity()).updateFragment(text.getText().toString());
                ((PagerCameraInstallationActivity) getActivity()).goToPageOne();
            }
        });


        final CustomEditTextRegular search = (CustomEditTextRegular) v.findViewById(R.id.searchEditText);

        // A one-time copy of the full list; each search rebuilds filteredItems from it rather than
        // from the previous, narrower result.
        final ArrayList<String> filter = new ArrayList<>();
        filter.addAll(manufacturers);


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A non-empty query shows the filtered list and an empty one shows the full list
                // again. Clearing the field therefore restores the full list without touching
                // filteredItems.
                if (!search.getText().toString().equalsIgnoreCase("")) {

                    manufacturerListView.setVisibility(View.GONE);
                    filterListView.setVisibility(View.VISIBLE);

                    ArrayList<String> toRemove = new ArrayList<String>();

                    // Removing and then re-adding the snapshot resets filteredItems to the full
                    // list in its original order, discarding the previous result. For example,
                    // after "ax" left only "axe", typing "a" refills everything and then keeps
                    // every entry starting with "a".
                    filteredItems.removeAll(filter);
                    filteredItems.addAll(filter);

                    // Misses are collected first and removed afterwards, because removing from the
                    // list while iterating it would throw ConcurrentModificationException.
                    for (String t: filteredItems)
                    {
                        // The prefix match ignores case on both sides, so the query "Ax" keeps
                        // "axe" but drops "max".
                        if(!t.toLowerCase().startsWith(s.toString().toLowerCase()))
                            toRemove.add(t);
                    }

                    filteredItems.removeAll(toRemove);

                    filterAdapter.notifyDataSetChanged();
                }else
                {
                    manufacturerListView.setVisibility(View.VISIBLE);
                    filterListView.setVisibility(View.GONE);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        search.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so one Enter press filters once rather than once on
                // press and again on release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        {

                            // Same reset-and-filter as typing, but the prefix is read from the
                            // field; the visibility of the two lists is left as the text watcher
                            // set it.
                            filteredItems.removeAll(filter);
                            filteredItems.addAll(filter);

                            ArrayList<String> toRemove = new ArrayList<String>();

                            for (String t: filteredItems)
                            {
                                if(!t.toLowerCase().startsWith(search.getText().toString().toLowerCase()))
                                    toRemove.add(t);
                            }

                            filteredItems.removeAll(toRemove);

                            filterAdapter.notifyDataSetChanged();

                            // Hide keyboard
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);

                            // Returning true consumes Enter so the edit text does not process it
                            // further; every other key returns false and is handled normally.
                            return true;
                        }
                        default:
                            break;
                    }
                }

                return false;
            }
        });

    }

    private void loadManufacturers() {
        manufacturers = new ArrayList<>();

        // Scanner.next splits on whitespace, so a manufacturer name containing a space becomes two
        // separate entries.
        Scanner s = new Scanner(getResources().openRawResource(R.raw.sources));
        try {
            while (s.hasNext()) {
                String toAdd = s.next().toLowerCase();
                // Lower-casing before the contains check merges "Abc" and "abc" into one entry;
                // the first occurrence keeps its position.
                if (!manufacturers.contains(toAdd))
                    manufacturers.add(toAdd);
            }
        } finally {
            // Closing in finally releases the resource stream even if reading throws.
            s.close();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnManufacturerListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the host activity, so a wrong host fails as soon as
            // the fragment attaches.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment does not keep the detached activity reachable.
        listener = null;
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
          // The title is set only when the fragment becomes visible and its view has already been
          // created; otherwise the call does nothing beyond the superclass.
          if (isVisibleToUser) {
            if (activity != null) {
                activity.setActionBarTitle(getString(R.string.select_manufacturer));

            }
        }
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnManufacturerListener {
    }

}
