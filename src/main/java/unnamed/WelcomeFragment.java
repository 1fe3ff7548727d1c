/*
 * Shows one welcome page with an image, a title and a description. The values travel through the
 * argument bundle: newInstance stores them, onCreate reads them back into fields, and onCreateView
 * puts them on the fragment_welcome views. A fragment built with the bare constructor has no
 * arguments and shows no content.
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
 * Use the {@link WelcomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WelcomeFragment extends Fragment {
    private WelcomeListener mListener;
    private String title;
    private String description;
    private int imageResId;

    /**
     * The stored keys must match the ones read in onCreate; because they are kept as arguments,
     * the values are restored when the system re-creates the fragment.
     */
    public static WelcomeFragment newInstance(int id, String title, String description) {
        WelcomeFragment f = new WelcomeFragment();
        Bundle b = new Bundle();
        b.putString("titolo", title);
        b.putString("descrizione", description);
        b.putInt("image", id);
        f.setArguments(b);
        return f;
    }

    public WelcomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, so the title and description are null
        // and imageResId is 0; a bundle lacking "image" also yields 0.
        if (getArguments() != null) {
            title = getArguments().getString("titolo");
            description = getArguments().getString("descrizione");
            imageResId = getArguments().getInt("image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // Depends on onCreate having already copied the image id from the arguments.
        imageView.setImageResource(imageResId);

        CustomTextViewSemiBold titolo = (CustomTextViewSemiBold) view.findViewById(R.id.titolo);
        CustomTextViewLight descrizione = (CustomTextViewLight) view.findViewById(R.id.descrizione);

        titolo.setText(title);
        descrizione.setText(description);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws a ClassCastException naming the activity when the host does not implement
        // WelcomeListener.
        try {
            mListener = (WelcomeListener) activity;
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

    public interface WelcomeListener {
    }
}
