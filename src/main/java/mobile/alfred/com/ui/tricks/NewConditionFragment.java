/*
 * Fragment that lists the kinds of condition the user can still add to a trick, skipping kinds
 * already present in the host TricksActivity's pendingConditions. setupAdapter builds the label
 * list in a fixed order. Each add method scans the pending conditions, stops at the first match
 * and adds its label only when nothing matched. Device is always offered. The labels go to an
 * AdapterConditions shown in a vertical RecyclerView; the host must be a TricksActivity that
 * implements NewConditionFragmentListener.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterConditions;

import unnamed.TrickCondition2;

/**
 * A simple {@link Fragment} subclass listing the kinds of condition that can still be added to a trick.
 */
public class NewConditionFragment extends Fragment {
    @BindView(R.id.items)
    RecyclerView conditionsActionsRecyclerView;
    // argument keys of the fragment
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Filled from the "param1" and "param2" arguments when arguments are present, and left null
     * otherwise.
     */
    private String firstParam;
    private String secondParam;

    private NewConditionFragmentListener listener;
    private TricksActivity tricksActivity;
    private View rootView;

    public NewConditionFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         rootView= inflater.inflate(R.layout.fragment_new_condition, container, false);
        ButterKnife.bind(this,rootView);
        // pendingConditions is read from this host, so the list reflects the conditions as they
        // are when the view is created.
        tricksActivity=(TricksActivity)getActivity();
        setupAdapter();
        return rootView;
    }

    private void setupAdapter() {
        // Example: with one pending time condition and one whose other condition has type
        // "weather", the list is tap, position, device, face recognition, IFTTT, which is five
        // rows instead of seven.
        ArrayList<String> itemsActions=new ArrayList<>();
        addTapOption(itemsActions);
        addPositionOption(itemsActions);
        addTimeOption(itemsActions);
        // The device option has no check, so it is offered however many device conditions are
        // already pending.
        itemsActions.add(getResources().getString(R.string.device));
        addFaceRecognitionOption(itemsActions);
        addWeatherOption(itemsActions);
        addIftttOption(itemsActions);


        AdapterConditions adapterConditions =new AdapterConditions(tricksActivity,itemsActions);
        conditionsActionsRecyclerView.setAdapter(adapterConditions);
        LinearLayoutManager llm = new LinearLayoutManager(tricksActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        conditionsActionsRecyclerView.setLayoutManager(llm);
    }

    /**
     * Weather counts as taken when any pending condition has an other condition whose type is
     * "weather", ignoring case.
     */
    private void addWeatherOption(ArrayList<String> itemsActions) {
        boolean fOption=false;
        if (tricksActivity.pendingConditions != null) {
            for (TrickCondition2 trickCondition : tricksActivity.pendingConditions) {
                if(trickCondition.getOtherCondition()!=null){
                    if(trickCondition.getOtherCondition().getType().equalsIgnoreCase("weather")){
                        fOption=true;
                        break;
                    }
                }
            }
        }
        if (!fOption) {
            itemsActions.add(getResources().getString(R.string.weather));
        }
    }

    /**
     * Same scan as the weather check, matching the other condition's type "face_recognition"
     * instead.
     */
    private void addFaceRecognitionOption(ArrayList<String> itemsActions) {
        boolean fOption=false;
        if (tricksActivity.pendingConditions != null) {
            for (TrickCondition2 trickCondition : tricksActivity.pendingConditions) {
                if(trickCondition.getOtherCondition()!=null){
                    if(trickCondition.getOtherCondition().getType().equalsIgnoreCase("face_recognition")){
                        fOption=true;
                        break;
                    }
                }
            }
        }
        if (!fOption) {
            itemsActions.add(getResources().getString(R.string.face_recognition));
        }
    }

    /**
     * Unlike the weather and face recognition checks, this one matches on the condition's own type
     * "ifttt", ignoring case.
     */
    private void addIftttOption(ArrayList<String> itemsActions) {
        boolean fOption=false;
        if (tricksActivity.pendingConditions != null) {
            for (TrickCondition2 trickCondition : tricksActivity.pendingConditions) {
                if (trickCondition.getConditionType().equalsIgnoreCase("ifttt")) {
                    fOption=true;
                    break;
                }
            }
        }
        if (!fOption) {
            itemsActions.add(getResources().getString(R.string.ifttt));
        }
    }

    /**
     * Any pending condition that carries a time condition blocks a second one, whatever its type.
     */
    private void addTimeOption(ArrayList<String> itemsActions) {
        boolean fOption=false;
        if (tricksActivity.pendingConditions != null) {
            for (TrickCondition2 trickCondition : tricksActivity.pendingConditions) {
                if (trickCondition.getTimeCondition() != null) {
                    fOption=true;
                    break;
                }
            }
        }
        if (!fOption) {
            itemsActions.add(getResources().getString(R.string.time));
        }
    }

    /**
     * Any pending condition that carries a location condition removes the position option.
     */
    private void addPositionOption(ArrayList<String> itemsActions) {
        boolean fOption=false;
        if (tricksActivity.pendingConditions != null) {
            for (TrickCondition2 trickCondition : tricksActivity.pendingConditions) {
                if (trickCondition.getLocationCondition() != null) {
                    fOption=true;
                    break;
                }
            }
        }
        if (!fOption) {
            itemsActions.add(getResources().getString(R.string.position));
        }
    }

    /**
     * A pending condition whose type is "default" counts as the tap condition, so tap is offered
     * at most once.
     */
    private void addTapOption(ArrayList<String> itemsActions) {
        boolean fOption=false;
        if (tricksActivity.pendingConditions != null) {
            for (TrickCondition2 trickCondition : tricksActivity.pendingConditions) {
                if (trickCondition.getConditionType().equalsIgnoreCase("default")) {
                    fOption=true;
                    break;
                }
            }
        }
        if (!fOption) {
            itemsActions.add(getResources().getString(R.string.tap));
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // Attaching to an activity that does not implement the listener interface throws
            // immediately.
            listener = (NewConditionFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment does not keep a reference to an activity it no longer
        // belongs to.
        listener = null;
    }

    public interface NewConditionFragmentListener {


    }
}
