/*
 * Lets the user pick an image for the trick being edited in the hosting TricksActivity, using a
 * three-column grid of 24 drawables with the trick's current image preselected. It reads and
 * writes the host's trick, pendingIcon and pendingImage fields directly, so the host must be a
 * TricksActivity whose trick is set before this view is created. The host must also implement
 * OnFragmentInteractionListener, or attaching fails. applySelection writes the host's pendingImage
 * into the trick.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterImageTrick;

public class TricksChooseImagePageFragment extends Fragment {
    /**
     * Argument keys read in onCreate; without an arguments bundle both parameters stay null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private OnFragmentInteractionListener listener;

    private View rootView;
    /**
     * Set in onCreateView by casting getActivity(), which throws ClassCastException if the
     * fragment is placed in any other activity.
     */
    private TricksActivity hostActivity;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    public TricksChooseImagePageFragment() {
        // Required empty public constructor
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
        rootView = inflater.inflate(R.layout.fragment_choose_image, container, false);
        ButterKnife.bind(this, rootView);
        hostActivity = (TricksActivity)getActivity();

        // List order must match the positions in the switch below: index 0 is the wand, 1 to 5 the
        // widget images, 6 to 17 the rooms and 18 to 23 the weather. Inserting or reordering an
        // entry changes which image is preselected.
        ArrayList<Integer> icons = new ArrayList<>();

        icons.add(R.drawable.widget_wand);

        icons.add(R.drawable.widget_comingback);
        icons.add(R.drawable.widget_goingout);
        icons.add(R.drawable.widget_showering);
        icons.add(R.drawable.widget_goodmorning);
        icons.add(R.drawable.widget_goodnight);

        icons.add(R.drawable.activity_balcony);
        icons.add(R.drawable.activity_entryway);
        icons.add(R.drawable.activity_garage);
        icons.add(R.drawable.activity_garden);
        icons.add(R.drawable.activity_hallway);
        icons.add(R.drawable.activity_kitchen);
        icons.add(R.drawable.activity_livingroom);
        icons.add(R.drawable.activity_office);

        icons.add(R.drawable.activity_basement);
        icons.add(R.drawable.activity_bathroom);
        icons.add(R.drawable.activity_bedroom);
        icons.add(R.drawable.activity_other);

        icons.add(R.drawable.activity_clouds);

        icons.add(R.drawable.activity_clear);
        icons.add(R.drawable.activity_drizzle);
        icons.add(R.drawable.activity_rain);
        icons.add(R.drawable.activity_snow);
        icons.add(R.drawable.activity_thunderstorm);

        // Stays -1 when the image URL is null or not one of the listed keys, meaning nothing is
        // preselected. For example, "Trick/Garden" gives 9, the index of activity_garden. The null
        // check is needed because switching on a null String throws.
        int selectPosition = -1;
        String imgUrl = hostActivity.trick.getImgUrl();
        if (imgUrl != null) {
            switch (imgUrl) {
                case "Trick/Wand":
                    selectPosition = 0;
                    break;
                case "Trick/ComingBack":
                    selectPosition = 1;
                    break;
                case "Trick/GoingOut":
                    selectPosition = 2;
                    break;
                case "Trick/Showering":
                    selectPosition = 3;
                    break;
                case "Trick/GoodMorning":
                    selectPosition = 4;
                    break;
                case "Trick/GoodNight":
                    selectPosition = 5;
                    break;
                case "Trick/Balcony":
                    selectPosition = 6;
                    break;
                case "Trick/Entryway":
                    selectPosition = 7;
                    break;
                case "Trick/Garage":
                    selectPosition = 8;
                    break;
                case "Trick/Garden":
                    selectPosition = 9;
                    break;
                case "Trick/Hallway":
                    selectPosition = 10;
                    break;
                case "Trick/Kitchen":
                    selectPosition = 11;
                    break;
                case "Trick/LivingRoom":
                    selectPosition = 12;
                    break;
                case "Trick/Office":
                    selectPosition = 13;
                    break;
                case "Trick/Basement":
                    selectPosition = 14;
                    break;
                case "Trick/Bathroom":
                    selectPosition = 15;
                    break;
                case "Trick/Bedroom":
                    selectPosition = 16;
                    break;
                case "Trick/Other":
                    selectPosition = 17;
                    break;
                case "Trick/Clouds":
                    selectPosition = 18;
                    break;
                case "Trick/Clear":
                    selectPosition = 19;
                    break;
                case "Trick/Drizzle":
                    selectPosition = 20;
                    break;
                case "Trick/Rain":
                    selectPosition = 21;
                    break;
                case "Trick/Snow":
                    selectPosition = 22;
                    break;
                case "Trick/Thunderstorm":
                    selectPosition = 23;
                    break;
            }
        }

        // pendingIcon starts as the trick's current image URL each time the view is created.
        hostActivity.pendingIcon = hostActivity.trick.getImgUrl();

        AdapterImageTrick adapter = new AdapterImageTrick(hostActivity, icons, selectPosition);
        recyclerView.setAdapter(adapter);

        // Three columns, so the 24 icons fill 8 rows.
        GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, 3);
        recyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            listener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            // The cast failure is rethrown with the host's name, so the error says which activity
            // lacks the interface.
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment no longer holds the old activity.
        listener = null;
    }

    public void applySelection() {
        // Whatever the host holds in pendingImage, including null, is passed to setImgUrl and
        // replaces the trick's image URL.
        hostActivity.trick.setImgUrl(hostActivity.pendingImage);
    }

    public interface OnFragmentInteractionListener {
    }
}
