/*
 * Shows the members of the home held by the hosting settings activity as a sorted list, and
 * applies membership changes that the host activity pushes back in. onCreateView reads the
 * signed-in user from the application-wide container and the home from the activity, sorts the
 * home's user list and hands that list to the adapter. removeUser and setUserRole then edit that
 * list and notify the adapter. removeUser also rewrites the container's copy of the user's homes.
 * When the removed user is the signed-in user and this home is the container's current home, it
 * leaves for home selection or home creation.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.shamanland.fab.FloatingActionButton;

import java.util.Collections;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.UsersInHomeAdapter;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.UserComparator;
import mobile.alfred.com.ui.dashboard.locksettings.AddNewGuestActivity;
import mobile.alfred.com.ui.login.ChooseHomeActivity;
import mobile.alfred.com.ui.login.GetInvitedOrCreateHome;
import mobile.alfred.com.ui.settings.SlidingTabDetailHomeSettingActivity;

/**
 * A {@link Fragment} listing the users of the selected home.
 */
public class AcceptedUsersFragment extends Fragment {

    /**
     * Bundle keys that onCreate uses to read the two optional string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String argument1;
    private String argument2;

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is non-null only while
     * the fragment is attached.
     */
    private OnFragmentInteractionListener listener;

    private View rootView;
    /**
     * The home's user list, sorted once in onCreateView and given to the adapter; removeUser and
     * setUserRole change it in place and then call notifyDataSetChanged so the list view redraws.
     */
    private List<User> users;
    private Home currentHome;
    private User currentUser;
    private SlidingTabDetailHomeSettingActivity activity;
    private UsersInHomeAdapter adapter;
    private ListView listView;

    private Container container;
    private FloatingActionButton addGuestButton;

    /**
     * The framework recreates fragments through this public no-argument constructor, so any inputs
     * must come through arguments rather than constructor parameters.
     */
    public AcceptedUsersFragment() {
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

        rootView = inflater.inflate(R.layout.fragment_accepted_users, container, false);

        // The cast ties this fragment to SlidingTabDetailHomeSettingActivity, which supplies
        // getHome and getRightText; any other host throws ClassCastException here.
        activity = (SlidingTabDetailHomeSettingActivity) getActivity();
        this.container = ((GideonApplication) activity.getApplication()).getContainer();
        currentUser = this.container.getUser();
        listView = (ListView) rootView.findViewById(R.id.listView);
        currentHome = activity.getHome();
        users = currentHome.getUsers();

        Log.d("users", users + "");
        // Sorting happens before the adapter is built, so the first draw already uses
        // UserComparator's order.
        Collections.sort(users, new UserComparator());

        adapter = new UsersInHomeAdapter(activity, android.R.layout.simple_list_item_1, this.users, currentUser, currentHome.getId(), currentHome.getAdminId());
        listView.setAdapter(adapter);

        addGuestButton = (FloatingActionButton) rootView.findViewById(R.id.addGuest);
        addGuestButton.setColor(getResources().getColor(R.color.green_gideon));

        addGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddNewGuestActivity.class);
                intent.putExtra("selectedHomeID", currentHome.getId());
                intent.putExtra("selectedHomeName", currentHome.getName());
                intent.putExtra("selectedHomeAdminId", currentHome.getAdminId());
                // Started from the activity with request code 1, so the result is delivered to the
                // activity's onActivityResult, not to this fragment's.
                activity.startActivityForResult(intent, 1);
            }
        });

        // Only when the signed-in user is the home's admin does the list keep the layout's
        // padding; for anyone else the padding is set to zero on all four sides.
        if (!currentHome.getAdminId().equals(currentUser.getId())) {
            listView.setPadding(0,0,0,0);
        }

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
     * Removes the first user whose id matches ignoring case. The break right after remove ends the
     * for-each before its iterator advances again, which on standard lists would otherwise throw
     * ConcurrentModificationException. An id with no match leaves the list unchanged, but the
     * container update below still runs.
     */
    public void removeUser(String toRemove) {

        for (User user : users) {
            if (user.getId().equalsIgnoreCase(toRemove)) {
                users.remove(user);
                break;
            }
        }
        adapter.notifyDataSetChanged();

        removeUserFromHome(toRemove);

        //I user sto gia figei einai o current user tote paw pisw
        if (toRemove.equalsIgnoreCase(currentUser.getId()) && container.getCurrentHomeId().equalsIgnoreCase(currentHome.getId())) {

            // Drops this home from the signed-in user's homes and stores the user back in the
            // container before navigating, so the next screen sees the reduced list.
            List<Home> homesOfTheUser = currentUser.getHomes();
            for (Home home : homesOfTheUser) {
                if (home.getId().equals(currentHome.getId())) {
                    currentUser.getHomes().remove(home);
                    break;
                }
            }

            container.setUser(currentUser);

            // With at least one home left the user goes to home selection, and with none to the
            // invite-or-create screen. If getHomes() returns null, no navigation happens.
            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the
            // target in the task.
            if (currentUser.getHomes() != null) {
                if (currentUser.getHomes().size() > 0) {
                    Intent returnIntent = new Intent(activity, ChooseHomeActivity.class);
                    returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(returnIntent);
                } else {
                    Intent intent = new Intent(activity, GetInvitedOrCreateHome.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

            }

        }

    }


    /**
     * Works on the container's current home rather than the currentHome field. It removes that
     * home from the user's homes, removes the user whose id equals toRemove exactly from the
     * home's user list, then appends the home to the end of the user's homes rather than putting
     * it back at its old position. Finally it saves the user in the container.
     */
    private void removeUserFromHome(final String toRemove) {

        Home selectedHome = container.getCurrentHome();
        List<Home> homes = currentUser.getHomes();

        for (Home home : homes) {
            if (home.getId().equals(selectedHome.getId())) {
                homes.remove(selectedHome);
                break;
            }
        }

        List<User> users = selectedHome.getUsers();

        for (User user : users) {
            if (user.getId().equals(toRemove)) {
                selectedHome.getUsers().remove(user);
                break;
            }
        }

        currentUser.getHomes().add(selectedHome);

        container.setUser(currentUser);
        // Re-reads the user from the container, so the field afterwards holds whatever object the
        // container returns.
        currentUser = container.getUser();
    }

    /**
     * Gives the role to the first user whose id matches ignoring case; an unknown id changes
     * nothing, though the adapter is still told to redraw.
     */
    public void setUserRole(String userId, String role) {
        for (User user : users) {
            if (user.getId().equalsIgnoreCase(userId)) {
                user.setRole(role);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only ever makes the button visible; within this class its initial visibility comes from the
     * layout.
     */
    public void showAddGuestButton() {
        addGuestButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getActivity() returns null when the hint arrives before the fragment is attached, hence
        // the null check below. When this tab becomes visible, the host's right-hand text is
        // hidden.
        activity = (SlidingTabDetailHomeSettingActivity) getActivity();

        if (isVisibleToUser && activity != null) {
            activity.getRightText().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must be implemented by the activity hosting this fragment; checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void removeUser(String userId);

        void onUserUpdated(String userId, String role);
    }
}
