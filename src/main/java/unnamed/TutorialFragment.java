/*
 * Displays one tutorial page made of an image, a title and a description. newInstance packs the
 * three values into the argument bundle, onCreate unpacks them into fields, and onCreateView binds
 * them to the inflated views. Instances must come from newInstance for the page to show any
 * content.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TutorialFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TutorialFragment extends Fragment {

    private TutorialListener mListener;
    private String title;
    private String description;
    private int imageResId;

    /**
     * The keys "titolo", "descrizione" and "image" must match the ones read in onCreate;
     * arguments, unlike constructor parameters, survive when the system re-creates the fragment.
     */
    public static TutorialFragment newInstance(int id, String title, String description) {
        TutorialFragment f = new TutorialFragment();
        Bundle b = new Bundle();
        b.putString("titolo", title);
        b.putString("descrizione", description);
        b.putInt("image", id);
        f.setArguments(b);
        return f;
    }

    public TutorialFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the title and description stay null and imageResId stays 0; a bundle
        // lacking the "image" key also reads as 0.
        if (getArguments() != null) {
            title = getArguments().getString("titolo");
            description = getArguments().getString("descrizione");
            imageResId = getArguments().getInt("image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tutorial_fragment, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // Uses the resource id passed to newInstance, which onCreate has already loaded into
        // imageResId.
        imageView.setImageResource(imageResId);

        CustomTextViewSemiBold titolo = (CustomTextViewSemiBold) view.findViewById(R.id.titolo);
        CustomTextViewLight descrizione = (CustomTextViewLight) view.findViewById(R.id.descrizione);

        titolo.setText(title);
        descrizione.setText(description);

        getResources().getBoolean(R.bool.isTablet);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws a ClassCastException naming the activity when the host does not implement
        // TutorialListener.
        try {
            mListener = (TutorialListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface TutorialListener {
    }
}
