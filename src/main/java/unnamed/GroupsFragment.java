/*
 * Shows device-type groups as a card grid with a search box, where a group is a device type shared
 * by at least two devices. Devices come from the activity in onCreate and from the shared
 * Container on each updateGroups call. buildGroups counts them per type into groups, which is
 * sorted with GroupsComparator and passed to two GroupsCardAdapter instances, one for the full
 * grid and one backed by searchResults. Typing in the search view filters groups by raw or
 * translated type and swaps which grid is visible, reusing the 'no groups' panel as the not-found
 * message.
 */
package unnamed;

import android.app.Activity;
import android.app.SearchManager;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.GroupsCardAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.GroupsComparator;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.PagerHomeTabActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsFragment extends Fragment{
    /**
     * Declares no methods, yet onAttach still requires the host activity to implement it.
     */
    public interface GroupsFragmentListener {
    }

    private GroupsFragmentListener listener;

    /**
     * Number of cards to be displayed in a row
     */
    private int spanCount = 2;

    /**
     * Column names for the MatrixCursor built during a search: the group's index as the row id,
     * then its type.
     */
    private static final String[] searchColumns = new String[]{
            "_id",  // offset 0
            SearchManager.SUGGEST_COLUMN_TEXT_1,  // offset 1
    };


    /**
     * Filled by buildGroups, which only appends; updateGroups clears it first, so each refresh
     * starts from empty.
     */
    public ArrayList<DeviceTypeGroup> groups;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public SearchView searchView;
    private GroupsCardAdapter groupsAdapter;
    private String firstParam;
    private String secondParam;
    private PagerHomeTabActivity activity;
    private RecyclerView searchRecyclerView;
    /**
     * Backing list of searchAdapter, cleared and refilled on every non-empty query.
     */
    private LinkedList<DeviceTypeGroup> searchResults;
    private GroupsCardAdapter searchAdapter;
    private User user;
    private RelativeLayout noGroupsView;
    /**
     * Starts as the activity's list and is replaced by the container's list in updateGroups.
     */
    private ArrayList<SmartDevice> devices;
    private CustomTextViewBold titleText;
    private CustomTextViewRegular subtitleText;
    private Container container;

    public GroupsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Asks the activity to rebuild its options menu, so onCreateOptionsMenu runs and adds the
        // search item.
        getActivity().supportInvalidateOptionsMenu();

        activity = (PagerHomeTabActivity) getActivity();
        container = ((GideonApplication) activity.getApplication()).getContainer();

        user = activity.user;
        // The device list is whatever activity.getDevices() returns; a null result is
        // replaced with an empty list in onViewCreated.
        devices = activity.getDevices();
        groups = new ArrayList<>();

        configureSearchView();

        // Each adapter wraps a list that was created just before it: groups for the main grid,
        // searchResults for the search grid.
        groupsAdapter = new GroupsCardAdapter(activity, groups);
        searchResults = new LinkedList<>();
        searchAdapter = new GroupsCardAdapter(activity, searchResults);
        if (getArguments() != null) {

            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    /**
     * Builds groups from the activity's device list and sets up both grids, then calls
     * updateGroups. That call clears groups and rebuilds them from the container's list, so the
     * container's list decides what is finally shown.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);

        readNumberOfGroups();

        layoutManager = new GridLayoutManager(activity, spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        if (devices == null) {
            devices = new ArrayList<>();
        }
        // An empty device list skips buildGroups and shows the no-groups panel; otherwise
        // buildGroups sets the panel from the resulting group count.
        if(devices.size() == 0){
            noGroupsView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            noGroupsView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            buildGroups();
        }
        // GroupsComparator sets the on-screen order of the groups.
        Collections.sort(groups, new GroupsComparator());

        recyclerView.setAdapter(groupsAdapter);
        GridLayoutManager searchLayoutManager = new GridLayoutManager(activity, spanCount);
        searchLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        searchRecyclerView.setAdapter(searchAdapter);

        // Guest status is read from the container user's role, compared ignoring case, and guests
        // get zero padding on both grids.
        if (container.getUser().getRole().equalsIgnoreCase("guest")) {
            recyclerView.setPadding(0, 0, 0, 0);
            searchRecyclerView.setPadding(0, 0, 0, 0);
        }
        updateGroups(container);
    }

    /**
     * Only inflates the layout and finds the views; onViewCreated uses them afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(mobile.alfred.com.alfredmobile.R.layout.fragment_group_fragment_card, container, false);
        titleText = (CustomTextViewBold) view.findViewById(mobile.alfred.com.alfredmobile.R.id.view39);
        subtitleText = (CustomTextViewRegular) view.findViewById(mobile.alfred.com.alfredmobile.R.id.view9);
        noGroupsView = (RelativeLayout) view.findViewById(mobile.alfred.com.alfredmobile.R.id.noGroup);
        recyclerView = (RecyclerView) view.findViewById(mobile.alfred.com.alfredmobile.R.id.cardList);
        searchRecyclerView = (RecyclerView) view.findViewById(mobile.alfred.com.alfredmobile.R.id.cardList_search);

        return view;
    }

    /**
     * Reads the integer number_groups from the activity's preference JSON into spanCount. A null
     * JSON string or a missing or null key leaves it unchanged, and a parse error is printed and
     * also leaves it unchanged.
     */
    private void readNumberOfGroups() {
        if (activity.userPreferencesJson != null) {
            try {
                JSONObject userPreferences = new JSONObject(activity.userPreferencesJson);
                if (userPreferences.has("number_groups") && !userPreferences.isNull("number_groups")) {
                    this.spanCount = userPreferences.getInt("number_groups");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups the devices by type and keeps only the types
     * that have more than one device
     */
    private void buildGroups() {
        // The first device of a type creates a group with count 1, and each later device of that
        // type adds 1. For example, types Light, Light and Thermostat give Light=2 and
        // Thermostat=1, so only the Light group survives the removal below.
        for (SmartDevice device : devices) {

            String tmp = device.getType();
            String group = tmp;

            boolean groupExists = false;
            for (DeviceTypeGroup existingGroup : groups) {
                // Types are compared with equals, so 'light' and 'Light' would form separate
                // groups.
                if (existingGroup.getType().equals(group)) {
                    groupExists = true;
                    break;
                }
            }

            if (!groupExists) {
                DeviceTypeGroup newGroup = new DeviceTypeGroup();
                newGroup.setType(group);
                newGroup.setNumberDevices(1);
                groups.add(newGroup);
            } else {
                for (DeviceTypeGroup g : groups) {
                    if (g.getType().equals(device.getType())) {
                        g.setNumberDevices(g.getNumberDevices() + 1);
                    }
                }
            }
        }
        // Removal runs after all devices are counted, so a type is dropped only when exactly one
        // device has it.
        ArrayList<DeviceTypeGroup> groupsToRemove = new ArrayList();
        for (DeviceTypeGroup group : groups) {
            if (group.getNumberDevices() == 1) {
                groupsToRemove.add(group);
            }
        }
        groups.removeAll(groupsToRemove);
        // Panel visibility follows groups, so a home whose devices all have different types still
        // shows the no-groups panel.
        if(groups.size() == 0){
            noGroupsView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            noGroupsView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails early with a ClassCastException if the host activity does not implement
            // GroupsFragmentListener.
            listener = (GroupsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * hide the keyboard from a fragment
     */
    public void hideKeyboard(){
        if(activity != null){
            Utils.hideKeyboard(activity);
        }
    }

    /**
     * Refreshes from the container: it clears groups, rereads the column count, installs a new
     * layout manager, rebuilds and sorts the groups, passes them to both adapters and clears the
     * search query.
     */
    public void updateGroups(Container container) {
        groups.clear();
        // The user is refreshed from the container on every call.
        user = container.getUser();
        readNumberOfGroups();
        layoutManager = new GridLayoutManager(activity, spanCount);
        layoutManager.setSpanCount(spanCount);
        recyclerView.setLayoutManager(layoutManager);
        devices = container.getDevices();
        if(devices.size() == 0){
            noGroupsView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            noGroupsView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            buildGroups();
        }
        Collections.sort(groups, new GroupsComparator());
        if (groupsAdapter != null) {
            groupsAdapter.swapItems(groups);
        }
        if (searchAdapter != null) {
            searchAdapter.swapItems(groups);
        }
        // Clearing the query and the focus drops any filter left over from an earlier search.
        searchView.setQuery("", true);
        searchView.clearFocus();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchView.setId(R.id.id_searchview);
        searchView.setQueryHint(Html.fromHtml("<font color = #f1f1f1>" +
                this.getResources().getString(R.string.search) + "</font>"));
        // This call replaces the hint set just above, so the search_device_group string is what is
        // shown.
        searchView.setQueryHint(getString(R.string.search_device_group));
        // Tapping the search view calls activity.getDevices(); its returned list is not
        // used here.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getDevices();
            }
        });


        MenuItem searchMenuItem = menu.add("Search").setIcon(R.drawable.search);
        // COLLAPSE_ACTION_VIEW keeps the search collapsed to an icon until it is tapped, and
        // IF_ROOM lets it move to the overflow menu.
        searchMenuItem.setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView; filtering happens on
                // every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                String userFeedback = s.toLowerCase();
                Log.d("onQueryTextChange", "" + userFeedback);
                if (userFeedback.equalsIgnoreCase("")) {

                    // An empty query hides the search grid and shows the main grid again. The
                    // no-groups panel is hidden only when groups exist.
                    if (searchRecyclerView != null) {
                        searchRecyclerView.setVisibility(View.GONE);
                        if (groups.size() > 0) {
                            noGroupsView.setVisibility(View.GONE);
                        }
                    }
                    recyclerView.setVisibility(View.VISIBLE);

                } else {

                    MatrixCursor cursor = new MatrixCursor(searchColumns);
                    searchResults.clear();
                    // A group matches when its lowercased type or translated type, trimmed,
                    // contains the trimmed query; for example, 'lig' matches type 'Light' through
                    // 'light'. The contains check adds each group at most once, in the order of
                    // groups.
                    for (int i = 0; i < groups.size(); i++) {
                        String check_group = groups.get(i).getType().toLowerCase();
                        Log.d("onQueryTextChange", "check_group " + check_group);

                        if (check_group.trim().contains(userFeedback.trim())) {
                            cursor.addRow(new String[]{String.valueOf(i), groups.get(i).getType()});
                            if (!searchResults.contains(groups.get(i))) {
                                searchResults.add(groups.get(i));
                            }
                        }

                        // The translated type name is looked up from the group type as stored,
                        // then lowercased like the query.
                        String translated_name_type = DeviceType.getTranslatedNameType(getContext(), groups.get(i).getType()).toLowerCase();


                        if (translated_name_type.trim().contains(userFeedback.trim())) {
                            cursor.addRow(new String[]{String.valueOf(i), groups.get(i).getType()});
                            if (!searchResults.contains(groups.get(i))) {
                                searchResults.add(groups.get(i));
                            }
                        }
                    }

                    Log.d("onQueryTextChange", "filterGroups " + String.valueOf(searchResults));

                    // While a query is active, the search grid takes the place of the main grid.
                    searchAdapter.swapItems(searchResults);

                    recyclerView.setVisibility(View.GONE);
                    searchRecyclerView.setVisibility(View.VISIBLE);

                    // With no hits, the no-groups panel shows the 'no group found' title and hides
                    // its subtitle. With hits, the panel is hidden and its normal wording is
                    // restored.
                    if (searchResults.size() == 0) {
                        noGroupsView.setVisibility(View.VISIBLE);
                        titleText.setText(R.string.no_group_found);
                        subtitleText.setVisibility(View.INVISIBLE);
                    } else {
                        noGroupsView.setVisibility(View.GONE);
                        titleText.setText(getResources().getString(R.string.text_no_group));
                        subtitleText.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When this fragment is on screen but is leaving the user's view, the query is cleared and
        // the panel texts are set back to the no-groups wording that a search may have changed.
        if (isVisible() && !isVisibleToUser) {
            searchView.setQuery("", true);
            if (groups.size() > 0) {
                noGroupsView.setVisibility(View.GONE);
            }
            titleText.setText(getResources().getString(R.string.text_no_group));
            subtitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces searchView with a new SearchView whose text, hint and icons use the app's colors
     * and search drawable. The view ids are taken from the support design R, because R in this
     * file is the app's own.
     */
    private void configureSearchView() {
        searchView = new SearchView(activity);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(android.support.design.R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.parseColor("#F1F1F1"));
        searchAutoComplete.setHintTextColor(Color.parseColor("#80F1F1F1"));

        ImageView search_button = (ImageView) searchView.findViewById(android.support.design.R.id.search_button);
        ImageView search_mag_icon = (ImageView) searchView.findViewById(android.support.design.R.id.search_mag_icon);
        search_button.setImageResource(R.drawable.search);
        search_mag_icon.setImageResource(R.drawable.search);
    }
}
