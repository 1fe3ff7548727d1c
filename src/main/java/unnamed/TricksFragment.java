/*
 * Shows the current home's tricks as a grid of cards that can be reordered by dragging, with a
 * second grid for search results. onCreate fills in the host's current home from the container
 * when it is missing, takes that home's tricks, and builds the search view, the two adapters and a
 * drag helper bound to the main adapter. onViewCreated lays out both grids and calls updateTricks,
 * which reloads the sorted tricks from the container's current home into both adapters and clears
 * the query. A non-empty query filters by trick name or its translated name, and an empty query
 * restores the main grid. The column count comes from "number_tricks" in the host's JSON
 * preferences and defaults to 2.
 */
package unnamed;

import android.app.Activity;
import android.app.SearchManager;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.adapter.TrickCardAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.OnStartDragListener;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.SimpleItemTouchHelperCallback;
import mobile.alfred.com.ui.PagerHomeTabActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TricksFragment extends Fragment implements OnStartDragListener {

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
    private TricksHostListener hostListener;
    private PagerHomeTabActivity hostActivity;
    private TrickCardAdapter tricksAdapter;
    private TrickCardAdapter searchAdapter;
    private RelativeLayout noTricksLayout;
    public RecyclerView tricksRecycler;
    private RecyclerView searchRecycler;

    /**
     * Starts as an empty list and is replaced by the home's tricks in onCreate and by the sorted
     * tricks in updateTricks. Both the search filter and updateEmptyState read it.
     */
    public List<Trick> tricks;
    /**
     * The list the search adapter is built on. It is cleared and refilled on each non-empty query.
     */
    private ArrayList<Trick> searchTricks;

    private CustomTextViewRegular subtitleText;
    private CustomTextViewBold titleText;

    private User user;

    /**
     * Span count for both grids. loadColumnCount overwrites it only when "number_tricks" holds a
     * non-null value.
     */
    private int columnCount = 2;


    public GridLayoutManager layoutManager;

    private ItemTouchHelper itemTouchHelper;

    /**
     * Placed in the options menu as an action view. updateTricks and setUserVisibleHint clear its
     * query, so it must exist before either of them runs.
     */
    public SearchView searchView;
    private Container container;


    public TricksFragment() {
        // Required empty public constructor
    }

    /**
     * Contract the host activity must satisfy. onAttach fails with a ClassCastException if the
     * host does not implement it.
     */
    public interface TricksHostListener {
        void refreshData(boolean updated);

        void saveTricksOrder(List<Trick> tricks);

        void onTrickUpdateResult(boolean success);

        void showTrickApplyErrors(Trick trick, ArrayList<OperationResult> trickResultArray);

        void editTrick(Trick trick);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();

        // The host must be a PagerHomeTabActivity, otherwise the cast throws. Its currentHome,
        // user and isGuest are read below.
        hostActivity = (PagerHomeTabActivity) getActivity();

        searchView = new SearchView(hostActivity);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(android.support.design.R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.parseColor("#8Cf1f1f1"));
        searchAutoComplete.setHintTextColor(Color.parseColor("#8Cf1f1f1"));


        // Reassigns searchView with a newly styled instance. That instance is the one the menu and
        // query resets use.
        initSearchView();

        container = ((GideonApplication) hostActivity.getApplication()).getContainer();
        user = hostActivity.user;

        tricks = new ArrayList<>();

        // The host's current home is taken from the container only when the host has none yet. The
        // tricks list comes from that home when it has one.
        if (hostActivity.currentHome == null) {
            hostActivity.currentHome = container.getCurrentHome();
        }

        // The container has to supply a non-null home when the host had none, because getTricks is
        // called on it here.
        if (hostActivity.currentHome.getTricks() != null) {
            tricks = hostActivity.currentHome.getTricks();
        }
        Log.e("TRICKS", "" + tricks);

        // The drag callback below wraps only tricksAdapter, so reordering applies to the main grid
        // and not to search results.
        tricksAdapter = new TrickCardAdapter(hostActivity, tricks, hostActivity.isGuest, this);

        searchTricks = new ArrayList<>();
        searchAdapter = new TrickCardAdapter(hostActivity, searchTricks, hostActivity.isGuest, this);
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(tricksAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);


        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // At this point onCreateView has already run, so the recycler fields are set.
        tricksRecycler.setHasFixedSize(true);

        loadColumnCount();
        layoutManager = new GridLayoutManager(hostActivity, columnCount);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tricksRecycler.setLayoutManager(layoutManager);
        tricksRecycler.setAdapter(tricksAdapter);


        // The search grid uses the same column count as the main grid.
        GridLayoutManager layoutManagerSearch = new GridLayoutManager(hostActivity, columnCount);
        layoutManagerSearch.setOrientation(LinearLayoutManager.VERTICAL);
        searchRecycler.setLayoutManager(layoutManagerSearch);

        searchRecycler.setAdapter(searchAdapter);


        // Guests get no padding around either grid.
        if (hostActivity.isGuest) {
            tricksRecycler.setPadding(0, 0, 0, 0);
            searchRecycler.setPadding(0, 0, 0, 0);
        }

        // Reloads and sorts the tricks from the container, then clears the query.
        updateTricks(container);

        // Attached after the adapter is set, so dragging works on the populated grid.
        itemTouchHelper.attachToRecyclerView(tricksRecycler);

        updateEmptyState();
    }

    /**
     * For example, preferences {"number_tricks":3} give three columns. A missing key, a null
     * value, invalid JSON or null preferences keep the previous value, starting at 2. A value
     * below 1 would make GridLayoutManager throw.
     */
    private void loadColumnCount() {
        if (hostActivity.userPreferencesJson != null) {
            try {
                JSONObject json = new JSONObject(hostActivity.userPreferencesJson);
                if (json.has("number_tricks") && !json.isNull("number_tricks")) {
                    columnCount = json.getInt("number_tricks");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depends only on the full tricks list, not on search results. With no tricks, the placeholder
     * layout replaces the main grid.
     */
    private void updateEmptyState() {
        if (tricks.size() > 0) {

            noTricksLayout.setVisibility(View.GONE);
            tricksRecycler.setVisibility(View.VISIBLE);
        } else {

            noTricksLayout.setVisibility(View.VISIBLE);
            tricksRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(mobile.alfred.com.alfredmobile.R.layout.fragment_automate_card, container, false);

        titleText = view.findViewById(mobile.alfred.com.alfredmobile.R.id.view39);
        subtitleText = view.findViewById(mobile.alfred.com.alfredmobile.R.id.view9);

        // hostActivity is assigned again here from the activity the fragment is attached to.
        hostActivity = (PagerHomeTabActivity) getActivity();

        noTricksLayout = view.findViewById(mobile.alfred.com.alfredmobile.R.id.noTricks);
        tricksRecycler = view.findViewById(mobile.alfred.com.alfredmobile.R.id.cardList);
        searchRecycler = view.findViewById(mobile.alfred.com.alfredmobile.R.id.cardList_search);


        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            hostListener = (TricksHostListener) activity;

        } catch (ClassCastException e) {
            // A host that does not implement TricksHostListener is rejected here with a message
            // that names the activity.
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
     * Needs the views from onCreateView and searchView from onCreate. The container's current home
     * must not be null. If the home has no tricks list, the tricks and both adapters stay as they
     * were, but the query is still cleared and the empty state refreshed.
     */
    public void updateTricks(Container newContainer) {

        user = newContainer.getUser();
        loadColumnCount();
        layoutManager = new GridLayoutManager(hostActivity, columnCount);
        layoutManager.setSpanCount(columnCount);
        tricksRecycler.setLayoutManager(layoutManager);

        // Set the sorted tricks

        final Home currentHome = newContainer.getCurrentHome();

        if (currentHome.getTricks() != null) {
            tricks = currentHome.getTricks();
            // The sorted result replaces tricks, so later searches scan the sorted order.
            tricks = ItemsSorting.getSortedTricks(hostActivity, currentHome.getTricks());


            if (tricksAdapter != null) {
                tricksAdapter.swapItems(tricks);
            }


            if (searchAdapter != null) {
                // The search adapter receives the full sorted list until the next query refills it
                // from searchTricks.
                searchAdapter.swapItems(tricks);
            }

        }


        // Passing true with an empty query runs onQueryTextChange(""), which restores the main
        // grid and the title.
        searchView.setQuery("", true);
        searchView.clearFocus();

        updateEmptyState();

    }

    /**
     * Does nothing until hostActivity has been set.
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


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        searchView.setId(mobile.alfred.com.alfredmobile.R.id.id_searchview);
        searchView.setQueryHint(Html.fromHtml("<font color = #f1f1f1>" + getResources().getString(mobile.alfred.com.alfredmobile.R.string.search) + "</font>"));
        // This call replaces the hint set on the line above, so the automation-search string is
        // the hint shown.
        searchView.setQueryHint(getString(mobile.alfred.com.alfredmobile.R.string.search_automate));


        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the search view reloads the tricks from the application's container,
                // which also clears the query.
                final Container container = ((GideonApplication) hostActivity.getApplication()).getContainer();
                updateTricks(container);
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
                String newText = s.toLowerCase();
                newText = newText.toLowerCase();
                // updateEmptyState decides whether the main grid or the placeholder layout comes
                // back. The main grid reappears only when tricks is not empty.
                if (newText.equalsIgnoreCase("")) {
                    if (searchRecycler != null) {
                        searchRecycler.setVisibility(View.GONE);
                    }
                    titleText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.text_no_automate));
                    subtitleText.setVisibility(View.VISIBLE);
                    updateEmptyState();


                } else {

                    // Each match adds a cursor row, so a trick that matches on both name and
                    // translated name gets two rows. The contains checks keep each trick only once
                    // in searchTricks, in the list's order.
                    MatrixCursor cursor = new MatrixCursor(SEARCH_COLUMNS);
                    searchTricks.clear();
                    for (int i = 0; i < tricks.size(); i++) {
                        String trickName = tricks.get(i).getName();
                        // Both sides are lower-cased and trimmed. For example, the query "mor"
                        // matches a trick named "Morning". A query of only spaces trims to "" and
                        // matches every trick.
                        if (trickName.toLowerCase().trim().contains(newText.trim())) {
                            cursor.addRow(new String[]{String.valueOf(i), tricks.get(i).getName()});
                            if (!searchTricks.contains(tricks.get(i))) {
                                searchTricks.add(tricks.get(i));
                            }
                        }


                        // The trick's name is also passed through DeviceType's translation and
                        // compared the same way.
                        if (DeviceType.getTranslatedNameTrick(trickName).toLowerCase().trim().contains(newText.trim())) {
                            cursor.addRow(new String[]{String.valueOf(i), tricks.get(i).getName()});
                            if (!searchTricks.contains(tricks.get(i))) {
                                searchTricks.add(tricks.get(i));
                            }
                        }

                    }

                    searchAdapter.swapItems(searchTricks);
                    tricksRecycler.setVisibility(View.GONE);
                    searchRecycler.setVisibility(View.VISIBLE);


                    // With no matches, the placeholder appears with the "no automate found" title.
                    // The subtitle is set to INVISIBLE, so it keeps its space.
                    if (searchTricks.size() == 0) {
                        noTricksLayout.setVisibility(View.VISIBLE);
                        titleText.setText(mobile.alfred.com.alfredmobile.R.string.no_automate_found);
                        subtitleText.setVisibility(View.INVISIBLE);
                    } else {
                        noTricksLayout.setVisibility(View.GONE);
                        titleText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.text_no_automate));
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
        // which restores the main grid through the listener, and resets the title and subtitle.
        if (isVisible() && !isVisibleToUser) {
            searchView.setQuery("", true);

            titleText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.text_no_automate));
            subtitleText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * In this file R is the support design library's R, so the R.id lookups find the SearchView's
     * inner input field and icons. App resources are written out in full. It needs hostActivity to
     * be set already.
     */
    private void initSearchView() {
        searchView = new SearchView(hostActivity);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.parseColor("#F1F1F1"));
        searchAutoComplete.setHintTextColor(Color.parseColor("#80F1F1F1"));
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchButton.setImageResource(mobile.alfred.com.alfredmobile.R.drawable.search);
        searchIcon.setImageResource(mobile.alfred.com.alfredmobile.R.drawable.search);
    }



}
