/*
 * Shows the three click slots of a remote control device: single, double and long (relabelled
 * three clicks for Qmote). It lets the user run the trick bound to a slot by pressing the big
 * icon, or pick another trick for it. onCreateView finds the views, reads the device from the
 * DashboardPagerController activity, and gives each slot's text and button the same listener. For
 * non-guest users that listener stores the slot number 0, 1 or 2 as the controller's click type
 * and moves it to page 1; guests get an error dialog. setInitialValues copies the device's first,
 * second and third action ids into the controller's shared action map under keys 0, 1 and 2, and
 * the icon's tap and long-press handlers read that map. handleClick separates single from double
 * taps with a 500 ms window, and every trick run goes through runTrick.
 */
package unnamed;

import com.google.android.gms.analytics.HitBuilders;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.DashboardPagerController;

public class DashboardControllerFragment extends Fragment {

    public interface OnControllerInteractionListener {
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String argument1;
    private String argument2;
    private DashboardPagerController pagerController;
    private ImageButton controllerIcon;
    private OnControllerInteractionListener listener;
    /**
     * Application-wide holder, used here for the current user (role and id) and the current home's
     * tricks.
     */
    private Container container;
    /**
     * The current home's tricks, searched by id to turn an action-map entry into a trick to run or
     * a name to display.
     */
    private List<Trick> tricks;
    /**
     * Time of the previous icon tap in milliseconds since the epoch. It starts at 0, so the first
     * tap is always far more than 500 ms away and counts as a single tap.
     */
    private long lastClickTime;
    /**
     * Written on every icon tap and read by the delayed single-tap check, so that a second tap
     * inside the window cancels the pending single-tap run.
     */
    private boolean doubleClicked = false;
    private ImageView oneClickButton;
    private ImageView doubleClickButton;
    private ImageView holdButton;
    public CustomTextViewRegular oneClickText;
    public CustomTextViewRegular doubleClickText;
    public CustomTextViewRegular longClickText;
    /**
     * The device whose slots are shown, read from the controller once per view creation.
     */
    private SmartDevice remote;

    /**
     * These getters return the slot buttons found in onCreateView, and return null before it runs.
     */
    public ImageView getHoldButton() {
        return holdButton;
    }

    public ImageView getDoubleClickButton() {
        return doubleClickButton;
    }

    public ImageView getOneClickButton() {
        return oneClickButton;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dashboard_controller, parent, false);
        LinkedBlockingQueue<Runnable> queueExecutor = new LinkedBlockingQueue<Runnable>(80);
        // The hosting activity must be a DashboardPagerController, or this cast throws
        // ClassCastException.
        pagerController = (DashboardPagerController) getActivity();
        oneClickButton = (ImageView) rootView.findViewById(R.id.oneClickButton);
        doubleClickButton = (ImageView) rootView.findViewById(R.id.doubleClickButton);
        holdButton = (ImageView) rootView.findViewById(R.id.holdButton);
        oneClickText = (CustomTextViewRegular) rootView.findViewById(R.id.oneClick);
        doubleClickText = (CustomTextViewRegular) rootView.findViewById(R.id.doubleClick);
        longClickText = (CustomTextViewRegular) rootView.findViewById(R.id.longClick);

        controllerIcon = (ImageButton) rootView.findViewById(R.id.controller_icon);

        //set three click for qmotes
         remote = pagerController.getDevice();
        // The brand match ignores case. Only the third slot's label and the icon background
        // change; the slot still maps to key 2.
        if(remote.getBrand().equalsIgnoreCase("Qmote")){
            longClickText.setText(R.string.three_clicks);
            controllerIcon.setBackground(pagerController.getResources().getDrawable(R.drawable.qmote_button_click));
        }

        container = ((GideonApplication) pagerController.getApplication()).getContainer();
        // Computed once per view from the user's role, compared case-insensitively with "guest".
        // It is final so the listeners below can capture it, so a role change takes effect only
        // after the view is rebuilt.
        final boolean isGuest=container.getUser().getRole().equalsIgnoreCase("guest");


        // The text and the button of a slot behave the same way. Slot numbers are 0 for single, 1
        // for double and 2 for long, and they are the same keys the action map uses.
        oneClickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isGuest){
                    pagerController.setClickType(0);
                    pagerController.goToPage(1);
                }else{
                    // Guests cannot reassign slots; they see this dialog and the page does not
                    // change.
                    new MaterialDialog.Builder(pagerController)
                            .content(DashboardControllerFragment.this.getResources().getString(R.string.guest_controller))
                            .title(DashboardControllerFragment.this.getResources().getString(R.string.oops))
                            .positiveText(DashboardControllerFragment.this.getResources().getString(R.string.ok))
                            .titleColor(DashboardControllerFragment.this.getResources().getColor(R.color.blu_gideon))
                            .contentColor(DashboardControllerFragment.this.getResources().getColor(R.color.blu_gideon))
                            .negativeColor(DashboardControllerFragment.this.getResources().getColor(R.color.grey_gideon))
                            .icon(DashboardControllerFragment.this.getResources().getDrawable(R.drawable.errore))
                            .show();
                }

            }
        });
        doubleClickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isGuest){
                    pagerController.setClickType(1);
                    pagerController.goToPage(1);
                }else{
                    new MaterialDialog.Builder(pagerController)
                            .content(DashboardControllerFragment.this.getResources().getString(R.string.guest_controller))
                            .title(DashboardControllerFragment.this.getResources().getString(R.string.oops))
                            .positiveText(DashboardControllerFragment.this.getResources().getString(R.string.ok))
                            .titleColor(DashboardControllerFragment.this.getResources().getColor(R.color.blu_gideon))
                            .contentColor(DashboardControllerFragment.this.getResources().getColor(R.color.blu_gideon))
                            .negativeColor(DashboardControllerFragment.this.getResources().getColor(R.color.grey_gideon))
                            .icon(DashboardControllerFragment.this.getResources().getDrawable(R.drawable.errore))
                            .show();
                }

            }
        });
        // The long/three-click text stores type 2, matching the key the icon's long press reads.
        longClickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isGuest){
                    pagerController.setClickType(2);
                    pagerController.goToPage(1);
                }else{
                    new MaterialDialog.Builder(pagerController)
                            .content(DashboardControllerFragment.this.getResources().getString(R.string.guest_controller))
                            .title(DashboardControllerFragment.this.getResources().getString(R.string.oops))
                            .positiveText(DashboardControllerFragment.this.getResources().getString(R.string.ok))
                            .titleColor(DashboardControllerFragment.this.getResources().getColor(R.color.blu_gideon))
                            .contentColor(DashboardControllerFragment.this.getResources().getColor(R.color.blu_gideon))
                            .negativeColor(DashboardControllerFragment.this.getResources().getColor(R.color.grey_gideon))
                            .icon(DashboardControllerFragment.this.getResources().getDrawable(R.drawable.errore))
                            .show();
                }

            }
        });




        // The slot buttons repeat the text listeners with the same slot numbers, so either view
        // opens the picker for that slot.
        oneClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isGuest){
                    pagerController.setClickType(0);
                    pagerController.goToPage(1);
                }else{
                    new MaterialDialog.Builder(pagerController)
                            .content(DashboardControllerFragment.this.getResources().getString(R.string.guest_controller))
                            .title(DashboardControllerFragment.this.getResources().getString(R.string.oops))
                            .positiveText(DashboardControllerFragment.this.getResources().getString(R.string.ok))
                            .titleColor(DashboardControllerFragment.this.getResources().getColor(R.color.blu_gideon))
                            .contentColor(DashboardControllerFragment.this.getResources().getColor(R.color.blu_gideon))
                            .negativeColor(DashboardControllerFragment.this.getResources().getColor(R.color.grey_gideon))
                            .icon(DashboardControllerFragment.this.getResources().getDrawable(R.drawable.errore))
                            .show();
                }

            }
        });

        doubleClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isGuest){
                    pagerController.setClickType(1);
                    pagerController.goToPage(1);
                }else{
                    new MaterialDialog.Builder(pagerController)
                            .content(DashboardControllerFragment.this.getResources().getString(R.string.guest_controller))
                            .title(DashboardControllerFragment.this.getResources().getString(R.string.oops))
                            .positiveText(DashboardControllerFragment.this.getResources().getString(R.string.ok))
                            .titleColor(DashboardControllerFragment.this.getResources().getColor(R.color.blu_gideon))
                            .contentColor(DashboardControllerFragment.this.getResources().getColor(R.color.blu_gideon))
                            .negativeColor(DashboardControllerFragment.this.getResources().getColor(R.color.grey_gideon))
                            .icon(DashboardControllerFragment.this.getResources().getDrawable(R.drawable.errore))
                            .show();
                }

            }
        });
        holdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isGuest){
                    pagerController.setClickType(2);
                    pagerController.goToPage(1);
                }else{
                    new MaterialDialog.Builder(pagerController)
                            .content(DashboardControllerFragment.this.getResources().getString(R.string.guest_controller))
                            .title(DashboardControllerFragment.this.getResources().getString(R.string.oops))
                            .positiveText(DashboardControllerFragment.this.getResources().getString(R.string.ok))
                            .titleColor(DashboardControllerFragment.this.getResources().getColor(R.color.blu_gideon))
                            .contentColor(DashboardControllerFragment.this.getResources().getColor(R.color.blu_gideon))
                            .negativeColor(DashboardControllerFragment.this.getResources().getColor(R.color.grey_gideon))
                            .icon(DashboardControllerFragment.this.getResources().getDrawable(R.drawable.errore))
                            .show();
                }

            }
        });

        // Must be loaded before setInitialValues, which scans this list to find each action's
        // name.
        tricks = container.getCurrentHome().getTricks();


        Log.d("setto valori iniziali",""+remote);
        // Runs after all the views are found, because it writes their texts, colours and images.
        setInitialValues();


        controllerIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With a map and a key-2 entry present, this runs the first home trick whose id
                // matches. If no trick matches, nothing happens and no dialog appears, and with no
                // map at all the press is ignored. Returning true consumes the press, so the tap
                // listener does not also fire.
                if (pagerController.getActionMap() != null) {
                    if (pagerController.getActionMap().get(2) != null) {
                        for (Trick cs : tricks) {
                            if (cs.getId().equals(pagerController.getActionMap().get(2))) {
                                runTrick(cs.getId(), container.getUser().getId());
                                break;
                            }
                        }
                    }else{
                        showErrorDialog(pagerController.getResources().getString(R.string.no_trick_for_long_click));
                    }
                }
                return true;
            }
        });

        // Each tap goes through handleClick, which decides between single and double from the time
        // since the last tap.
        controllerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });

        //Send analytics
        GideonApplication gideonApplication = (GideonApplication) pagerController.getApplication();
        // Sends an analytics event with category "dashboard", action "open_dashboard", and the
        // device's product as the label, once per view creation.
        gideonApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("dashboard")
                .setAction("open_dashboard").setLabel(remote.getProduct()).build());

        return rootView;
    }

    /**
     * For each of the device's three action ids that is not null, this scans every trick. A match
     * stores the id in the controller's action map under 0, 1 or 2 and marks that slot green with
     * the change icon. An id with no matching trick leaves the slot at its layout default. The
     * loops do not break, so if ids repeat, the last match's name wins. The action map must be
     * non-null here, since this method does not check it.
     */
    private void setInitialValues() {
        Log.d("sono in setInitial","");
        if(remote!=null){
            if(remote.getFirstAction()!=null){
                for(Trick cs:tricks){
                    if (cs.getId().equals(remote.getFirstAction())) {
                        Log.d("sono in setInitial", "cs " + cs);
                        pagerController.getActionMap().put(0,remote.getFirstAction());
                        oneClickText.setText(cs.getName());
                        oneClickText.setTextColor(getResources().getColor(R.color.green_gideon));
                        oneClickButton.setImageResource(R.drawable.change);

                    }
                }
            }


            if(remote.getSecondAction()!=null){
                for(Trick cs:tricks){
                    if (cs.getId().equals(remote.getSecondAction())) {
                        pagerController.getActionMap().put(1,remote.getSecondAction());
                        doubleClickText.setText(cs.getName());
                        doubleClickText.setTextColor(getResources().getColor(R.color.green_gideon));
                        doubleClickButton.setImageResource(R.drawable.change);

                    }
                }
            }
            if(remote.getThirdAction()!=null){
                for(Trick cs:tricks){
                    if (cs.getId().equals(remote.getThirdAction())) {
                        pagerController.getActionMap().put(2,remote.getThirdAction());
                        longClickText.setText(cs.getName());
                        longClickText.setTextColor(getResources().getColor(R.color.green_gideon));
                        holdButton.setImageResource(R.drawable.change);

                    }
                }
            }
        }

    }

    /**
     * Example with lastClickTime at 0: a tap at 1000 is more than 500 ms later, so it clears
     * doubleClicked and schedules a check for 1500. A tap at 1300 is 300 ms later, so it runs the
     * key-1 trick and sets doubleClicked, and at 1500 the check sees the flag and skips the single
     * run. A third tap at 1400 is again within 500 ms of the last tap and counts as another
     * double.
     */
    private void handleClick() {
        long clickTime = System.currentTimeMillis();

        // The window is inclusive: a gap of exactly 500 ms still counts as a double tap.
        if (clickTime - lastClickTime <= 500) {
            if (pagerController.getActionMap() != null) {
                if (pagerController.getActionMap().get(1) != null) {
                    for (Trick cs : tricks) {
                        if (cs.getId().equals(pagerController.getActionMap().get(1))) {
                            runTrick(cs.getId(), container.getUser().getId());
                            break;
                        }
                    }
                }else{
                    // With a map present but no key-1 entry, the user is told no trick is set for
                    // a double click; doubleClicked is still set below, so the pending single run
                    // is cancelled as well.
                    showErrorDialog(pagerController.getResources().getString(R.string.no_trick_for_double_click));
                }
            }
            doubleClicked = true;
        } else {
            doubleClicked = false;
            // Run the single-click trick only if no second click arrives within 500 ms
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (!doubleClicked) {
                        if (pagerController.getActionMap() != null) {
                            if (pagerController.getActionMap().get(0) != null) {
                                for (Trick cs : tricks) {
                                    if (cs.getId().equals(pagerController.getActionMap().get(0))) {
                                        runTrick(cs.getId(), container.getUser().getId());
                                        break;
                                    }
                                }
                            }else{
                                showErrorDialog(pagerController.getResources().getString(R.string.no_trick_for_single_click));
                            }
                        }
                    }
                }
            };

            // The message carries no data; only its 500 ms delay matters, which makes the
            // single-tap check run after the double-tap window closes.
            Message m = new Message();
            handler.sendMessageDelayed(m, 500);
        }
        // Updated on both paths, so every tap is measured from the one just before it.
        lastClickTime = clickTime;
    }

    /**
     * Shows the shared "oops" error dialog, used for slots that have no trick bound.
     */
    private void showErrorDialog(String errorTitle) {
        new MaterialDialog.Builder(pagerController)
                .content(errorTitle)
                .title(getResources().getString(R.string.oops))
                .positiveText(getResources().getString(R.string.ok))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnControllerInteractionListener) activity;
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
     * Every run path (tap, double tap, long press) ends here with the trick's id and the current
     * user's id.
     */
    private void runTrick(String trickId, String userId) {
        // The dialog is the pager's, which VerifyTrickTask closes when the cloud answers.
        pagerController.showProgress(getResources().getString(R.string.wait_a_moment));
        // Uses AsyncTask's default executor, not a pool owned by this fragment.
        new VerifyTrickTask(pagerController, trickId, userId).execute();
    }
}
