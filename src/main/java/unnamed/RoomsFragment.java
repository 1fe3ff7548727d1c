/*
 * Shows the rooms held by the application-wide container as a grid of cards that can be reordered
 * by dragging, with a second grid for search results. The lifecycle runs in order. onCreate builds
 * the search view, an adapter over the rooms list, an adapter over a separate search list, and a
 * touch helper bound to the rooms adapter. onCreateView looks up the views. onViewCreated lays out
 * both grids and calls updateRooms, which reloads rooms from a container, sorts them, pushes them
 * to both adapters and clears the query. A non-empty query swaps the main grid for the search
 * grid, and an empty query swaps it back. The column count comes from the host's JSON preferences
 * and defaults to 2.
 */
package unnamed;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import java.util.Collections;
import java.util.LinkedList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.adapter.RoomsCardAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.RoomsComparator;
import mobile.alfred.com.alfredmobile.util.constants.RoomType;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.OnStartDragListener;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.SimpleItemTouchHelperCallback;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.rooms.RoomActivityCard;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomsFragment extends Fragment implements OnStartDragListener {

    /**
     * Columns of the MatrixCursor that the search filter fills: a row id and the suggestion text.
     */
    private static final String[] SEARCH_COLUMNS = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1
    };
    /**
     * Assigned from the host activity in onAttach and reset to null in onDetach.
     */
    private RoomsHostListener hostListener;
    private PagerHomeTabActivity hostActivity;
    private RoomsCardAdapter roomsAdapter;
    private RoomsCardAdapter searchAdapter;
    private View rootView;
    private RelativeLayout noRoomsLayout;
    public RecyclerView roomsRecycler;
    /**
     * Shown in place of roomsRecycler while the query is non-empty, and hidden again when the
     * query is cleared.
     */
    private RecyclerView searchRecycler;
    private CustomTextViewBold titleText;
    private CustomTextViewRegular subtitleText;

    @Nullable
    private String firstParam;
    @Nullable
    private String secondParam;
    /**
     * Span count for both grids. loadColumnCount overwrites it only when the preferences hold a
     * non-null "number_rooms" entry.
     */
    private int columnCount = 2;
    /**
     * Created by initSearchView in onCreate and placed in the options menu as an action view.
     * updateRooms and setUserVisibleHint clear its query, so it must exist before either of them
     * runs.
     */
    public SearchView searchView;

    /**
     * Replaced by the container's list in onCreate and updateRooms. The search filter scans this
     * list.
     */
    public ArrayList<DeviceGroup> rooms = new ArrayList<>();
    /**
     * The list the search adapter is built on. It is cleared and refilled on each non-empty query.
     */
    private LinkedList<DeviceGroup> searchRooms;
    private ItemTouchHelper itemTouchHelper;
    private Container container;

    public GridLayoutManager layoutManager;

    private User user;




    public RoomsFragment() {
        // Required empty public constructor
    }


    /**
     * Contract the host activity must satisfy. onAttach fails with a ClassCastException if the
     * host does not implement it.
     */
    public interface RoomsHostListener {
        void setRooms(ArrayList<DeviceGroup> rooms);

        void saveRoomsOrder(java.util.List<DeviceGroup> rooms);
    }






    /**
     * Everything built here has to exist before onViewCreated and updateRooms run. Those methods
     * need searchView, both adapters and the touch helper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Asks the activity to rebuild its options menu so that onCreateOptionsMenu adds this
        // fragment's search item.
        getActivity().supportInvalidateOptionsMenu();
        // The host must be a PagerHomeTabActivity, otherwise the cast throws. Later steps read its
        // user, isGuest flag and preferences.
        hostActivity = (PagerHomeTabActivity) getActivity();


        container = ((GideonApplication) hostActivity.getApplication()).getContainer();

        // The container's list may be null at this point. onViewCreated and updateRooms both fall
        // back to an empty list.
        rooms = container.getRooms();


        user = hostActivity.user;


        // Must run after hostActivity is set, because the SearchView is built from that context.
        initSearchView();


        roomsAdapter = new RoomsCardAdapter(hostActivity, rooms, hostActivity.isGuest, user, this);

        searchRooms = new LinkedList<>();
        searchAdapter = new RoomsCardAdapter(hostActivity, searchRooms, hostActivity.isGuest, user,this);
        // The callback wraps only roomsAdapter, so drag-to-reorder works on the main grid and not
        // on search results.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(roomsAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);

        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // At this point onCreateView has already run, so the recycler fields are set.
        roomsRecycler.setHasFixedSize(true);
        loadColumnCount();
        layoutManager = new GridLayoutManager(hostActivity, columnCount);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        roomsRecycler.setLayoutManager(layoutManager);

        if(rooms == null){
            rooms = new ArrayList<>();
        }

        // An empty list shows the no-rooms layout in place of the grid.
        if (rooms.size()==0) {
            noRoomsLayout.setVisibility(View.VISIBLE);
            roomsRecycler.setVisibility(View.GONE);
        } else {
            noRoomsLayout.setVisibility(View.GONE);
            roomsRecycler.setVisibility(View.VISIBLE);
        }

        // Sorts with RoomsComparator before the adapter is attached. The updateRooms call below
        // then re-sorts through ItemsSorting and replaces the adapter contents.
        Collections.sort(rooms, new RoomsComparator());
        roomsRecycler.setAdapter(roomsAdapter);


        // The search grid uses the same column count as the main grid so that results line up with
        // it.
        GridLayoutManager layoutManagerSearch = new GridLayoutManager(hostActivity, columnCount);
        layoutManagerSearch.setOrientation(LinearLayoutManager.VERTICAL);
        searchRecycler.setLayoutManager(layoutManagerSearch);

        searchRecycler.setAdapter(searchAdapter);
        // Guests get no padding around either grid.
        if (hostActivity.isGuest) {
            roomsRecycler.setPadding(0, 0, 0, 0);
            searchRecycler.setPadding(0, 0, 0, 0);
        }


        updateRooms(container);

        // Attached after the adapter is set, so dragging works on the populated grid.
        itemTouchHelper.attachToRecyclerView(roomsRecycler);
    }






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The false argument leaves the view unattached, because the fragment manager adds it to
        // the container itself.
        rootView = inflater.inflate(mobile.alfred.com.alfredmobile.R.layout.fragment_rooms_cards, container, false);

        titleText = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.view39);
        subtitleText = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.view9);
        noRoomsLayout = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.noRooms);
        roomsRecycler = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.cardList);
        searchRecycler = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.cardList_search);
        return rootView;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement RoomsHostListener is rejected here with a message
            // that names the activity.
            hostListener = (RoomsHostListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostListener = null;

    }



    /**
     * Refills rooms in place from the container and sorts them, then opens RoomActivityCard for
     * the first room whose id equals the given id, using request code 444. If no room matches,
     * nothing opens. The id must not be null, because equals is called on it.
     */
    public void openRoom(String id) {
        rooms.clear();

        Container container = ((GideonApplication) hostActivity.getApplication()).getContainer();
        rooms.addAll(container.getRooms());
        Collections.sort(rooms, new RoomsComparator());
        for (final DeviceGroup localRoom : rooms) {
            if (id.equals(localRoom.getId())) {
                Intent intent = new Intent(hostActivity, RoomActivityCard.class);
                intent.putExtra("room_name", localRoom.getName());
                intent.putExtra("room_id", localRoom.getId());
                hostActivity.startActivityForResult(intent, 444);
                // Passing zero for both animations turns off the activity transition.
                hostActivity.overridePendingTransition(0, 0);
                break;
            }

        }
    }


    /**
     * Does nothing until onCreate has set hostActivity.
     */
    public void hideKeyboard() {
        if (hostActivity != null) {
            Utils.hideKeyboard(hostActivity);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Reached through the OnStartDragListener passed to the adapters. It hands the card to the
        // touch helper to begin a drag.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {

        super.setMenuVisibility(visible);
        // When this page's menu becomes visible while attached, the host is told that the current
        // screen is "Home".
        if (visible && getActivity() != null) {
            ((PagerHomeTabActivity) getActivity()).setCurrentScreen("Home");
        }
    }

    /**
     * For example, preferences {"number_rooms":3} give three columns. A missing key, a null value,
     * invalid JSON or null preferences leave the previous value, starting at 2. A value below 1
     * would make GridLayoutManager throw.
     */
    private void loadColumnCount() {
        if (hostActivity.userPreferencesJson != null) {
            try {
                JSONObject json = new JSONObject(hostActivity.userPreferencesJson);
                if (json.has("number_rooms") && !json.isNull("number_rooms")) {
                    columnCount = json.getInt("number_rooms");
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Needs onCreateView and onCreate to have run, because it touches roomsRecycler, the
     * empty-state views and searchView. Each call builds a fresh layout manager from the current
     * preferences. The same sorted list goes to both adapters. Clearing the query then triggers
     * the listener's empty branch, which shows the main grid again.
     */
    public void updateRooms(Container newContainer) {

        user = newContainer.getUser();

        loadColumnCount();
        layoutManager = new GridLayoutManager(hostActivity, columnCount);
        layoutManager.setSpanCount(columnCount);
        roomsRecycler.setLayoutManager(layoutManager);

        // Set the sorted rooms
        rooms = newContainer.getRooms();
        // A null list from the container becomes an empty list, so the size checks below cannot
        // fail.
        ArrayList<DeviceGroup> roomList = rooms == null ? new ArrayList<DeviceGroup>() : rooms;
        rooms = roomList;


        // ItemsSorting decides the displayed order. That order, not RoomsComparator's, is what the
        // adapters and the host receive.
        ArrayList<DeviceGroup> sorted_rooms = ItemsSorting.getSortedRooms(hostActivity, roomList);


        if (sorted_rooms.size() == 0) {
            noRoomsLayout.setVisibility(View.VISIBLE);
            roomsRecycler.setVisibility(View.GONE);
        } else {
            noRoomsLayout.setVisibility(View.GONE);
            roomsRecycler.setVisibility(View.VISIBLE);
        }


        // The null checks allow a call that comes before onCreate has built the adapters.
        if (roomsAdapter != null) {

            roomsAdapter.swapItems(sorted_rooms);
        }


        if (searchAdapter != null) {

            searchAdapter.swapItems(sorted_rooms);
        }

        // Passing true with an empty query runs onQueryTextChange(""), which restores the main
        // grid and the title.
        searchView.setQuery("", true);
        searchView.clearFocus();


        // Passed to the activity directly, not through hostListener.
        hostActivity.setRooms(sorted_rooms);


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu,inflater);
        // Adds the search item to the menu each time the menu is built.
        setHasOptionsMenu(true);

        setupSearch(menu);
    }


    private void setupSearch(Menu menu) {
        searchView.setId(mobile.alfred.com.alfredmobile.R.id.id_searchview);
        // The second setQueryHint call replaces this one, so the room-search string is the hint
        // that ends up shown.
        searchView.setQueryHint(Html.fromHtml("<font color = #f1f1f1>" + getResources().getString(mobile.alfred.com.alfredmobile.R.string.search) + "</font>"));
        searchView.setQueryHint(getString(mobile.alfred.com.alfredmobile.R.string.rearch_room));


        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search view asks the host to fetch devices.
                hostActivity.getDevices();
            }
        });


        // The item sits in the action bar when there is space and collapses its action view back
        // to the icon.
        menu.add("Search").setIcon(mobile.alfred.com.alfredmobile.R.drawable.search)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The query is lower-cased here and trimmed at each comparison, and room names are
                // lower-cased and trimmed before a contains check. For example, " Kit" becomes
                // "kit" and matches "Kitchen". A query of only spaces is not empty at this branch,
                // trims to "", and so matches every room.
                String newText = s.toLowerCase();
                if (newText.equalsIgnoreCase("")) {
                    if (searchRecycler != null) {
                        searchRecycler.setVisibility(View.GONE);
                        // The no-rooms layout stays visible when the list itself is empty.
                        if (rooms.size() > 0) {
                            noRoomsLayout.setVisibility(View.GONE);
                        }
                    }
                    roomsRecycler.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.text_no_room));
                    subtitleText.setVisibility(View.VISIBLE);


                } else {
                    Log.d("TAGPRINT","TESTO " + newText);

                    // Each match adds a cursor row, so a room that matches on both name and type
                    // gets two rows. The contains checks keep each room only once in searchRooms,
                    // in the list's order.
                    MatrixCursor cursor = new MatrixCursor(SEARCH_COLUMNS);
                    searchRooms.clear();

                    for (int i = 0; i < rooms.size(); i++) {
                        if (rooms.get(i).getName().toLowerCase().trim().contains(newText.trim())) {
                            cursor.addRow(new String[]{String.valueOf(i), rooms.get(i).getName()});
                            if (!searchRooms.contains(rooms.get(i))) {
                                searchRooms.add(rooms.get(i));
                            }
                        }

                        // The type must not be null, because it is lower-cased without a check.
                        String roomType = rooms.get(i).getType();

                        if (roomType.toLowerCase().trim().contains(newText.trim())) {
                            cursor.addRow(new String[]{String.valueOf(i), rooms.get(i).getName()});
                            if (!searchRooms.contains(rooms.get(i))) {
                                searchRooms.add(rooms.get(i));
                            }
                        }

                        // Matches the room type's localized name as well, using the fragment's
                        // context.
                        if (RoomType.getTranslatedName(getContext(), roomType).toLowerCase().trim().contains(newText.trim())) {
                            cursor.addRow(new String[]{String.valueOf(i), rooms.get(i).getType()});
                            if (!searchRooms.contains(rooms.get(i))) {
                                searchRooms.add(rooms.get(i));
                            }
                        }


                    }

                    searchAdapter.swapItems(searchRooms);
                    roomsRecycler.setVisibility(View.GONE);
                    searchRecycler.setVisibility(View.VISIBLE);

                    // With no matches, the no-rooms layout appears with the "no room found" title.
                    // The subtitle is set to INVISIBLE, so it keeps its space.
                    if (searchRooms.size() == 0) {
                        noRoomsLayout.setVisibility(View.VISIBLE);
                        titleText.setText(mobile.alfred.com.alfredmobile.R.string.no_room_found);
                        subtitleText.setVisibility(View.INVISIBLE);
                    } else {
                        noRoomsLayout.setVisibility(View.GONE);
                        titleText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.text_no_room));
                        subtitleText.setVisibility(View.VISIBLE);
                    }

                }
                // Returning true marks the change as handled.
                return true;
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the page is currently shown and is being paged away. It clears the query,
        // which restores the main grid through the listener, and resets the title.
        if (isVisible() && !isVisibleToUser) {
            searchView.setQuery("", true);

            if (rooms.size() > 0) {
                noRoomsLayout.setVisibility(View.GONE);
            }

            titleText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.text_no_room));

            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Styles the SearchView's inner views, looked up by the support library's ids: text and hint
     * colours for the input field, and the app's search drawable on both icons. It needs
     * hostActivity to be set already.
     */
    private void initSearchView() {
        searchView = new SearchView(hostActivity);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(android.support.design.R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.parseColor("#f1f1f1"));
        searchAutoComplete.setHintTextColor(Color.parseColor("#80f1f1f1"));
        ImageView searchButton = (ImageView) searchView.findViewById(android.support.design.R.id.search_button);
        ImageView searchIcon = (ImageView) searchView.findViewById(android.support.design.R.id.search_mag_icon);
        searchButton.setImageResource(mobile.alfred.com.alfredmobile.R.drawable.search);
        searchIcon.setImageResource(mobile.alfred.com.alfredmobile.R.drawable.search);
    }

}
