/*
 * Lets the user choose home users and a home or away state for TricksActivity.selectedAction, then
 * writes that choice back into its UserAction. onCreateView binds the views and wires the spinner
 * and the user list to two shared lists. It also shows a progress message and starts a
 * HomeUsersRefreshTask. loadUsers fills allUsers and preselects users whose ids are already
 * stored. Select-all, the spinner listener and saveSelection all read or change selectedUsers, so
 * saveSelection depends on onCreateView having run.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterUsers;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.HomeUsersRefreshTask;
import unnamed.UserAction;
import unnamed.User;

/**
 * Screen for choosing which home users an action applies to and whether they must be at home or
 * away. The choice is stored in the selected action's UserAction.
 */
public class TricksUserActionFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;

    /**
     * Set in onAttach from the host activity and cleared in onDetach; the interface declares no
     * methods.
     */
    private OnFragmentInteractionListener listener;

    private View rootView;
    /**
     * Host cast in onCreateView; the fragment reads and writes its selectedAction, trick,
     * appContainer, rightButton and actionsToUpdate, so it works only inside TricksActivity.
     */
    private TricksActivity activity;
    private AdapterUsers usersAdapter;

    @BindView(R.id.spinnerState)
    Spinner spinnerState;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.selectAll)
    CustomTextViewRegular selectAll;

    /**
     * Both lists are passed by reference to AdapterUsers, so each change here is followed by
     * notifyDataSetChanged. Users in selectedUsers are taken from allUsers, either by select-all
     * or by loadUsers.
     */
    private ArrayList<User> allUsers;
    private ArrayList<User> selectedUsers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_exception, container, false);
        ButterKnife.bind(this, rootView);
        activity = (TricksActivity) getActivity();
        // The lists must exist before setupSpinner and setupRecyclerView run, because the adapter
        // keeps these references and the spinner listener reads selectedUsers.
        selectedUsers = new ArrayList<>();
        allUsers = new ArrayList<>();
        setupSpinner();
        setupRecyclerView();
        activity.showProgress(activity.getResources().getString(R.string.wait_a_moment));
        new HomeUsersRefreshTask(activity, activity.appContainer.getCurrentHomeId()).execute();
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text is the toggle state. While it reads select_all (ignoring case), a
                // tap selects every loaded user, switches the label and shows the right button;
                // otherwise it empties the selection, restores the label and hides the button.
                // With 3 users loaded, one tap gives 3 selected and the next gives 0.
                if(selectAll.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.select_all))){
                    selectedUsers.clear();
                    selectedUsers.addAll(allUsers);
                    usersAdapter.notifyDataSetChanged();
                    selectAll.setText(activity.getResources().getString(R.string.unselect_all));
                    activity.rightButton.setVisibility(View.VISIBLE);
                }else{
                    selectedUsers.clear();
                    usersAdapter.notifyDataSetChanged();
                    selectAll.setText(activity.getResources().getString(R.string.select_all));
                    activity.rightButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The stored state is applied 20 ms later through a Handler. "home" in any case picks
        // position 0 and any other value picks 1, matching the item order in setupSpinner.
        if(activity.selectedAction.getUserAction() != null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(activity.selectedAction.getUserAction().getState().equalsIgnoreCase("home")){
                        spinnerState.setSelection(0);
                    }else{
                        spinnerState.setSelection(1);
                    }
                }
            },20);

        }
        return rootView;
    }

    private void setupRecyclerView() {
        usersAdapter = new AdapterUsers(activity, allUsers, selectedUsers);
        recyclerView.setAdapter(usersAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
    }

    /**
     * Position 0 is at_home and position 1 is away_state_user; the restore step in onCreateView
     * relies on this order.
     */
    private void setupSpinner() {
        spinnerState.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

        ArrayList<String> spinnerCollection = new ArrayList<>();
        spinnerCollection.add(activity.getResources().getString(R.string.at_home));
        spinnerCollection.add(activity.getResources().getString(R.string.away_state_user));
        CustomNoDefaultSpinnerAdapter adapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, spinnerCollection);
        spinnerState.setAdapter(adapter);
        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Picking a state shows the right button only when two or more users are selected;
                // with 0 or 1 its visibility is left unchanged.
                if(selectedUsers.size() > 1){
                    activity.rightButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching fails with a ClassCastException naming the host if it does not implement
            // the interface.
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

    public interface OnFragmentInteractionListener {
    }

    /**
     * Replaces the loaded users, then parses the stored userIds as a JSON array and adds every
     * user whose id matches an entry, ignoring case. selectedUsers is not cleared first, so
     * matches are appended, and an id listed twice adds its user twice. For example, ["a1","b2"]
     * with users A1 and c3 selects A1 only. Unparsable JSON leaves the users loaded but adds no
     * selection.
     */
    public void loadUsers(List<User> usersOfTheHome) {
        allUsers.clear();
        allUsers.addAll(usersOfTheHome);
        usersAdapter.notifyDataSetChanged();
        if(activity.selectedAction.getUserAction() != null){
            String usersJSon = activity.selectedAction.getUserAction().getUserIds();
            try {
                JSONArray usersArray = new JSONArray(usersJSon);
                for (int i = 0; i < usersArray.length(); i++) {
                    for(User user : allUsers){
                        if(usersArray.getString(i).equalsIgnoreCase(user.getId())){
                            selectedUsers.add(user);
                        }
                    }
                }
                usersAdapter.notifyDataSetChanged();
            } catch (JSONException err) {
              //Ignore
            }
        }
    }

    /**
     * Writes the current screen state into the selected action. A new UserAction is created only
     * when the action has none yet.
     */
    public void saveSelection() {
        // An existing UserAction is edited in place; a new one is tied to the current trick id and
        // action id.
        UserAction userAction = activity.selectedAction.getUserAction();
        if(userAction == null){
            userAction = new UserAction();
            userAction.setTrickId(activity.trick.getId());
            userAction.setId(userAction.getId());
            userAction.setTrickActionId(activity.selectedAction.getId());
        }
        userAction.setHomeId(activity.appContainer.getCurrentHomeId());
        // The selected label is compared with at_home ignoring case; any other item is saved as
        // "away".
        if(((String)spinnerState.getSelectedItem()).equalsIgnoreCase(activity.getResources().getString(R.string.at_home))){
            userAction.setState("home");
        }else{
            userAction.setState("away");
        }
        // Ids are written in selection order, for example ["a1","c3"]; an empty selection gives
        // "[]".
        JSONArray usersJSONArray = new JSONArray();
        for(User selectedUser : selectedUsers){
            usersJSONArray.put(selectedUser.getId());
        }
        userAction.setUserIds(usersJSONArray.toString());
        activity.selectedAction.setUserAction(userAction);
        // Only actions that already have an id are added to actionsToUpdate.
        if(activity.selectedAction.getId() != null){
            activity.actionsToUpdate.add(activity.selectedAction);
        }
    }

    public void showErrorDialog(String message) {
        // getResources needs an attached fragment, so nothing is shown after detaching; a null
        // message falls back to the generic error title and text.
        if(isAdded()){
            if(message != null) {
                new MaterialDialog.Builder(activity)
                        .title(getResources().getString(R.string.oops))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .content(message)
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .positiveText(getResources().getString(R.string.ok).toUpperCase())
                        .show();
            }
            else{
                new MaterialDialog.Builder(activity)
                        .title(getResources().getString(R.string.error_))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .content(getResources().getString(R.string.there_was_an_error))
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .positiveText(getResources().getString(R.string.ok).toUpperCase())
                        .show();
            }
        }
    }
}
