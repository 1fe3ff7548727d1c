/*
 * Builds the ordered list of rows that the tricks home page RecyclerView shows, from the trick
 * held by the hosting TricksActivity. refresh empties the items map, builds a new adapter over it,
 * and then fills it. Condition groups come first, taken from the rule string split on "|" and then
 * "&", and each is followed by a separator. Actions come next, each as a block followed by a
 * separator, and marker rows such as "new_or" or "new_action" end each part. onCreate must run
 * before refresh because it sets activity and items, and onViewCreated calls refresh once
 * ButterKnife has bound the RecyclerView.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterTricksHomePage;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.TimeAction;
import unnamed.TrickAction;
import unnamed.UserAction;
import unnamed.TrickActionRecord;
import unnamed.TrickCondition2;

public class TricksHomePageFragment extends Fragment {

    @BindView(R.id.listConditionsActions)
    RecyclerView mainRecyclerView;
    public AdapterTricksHomePage adapter;
    /**
     * Rows in display order: the key names the row and the value is either a list of conditions or
     * actions or a marker string. The key and the marker string are the same for markers, as in
     * "separator". Putting an existing key again keeps that key's original position.
     */
    public LinkedHashMap<String, Object> items;
    private String firstArgument;
    private String secondArgument;
    private TricksHomePageInteractionListener listener;
    private View rootView;
    private TricksActivity activity;

    public TricksHomePageFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast fails with ClassCastException unless the host is a TricksActivity; refresh and
        // setUpRecyclerView read trick, devices, rooms and appContainer from it.
        activity = (TricksActivity) getActivity();
        items = new LinkedHashMap<>();
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_trick_home_page, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    private void setUpRecyclerView() {
        // A new adapter is made on every refresh, so it always gets the current temperature unit,
        // devices and rooms.
        adapter = new AdapterTricksHomePage(activity, items, activity.appContainer.getTemperatureUnit(), activity.devices, activity.rooms);
        mainRecyclerView.setAdapter(adapter);
        mainRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(activity);
        ((LinearLayoutManager) manager)
                .setOrientation(LinearLayoutManager.VERTICAL);
        mainRecyclerView.setLayoutManager(manager);
    }

    public void refresh() {

        // Clearing first keeps rows of deleted conditions or actions from lingering, since put
        // only overwrites keys that occur again.
        items.clear();
        setUpRecyclerView();

        // Conditions

        if (activity.trick.getConditions().size() > 0) {

            // A rule "(a&b)|(c)" gives the names "a&b" and "c"; an empty name, such as the single
            // "" from an empty rule, is skipped.
            List<String> conditionNames = getConditionNames();
            for (String conditionName : conditionNames) {
                if (!conditionName.equalsIgnoreCase("")) {
                    ArrayList<TrickCondition2> conditionGroup = new ArrayList<>();
                    TrickCondition2 trickCondition;

                    List<String> splitConditions = splitConditions(conditionName);
                    for (String splitCondition : splitConditions) {
                        // findCondition returns null when no condition has that uuid, and the null
                        // is added to the group as it is.
                        trickCondition = findCondition(splitCondition);
                        // A line is added before every condition, so "a&b" first gives [line, a,
                        // line, b]; removing index 0 below leaves [a, line, b], and LAST_ITEM then
                        // closes the group.
                        addHorizontalLine(conditionGroup);
                        conditionGroup.add(trickCondition);
                    }
                    // the leading horizontal line is not shown
                    conditionGroup.remove(0);
                    addLastItemCondition(conditionGroup);
                    // Keys carry the whole group name, for example "TrickConditiona&b" and
                    // "separatora&b", so a group repeated in the rule maps to the same keys and
                    // shows once.
                    items.put("TrickCondition" + conditionName, conditionGroup);
                    items.put("separator" + conditionName, "separator");
                }
            }
            // "new_or" follows the existing groups; with no conditions at all only
            // "new_main_condition" is shown.
            items.put("new_or", "new_or");
        } else {
            items.put("new_main_condition", "new_main_condition");

        }
        // Actions


        if (activity.trick.getActions().size() > 0) {

            // Sorting first makes index i, and so the keys "TrickAction0", "TrickAction1" and so
            // on, follow the saved order.
            sortActions();

            // Both branches put "blank_separator" between the condition part and the action part.
            items.put("blank_separator", "blank_separator");

            for (int i = 0; i < activity.trick.getActions().size(); i++) {
                TimeAction actionTimeAction = activity.trick.getActions().get(i).getTimeAction();
                UserAction actionAccountAction = activity.trick.getActions().get(i).getUserAction();
                TrickActionRecord actionRecordAction = activity.trick.getActions().get(i).getOtherAction();
                // A block starts with the action itself, followed by one typed placeholder for
                // each sub-action it has: time, user or other.
                ArrayList<TrickAction> actionBlock = new ArrayList<>();
                actionBlock.add(activity.trick.getActions().get(i));
                if (actionTimeAction != null) {
                    TrickAction timeAction = new TrickAction();
                    timeAction.setType("TimeAction");
                    actionBlock.add(timeAction);
                }
                if (actionAccountAction != null) {
                    TrickAction accountAction = new TrickAction();
                    accountAction.setType("UserAction");
                    actionBlock.add(accountAction);
                }
                if (actionRecordAction != null) {
                    TrickAction recordAction = new TrickAction();
                    recordAction.setType("OtherAction");
                    actionBlock.add(recordAction);
                }

                items.put("TrickAction" + i, actionBlock);

                // LAST_ITEM is added only when at least one of the three sub-actions is missing;
                // an action with only a time action gives [action, TimeAction, LAST_ITEM]. Adding
                // after put still reaches the row, because the map holds this same list object.
                if (actionRecordAction == null || actionAccountAction == null || actionTimeAction == null) {
                    addLastItemAction(actionBlock);
                }

                items.put("separator" + i, "separator");
            }
            items.put("new_action", "new_action");

        } else {

            items.put("blank_separator", "blank_separator");

            items.put("new_main_action", "new_main_action");
        }
    }

    // Reorders the trick's actions following the saved JSON array of ids
    private void sortActions() {
        // For each id in order, the first action whose local uuid matches it, ignoring case, is
        // taken. Ids with no match are skipped, and actions whose ids are not listed are left out
        // of the new list. With order ["b","a"] and actions [a,b,c] the trick keeps [b,a]. If the
        // JSON does not parse, setActions is never reached and the order stays as it was.
        if (activity.trick.getActionOrder() != null) {
            List<TrickAction> list = new ArrayList<>();
            JSONArray obj;
            String string = activity.trick.getActionOrder();
            try {
                obj = new JSONArray(string);
                for (int i = 0; i < obj.length(); i++) {
                    for (TrickAction a : activity.trick.getActions()) {
                        if (a.getLocalUuid().equalsIgnoreCase(obj.getString(i))) {
                            list.add(a);
                            break;
                        }
                    }
                }
                activity.trick.setActions(list);
            } catch (JSONException e) {
            }
        }
    }

    private void addLastItemAction(ArrayList<TrickAction> a) {
        TrickAction trickAction = new TrickAction();
        trickAction.setType("LAST_ITEM");
        a.add(trickAction);
    }

    private void addLastItemCondition(ArrayList<TrickCondition2> c) {
        TrickCondition2 trickCondition = new TrickCondition2();
        trickCondition.setConditionType("LAST_ITEM");
        c.add(trickCondition);
    }

    private void addHorizontalLine(ArrayList<TrickCondition2> c) {
        TrickCondition2 trickCondition = new TrickCondition2();
        trickCondition.setConditionType("HORIZONTAL_LINE");
        c.add(trickCondition);
    }

    /**
     * Matches local uuids ignoring case; the first match wins and null means none.
     */
    private TrickCondition2 findCondition(String c) {
        for (TrickCondition2 trickCondition : activity.trick.getConditions()) {
            if (trickCondition.getLocalUuid().equalsIgnoreCase(c)) {
                return trickCondition;
            }
        }
        return null;
    }

    private List<String> splitConditions(String c) {
        return Arrays.asList(c.split("&"));
    }

    // Splits the condition expression on "|" and strips the parentheses
    private List<String> getConditionNames() {
        // The pipe is escaped because split takes a regular expression; parentheses are removed
        // wherever they occur, not only at the ends.
        String[] conditions = activity.trick.getRule().split("\\|");
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < conditions.length; i++) {
            result.add(conditions[i].replace("(", "").replace(")", ""));
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast on attach when the host does not implement the listener interface;
            // onDetach clears the reference again.
            listener = (TricksHomePageInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Declares no methods; implementing it is only the requirement that onAttach checks.
     */
    public interface TricksHomePageInteractionListener {
    }

}
