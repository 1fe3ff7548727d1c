/*
 * Fragment that shows a fixed, vertical list of six kinds of action that can be added to a trick:
 * device, group, room, IFTTT, email and notification. onCreateView inflates the layout, binds the
 * RecyclerView and builds an AdapterActions over the host TricksActivity and those labels. The
 * host must be a TricksActivity and must implement NewActionFragmentListener, otherwise the casts
 * in onCreateView or onAttach throw. The two optional string arguments are read into fields in
 * onCreate.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterActions;

/**
 * A simple {@link Fragment} subclass listing the kinds of action that can be added to a trick.
 */
public class NewActionFragment extends Fragment {
    @BindView(R.id.items)
    RecyclerView conditionsActionsRecyclerView;
    // argument keys of the fragment
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Filled from the "param1" and "param2" arguments when arguments are present, and left null
     * otherwise.
     */
    private String firstParam;
    private String secondParam;

    private NewActionFragmentListener listener;
    private TricksActivity tricksActivity;
    private View rootView;

    public NewActionFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         rootView= inflater.inflate(R.layout.fragment_new_action, container, false);
        ButterKnife.bind(this,rootView);
        // The host activity is both the adapter's context and the owner of whatever the list items
        // do, so this fragment works only inside TricksActivity.
        tricksActivity=(TricksActivity)getActivity();
        setupAdapter();
        return rootView;
    }

    private void setupAdapter() {
        // The order of these additions is the order of the rows on screen, and the labels are
        // localized strings rather than fixed keys.
        ArrayList<String> itemsActions=new ArrayList<>();
        itemsActions.add(getResources().getString(R.string.device));
        itemsActions.add(getResources().getString(R.string.group));
        itemsActions.add(getResources().getString(R.string.room));
        itemsActions.add(getResources().getString(R.string.ifttt));
        itemsActions.add(getResources().getString(R.string.email));
        itemsActions.add(getResources().getString(R.string.notification));

        AdapterActions adapterActions =new AdapterActions(tricksActivity,itemsActions);
        conditionsActionsRecyclerView.setAdapter(adapterActions);
        LinearLayoutManager llm = new LinearLayoutManager(tricksActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        conditionsActionsRecyclerView.setLayoutManager(llm);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener interface fails here as soon as the
            // fragment is attached.
            listener = (NewActionFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment does not keep a reference to an activity it no longer
        // belongs to.
        listener = null;
    }

    public interface NewActionFragmentListener {


    }
}
