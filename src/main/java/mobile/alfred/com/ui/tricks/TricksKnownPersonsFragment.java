/*
 * Lists the known persons of the activity's selected device so that one can be picked for a trick.
 * onViewCreated sets up the list, then either sends a device command for persons or shows the list
 * cached in activity.knownPersons. onPersonsResponse parses such a reply, shows it and fills that
 * cache. showPersons switches between the empty view and the list and refills the adapter's
 * backing list. updatePersonJson writes activity.selectedPerson into the pending task's JSON
 * parameters. onCreate must come before onViewCreated because it sets activity.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.NetatmoPersonAdapter;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.comparators.NetatmoPersonComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.NetatmoPerson;
import unnamed.ResponseWrapper;

public class TricksKnownPersonsFragment extends Fragment {

    @BindView(R.id.noFaces)
    RelativeLayout noFaces;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    /**
     * The backing list given to the adapter; showPersons refills it in place and notifies the
     * adapter instead of making a new one.
     */
    private ArrayList<NetatmoPerson> persons = new ArrayList<>();
    private NetatmoPersonAdapter personAdapter;
    private String firstArgument;
    private String secondArgument;
    private TricksKnownPersonsInteractionListener listener;
    private View rootView;
    private TricksActivity activity;
    private Container container;

    public TricksKnownPersonsFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, so the cast below works; with one span it
        // lays out a single vertical column.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 1);
        ((LinearLayoutManager) layoutManager)
                .setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is made with the selected device's id and the current user's id, so
        // selectedDevice and the user must be set before this view is created.
        personAdapter = new NetatmoPersonAdapter(
                activity,
                persons,
                activity.selectedDevice.getId(),
                activity.appContainer.getUser().getId(), "");
        recyclerView.setAdapter(personAdapter);

        // Persons are requested once and then cached on the activity
        if (activity.knownPersons == null) {
            // The progress indicator is shown while the "person" command is sent for the selected
            // device and user.
            activity.showProgress(getResources().getString(R.string.wait_a_moment));
            CommandSender.sendDeviceThreeArgCommand(activity, activity.selectedDevice, activity.appContainer.getUser().getId(), "person");
        } else {
            showPersons(activity.knownPersons);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (TricksActivity) getActivity();
        container = activity.appContainer;
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tricks_known_persons, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (TricksKnownPersonsInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void updatePersonJson() {
        // Missing parameters are treated as an empty JSON object.
        String string = activity.tempTask.getJsonParams();
        if (string == null) {
            string = "{}";
        }
        JSONObject p;
        try {
            p = new JSONObject(string);
            // A "type" of "unknown" is removed and saved at once, and then "person" is written
            // anyway. {"type":"unknown","x":1} ends as {"x":1,"type":"person","id":...}, plus
            // "pseudo" only when it is not null, so an older pseudo stays when the new one is
            // null. selectedPerson must be set, and on a JSON error the parameters keep their last
            // saved value.
            if (p.has("type") && !p.isNull("type") && p.getString("type").equalsIgnoreCase("unknown")) {
                p.remove("type");
                activity.tempTask.setJsonParams(p.toString());
            }
            p.put("type", "person");
            p.put("id", activity.selectedPerson.getId());
            if (activity.selectedPerson.getPseudo() != null) {
                p.put("pseudo", activity.selectedPerson.getPseudo());
            }
            activity.tempTask.setJsonParams(p.toString());
        } catch (JSONException ignored) {
        }
    }

    public void onPersonsResponse(ResponseWrapper response) {
        MyParser parser = new MyParser();
        String string;
        try {
            // The response's output object must print as a JSON object whose "json_response"
            // string holds a JSON array of persons. The cache is set only after showPersons, so on
            // any JSON error it stays unset and the next view creation sends the command again.
            JSONObject result = new JSONObject(response.getOutputObject().toString());
            string = result.getString("json_response");
            JSONArray jsonArray = new JSONArray(string);
            ArrayList<NetatmoPerson> personList = parser.getNetatmoPersonsFromJsonArray(jsonArray);
            showPersons(personList);
            activity.knownPersons = personList;
        } catch (JSONException ignored) {
        }
    }

    public void showPersons(ArrayList<NetatmoPerson> personList) {
        // An empty list shows only noFaces; persons is not cleared, so the adapter keeps its
        // earlier rows while hidden.
        if (personList.size() == 0) {
            noFaces.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noFaces.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            persons.clear();
            persons.addAll(personList);
            // Only the adapter's copy is sorted. The list cached in knownPersons keeps the
            // parsed order.
            Collections.sort(persons, new NetatmoPersonComparator());
            personAdapter.notifyDataSetChanged();
        }
    }

    public interface TricksKnownPersonsInteractionListener {
    }
}
