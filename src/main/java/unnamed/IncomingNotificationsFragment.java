/*
 * Lists incoming home invitations inside InvitationsActivity. A pull-to-refresh calls the
 * activity's fetchNotifications, and the public methods fill the list and restyle single rows as
 * accepted or declined. The list view, the adapter and the backing list are all built in
 * onCreateView, so these public methods work only after the view exists.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.IncomingNotificationAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.settings.InvitationsActivity;

/**
 * A simple {@link Fragment} subclass.
 */
public class IncomingNotificationsFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private IncomingNotificationsListener mListener;

    private View rootView;
    /**
     * Cast from getActivity in onCreateView; the refresh listener calls fetchNotifications on it.
     */
    private InvitationsActivity activity;
    private Container container;

    private ListView notificationList;
    private IncomingNotificationAdapter notificationAdapter;
    /**
     * The adapter is built on this list; showNotifications refills it in place and then calls
     * notifyDataSetChanged so the list view redraws.
     */
    private LinkedList<HomeMember> notifications;
    private CustomTextViewRegular emptyText;
    private SwipeRefreshLayout swipeRefresh;

    public IncomingNotificationsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_incoming_notifications, container, false);

        activity = (InvitationsActivity) getActivity();

        this.container = ((GideonApplication) activity.getApplication()).getContainer();

        notifications = new LinkedList<>();
        notificationList = (ListView) rootView.findViewById(R.id.listView);
        emptyText = (CustomTextViewRegular) rootView.findViewById(R.id.noNotifications);

        notificationAdapter = new IncomingNotificationAdapter(activity, android.R.layout.simple_list_item_1, this.notifications);
        notificationList.setAdapter(notificationAdapter);


        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        // A swipe calls fetchNotifications(false) on the activity; getSwipeRefreshLayout exposes
        // the layout to outside code.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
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
            // Throws a ClassCastException naming the activity when the host does not implement
            // IncomingNotificationsListener.
            mListener = (IncomingNotificationsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface IncomingNotificationsListener {
    }

    /**
     * Null input and an empty list both show the empty-state text and hide the list, and in those
     * cases the backing list keeps what it held before. Only a non-empty list replaces the
     * contents: for example, three members clear the old rows and exactly those three are shown.
     */
    public void showNotifications(ArrayList<HomeMember> members) {
        if(members != null) {
            if (members.size() > 0) {
                emptyText.setVisibility(View.GONE);
                notificationList.setVisibility(View.VISIBLE);
                notifications.clear();
                notifications.addAll(members);
                notificationAdapter.notifyDataSetChanged();
            } else {
                emptyText.setVisibility(View.VISIBLE);
                notificationList.setVisibility(View.GONE);
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
            notificationList.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the adapter position into a child index by subtracting the first visible position; for
     * example, position 5 with row 3 first on screen gives child 2. A row that is off screen
     * yields null, and nothing changes.
     */
    public void showDeclinedState(int position) {
        View v = notificationList.getChildAt(
                position - notificationList.getFirstVisiblePosition());
        if(v == null)
            return;

        ImageView decline = (ImageView) v.findViewById(R.id.decline);
        ImageView accept = (ImageView) v.findViewById(R.id.accept);
        CustomTextViewRegular flatmate = (CustomTextViewRegular) v.findViewById(R.id.view29);

        // Hides both action icons and shows the view29 text in their place; only the row view now
        // on screen is changed, not the adapter data.
        decline.setVisibility(View.GONE);
        accept.setVisibility(View.GONE);
        flatmate.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same position-to-child mapping as showDeclinedState, but here decline, accept and
     * view29 are all hidden and the accepted text is shown.
     */
    public void showAcceptedState(int position) {
        View v = notificationList.getChildAt(
                position - notificationList.getFirstVisiblePosition());
        if(v == null)
            return;

        ImageView decline = (ImageView) v.findViewById(R.id.decline);
        ImageView accept = (ImageView) v.findViewById(R.id.accept);
        CustomTextViewRegular flatmate = (CustomTextViewRegular) v.findViewById(R.id.view29);
        CustomTextViewRegular accepted = (CustomTextViewRegular) v.findViewById(R.id.acceptedText);

        decline.setVisibility(View.GONE);
        accept.setVisibility(View.GONE);
        flatmate.setVisibility(View.GONE);

        accepted.setVisibility(View.VISIBLE);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }
}
