/*
 * Lists the current home's tricks that can be bound to a controller click slot, plus a final
 * "None" entry, and hands the chosen one to DashboardPagerController.onActionSelected.
 * onCreateView keeps only tricks with at least one condition of type "default", appends the
 * placeholder, and marks the controller's currently selected action. When the page becomes
 * visible, setMenuVisibility clears the mark. It then uses the controller's click type 0, 1 or 2
 * to find the row whose id is stored under that key in the action map, and clicks it
 * programmatically. That click goes through the same item listener as a user tap.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.TricksControllerAdapter;
import mobile.alfred.com.ui.dashboard.DashboardPagerController;

public class DashboardTricksFragment extends Fragment {

    private ListView tricksList;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String argument1;
    private String argument2;
    private OnTricksInteractionListener listener;
    /**
     * Rebuilt in onCreateView. Its last element is always the "None" placeholder, which the select
     * methods leave out by stopping at size()-1.
     */
    private List<Trick> tricks = new ArrayList<>();
    private ProgressDialog progressDialog;
    private TricksControllerAdapter adapter;
    private DashboardPagerController pagerController;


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
        View rootView = inflater.inflate(R.layout.fragment_dashboard_controller_internal, container, false);

        pagerController = (DashboardPagerController) getActivity();
        tricksList = (ListView) rootView.findViewById(R.id.tricks);

        // The fragment instance can create its view again, so clearing first keeps tricks from
        // being added twice.
        tricks.clear();
        for (Trick trick : ((GideonApplication) pagerController.getApplication()).getContainer().getCurrentHome().getTricks()) {

            // The break adds a trick once, even when it has several "default" conditions.
            for (TrickCondition2 condition : trick.getConditions()) {
                if (condition.getConditionType().equalsIgnoreCase("default")) {
                    tricks.add(trick);
                    break;
                }
            }
        }

        // The placeholder has only a name set; choosing it passes this nameless-id Trick to
        // onActionSelected.
        Trick t=new Trick();
        t.setName("None");
        tricks.add(t);

        adapter = new TricksControllerAdapter(pagerController, android.R.layout.simple_list_item_1, tricks);
        tricksList.setAdapter(adapter);

        Trick selected=pagerController.getSelectedAction();
        if(selected!=null){
            adapter.setCurrentTrick(selected.getName());
            adapter.notifyDataSetChanged();
        }


        //Attiva la selezione di un trick all'interno della lista
        //Metti il trick selezionato nella view controller
        pagerController.setLocalOnly(false);
        tricksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Trick tempTrick = tricks.get(position);
                // The placeholder is detected by name, so a real trick named "None" is also
                // accepted without the action check. Other tricks with a null or empty action list
                // are refused with a toast.
                if(!tempTrick.getName().equals("None")){
                    if (tempTrick.getActions()!= null) {
                        if(tempTrick.getActions().size()>0){
                            showProgressDialog("Saving your actions...");
                            pagerController.setLocalOnly(true);
                            adapter.setCurrentTrick(tempTrick.getName());
                            pagerController.onActionSelected(tempTrick);
                            adapter.notifyDataSetChanged();
                            // Exceptions from dismiss are swallowed, so the selection stands even
                            // if the dialog cannot be closed.
                            try {
                                progressDialog.dismiss();
                            }catch(Exception ex){
                            }
                        }else{
                            Toast.makeText(pagerController, R.string.cannot_choose_trick_no_action, Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(pagerController, R.string.cannot_choose_trick_no_action, Toast.LENGTH_LONG).show();
                    }
                }else {
                    showProgressDialog(getString(R.string.saving_actions));
                    pagerController.setLocalOnly(true);
                    adapter.setCurrentTrick(tempTrick.getName());
                    pagerController.onActionSelected(tempTrick);
                    adapter.notifyDataSetChanged();
                    try {
                        progressDialog.dismiss();
                    }catch(Exception ex){
                    }

                }
            }
        });
        return rootView;
    }

    /**
     * Makes a new dialog on every call, and the field keeps only the latest one for dismiss.
     */
    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(pagerController);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnTricksInteractionListener) activity;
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
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnTricksInteractionListener {
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The adapter is null until onCreateView has run, and setMenuVisibility can be called
        // before that.
        if (menuVisible && adapter != null) { // whenever fragment becomes visible
            adapter.setCurrentTrick(null);

            if (pagerController != null) {
                // Click types 0, 1 and 2 match the action-map keys for single, double and long.
                // Any other value leaves the mark cleared.
                if (pagerController.getClickType() == 0) {
                    selectSingleClickTrick();
                } else if (pagerController.getClickType() == 1) {
                    selectDoubleClickTrick();
                } else if (pagerController.getClickType() == 2) {
                    selectLongClickTrick();
                }
            }
        }
    }

    /**
     * Example: tricks [A, B, None] with B's id under key 2 clicks row 1, so onItemClick gets
     * position 1. Every matching row is clicked, and a missing map entry matches nothing. The id
     * argument passed is always the id of row 0, and the listener ignores it. With no match, only
     * a redraw shows the cleared mark.
     */
    private void selectLongClickTrick() {
        boolean found = false;
        for (int i = 0; i < tricks.size()-1; i++) {
            if (tricks.get(i).getId().equals(pagerController.getActionMap().get(2))) {
                found = true;
                View view = tricksList.getAdapter().getView(i, null, null);
                tricksList.performItemClick(view, i, tricksList.getAdapter().getItemId(0));
            }
        }
        if (!found) {
            adapter.notifyDataSetChanged();
        }
    }

    private void selectDoubleClickTrick() {
        boolean found = false;
        for (int i = 0; i < tricks.size()-1; i++) {
            if (tricks.get(i).getId().equals(pagerController.getActionMap().get(1))) {
                found = true;
                View view = tricksList.getAdapter().getView(i, null, null);
                tricksList.performItemClick(view, i, tricksList.getAdapter().getItemId(0));
            }
        }
        if (!found) {
            adapter.notifyDataSetChanged();
        }
    }

    private void selectSingleClickTrick() {
        boolean found = false;
        for (int i = 0; i < tricks.size()-1; i++) {
            if (tricks.get(i).getId().equals(pagerController.getActionMap().get(0))) {
                found = true;
                View view = tricksList.getAdapter().getView(i, null, null);
                tricksList.performItemClick(view, i, tricksList.getAdapter().getItemId(0));
            }
        }
        if (!found) {
            adapter.notifyDataSetChanged();
        }
    }
}
