/*
 * Shows the home's smart devices as a grid of cards, with a search box in the action bar and
 * drag-to-reorder on the main grid. onCreate builds the search view, two DevicesCardAdapter
 * instances and the ItemTouchHelper; one adapter shows devices and the other shows searchResults.
 * onCreateView only finds the views, and onViewCreated then gives both grids layout managers sized
 * from the user's preferences and loads data through updateDevices. updateDevices takes the device
 * list from the shared Container, sorts it with ItemsSorting, pushes it into both adapters and
 * hands it back to the activity. Typing in the search view filters devices into searchResults and
 * swaps which of the two grids is visible, reusing the 'no devices' panel as the not-found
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
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import java.util.LinkedList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.adapter.DevicesCardAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.OnStartDragListener;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.SimpleItemTouchHelperCallback;
import mobile.alfred.com.ui.PagerHomeTabActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesFragment extends Fragment implements OnStartDragListener {
    /**
     * Callback contract for the host activity. onAttach throws a ClassCastException if the
     * activity does not implement it, and the reference is kept in listener only between onAttach
     * and onDetach.
     */
    public interface DevicesFragmentListener {
        ArrayList<SmartDevice> getDevices();

        void setDevices(ArrayList<SmartDevice> devices);

        void saveDevicesOrder(java.util.List<SmartDevice> devices);

        mobile.alfred.com.alfredmobile.adapter.ViewPagerHomeAdapter getPagerAdapter();

        void reloadHome();

        void reloadPager();

        void dismissProgress();

        void showErrorDialog(String reason);

        void showToast(String msg);

        void showMessage(String msg);

        void setUserPreferences(String prefs);
    }
    private DevicesFragmentListener listener;

    /**
     * Number of cards to be displayed in a row
     */
    private int spanCount = 2;

    /**
     * Column names for the MatrixCursor built during a search: the matching device's index as the
     * row id, then the text that matched.
     */
    private static final String[] searchColumns = new String[]{
            "_id",  // offset 0
            SearchManager.SUGGEST_COLUMN_TEXT_1,  // offset 1
    };

    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    private DevicesCardAdapter devicesAdapter;

    /**
     * After updateDevices this is the list returned by container.getDevices(), in the container's
     * order. The search loop walks this list, while both adapters get the list returned by
     * ItemsSorting.
     */
    public ArrayList<SmartDevice> devices;
    private String firstParam;
    private String secondParam;
    private PagerHomeTabActivity activity;
    private RecyclerView searchRecyclerView;
    private DevicesCardAdapter searchAdapter;
    private User user;
    public SearchView searchView;
    /**
     * Backing list of searchAdapter. It is cleared and refilled on every non-empty query and holds
     * each matching device at most once.
     */
    private LinkedList<SmartDevice> searchResults;
    private RelativeLayout noDevicesView;
    private CustomTextViewBold titleText;
    private CustomTextViewRegular subtitleText;
    /**
     * Built in onCreate around devicesAdapter and attached in onViewCreated to recyclerView only,
     * so cards can be dragged only in the main grid.
     */
    private ItemTouchHelper touchHelper;
    private Container container;

    public DevicesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Asks the activity to rebuild its options menu, so onCreateOptionsMenu runs and adds this
        // fragment's search item.
        getActivity().supportInvalidateOptionsMenu();

        // The host must be a PagerHomeTabActivity. user, isGuest, canControlRemotely and
        // userPreferencesJson are all read from it.
        activity = (PagerHomeTabActivity) getActivity();
        container = ((GideonApplication)activity.getApplication()).getContainer();
        user = activity.user;

        searchView = new SearchView(activity);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.parseColor("#8Cf1f1f1"));
        searchAutoComplete.setHintTextColor(Color.parseColor("#8Cf1f1f1"));
        // configureSearchView creates and styles the SearchView kept in searchView, and
        // onCreateOptionsMenu and updateDevices both work with that instance.
        configureSearchView();

        devices = new ArrayList<>();
        searchResults = new LinkedList<>();
        // Both adapters receive this fragment as their last argument, the OnStartDragListener. The
        // guest and remote-control flags come from the activity.
        devicesAdapter = new DevicesCardAdapter(activity, devices, activity.isGuest, container, activity.canControlRemotely, this);
        searchAdapter = new DevicesCardAdapter(activity, searchResults, activity.isGuest, container, activity.canControlRemotely, this);

        // The callback wraps devicesAdapter only, so a reorder made by dragging changes the main
        // list and not the search results.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(devicesAdapter);
        touchHelper = new ItemTouchHelper(callback);

        // Arguments are optional; without them firstParam and secondParam stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    /**
     * Runs after onCreateView, so recyclerView and searchRecyclerView are already found here. Both
     * grids get a vertical GridLayoutManager with spanCount columns, then updateDevices loads the
     * data and the drag helper is attached.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);
        // The preference is read before the layout manager is built, so the grid starts with the
        // saved column count.
        readNumberOfDevices();
        layoutManager = new GridLayoutManager(activity, spanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(devicesAdapter);

        //set data and list adapter
        GridLayoutManager searchLayoutManager = new GridLayoutManager(activity, spanCount);
        searchLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        searchRecyclerView.setAdapter(searchAdapter);

        // Guest users get zero padding on both grids.
        if (activity.isGuest) {
            recyclerView.setPadding(0, 0, 0, 0);
            searchRecyclerView.setPadding(0, 0, 0, 0);
        }

        // Requires the views, both adapters and searchView to be set, which onCreate and
        // onCreateView have done by this point.
        updateDevices(container);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Only inflates the layout and finds the views; layout managers and adapters are attached
     * later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(mobile.alfred.com.alfredmobile.R.layout.fragment_devices_card, container, false);
        noDevicesView = (RelativeLayout) view.findViewById(mobile.alfred.com.alfredmobile.R.id.noDevices);
        titleText = (CustomTextViewBold) view.findViewById(mobile.alfred.com.alfredmobile.R.id.view39);
        subtitleText = (CustomTextViewRegular) view.findViewById(mobile.alfred.com.alfredmobile.R.id.view9);
        recyclerView = (RecyclerView) view.findViewById(mobile.alfred.com.alfredmobile.R.id.cardList);
        searchRecyclerView = (RecyclerView) view.findViewById(mobile.alfred.com.alfredmobile.R.id.cardList_search);

        return view;
    }

    /**
     * Takes a card's view holder and starts a drag through touchHelper.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /**
     * Replaces searchView with a new SearchView whose query text, hint and both icons use the
     * app's colors and search drawable. The view ids come from the support library's R imported at
     * the top of the file.
     */
    private void configureSearchView() {
        searchView = new SearchView(activity);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.parseColor("#F1F1F1"));
        searchAutoComplete.setHintTextColor(Color.parseColor("#80F1F1F1"));

        ImageView search_button = (ImageView) searchView.findViewById(R.id.search_button);
        ImageView search_mag_icon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        search_button.setImageResource(mobile.alfred.com.alfredmobile.R.drawable.search);
        search_mag_icon.setImageResource(mobile.alfred.com.alfredmobile.R.drawable.search);
    }

    /**
     * Fails early with a ClassCastException if the host activity does not implement
     * DevicesFragmentListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (DevicesFragmentListener) activity;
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
     * Reloads the device list from the container and
     * shows the 'no devices' view when the list is empty
     * @param container holding the current device list
     */
    public void updateDevices(Container container) {
        // A new layout manager is installed on every refresh, so a changed number_devices
        // preference changes the column count.
        readNumberOfDevices();
        layoutManager = new GridLayoutManager(activity, spanCount);
        layoutManager.setSpanCount(spanCount);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<SmartDevice> updatedDevices = container.getDevices();
        ArrayList<SmartDevice> camerasToRemove = new ArrayList<>();
        // Takes entries whose brand is exactly Myfox and whose type is exactly Camera out of the
        // previous list. The list assigned next comes straight from the container.
        if(devices != null){
            for(SmartDevice device: devices){
                if (device.getBrand().equals("Myfox") && device.getType().equals("Camera")){
                    camerasToRemove.add(device);
                }
            }
            devices.removeAll(camerasToRemove);
        }
        // devices now refers to the container's list, and the search listener filters over it in
        // this order.
        devices = updatedDevices;


        ArrayList<SmartDevice> sortedDevices = ItemsSorting.getSortedDevices(activity, devices);

        // An empty sorted list shows the no-devices panel in place of the grid.
        if (sortedDevices.size() == 0){
            noDevicesView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else{
            noDevicesView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (devicesAdapter != null){
            devicesAdapter.swapItems(sortedDevices);
        }
        if (searchAdapter != null){
            searchAdapter.swapItems(sortedDevices);
        }
        // Clearing the query and the focus drops any filter left over from an earlier search.
        searchView.setQuery("", true);
        searchView.clearFocus();

        // Hands the sorted list back to the activity, so it holds the same order as the grid.
        activity.setDevices(sortedDevices);
    }

    /**
     * Reads the integer number_devices from the activity's preference JSON into spanCount; for
     * example, {"number_devices":3} gives three columns. A null JSON string, a missing or null
     * key, or JSON that fails to parse leaves spanCount unchanged.
     */
    private void readNumberOfDevices() {
        if (activity.userPreferencesJson != null) {
            try {
                JSONObject userPreferences = new JSONObject(activity.userPreferencesJson);
                if (userPreferences.has("number_devices") && !userPreferences.isNull("number_devices")) {
                    this.spanCount = userPreferences.getInt("number_devices");
                }
            } catch (JSONException e) {
                // keep the current span count
            }
        }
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
     * Sets up the search view and adds it as a collapsible action item. All filtering happens in
     * the query text listener set at the end.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        searchView.setId(mobile.alfred.com.alfredmobile.R.id.id_searchview);
        searchView.setQueryHint(Html.fromHtml("<font color = #f1f1f1>"+
                this.getResources().getString(mobile.alfred.com.alfredmobile.R.string.search_device) +"</font>"));
        // This call replaces the hint set just above, so the hint shown is the plain search_device
        // string.
        searchView.setQueryHint(getString(mobile.alfred.com.alfredmobile.R.string.search_device));

        MenuItem searchMenuItem = menu.add("Search").setIcon(mobile.alfred.com.alfredmobile.R.drawable.search);
        // COLLAPSE_ACTION_VIEW shows the search as an icon until it is tapped, and IF_ROOM lets
        // the item move to the overflow menu when the bar is full.
        searchMenuItem.setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView; the list is filtered
                // on every text change instead.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {

                // The query is lowercased once, and both sides are trimmed when compared. For
                // example, 'Lamp ' becomes 'lamp', and 'Desk Lamp' becomes 'desk lamp', which
                // contains it.
                String userFeedback = newText.toLowerCase();
                if (userFeedback.equalsIgnoreCase("")) {

                    if (searchRecyclerView != null) {
                        // The no-devices panel is hidden only when devices exist; with an empty
                        // home it stays visible as the empty message.
                        if (devices.size() > 0) {
                            noDevicesView.setVisibility(View.GONE);
                        }
                        searchRecyclerView.setVisibility(View.GONE);

                    }
                    recyclerView.setVisibility(View.VISIBLE);

                } else {
                    MatrixCursor cursor = new MatrixCursor(searchColumns);
                    searchResults.clear();
                    // Each device is tested against its name, raw product, display product, raw
                    // type and translated type. The contains check keeps a device that matches
                    // several fields to a single entry, in device-list order.
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).getName().toLowerCase().trim().contains(userFeedback.trim())) {
                            cursor.addRow(new String[]{String.valueOf(i), devices.get(i).getName()});
                            if (!searchResults.contains(devices.get(i))) {
                                searchResults.add(devices.get(i));
                            }
                        }
                        if (devices.get(i).getProduct().toLowerCase().trim().contains(userFeedback.trim())) {
                            cursor.addRow(new String[]{String.valueOf(i), devices.get(i).getProduct()});
                            if (!searchResults.contains(devices.get(i))) {
                                searchResults.add(devices.get(i));
                            }
                        }
                        // getPrettyProduct supplies the display name, so a query can match either
                        // that or the raw product string.
                        String pretty_product = DeviceProduct.getPrettyProduct(devices.get(i));
                        if (pretty_product.toLowerCase().trim().contains(userFeedback.trim())) {
                            cursor.addRow(new String[]{String.valueOf(i), devices.get(i).getProduct()});
                            if (!searchResults.contains(devices.get(i))) {
                                searchResults.add(devices.get(i));
                            }
                        }
                        String type = devices.get(i).getType();
                        if (type.toLowerCase().trim().contains(userFeedback.trim())) {
                            cursor.addRow(new String[]{String.valueOf(i), devices.get(i).getType()});
                            if (!searchResults.contains(devices.get(i))) {
                                searchResults.add(devices.get(i));
                            }
                        }

                        // The type translated for the current context lets users search in the UI
                        // language as well as by the raw type string.
                        String translated_name_type = DeviceType.getTranslatedNameType(getContext(), type);

                        if (translated_name_type.toLowerCase().trim().contains(userFeedback.toLowerCase().trim())) {
                            cursor.addRow(new String[]{String.valueOf(i), devices.get(i).getType()});
                            if (!searchResults.contains(devices.get(i))) {
                                searchResults.add(devices.get(i));
                            }
                        }
                    }

                    // While a query is active, the search grid takes the place of the main grid.
                    searchAdapter.swapItems(searchResults);

                    recyclerView.setVisibility(View.GONE);
                    searchRecyclerView.setVisibility(View.VISIBLE);

                    // With no hits, the no-devices panel shows the 'no device found' title and
                    // hides its subtitle. With hits, the panel is hidden and its normal title and
                    // subtitle are restored for later use.
                    if (searchResults.size() == 0) {
                        noDevicesView.setVisibility(View.VISIBLE);
                        titleText.setText(mobile.alfred.com.alfredmobile.R.string.no_device_found);
                        subtitleText.setVisibility(View.INVISIBLE);
                    } else {
                        noDevicesView.setVisibility(View.GONE);
                        titleText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.text_no_devices));
                        subtitleText.setVisibility(View.VISIBLE);
                    }
                }

                return true;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);

        // When this fragment is on screen but is leaving the user's view, the query is cleared and
        // the panel texts are set back to the no-devices wording that a search may have changed.
        if(isVisible() && !isVisibleToUser){
            searchView.setQuery("", true);
            if (devices.size()>0){
                noDevicesView.setVisibility(View.GONE);
            }
            titleText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.text_no_devices));
            subtitleText.setVisibility(View.VISIBLE);
        }

    }

}
