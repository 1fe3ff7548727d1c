package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;

/**
 * Third page of the home set-up: shows the name and the address chosen on the first two pages,
 * read-only, before Next creates the home. The fields are filled again each time the page is
 * shown, so an address changed on the map page is the one displayed. The host must be a
 * PagerSetUpHomeActivity.
 */
public class AddressFragment extends Fragment {

    private CustomEditTextRegular nameField;
    private CustomEditTextRegular addressField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The home details layout of the settings, without the parts that only an existing home has
        View view = inflater.inflate(R.layout.fragment_detail_home, container, false);
        nameField = (CustomEditTextRegular) view.findViewById(R.id.nameHouse);
        addressField = (CustomEditTextRegular) view.findViewById(R.id.addressHouse);
        nameField.setEnabled(false);
        addressField.setEnabled(false);
        view.findViewById(R.id.deleteHouse).setVisibility(View.GONE);
        view.findViewById(R.id.quickActionsLayout).setVisibility(View.GONE);
        view.findViewById(R.id.spinnerTypeHome).setVisibility(View.GONE);
        showHome();
        return view;
    }

    /**
     * The pager calls this when the page becomes current or stops being current, possibly before
     * the view exists.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        PagerSetUpHomeActivity activity = (PagerSetUpHomeActivity) getActivity();
        if (activity != null) {
            if (visible) {
                activity.getTitleView().setText(R.string.confirm);
                showHome();
            } else {
                activity.getSkipView().setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showHome() {
        PagerSetUpHomeActivity activity = (PagerSetUpHomeActivity) getActivity();
        if (activity == null || nameField == null) {
            return;
        }
        Home home = activity.getHome();
        if (home != null) {
            nameField.setText(home.getName());
            addressField.setText(home.getAddress());
        }
    }

    /**
     * Implemented by the activity hosting this page.
     */
    public interface AddressListener {
    }
}
