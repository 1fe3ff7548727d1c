/*
 * During home setup, shows the current user's email and the guests invited so far, taken from the
 * host PagerSetUpHomeActivity's getInvitations. The guests list backs the adapter and is refilled
 * in place each time the page becomes visible, so invitations added elsewhere appear on return.
 * Tapping the invite row moves the host pager to index 5. When visible, the fragment also shows
 * the host's skip view and sets the title.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.GuestListAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link InviteGuestFragment.OnInviteGuestListener} interface
 * to handle interaction events.
 */
public class InviteGuestFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnInviteGuestListener listener;

    private String firstArg;
    private String secondArg;

    private GuestListAdapter guestAdapter;
    /**
     * Backing list of guestAdapter; it is cleared and refilled rather than replaced, so the
     * adapter keeps reading the same list.
     */
    private ArrayList<HomeMember> guests;

    private ListView guestListView;
    private PagerSetUpHomeActivity activity;
    private RelativeLayout inviteButton;
    private CustomTextViewRegular emailView;

    public InviteGuestFragment() {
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
        View rootView = inflater.inflate(R.layout.fragment_invite_guest, container, false);

        activity = (PagerSetUpHomeActivity) getActivity();

        guestListView = (ListView) rootView.findViewById(R.id.guestList);

        emailView = (CustomTextViewRegular) rootView.findViewById(R.id.emailUser);

        GideonApplication app = (GideonApplication) activity.getApplication();
        Container container2 = app.getContainer();

        // The list may already exist, for example if setMenuVisibility ran earlier, so it is
        // created only when missing.
        if (guests == null)
            guests = new ArrayList<>();

        if (activity.getInvitations() != null) {
            guests.addAll(activity.getInvitations());
        }

        // Reads the email from the application container's user, which must be non-null here.
        emailView.setText(container2.getUser().getEmail());

        guestAdapter = new GuestListAdapter(activity, android.R.layout.simple_list_item_1, guests);
        guestListView.setAdapter(guestAdapter);

        inviteButton = (RelativeLayout) rootView.findViewById(R.id.rr);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Jumps the host's pager straight to the page at index 5.
                activity.getPager().setCurrentItem(5);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnInviteGuestListener) activity;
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
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnInviteGuestListener {
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);

        // Fetched again because this can run before onCreateView has set the field.
        activity = (PagerSetUpHomeActivity) getActivity();
        if (isVisibleToUser) {

            if (activity != null) {
                activity.getSkipView().setVisibility(View.VISIBLE);
                activity.getTitleView().setText(getResources().getString(R.string.invite_guest));

                if (guests == null)
                    guests = new ArrayList<>();

                // Clearing before adding makes the list mirror the host's current invitations
                // instead of piling up copies on each visit.
                guests.clear();

                if (activity.getInvitations() != null) {
                    guests.addAll(activity.getInvitations());
                    Log.d("LOCAL INVITATIONSSSSS",guests+"");
                }

                // Redraws the list from the refilled backing list.
                guestAdapter.notifyDataSetChanged();
            }
        }
    }
}
