/*
 * Shows the trick's actions in a vertical list that the user can reorder by dragging. The adapter
 * is given activity.trick.getActions() directly and this fragment as its OnStartDragListener. When
 * the adapter reports a drag start, onStartDrag passes the view holder to the ItemTouchHelper
 * attached to the same list. The host must be a TricksActivity that implements FragmentListener.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterActionsInHomePage;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.OnStartDragListener;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.SimpleItemTouchHelperCallback;

public class TricksSortActionsFragment extends Fragment implements OnStartDragListener {


    private TricksActivity activity;
    private View rootView;
    private String param1;
    private String param2;
    private FragmentListener listener;
    private ItemTouchHelper itemTouchHelper;

    @BindView(R.id.listActions)
    RecyclerView listActions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sort_actions, container, false);
        ButterKnife.bind(this, rootView);
        // Assigned here, before onViewCreated, which reads trick, appContainer, devices and rooms
        // from it.
        activity = (TricksActivity) getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdapterActionsInHomePage adapter = new AdapterActionsInHomePage(activity, activity.trick.getActions(), activity.appContainer.getTemperatureUnit(), activity.devices, activity.rooms, true, this);

        listActions.setNestedScrollingEnabled(false);
        listActions.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listActions.setLayoutManager(layoutManager);

        // The touch callback is built over the same adapter instance that is shown in listActions.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter, false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(listActions);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without FragmentListener makes attaching fail with a ClassCastException that
        // names the host.
        try {
            listener = (FragmentListener) activity;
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

    /**
     * itemTouchHelper exists only once onViewCreated has run, so drags can start only after the
     * list is set up.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    public interface FragmentListener {
    }
}
