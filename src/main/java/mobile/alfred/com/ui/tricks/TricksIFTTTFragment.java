/*
 * Shows a short explanatory text for choosing IFTTT and, when addToTrick is called, records an
 * IFTTT action or condition into the trick of the hosting TricksActivity. onCreateView picks the
 * text from activity.trickType and resolves activity and container, which addToTrick later reads,
 * so addToTrick needs the view to have been created first. Email addresses in the text become
 * clickable links.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.BetterLinkMovementMethod;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Utils;

import unnamed.TrickAction;
import unnamed.TrickCondition2;

public class TricksIFTTTFragment extends Fragment {

    @BindView(R.id.text)
    CustomTextViewRegular text;
    private String firstArgument;
    private String secondArgument;
    private TricksIFTTTInteractionListener listener;
    private View rootView;
    private TricksActivity activity;
    private Container container;

    public TricksIFTTTFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tricks_ifttt, container, false);
        ButterKnife.bind(this, rootView);
        activity = (TricksActivity) getActivity();
        // Kept because addToTrick reads the current home id for a new action from it.
        this.container = activity.appContainer;
        // Any trickType other than "action", ignoring case, gets the condition text; addToTrick
        // applies the same test.
        if (activity.trickType.equalsIgnoreCase("action")) {
            text.setText(getResources().getString(R.string.text_ifttt_action));
        } else {
            text.setText(getResources().getString(R.string.text_ifttt_condition));
        }
        // The movement method makes the links clickable; Linkify runs after setText because it
        // scans the text the view already holds.
        text.setMovementMethod(BetterLinkMovementMethod.newInstance());
        Linkify.addLinks(text, Linkify.EMAIL_ADDRESSES);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (TricksIFTTTInteractionListener) activity;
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
     * An action is always new, with a random local UUID. addActionToTrick receives it before the action
     * is appended.
     */
    public void addToTrick() {
        if (activity.trickType.equalsIgnoreCase("action")) {
            TrickAction action = new TrickAction();
            action.setLocalUuid(Utils.randomUuid());
            action.setActionType("ifttt");
            action.setHomeId(container.getCurrentHomeId());
            action.setTrickId(activity.trick.getId());
            activity.addActionToTrick(action.getLocalUuid());
            activity.trick.getActions().add(action);
        } else {
            TrickCondition2 condition;
            // Editing reuses activity.selectedCondition as it is, keeping its uuid and type; only
            // a new condition gets a random uuid, the trick id and type "ifttt".
            if (activity.selectedCondition != null) {
                condition = activity.selectedCondition;
            } else {
                condition = new TrickCondition2();
                condition.setLocalUuid((Utils.randomUuid()));
                condition.setTrickId((activity.trick.getId()));
                condition.setConditionType("ifttt");
            }
            // The current home id is set both on new and on edited conditions.
            condition.setHomeId(activity.appContainer.getCurrentHomeId());
            // New conditions are appended and reported. An edited condition is not appended again,
            // but one that already has a remote id is also put in conditionsToUpdate.
            if (activity.selectedCondition == null) {
                activity.trick.getConditions().add(condition);
                activity.addConditionToRule(condition);
            } else {
                if (activity.selectedCondition.getId() != null) {
                    activity.conditionsToUpdate.add(condition);
                }
            }
        }
    }

    public interface TricksIFTTTInteractionListener {
    }
}
