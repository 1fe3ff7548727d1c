/*
 * Handles the tap condition, which has no settings of its own: the view is a fixed layout, and
 * saveTrick attaches a condition of type "default" for the current home to the trick in
 * TricksActivity, or queues an edited one for update. The activity and tricksActivity fields hold
 * the same host activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.tricks.TricksActivity;

public class TricksTapFragment extends Fragment {
    private String firstArgument;
    private String secondArgument;
    private View rootView;
    private TricksActivity activity, tricksActivity;
    private OnFragmentInteractionListener listener;
    private Container container;
    private String homeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tap_tricks, container, false);
        // Binds any annotated views of this fragment to the inflated layout.
        ButterKnife.bind(this, rootView);
        activity = (TricksActivity) getActivity();
        tricksActivity = (TricksActivity) getActivity();
        this.container = tricksActivity.appContainer;
        // The home id is read once here; saveTrick reads the container's current home again
        // instead of using it.
        homeId = this.container.getCurrentHomeId();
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
     * Unlike the location version, there is no validation and nothing is returned; a new condition
     * gets a random local uuid, the trick id and the type "default".
     */
    public void saveTrick() {
        TrickCondition2 conditionToSave;
        if (tricksActivity.selectedCondition != null) {
            conditionToSave = tricksActivity.selectedCondition;
        } else {
            conditionToSave = new TrickCondition2();
            conditionToSave.setLocalUuid(Utils.randomUuid());
            conditionToSave.setTrickId(tricksActivity.trick.getId());
            conditionToSave.setConditionType("default");
        }
        conditionToSave.setHomeId(tricksActivity.appContainer.getCurrentHomeId());
        // A new condition is appended to the trick's conditions and also registered with the
        // activity's rule.
        if (tricksActivity.selectedCondition == null) {
            tricksActivity.trick.getConditions().add(conditionToSave);
            tricksActivity.addConditionToRule(conditionToSave);
        } else {
            // As with location conditions, an edited condition with a server id is added to
            // conditionsToUpdate.
            if (tricksActivity.selectedCondition.getId() != null) {
                tricksActivity.conditionsToUpdate.add(conditionToSave);
            }
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
