/*
 * Shows one home's address, name and category for editing, and lets the user delete the home after
 * entering a password. onCreateView takes the Home from the hosting
 * SlidingTabDetailHomeSettingActivity and fills the fields. It also wires listeners that write
 * each edit straight back into that same Home object and reveal the activity's right-hand text
 * view as a save cue. The fields start read-only until enableEditing is called, and the delete
 * flow runs DeleteHomeTask on the executor this fragment creates. onAttach requires the host to
 * implement HomeDetailListener, and onCreateView casts it to the settings activity, so the host
 * must satisfy both.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CustomSpinnerAdapterCategory;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.NoDefaultSpinner;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.settings.ChangeAddressHomeActivity;
import mobile.alfred.com.ui.settings.SlidingTabDetailHomeSettingActivity;

public class HomeDetailFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private HomeDetailListener mListener;

    /**
     * Reassigned in onCreateView and setUserVisibleHint; it is null while the fragment is not
     * attached, so setUserVisibleHint checks it before use.
     */
    private SlidingTabDetailHomeSettingActivity activity;
    /**
     * The Home instance returned by the activity; the name watcher and the spinner listener mutate
     * it in place, so the activity sees edits without a copy-back step.
     */
    private Home home;

    private CustomEditTextRegular addressField;
    private CustomEditTextRegular nameField;
    private NoDefaultSpinner typeSpinner;
    private CustomTextViewRegular deleteText;

    /**
     * Built in onCreateView and kept in a field so that showDeleteDialog can later run
     * DeleteHomeTask on it.
     */
    private ThreadPoolExecutor executor;

    public HomeDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_home, container, false);

        // With a queue bounded to 80 and allowCoreThreadTimeOut(true), even the 60 core threads
        // end after 10 idle seconds, so the pool holds no threads between deletes.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
        executor.allowCoreThreadTimeOut(true);

        activity = (SlidingTabDetailHomeSettingActivity) getActivity();
        // Quick-actions layout whose visibility is set by the API level check near the end of this
        // method.
        RelativeLayout l = (RelativeLayout) view.findViewById(R.id.quickActionsLayout);

        // Shared app container; its current user id is compared with the home's admin id to decide
        // who may change the address.
        Container c = ((GideonApplication) activity.getApplication()).getContainer();

        addressField = (CustomEditTextRegular) view.findViewById(R.id.addressHouse);
        // The owner check below compares ids ignoring case and throws NullPointerException if
        // getAdminId() returns null.
        home = activity.getHome();


        // only the home's owner can change the address
        if(home.getAdminId().equalsIgnoreCase(c.getUser().getId())) {
            // On touch down this opens ChangeAddressHomeActivity instead of editing the text in
            // place; returning false lets the same touch also reach the field.
            addressField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(activity, ChangeAddressHomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    activity.startActivity(intent);
                    }
                    return false;
                }
            });
        }

        nameField = (CustomEditTextRegular) view.findViewById(R.id.nameHouse);
        typeSpinner = (NoDefaultSpinner) view.findViewById(R.id.spinnerTypeHome);
        // The category spinner starts locked, and enableEditing unlocks it together with the text
        // fields.
        typeSpinner.setEnabled(false);
        typeSpinner.setClickable(false);

        deleteText = (CustomTextViewRegular) view.findViewById(R.id.deleteHouse);


        // A stored address equal to "address not set", in any letter case, is shown as the
        // localized not-set string with every period removed; any other address is shown exactly
        // as stored.
        if(home.getAddress().equalsIgnoreCase("address not set")) {
            addressField.setText(activity.getResources().getString(R.string.address_not_set).replace(".", ""));
        } else {
            addressField.setText(home.getAddress());
        }
        // setText runs before addNameWatcher below, so filling the field here does not fire the
        // watcher or reveal the save cue.
        nameField.setText(home.getName());

        setupTypeSpinner();
        addNameWatcher();

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // The quick-actions layout is shown only below Android 8.0 (API 26) and is hidden from API
        // 26 up.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            l.setVisibility(View.VISIBLE);
        } else {
            l.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds a dialog with a transparent background that asks for the password. A non-empty
     * password starts the delete, while an empty one shakes the field, shows an error and leaves
     * the dialog open.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        // Changing dimAmount on the window's attributes does not apply by itself; copying them
        // into new LayoutParams and passing those to setAttributes pushes the 0.7 dim to the
        // window.
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams wlp =
                new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);

        dialog.setContentView(R.layout.custom_dialog_insert_password);
        final CustomButtonSemiBold confirm = (CustomButtonSemiBold) dialog.findViewById(R.id.confirm);
        final CustomEditTextRegular password = (CustomEditTextRegular) dialog.findViewById(R.id.password);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(activity);
                // A blank password never reaches DeleteHomeTask. Only a non-empty one shows the
                // progress dialog, starts the task with the home id and closes the dialog.
                if(!password.getText().toString().equals("")) {
                    activity.showProgressDialog(getString(R.string.deleting_your_home));
                    new DeleteHomeTask(activity, home.getId(), password.getText().toString()).executeOnExecutor(executor, new Void[0]);
                    dialog.dismiss();
                } else {
                    Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    password.startAnimation(shake);
                    password.setError(getResources().getString(R.string.cant_leave_blank_password));
                    password.requestFocus();
                }
            }
        });
        dialog.show();
    }

    /**
     * Fails fast with a ClassCastException naming the activity if the host does not implement
     * HomeDetailListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (HomeDetailListener) activity;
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

    /**
     * Callbacks the host activity must provide: progress and error dialogs, the current Home, the
     * right-hand text view used as the save cue, and results for saving or leaving a home.
     */
    public interface HomeDetailListener {
        void showProgressDialog(String text);

        void dismissProgressDialog();

        void hideKeyboardAndDismiss();

        Home getHome();

        mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic getRightText();

        void onHomeSaved();

        void onHomeSaveError();

        void showErrorDialog(String description);

        void showOopsDialog(String description);

        void onHomeLeft(String name);
    }

    /**
     * Fills the spinner with six localized category names and maps positions to fixed English
     * category strings in both directions. The list order here must therefore match the position
     * checks in the listener and the switch below.
     */
    private void setupTypeSpinner() {
        typeSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        ArrayList<String> homeTypes = new ArrayList<>();
        homeTypes.add(getResources().getString(R.string.town_house));
        homeTypes.add(getResources().getString(R.string.beach_house));
        homeTypes.add(getResources().getString(R.string.flat));
        homeTypes.add(getResources().getString(R.string.country_house));
        homeTypes.add(getResources().getString(R.string.business_space));
        homeTypes.add(getResources().getString(R.string.mountain_house));

        CustomSpinnerAdapterCategory adapt = new CustomSpinnerAdapterCategory(activity, R.layout.spinner_layout, homeTypes);
        typeSpinner.setAdapter(adapt);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Lets the first selection, caused by the setSelection call at the end of this method,
            // pass without revealing the save cue; every later selection counts as a user edit.
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.hideKeyboard(activity);
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);
                // Positions 0 to 4 map to their own category, and any other position falls to
                // Mountain House. For example, a home stored as "Flat" is selected at position 2
                // below, and this callback then writes "Flat" back unchanged.
                if (position == 0) {
                    home.setCategory("Town House");
                } else if (position == 1) {
                    home.setCategory("Beach House");
                } else if (position == 2) {
                    home.setCategory("Flat");
                } else if (position == 3) {
                    home.setCategory("Country House");
                } else if(position == 4) {
                    home.setCategory("Business Space");
                } else {
                    home.setCategory("Mountain House");
                }

                if(!firstSelection) {
                    activity.getRightText().setVisibility(View.VISIBLE);
                }
                firstSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                ((CustomTextViewRegular) arg0.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) arg0.getChildAt(0)).setTextSize(11);
            }
        });

        // A category matching none of the six strings sets no selection here; switching on a null
        // category would throw NullPointerException.
        switch (home.getCategory()) {
            case "Town House":
                typeSpinner.setSelection(0);
                break;
            case "Beach House":
                typeSpinner.setSelection(1);
                break;
            case "Flat":
                typeSpinner.setSelection(2);
                break;
            case "Country House":
                typeSpinner.setSelection(3);
                break;
            case "Business Space":
                typeSpinner.setSelection(4);
                break;
            case "Mountain House":
                typeSpinner.setSelection(5);
                break;
        }
    }

    /**
     * Unlocks the name, address and category controls and shows the delete text; until this is
     * called the spinner stays disabled.
     */
    public void enableEditing() {
        nameField.setClickable(true);
        addressField.setClickable(true);
        typeSpinner.setClickable(true);
        nameField.setEnabled(true);
        addressField.setEnabled(true);
        typeSpinner.setEnabled(true);

        deleteText.setVisibility(View.VISIBLE);
    }

    private void addNameWatcher() {
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change, including deleting the name down to empty, is written to the
                    // shared Home and reveals the save cue.
                    home.setName(s.toString());
                    activity.getRightText().setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * When the fragment stops being visible to the user, this hides the activity's right-hand
     * text; the null check covers calls made before the fragment is attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        activity = (SlidingTabDetailHomeSettingActivity) getActivity();

        if (!isVisibleToUser && activity != null) {
            activity.getRightText().setVisibility(View.INVISIBLE);
        }
    }
}
