/*
 * Lets the user build a trick's notification action from a message typed into an edit text and a
 * set of recipients picked in a dialog. Recipients are held twice: as User objects in
 * selectedUsers, shown as a grid, and as JSON objects with "id" and "name" in selectedUsersJson,
 * which is what gets saved. The dialog's add path and removeUser change both lists. When the view
 * is created, an action being edited on the host TricksActivity is parsed back into these lists,
 * and saveNotification writes them into the action's parameters JSON. The host's rightButton is
 * visible only while at least one recipient is selected.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterUsersEmail;
import mobile.alfred.com.alfredmobile.adapter.UsersInIdAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HomeUsersRefreshTask;
import unnamed.TrickAction;
import unnamed.User;

public class TricksNotificationActionFragment extends Fragment {

    private FragmentListener listener;

    private TricksActivity activity;
    private String param1;
    private String param2;
    @BindView(R.id.layoutUsersEmail)
    LinearLayout layoutUsersEmail;
    @BindView(R.id.editText)
    CustomEditTextRegular editText;
    @BindView(R.id.toLayout)
    LinearLayout toLayout;

    @BindView(R.id.users)
    RecyclerView usersRecyclerView;
    private UsersInIdAdapter usersAdapter;
    /**
     * Each element is a JSONObject such as {"id":"7","name":"Ann"}. saveNotification stores the
     * array under "users", and its length decides whether rightButton is shown.
     */
    private JSONArray selectedUsersJson = new JSONArray();
    /**
     * The User objects shown by usersEmailAdapter. Kept in step with selectedUsersJson by the
     * dialog's click handler and by removeUser.
     */
    private ArrayList<User> selectedUsers = new ArrayList<>();
    private AdapterUsersEmail usersEmailAdapter;
    /**
     * The recipient picker built by showUsersDialog. It is kept so that addUsers can reach its
     * waitMoment view, so addUsers only works after showUsersDialog has run.
     */
    private Dialog dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a TricksActivity, because this fragment reads and writes its
        // selectedAction, trick, options, rightButton and titleView.
        activity = (TricksActivity) getActivity();


        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing can only show the button. Hiding it is left to updateSendVisibility.
                if (selectedUsersJson.length() != 0) {
                    activity.rightButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        final TrickAction action = activity.selectedAction;

        // Runs on the main thread 20 ms after onViewCreated returns. An edited action is loaded
        // into the text field and lists; otherwise the JSON list is reset to empty. Either way the
        // recipient grid is then set up over selectedUsers.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (action != null) {
                    loadAction(action);
                } else {
                    try {
                        selectedUsersJson = new JSONArray("[]");
                    } catch (JSONException e) {
                    }
                }

                setupUsersList();
            }
        }, 20);

        if (activity.selectedAction != null) {
            activity.titleView.setText(getResources().getString(R.string.edit_notification));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_tricks_notification, container, false);
        ButterKnife.bind(this, fragmentView);

        return fragmentView;
    }

    /**
     * Reads parameters such as {"body":"Hi","users":[{"id":"7","name":"Ann"}]}. Each users element
     * is fetched as a string, which is its JSON text, and parsed again. Null parameters become
     * "{}". The body is cleared, then getJSONArray("users") throws, and the catch leaves both
     * lists unchanged. selectedUsersJson is replaced before the loop, so an element without "id"
     * or "name" stops only the User list short.
     */
    private void loadAction(TrickAction action) {
        String params = action.getParameters();
        if (params == null) {
            params = "{}";
        }

        try {
            JSONObject paramsJson = new JSONObject(params);
            if (paramsJson.has("body") && !paramsJson.isNull("body")) {
                String body = paramsJson.getString("body");
                editText.setText(body);
            } else {
                editText.setText(null);
            }
            selectedUsersJson = paramsJson.getJSONArray("users");
            for (int i = 0; i < selectedUsersJson.length(); i++) {
                String user = selectedUsersJson.getString(i);
                JSONObject userJson = new JSONObject(user);
                String name = userJson.getString("name");
                String id = userJson.getString("id");

                User u = new User();
                u.setId(id);
                u.setFirstName(name);

                selectedUsers.add(u);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Shows the selected users in a three-column grid with nested scrolling turned off.
     */
    private void setupUsersList() {
        usersEmailAdapter = new AdapterUsersEmail(activity, selectedUsers);
        usersRecyclerView.setNestedScrollingEnabled(false);
        usersRecyclerView.setAdapter(usersEmailAdapter);
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 3);
        usersRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Runs when the picker is cancelled or dismissed, so the grid and rightButton reflect whatever
     * was toggled in the dialog.
     */
    private void refreshUsers() {
        usersEmailAdapter.notifyDataSetChanged();
        updateSendVisibility();
    }

    /**
     * Builds and shows the recipient picker over activity.options. Tapping a row toggles that
     * user's check mark and their membership in both selection lists. The close button refuses to
     * dismiss while nothing is selected.
     */
    public void showUsersDialog() {
        dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                refreshUsers();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                refreshUsers();
            }
        });

        Window window = dialog.getWindow();
        // dimAmount is set on the window's own attributes, then those are copied into fresh
        // LayoutParams and set back, so the window re-applies them with the 0.7 dim.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams copyWLP = new WindowManager.LayoutParams();
        copyWLP.copyFrom(window.getAttributes());
        window.setAttributes(copyWLP);

        dialog.setContentView(R.layout.dialog_users_location);
        ListView listUsers = (ListView) dialog.findViewById(R.id.listUsers);
        CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        CustomTextViewLight waitMoment = (CustomTextViewLight) dialog.findViewById(R.id.waitMoment);


        // With no known users, a wait message is shown and HomeUsersRefreshTask is started for the
        // current home. addUsers is the method that appends users to activity.options and hides
        // this message.
        if (activity.options.size() == 0) {
            waitMoment.setVisibility(View.VISIBLE);

            new HomeUsersRefreshTask(activity, activity.appContainer.getCurrentHomeId()).execute();
        } else {
            waitMoment.setVisibility(View.GONE);
        }


        // The adapter receives the same selectedUsersJson instance that the click handler below
        // mutates.
        usersAdapter = new UsersInIdAdapter(activity, android.R.layout.simple_list_item_1, activity.options, selectedUsersJson);
        listUsers.setAdapter(usersAdapter);
        listUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView imageViewCheck = (ImageView) view.findViewById(R.id.imageViewCheck);

                // The check mark's visibility decides the toggle. A visible mark means the user is
                // selected: the matching JSON entry is found and removeUser is called. Otherwise
                // the user is appended to both lists, e.g. as {"id":"7","name":"Ann"}.
                if (imageViewCheck.getVisibility() == View.VISIBLE) {
                    imageViewCheck.setVisibility(View.GONE);


                    for (int i = 0; i < selectedUsersJson.length(); i++) {
                        try {
                            String user = selectedUsersJson.getString(i);
                            JSONObject userJson = new JSONObject(user);
                            String name = userJson.getString("name");
                            String idUser = userJson.getString("id");

                            User u = new User();
                            u.setId(idUser);
                            u.setFirstName(name);


                            // Only the id matters here, because removeUser matches on id alone.
                            if (idUser.equals(activity.options.get(position).getId())) {
                                removeUser(u);
                                break;
                            }
                        } catch (JSONException e) {
                        }
                    }
                } else {

                    selectedUsers.add(activity.options.get(position));

                    JSONObject userJson = new JSONObject();
                    try {
                        userJson.put("id", activity.options.get(position).getId());
                        userJson.put("name", activity.options.get(position).getFirstName());
                    } catch (JSONException e) {
                    }
                    selectedUsersJson.put(userJson);
                    imageViewCheck.setVisibility(View.VISIBLE);
                }


            }
        });

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected, an error dialog is shown and the picker stays open.
                // Cancelling still closes it through onCancel.
                if (selectedUsersJson.length() == 0) {
                    new MaterialDialog.Builder(activity)
                            .title(getResources().getString(R.string.oops))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .content(getResources().getString(R.string.choose_at_least_an_user))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .positiveText(getResources().getString(R.string.ok).toUpperCase())

                            .show();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement FragmentListener; otherwise attaching fails with a
            // ClassCastException that names the host.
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
     * Edits the host's selectedAction in place, or creates a "notification" action with a random
     * local UUID and registers that UUID with the host. The parameters are rebuilt from scratch on
     * each call: users [{"id":"7","name":"Ann"}] and text " Hi " give {"users":[...],"body":"Hi"}.
     * Blank text leaves out "body", so loadAction later clears the field.
     */
    public void saveNotification() {
        TrickAction action;
        if (activity.selectedAction != null) {
            action = activity.selectedAction;
        } else {
            action = new TrickAction();
            action.setLocalUuid(Utils.randomUuid());
            action.setTrickId(activity.trick.getId());
            action.setActionType("notification");
            activity.addActionToTrick(action.getLocalUuid());
        }

        action.setHomeId(activity.appContainer.getCurrentHomeId());


        JSONObject parametersJson = new JSONObject();
        try {
            parametersJson.put("users", selectedUsersJson);
            if (!editText.getText().toString().trim().equalsIgnoreCase("")) {
                parametersJson.put("body", editText.getText().toString().trim());
            }
        } catch (JSONException e) {
        }


        action.setParameters(parametersJson.toString());

        // New actions are appended to the trick. An edited action with a non-null id is also added
        // to actionsToUpdate; an edited one without an id is only changed in place.
        if (activity.selectedAction == null) {
            activity.trick.getActions().add(action);
        } else if (activity.selectedAction.getId() != null) {
            activity.actionsToUpdate.add(action);
        }
    }

    /**
     * Appends users to the shared options and refreshes the open picker. usersAdapter and dialog
     * must already exist, so showUsersDialog has to run first.
     */
    public void addUsers(List<User> users) {
        activity.options.addAll(users);
        this.usersAdapter.notifyDataSetChanged();
        CustomTextViewLight waitMoment = (CustomTextViewLight) dialog.findViewById(R.id.waitMoment);
        waitMoment.setVisibility(View.GONE);
    }

    /**
     * Ids are compared case-insensitively in selectedUsers but case-sensitively in
     * selectedUsersJson. Only the first matching User is removed; breaking right after the removal
     * avoids a ConcurrentModificationException from the for-each loop.
     */
    public void removeUser(User user) {
        for (User u : selectedUsers) {
            if (u.getId().equalsIgnoreCase(user.getId())) {
                selectedUsers.remove(u);
                break;
            }
        }
        usersEmailAdapter.notifyDataSetChanged();

        // Removes every matching JSON entry. i-- re-checks the index that the next entry shifts
        // into: with ids [A,B,B], removing B at index 1 leaves [A,B], and i goes back to 1 on the
        // next pass, which removes the second B.
        for (int i = 0; i < selectedUsersJson.length(); i++) {
            try {
                String item = selectedUsersJson.getString(i);
                JSONObject itemJson = new JSONObject(item);
                String id = itemJson.getString("id");
                if (id.equals(user.getId())) {
                    selectedUsersJson.remove(i);
                    i--;
                }
            } catch (JSONException e) {
            }
        }
        updateSendVisibility();
    }

    /**
     * INVISIBLE hides the button but keeps its space in the layout.
     */
    private void updateSendVisibility() {
        if (selectedUsersJson.length() != 0) {
            activity.rightButton.setVisibility(View.VISIBLE);
        } else {
            activity.rightButton.setVisibility(View.INVISIBLE);
        }
    }

    public interface FragmentListener {
    }
}
