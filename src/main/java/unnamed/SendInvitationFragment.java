/*
 * Invitation page of the PagerSetUpHomeActivity setup flow. It collects an email address and a
 * role chosen from a spinner, and exposes them through getEmail and getSelectedRole. onCreateView
 * also starts GuestNotificationLoadTask for the signed-in user's email on a pool built there.
 * setMenuVisibility keeps the activity's title and skip control in step as this page is shown or
 * hidden.
 */
package unnamed;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.NoDefaultSpinner;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;

public class SendInvitationFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private SendInvitationListener mListener;

    /**
     * Reassigned in onCreateView and setMenuVisibility; it is null while the fragment is detached,
     * which setMenuVisibility checks.
     */
    private PagerSetUpHomeActivity activity;
    private CustomEditTextRegular emailField;
    private NoDefaultSpinner roleSpinner;
    private CustomTextViewRegular familyMemberText;
    private CustomTextViewRegular guestText;
    private Container container;
    private ArrayList<String> roles;

    public SendInvitationFragment() {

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_send_invitation, container, false);

        activity = (PagerSetUpHomeActivity) getActivity();
        // The skip control is hidden as soon as the view is created, not only when the page
        // becomes visible.
        activity.getSkipView().setVisibility(View.INVISIBLE);

        // A new pool is built every time the view is created. The first 60 tasks get core threads
        // and the next 80 wait in the queue. Then up to 20 more threads are added, and any idle
        // thread ends after 10 seconds. Task 161 in flight (60 + 80 + 20 + 1) is rejected with
        // RejectedExecutionException.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
        executor.allowCoreThreadTimeOut(true);

        emailField = (CustomEditTextRegular) view.findViewById(R.id.email);

        roleSpinner = (NoDefaultSpinner) view.findViewById(R.id.spinnerRole);
        roleSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        // The prompt is wrapped in small coloured font markup and parsed with Html.fromHtml, so it
        // shows styled rather than as raw tags.
        roleSpinner.setPrompt(Html.fromHtml("<font color=\"#D5D5D5\"><small>"+getString(R.string.choose_a_role___)+"</small></font>"));

        // Requests no selection before any adapter is attached.
        roleSpinner.setSelection(-1);
        // Roles are listed in the order family member, flatmate, guest; getSelectedRole returns
        // the localized label, not a position or a fixed key.
        roles = new ArrayList<>();
        roles.add(getString(R.string.family_member));
        roles.add(getString(R.string.flatmate));
        roles.add(getString(R.string.guest));
        CustomNoDefaultSpinnerAdapter adapt = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout, roles);
        roleSpinner.setAdapter(adapt);
        // Both callbacks hide the keyboard and restyle the spinner's first child to grey at size
        // 11; the cast expects that child to be a CustomTextViewRegular.
        roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.hideKeyboard(activity);
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                Utils.hideKeyboard(activity);
                ((CustomTextViewRegular) arg0.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) arg0.getChildAt(0)).setTextSize(11);
            }
        });

        familyMemberText = (CustomTextViewRegular) view.findViewById(R.id.textFamilyMember);
        guestText = (CustomTextViewRegular) view.findViewById(R.id.textGuest);

        // Builds each explanatory text from several string resources joined by single spaces and
        // parsed as HTML, so any markup inside those resources is rendered.
        familyMemberText.setText(Html.fromHtml(getString(R.string.a) + " " + getString(R.string.family_member_) + " " + getString(R.string.or_) +
                " " + getString(R.string.a) + " " + getString(R.string.flatmate_) + " " + getString(R.string.text_family_member)));
        guestText.setText(Html.fromHtml(getString(R.string.a) + " " + getString(R.string.guest_) + " " + getString(R.string.text_guest)));

        this.container = ((GideonApplication) activity.getApplication()).getContainer();

        // Runs on the pool created above; that pool is a local variable, so each view creation
        // builds a fresh one and no reference to it is kept after this method.
        new GuestNotificationLoadTask(activity, this.container.getUser().getEmail()).executeOnExecutor(executor, new Void[0]);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws a ClassCastException naming the activity when the host does not implement
        // SendInvitationListener.
        try {
            mListener = (SendInvitationListener) activity;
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

    public interface SendInvitationListener {
    }

    /**
     * Returns the raw field text without trimming or checks; it needs onCreateView to have run
     * first.
     */
    public String getEmail() {
        return emailField.getText().toString();
    }

    /**
     * Returns the selected role label, or null while the spinner has no selection.
     */
    public String getSelectedRole() {
        return (String) roleSpinner.getSelectedItem();
    }

    /**
     * When the page becomes visible this sets the activity title to the upper-cased
     * send-invitation string; in both branches the skip control stays invisible. The null check
     * covers calls made before the fragment is attached.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        activity = (PagerSetUpHomeActivity) getActivity();
        if (activity != null) {
            if (menuVisible) {
                activity.getTitleView().setText(getString(R.string.send_invitation).toUpperCase());
                activity.getSkipView().setVisibility(View.INVISIBLE);
            } else {
                activity.getSkipView().setVisibility(View.INVISIBLE);
            }
        }
    }
}
