/*
 * Lists the outgoing invitations of an InvitationsActivity host in a ListView, and shows a text
 * view instead when there are none. A pull-to-refresh swipe asks the activity to
 * fetchNotifications(false). New data arrives through setInvitations, which refills the list held
 * by the adapter and switches between the list and the empty view. getRefreshLayout gives callers
 * the swipe layout created in onCreateView.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.OutgoingNotificationsAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.settings.InvitationsActivity;

/**
 * A {@link Fragment} listing the outgoing invitations.
 */
public class OutgoingInvitationsFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String argument1;
    private String argument2;

    private OnFragmentInteractionListener listener;

    private View rootView;
    /**
     * The list handed to the adapter; setInvitations refills it in place so the adapter keeps the
     * same reference.
     */
    private ArrayList<HomeMember> invitations;
    private OutgoingNotificationsAdapter adapter;
    private ListView listView;
    private InvitationsActivity activity;
    private SwipeRefreshLayout refreshLayout;

    private Container container;
    private CustomTextViewRegular emptyView;

    public OutgoingInvitationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_outgoing_notifications, container, false);
        activity = (InvitationsActivity) getActivity();
        this.container = ((GideonApplication) activity.getApplication()).getContainer();
        emptyView = (CustomTextViewRegular) rootView.findViewById(R.id.noNotifications);
        invitations = new ArrayList<>();
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new OutgoingNotificationsAdapter(activity, android.R.layout.simple_list_item_1, invitations);
        listView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutOutgoing);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                activity.fetchNotifications(false);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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

    /**
     * A non-empty list replaces the shown entries and reveals the list. A null or empty one only
     * swaps visibility to the empty view, and the previous entries stay in this.invitations and
     * the adapter.
     */
    public void setInvitations(ArrayList<HomeMember> invitations) {

        if (invitations != null){

            if (invitations.size() > 0) {
                this.invitations.clear();
                this.invitations.addAll(invitations);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d("setUserVisibleHint usersInHome", "1");;
        // Refreshes the activity field on every hint change; it is null while the fragment is not
        // attached.
        activity = (InvitationsActivity) getActivity();

        if(isVisibleToUser) {
            Log.d("setUserVisibleHint usersInHome", "2");
            if (activity!=null){

            }
        }
    }

    /**
     * Must be implemented by the activity hosting this fragment; checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * Returns null until onCreateView has run.
     */
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }
}
