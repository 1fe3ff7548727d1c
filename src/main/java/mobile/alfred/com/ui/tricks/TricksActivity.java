/*
 * Runs a multi-page editor for a trick, which is a set of conditions, a rule string combining them
 * and an ordered list of actions, inside a ViewPager whose swiping is turned off. Every move goes
 * through goToPage, which also sets the action-bar title and whether the right-hand button shows.
 * The page fragments read and write the shared editing state (the trick, the selected condition or
 * action, a temporary condition and pending parameters) through this activity's public fields and
 * callbacks. goBack and goNext map each page number to the page before or after it and decide when
 * that temporary state is cleared. Edits to a saved trick build up as lists of new, changed and
 * removed items that saveTrick sends in one request, and a broadcast for the trick's id warns that
 * the trick was changed elsewhere.
 */
package mobile.alfred.com.ui.tricks;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomViewPager;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionCallbackHolder;
import unnamed.ArrivalGeofence;
import unnamed.BottomSheetBuilder;
import unnamed.BottomSheetListener;
import unnamed.SmartDevice;
import unnamed.TrickAction;
import unnamed.DeviceConditionDetailFragment;
import unnamed.DeviceControlFragment;
import unnamed.Trick;
import unnamed.ResponseWrapper;
import unnamed.TrickCondition2;
import unnamed.NetatmoPerson;
import unnamed.DeviceGroup;
import unnamed.TimeAction;
import unnamed.TimeCondition;
import unnamed.TimeFragment;
import unnamed.TimeSettingFragment;
import unnamed.UserAction;
import unnamed.TrickActionRecord;
import unnamed.TrickConditionRecord;
import unnamed.TrickUpdateRequest;
import unnamed.TricksAddressLocationFragment;
import unnamed.TricksDevicesFragment;
import unnamed.TricksActionDevicesFragment;
import unnamed.TricksGroupsFragment;
import unnamed.TricksLocationFragment;
import unnamed.TricksTapFragment;
import unnamed.UpdateTrickConditionTask;
import unnamed.UpdateTrickTask;
import unnamed.User;

/**
 * Implements the listener interfaces of the page fragments, so each page can call back into this
 * one activity while sharing its public editing fields.
 */
public class TricksActivity extends AppCompatActivity implements
        TimePickerDialog.OnTimeSetListener, ActionCallbackHolder.ActionCallbackListener, TricksAddressLocationFragment.OnFragmentInteractionListener,
        TricksDevicesFragment.DevicesListener, DeviceControlFragment.Callback, DeviceConditionDetailFragment.Callback, TricksGroupsFragment.GroupsListener,
        TricksLocationFragment.OnFragmentInteractionListener, TricksActionDevicesFragment.OnFragmentInteractionListener, TricksTapFragment.OnFragmentInteractionListener,
        TimeFragment.OnFragmentInteractionListener, TimeSettingFragment.OnFragmentInteractionListener, NewActionFragment.NewActionFragmentListener, NewConditionFragment.NewConditionFragmentListener,
        TricksChooseImagePageFragment.OnFragmentInteractionListener, TricksChooseNamePageFragment.OnFragmentInteractionListener, TricksEmailActionFragment.EmailActionListener, TricksExceptionPageFragment.ExceptionPageListener, TricksExceptionTimePageFragment.OnFragmentInteractionListener, TricksFaceRecognitionConditionFragment.OnFragmentInteractionListener, TricksHomePageFragment.TricksHomePageInteractionListener, TricksIFTTTFragment.TricksIFTTTInteractionListener, TricksKnownPersonsFragment.TricksKnownPersonsInteractionListener, TricksNotificationActionFragment.FragmentListener, TricksSortActionsFragment.FragmentListener,
        TricksTimeFrameActionFragment.OnFragmentInteractionListener, TricksUserActionFragment.OnFragmentInteractionListener, TricksWeatherGenericDayFragment.FragmentInteractionListener,
        TricksWeatherMainConditionFragment.OnFragmentInteractionListener, TricksWeatherSpecificDayFragment.OnFragmentInteractionListener {

    // Pager positions run from 0 to 58, but only the even positions handled in
    // TricksPagerAdapter.getItem get a real page; every page number used for navigation in this
    // class is even.
    private int pageCount = 59;
    private TricksActivity activity;

    public ArrayList<DeviceGroup> rooms;
    public SmartDevice currentDevice;
    public boolean isTemplate;
    public Container appContainer;
    public Trick trick;
    public TrickAction selectedAction;
    public List<SmartDevice> devices;
    // Cached result of canControlFibaro; null means it has not been computed yet.
    private Boolean fibaroControllable;
    public TrickCondition2 selectedCondition;
    public NetatmoPerson selectedPerson;
    public TrickConditionRecord tempTask;
    public LatLng location;
    private ProgressDialog progressDialog;
    public TimeCondition timeSettings;
    public ArrivalGeofence tempCondition;
    public SmartDevice selectedDevice;
    public String pendingDeviceType;
    public String pendingParameter;
    private BroadcastReceiver updateReceiver;
    // Conditions of the group a new condition joins, passed to startCondition; addConditionToRule
    // uses the second-to-last entry as the anchor for an AND join.
    public ArrayList<TrickCondition2> pendingConditions;
    public TricksAddressLocationFragment mapFragment;
    public TimeSettingFragment timeSettingFragment;
    // Either "action" or "condition", set by startAction or startCondition; goBack reads it on the
    // shared pages 22, 26 and 28, and setTitleForPage reads it on page 26.
    public String trickType;
    // While set, the address page 14 belongs to a weather day page, so leaving page 14 goes to
    // page 54 or 56 instead of the location page 6; the flag is cleared on that return.
    public boolean awaitingSpecificDay, awaitingGenericDay;
    public CustomTextViewSemiBold titleView;
    public CustomTextViewItalic rightButton;
    public String pendingName, pendingDescription, pendingIcon, pendingImage;
    // imageChanged makes a plain exit still report RESULT_OK; sortChanged counts as an unsaved
    // change and makes saveTrick send a request; exceptionPending makes back from page 12 return
    // to the home page instead of page 2.
    public boolean imageChanged, sortChanged, exceptionPending;
    public String timeZoneId;
    // Bound by ButterKnife in onCreate; nothing may use the pager before that bind call.
    @BindView(R.id.trickPager)
    CustomViewPager pager;
    public ArrayList<User> options = new ArrayList<>();
    // Server ids of saved conditions and actions the user deleted; items that never had an id are
    // only dropped from the trick and are not listed here.
    public ArrayList<String> removedConditionIds = new ArrayList<>(), removedActionIds = new ArrayList<>();
    // Saved actions and conditions whose content changed; buildTrickRequest sends them as updates
    // and goBack counts them as unsaved changes.
    public ArrayList<TrickAction> actionsToUpdate = new ArrayList<>();
    public ArrayList<TrickCondition2> conditionsToUpdate = new ArrayList<>();
    public ArrayList<NetatmoPerson> knownPersons;
    // The fragment fields below are reassigned by TricksPagerAdapter.getItem whenever the pager
    // builds that page, so each points at the latest instance or stays null if the page was never
    // built; the dispatching callbacks check for null and isVisible first.
    private TricksTimeFrameActionFragment timeFrameFragment;
    public TricksNotificationActionFragment notificationFragment;
    private TricksKnownPersonsFragment knownPersonsFragment;
    public TricksFaceRecognitionConditionFragment faceRecognitionFragment;
    private TricksWeatherMainConditionFragment weatherMainFragment;
    private TricksWeatherSpecificDayFragment weatherSpecificDayFragment;
    private TricksWeatherGenericDayFragment weatherGenericDayFragment;
    public TricksEmailActionFragment emailFragment;
    private TricksChooseImagePageFragment chooseImageFragment;
    public TricksHomePageFragment homePageFragment;
    private TricksIFTTTFragment iftttFragment;
    private TricksChooseNamePageFragment chooseNameFragment;
    private TricksLocationFragment addressFragment;
    private TimeFragment timeFragment;
    private TricksTapFragment tapFragment;
    public TricksExceptionTimePageFragment timeExceptionFragment;
    public TricksUserActionFragment userActionFragment;
    public DeviceConditionDetailFragment deviceFragment;
    public DeviceControlFragment actionFragment;
    // Copy of the action list taken when the sort page opens; back from page 44 restores it, while
    // next keeps the order left in the trick.
    private List<TrickAction> sortedActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tricks);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        activity = this;

        // Devices and rooms come from the application-wide container; hasDeviceOfType later
        // searches this devices list.
        appContainer = ((GideonApplication) activity.getApplication()).getContainer();
        devices = appContainer.getDevices();
        rooms = appContainer.getRooms();
        ButterKnife.bind(activity);
        // Must run before setTitleForPage and the right-button update below, because it assigns
        // titleView and rightButton.
        setupActionBar();
        // Editing and templates both take the trick from the application's shared object rather
        // than from the intent extras; a trick with no image gets the wand icon.
        if (getIntent().getBooleanExtra("trickToEdit", false) || getIntent().getBooleanExtra("template", false)) {
            trick = (Trick) (((GideonApplication) getApplication()).getSharedObject());
            if (trick.getImgUrl() == null) {
                trick.setImgUrl("Trick/Wand");
            }
            // A template is attached to the current home before it is edited.
            if (getIntent().getBooleanExtra("template", false)) {
                isTemplate = true;
                trick.setHomeId(appContainer.getCurrentHomeId());
            }
            // A trick with no action order gets one built from its current action list, so later
            // add, remove and sort steps always have a JSON array to edit.
            if (trick.getActionOrder() == null) {
                encodeActions();
            }
            Log.e("currentTrick", "" + trick);
            // Only a trick stored under an id gets the update receiver; onDestroy unregisters it
            // under the same check.
            if (trick.getId() != null) {
                registerUpdateReceiver();
            }
        } else {
            // New trick: empty lists and an empty rule, which addConditionToRule treats as the
            // case of a first condition.
            trick = new Trick();
            trick.setConditions(new ArrayList<TrickCondition2>());
            trick.setActions(new ArrayList<TrickAction>());
            trick.setRule("");
            trick.setImgUrl("Trick/Wand");
            trick.setHomeId(appContainer.getCurrentHomeId());
            trick.setEnabled(true);
        }
        setTitleForPage(0);
        Log.e("TricksActivity", "CURRENT_TRICK " + activity.trick);
        setupPager();
        // The right button shows only once the trick has at least one condition and one action.
        if (hasTrickContent()) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    // Writes the actions' local UUIDs, in list order, as a JSON array string; actions with UUIDs
    // u1 and u2 give ["u1","u2"].
    private void encodeActions() {
        JSONArray array = new JSONArray();
        for (TrickAction action : trick.getActions()) {
            array.put(action.getLocalUuid());
        }
        trick.setActionOrder(array.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (trick.getId() != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    // Listens for the broadcast whose action is "updateListTricks" followed by this trick's id.
    // When it arrives, a warning that cannot be cancelled is shown, and its OK button closes the
    // editor with RESULT_OK, dropping local edits.
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
            filter.addAction("updateListTricks" + trick.getId());
            updateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    new MaterialDialog.Builder(activity)
                            .content(getResources().getString(R.string.this_trick_has_been_updated))
                            .title(getString(R.string.warning))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .canceledOnTouchOutside(false)
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    finishWithResult();
                                }

                            })
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .positiveText(getString(R.string.ok))
                            .show();
                }
            };
            registerReceiver(updateReceiver, filter);
    }

    // Replaces the action bar with a custom layout holding a back arrow, a title and a right-hand
    // text button, which call goBack and goNext; the right button starts hidden.
    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setCustomView(R.layout.abs_layout_homeoptimize);
        supportActionBar.setHomeButtonEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        supportActionBar.setDisplayShowCustomEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
        titleView = (CustomTextViewSemiBold) supportActionBar.getCustomView().findViewById(R.id.title);
        rightButton = (CustomTextViewItalic) supportActionBar.getCustomView().findViewById(R.id.textRight);
        rightButton.setVisibility(View.INVISIBLE);
        ImageView back = (ImageView) supportActionBar.getCustomView().findViewById(R.id.back);
        supportActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PREMUTO", "GO BACK da " + pager.getCurrentItem());
                goBack();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PREMUTO", "GO NEXT da " + pager.getCurrentItem());
                goNext();
            }
        });
    }

    // Maps the current page to the page before it. A sub-page opened to edit an existing
    // selectedCondition or selectedAction returns to the home page 0, and otherwise returns to the
    // picker it came from. For example, page 18 goes to 0 when editing a condition and to the
    // device list page 12 when creating one.
    private void goBack() {
        Utils.hideKeyboard(activity);
        boolean newConditions = false, newActions = false;
        // Captured before navigating, because the reset check at the end must test the page being
        // left, not the new one.
        int currentItem = pager.getCurrentItem();
        switch (pager.getCurrentItem()) {
            // On the home page, back means leaving the editor. Any unsaved item or any pending
            // change list shows a confirmation instead.
            case 0:
                // conditions or actions without an id have not been saved yet
                for (TrickCondition2 condition : trick.getConditions()) {
                    if (condition.getId() == null) {
                        newConditions = true;
                        break;
                    }
                }
                for (TrickAction action : trick.getActions()) {
                    if (action.getId() == null) {
                        newActions = true;
                        break;
                    }
                }
                if (newConditions || newActions || actionsToUpdate.size() > 0 || conditionsToUpdate.size() > 0 || removedActionIds.size() > 0 || removedConditionIds.size() > 0 || sortChanged)
                    showUnsavedChangesDialog(getResources().getString(R.string.you_have_unsaved_changes), getResources().getString(R.string.all_unsaved_changes));
                else {
                    // With nothing pending, an image change that was already stored still ends
                    // with RESULT_OK; otherwise the activity finishes without setting a result.
                    if (imageChanged) {
                        finishWithResult();
                    } else finish();
                }
                break;
            case 2:

                goToPage(0);
                break;
            // Page 12 returns straight to the home page when it was opened for an exception,
            // clearing that flag, and otherwise returns to the condition picker.
            case 12:
                if (exceptionPending) {
                    goToPage(0);
                    exceptionPending = false;
                } else
                    goToPage(2);
                break;
            // The address page returns to the weather day page that asked for it, dropping the
            // partly built tempCondition and clearing the flag, or otherwise to the location page
            // 6.
            case 14:
                if (awaitingSpecificDay) {
                    tempCondition = null;
                    goToPage(54);
                    awaitingSpecificDay = false;
                } else if (awaitingGenericDay) {
                    tempCondition = null;
                    goToPage(56);
                    awaitingGenericDay = false;
                } else
                    goToPage(6);
                break;
            case 42:
                // Drops the picked but unsaved image before returning to the name page.
                pendingImage = null;
                goToPage(40);
                break;
            case 6:
                if (selectedCondition != null) {
                    goToPage(0);
                } else
                    goToPage(2);
                break;
            case 18:
                if (selectedCondition != null) {
                    goToPage(0);
                } else

                    goToPage(12);
                break;
            case 4:
                goToPage(0);
                break;
            case 46:
                if (selectedAction != null)
                    goToPage(0);
                else
                    goToPage(4);
                break;
            // Pages shared by conditions and actions: with nothing selected, trickType decides
            // between the action picker 4 and the condition picker 2.
            case 28:
            case 22:
            case 26:
                if (selectedAction != null || selectedCondition != null) {
                    goToPage(0);
                } else {
                    if (trickType.equalsIgnoreCase("action")) {
                        goToPage(4);
                    } else {
                        goToPage(2);
                    }
                }
                break;
            case 10:
                goToPage(2);
                break;
            case 8:
                if (selectedCondition != null) {
                    goToPage(0);
                } else {
                    goToPage(2);
                }
                break;
            case 16:
                goToPage(8);
                break;
            case 20:
                if (selectedAction != null) {
                    goToPage(0);
                } else {
                    goToPage(4);
                }
                break;
            // The device control page returns a new action to the device list 20 when
            // pendingDeviceType is "device" and to the group list 22 for any other value.
            case 30:
                if (selectedAction == null) {
                    switch (pendingDeviceType) {
                        case "device":
                            goToPage(20);
                            break;
                        default:
                            goToPage(22);
                            break;
                    }
                } else goToPage(0);

                break;
            case 48:
                if (selectedCondition != null) {
                    goToPage(0);
                } else {
                    goToPage(2);
                }
                break;
            // Leaving the known-persons page drops the chosen person, but keeps the
            // face-recognition condition being edited, because page 50 is excluded from the reset
            // below.
            case 50:
                goToPage(48);
                selectedPerson = null;
                break;
            case 34:
                goToPage(0);
                break;
            case 52:
                goToPage(0);
                break;
            case 40:
                goToPage(0);
                break;
            case 56:
            case 54:
                if (selectedCondition != null) {
                    goToPage(0);
                } else {
                    goToPage(52);
                }
                break;
            // The exception sub-pages of an action return to the home page when the selected
            // action already has that kind of exception, and otherwise to the exception list 34;
            // they read selectedAction, so it must still be set here.
            case 36:
                if (selectedAction.getTimeAction() != null) {
                    goToPage(0);
                } else {
                    goToPage(34);
                }
                break;
            case 38:
                if (selectedAction.getUserAction() != null) {
                    goToPage(0);
                } else {
                    goToPage(34);
                }
                break;
            // Back from sorting discards the new order: the action list is replaced by the copy
            // taken in showSortScreen, and the order string is rebuilt from that copy.
            case 44:
                trick.setActions(new ArrayList<>(sortedActions));
                JSONArray array = new JSONArray();
                for (TrickAction action : trick.getActions()) {
                    array.put(action.getLocalUuid());
                }
                trick.setActionOrder(array.toString());
                goToPage(0);
                break;
            case 58:
                if (selectedAction.getOtherAction() != null) {
                    goToPage(0);
                } else {
                    goToPage(34);
                }
                break;
        }
        // Pages 14, 16, 36, 38, 50 and 58 are steps inside another page's edit, so leaving them
        // keeps timeSettings, tempCondition, tempTask and the selections for the page they return
        // to; leaving any other page clears them.
        if (currentItem != 14 && currentItem != 16 && currentItem != 36 && currentItem != 58 && currentItem != 38 && currentItem != 50)
            resetTempState();
    }

    // Confirming with OK finishes without RESULT_OK, which drops the new items and the change
    // lists; closing the dialog any other way leaves the editor open on the home page.
    private void showUnsavedChangesDialog(String title, String content) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }

                })
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }

    // Page 0 shows the button only when the trick has both conditions and actions. The listed
    // pages hide it, and any other page, such as 10 and 26 which goNext handles, shows it.
    private void updateRightButtonVisibility(int position) {
        switch (position) {
            case 0:
                if (hasTrickContent()) {
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
            case 4:
            case 6:
            case 8:
            case 12:
            case 16:
            case 14:
            case 18:
            case 20:
            case 22:
            case 28:
            case 30:
            case 34:
            case 40:
            case 42:
            case 36:
            case 38:
            case 44:
            case 46:
            case 48:
            case 50:
            case 52:
            case 54:
            case 56:
            case 58:

                rightButton.setVisibility(View.INVISIBLE);
                break;
            default:
                rightButton.setVisibility(View.VISIBLE);
        }
    }

    // True only with at least one condition and at least one action; this is the test for showing
    // the right button on the home page.
    private boolean hasTrickContent() {
        return trick.getConditions().size() > 0 && trick.getActions().size() > 0;
    }

    // The home page title reads new or edit depending on whether the trick has an id, page 26
    // depends on trickType, and any page without a case gets an empty title.
    private void setTitleForPage(int page) {
        switch (page) {
            case 0:
                if (trick.getId() == null) {
                    titleView.setText(getResources().getString(R.string.new_trick));
                } else {
                    titleView.setText(getResources().getString(R.string.edit_trick));
                }
                break;
            case 2:
                titleView.setText(getResources().getString(R.string.new_condition));
                break;
            case 4:
                titleView.setText(getResources().getString(R.string.new_action));
                break;
            case 6:
                titleView.setText(getResources().getString(R.string.location));
                break;
            case 8:
                titleView.setText(getResources().getString(R.string.time));
                break;
            case 10:
                titleView.setText(getResources().getString(R.string.tap));
                break;
            case 12:
                titleView.setText(getResources().getString(R.string.new_condition));
                break;
            case 14:
                titleView.setText(getResources().getString(R.string.choose_address));
                break;
            case 16:
                titleView.setText(getResources().getString(R.string.time));
                break;
            case 18:
                titleView.setText(getResources().getString(R.string.new_condition));
                break;
            case 20:
            case 22:
                titleView.setText(getResources().getString(R.string.new_action));
                break;
            case 26:
                if (trickType.equalsIgnoreCase("action")) {
                    titleView.setText(getResources().getString(R.string.ifttt_action));
                } else {
                    titleView.setText(getResources().getString(R.string.ifttt_condition));
                }
                break;
            case 28:
                titleView.setText(getResources().getString(R.string.send_email_2));
                break;
            case 30:
                titleView.setText(getResources().getString(R.string.new_action));
                break;
            case 34:
                titleView.setText(getResources().getString(R.string.only_if));
                break;
            case 36:
                titleView.setText(getResources().getString(R.string.time_exception));
                break;
            case 38:
                titleView.setText(getResources().getString(R.string.user_exception));
                break;
            case 40:
                titleView.setText(getResources().getString(R.string.save_trick));
                break;
            case 42:
                titleView.setText(getResources().getString(R.string.change_image));
                break;
            case 46:
                titleView.setText(getResources().getString(R.string.send_notification));
                break;
            case 48:
                titleView.setText(getResources().getString(R.string.face_recognition));
                break;
            case 50:
                titleView.setText(getResources().getString(R.string.netatmo_known_persons));
                break;
            case 52:
                titleView.setText(getResources().getString(R.string.forecast));
                break;
            case 54:
                titleView.setText(getResources().getString(R.string.specific_day));
                break;
            case 56:
                titleView.setText(getResources().getString(R.string.generic_day));
                break;
            case 58:
                titleView.setText(getResources().getString(R.string.time_frame));
                break;
            case 44:
                titleView.setText(getResources().getString(R.string.order_actions));
                break;
            default:
                titleView.setText("");
        }


    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    // The only way to move between pages, since swiping is off: it updates the title and the right
    // button, then jumps without animation.
    public void goToPage(int page) {
        Log.d("goToPage", "TO PAGE: " + page);
        setTitleForPage(page);
        updateRightButtonVisibility(page);
        pager.setCurrentItem(page, false);

    }

    // Commits the current page's edit through its fragment and moves on. Most pages save into the
    // trick, return to the home page and clear the temporary state. Pages that are steps of
    // another page (14, 16, 50) return to that page and keep the state.
    public void goNext() {
        Utils.hideKeyboard(activity);
        switch (pager.getCurrentItem()) {
            case 0:
                // A new trick goes to the naming page 40 before it is created; an existing trick
                // sends its collected changes.
                if (trick.getId() == null) {
                    goToPage(40);
                    resetTempState();
                } else
                    saveTrick();
                break;
            case 6:
                // The location page returns a message instead of throwing; null means the
                // condition was stored in the trick.
                String error = addressFragment.saveTrick();
                if (error == null) {
                    goToPage(0);
                    Log.e("CURRENT_TRICK_after_add_condition_location", "" + trick);
                    resetTempState();

                } else {
                    showErrorDialog(error, false);
                }
                break;
            case 8:
                timeFragment.saveCondition();
                goToPage(0);
                Log.e("CURRENT_TRICK_after_add_condition_time", "" + trick);
                resetTempState();
                break;
            case 10:
                tapFragment.saveTrick();
                goToPage(0);
                break;
            case 16:
                Log.e("TricksTimeFragment", "VADO A PAGINA 8 " + timeSettingFragment.days.toString());
                // Copies the weekdays chosen on the time-settings page into the shared
                // timeSettings, then returns to page 8 without clearing it.
                timeSettings.setDays(timeSettingFragment.days.toString());
                Log.e("TricksTimeFragment", "VADO A PAGINA 8 " + timeSettings);
                goToPage(8);
                break;
            case 14:
                // When a weather day page asked for the address, the time zone of the chosen place
                // is fetched, and navigation waits for onTimeZoneReceived; otherwise it returns to
                // the location page.
                mapFragment.saveSettings();
                if (awaitingGenericDay || awaitingSpecificDay) {
                    mapFragment.fetchTimeZone();
                    break;
                } else
                    goToPage(6);
                break;
            case 18:
                deviceFragment.saveCondition();
                goToPage(0);
                Log.e("CURRENT_TRICK_after_add_condition_device", "" + trick);
                resetTempState();
                break;
            case 38:
                userActionFragment.saveSelection();
                goToPage(0);
                Log.e("CURRENT_TRICK_after_add_user_action", "" + trick);
                resetTempState();
                break;
            case 30:
                actionFragment.saveAction();
                goToPage(0);
                Log.e("CURRENT_TRICK_after_add_action", "" + trick);
                resetTempState();
                break;
            case 42:
                // For a new trick the image is only applied locally. For a saved trick it is
                // stored at once by UpdateTrickTask tagged "image", the same name as the image
                // case in onNameSaved; pendingImage is the chosen value.
                if (trick.getId() == null) {
                    chooseImageFragment.applySelection();
                    goToPage(40);
                } else {
                    trick.setImgUrl(pendingImage);

                    showProgress(getString(R.string.wait_a_moment));
                    new UpdateTrickTask(activity, trick, appContainer.getUser().getId(), "image").execute();
                }
                break;
            case 44:
                // Keeps the order the sort page left in the action list, re-encodes it, and sets
                // the flag so saveTrick sends it even when nothing else changed.
                sortChanged = true;
                JSONArray array = new JSONArray();
                for (TrickAction action : trick.getActions()) {
                    array.put(action.getLocalUuid());
                }
                trick.setActionOrder(array.toString());
                goToPage(0);
                break;
            case 26:
                iftttFragment.addToTrick();
                goToPage(0);
                Log.e("CURRENT_TRICK_after_add_ifttt", "" + trick);
                resetTempState();
                break;
            case 28:
                emailFragment.saveEmailAction();
                goToPage(0);
                Log.e("CURRENT_TRICK_after_add_email_action", "" + trick);
                resetTempState();
                break;
            case 36:
                timeExceptionFragment.saveDelay();
                goToPage(0);
                Log.e("CURRENT_TRICK_after_add_time_action", "" + trick);
                resetTempState();
                break;
            case 48:
                faceRecognitionFragment.saveCondition();
                goToPage(0);
                Log.e("CURRENT_TRICK_after_add_facerecognition_condition", "" + trick);
                resetTempState();
                break;
            case 50:
                // Stores the person selection and goes back to the face-recognition page, which
                // still holds its condition; only the chosen person is cleared.
                knownPersonsFragment.updatePersonJson();
                goToPage(48);
                Log.e("CURRENT_TRICK_after_tricksKnownPersonsFragment", "" + trick);
                selectedPerson = null;
                break;
            case 54:
                weatherSpecificDayFragment.saveTrick();
                goToPage(0);
                Log.e("CURRENT_TRICK_after_add_condition_specific_day", "" + trick);
                resetTempState();
                break;
            case 56:
                weatherGenericDayFragment.saveTrick();
                goToPage(0);
                Log.e("CURRENT_TRICK_after_add_condition_generic_day", "" + trick);
                resetTempState();
                break;
            case 58:
                timeFrameFragment.saveTimeFrame();
                goToPage(0);
                Log.e("CURRENT_TRICK_after_add_time_frame_action", "" + trick);
                resetTempState();
                break;
            case 46:
                notificationFragment.saveNotification();
                goToPage(0);
                Log.e("CURRENT_TRICK_after_add_notification_action", "" + trick);
                resetTempState();
                break;
        }

    }

    // Builds the change set between the loaded trick and the edits: items with no id count as new,
    // and the collected update and removal lists, the current rule and the action order are added.
    private TrickUpdateRequest buildTrickRequest() {
        TrickUpdateRequest request = new TrickUpdateRequest();
        request.setRule(trick.getRule());
        request.setActionOrder(trick.getActionOrder());
        request.setTrickId(trick.getId());
        request.setHomeId(appContainer.getCurrentHomeId());
        ArrayList<TrickAction> newActions = new ArrayList<>();
        ArrayList<TrickCondition2> newConditions = new ArrayList<>();
        for (TrickAction action : trick.getActions()) {
            if (action.getId() == null) {
                newActions.add(action);
            }
        }
        for (TrickCondition2 condition : trick.getConditions()) {
            if (condition.getId() == null) {
                newConditions.add(condition);
            }
        }
        request.setNewTrickAction(newActions);
        request.setNewTrickCondition(newConditions);
        request.setTrickConditionIdToRemove(removedConditionIds);
        request.setTrickActionIdToRemove(removedActionIds);
        request.setTrickActionToUpdate(actionsToUpdate);
        request.setTrickConditionToUpdate(conditionsToUpdate);
        return request;
    }

    // With no changes and no sort change, it closes without a result; otherwise it shows progress
    // and sends the request with UpdateTrickConditionTask.
    private void saveTrick() {
        TrickUpdateRequest request = buildTrickRequest();
        if (request.getNewTrickAction().size() == 0 && request.getTrickActionToUpdate().size() == 0 && request.getTrickActionIdToRemove().size() == 0 && request.getTrickConditionIdToRemove().size() == 0 && request.getTrickConditionToUpdate().size() == 0 && request.getNewTrickCondition().size() == 0 && !sortChanged) {
            activity.finish();
        } else {
            showProgress(getResources().getString(R.string.wait_a_moment));
            new UpdateTrickConditionTask(activity, appContainer.getUser().getId(), request).execute();
        }
    }

    // With stay set, both OK and cancelling step back one page through goBack; with stay false the
    // dialog only closes.
    public void showErrorDialog(String content, final boolean stay) {
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.oops))
                .content(content)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (stay)
                            goBack();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (stay)
                            goBack();
                    }

                })
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }

    // Clears the working selections so the next add starts fresh; knownPersons, the pending
    // strings, trickType and the boolean flags are left as they are.
    public void resetTempState() {
        Log.e("resetTempConditionAction", "YES");
        timeSettings = null;
        tempCondition = null;
        tempTask = null;
        selectedCondition = null;
        selectedAction = null;

    }

    // Swiping is disabled, so only goToPage moves between pages.
    private void setupPager() {
        pager.setPagingEnabled(false);
        TricksPagerAdapter adapter = new TricksPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
    }

    // The time picker is shared: the chosen time goes to the first visible page among the time,
    // location and face-recognition pages, and it is dropped if none of them is visible.
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
        if (timeFragment != null && timeFragment.isVisible()) {
            timeFragment.setTime(hourOfDay, minuteOfHour);
        } else if (addressFragment != null && addressFragment.isVisible()) {
            addressFragment.setTime(hourOfDay, minuteOfHour);
        } else if (faceRecognitionFragment != null && faceRecognitionFragment.isVisible()) {
            faceRecognitionFragment.setTime(hourOfDay, minuteOfHour);
        }

    }

    // Starts adding an action: function is kept in pendingParameter, and the action picker page 4
    // opens with the right button hidden.
    public void startAction(String function) {
        trickType = "action";
        pendingParameter = function;
        goToPage(4);
        rightButton.setVisibility(View.INVISIBLE);
    }

    // Starts adding a condition. function becomes pendingParameter, where "or" makes
    // addConditionToRule start a new OR group. sourceConditions is the group that an AND join
    // attaches to.
    public void startCondition(String function, ArrayList<TrickCondition2> sourceConditions) {
        trickType = "condition";
        pendingParameter = function;
        pendingConditions = sourceConditions;
        goToPage(2);
        rightButton.setVisibility(View.INVISIBLE);
    }

    // Closes the progress dialog, then gives the loaded home users to the first visible page among
    // the location, user, email and notification pages.
    public void onHomeUsersLoaded(List<User> users) {
        dismissProgress();
        if (addressFragment != null && addressFragment.isVisible()) {
            addressFragment.addUsers(users);
        } else if (userActionFragment != null && userActionFragment.isVisible()) {
            userActionFragment.loadUsers(users);
        } else if (emailFragment != null && emailFragment.isVisible()) {
            emailFragment.addUsers(users);
        } else if (notificationFragment != null && notificationFragment.isVisible()) {
            notificationFragment.addUsers(users);
        }
    }

    // Errors go only to the location or user page, and the progress dialog is not dismissed here.
    public void onHomeUsersError(String error) {
        if (addressFragment != null && addressFragment.isVisible()) {
            addressFragment.showError(error);
        } else if (userActionFragment != null && userActionFragment.isVisible()) {
            userActionFragment.showErrorDialog(error);
        }
    }

    // Closes the progress dialog, then passes the coordinates to the map page if that page has
    // been built.
    public void setMapLocation(double[] coords) {
        dismissProgress();
        if (mapFragment != null)
            mapFragment.setLocationFromCoordinates(coords);
    }


    // Exceptions from dismiss are caught and ignored, so a late call leaves the activity running.
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {

        }


    }

    public void setCurrentDevice(SmartDevice device) {
        Log.e("setCurrentDevice", "" + device);
        currentDevice = device;
    }

    // The rule is made of parenthesised groups joined by | (OR), each holding local UUIDs joined
    // by & (AND). An empty rule becomes (a). With pendingParameter "or", a new group is appended:
    // (a) plus b gives (a)|(b). Otherwise the new UUID goes after the second-to-last entry of
    // pendingConditions: rule (a)|(b) with pendingConditions [b, c] gives (a)|(b&c) when c is
    // added.
    public void addConditionToRule(TrickCondition2 condition) {
        if (trick.getRule().length() == 0) {
            trick.setRule("(" + condition.getLocalUuid() + ")");
        } else {
            if (pendingParameter.equalsIgnoreCase("or"))
                trick.setRule(trick.getRule() + "|" + "(" + condition.getLocalUuid() + ")");
            else {
                // AND-join the new condition right after the previous one of its group
                String replace = trick.getRule();
                String replaceRule = "";
                if (pendingConditions.size() == 2) {
                    // String.replace changes every occurrence, so the anchor UUID must appear only
                    // once in the rule for the join to land in one place.
                    replaceRule = replace.replace(pendingConditions.get(0).getLocalUuid(), pendingConditions.get(0).getLocalUuid() + "&" + condition.getLocalUuid());
                    trick.setRule(replaceRule);
                } else {
                    replace = replace.replace(pendingConditions.get(pendingConditions.size() - 2).getLocalUuid(), pendingConditions.get(pendingConditions.size() - 2).getLocalUuid() + "&" + condition.getLocalUuid());
                    trick.setRule(replace);
                }


            }
        }
    }

    // Deletes a UUID and repairs the separators it leaves behind. For (a&b)|(c), removing b gives
    // (a&)|(c), which becomes (a)|(c). Removing the middle b from (a&b&c) leaves &&, which becomes
    // &. Removing the only member of a middle group leaves (), which is dropped, and the doubled
    // || becomes |.
    public void removeFromRule(String uuid) {
        String newRule = trick.getRule().replace(uuid, "").replace("&)", ")").replace("(&", "(").replace("()", "")
                .replace("||", "|").replace("&&", "&");
        // String.split drops trailing empty parts, but a leading empty part survives and is
        // trimmed below: removing a from (a)|(b) gives |(b), which is rebuilt as ||(b), then |(b),
        // then (b).
        List<String> conditions = Arrays.asList(newRule.split("\\|"));
        newRule = "";
        for (String string : conditions) {
            newRule += "|";
            newRule += string;
        }
        newRule = newRule.replaceFirst("\\|", "");
        if (newRule.endsWith("|"))
            newRule = newRule.substring(0, newRule.length() - 1);
        if (newRule.startsWith("|"))
            newRule = newRule.replaceFirst("\\|", "");
        newRule = newRule.replace("()", "");
        trick.setRule(newRule);
        Log.e("RULE_AFTER_REMOVE", "" + trick.getRule());
    }

    // Case-insensitive search of the container's current device list rather than the devices
    // field; returns null when no device matches.
    public SmartDevice findDeviceById(String id) {
        SmartDevice result = null;
        for (SmartDevice device : appContainer.getDevices()) {
            if (device.getId().equalsIgnoreCase(id)) {
                result = device;
                break;
            }
        }
        return result;
    }

    // The sort entry is offered only for actions, and only when the trick has at least two of
    // them.
    public void showTrickOptions(final Object target) {
        int menu_id = 0;
        if (target instanceof TrickAction) {
            if (trick.getActions().size() > 1)
                menu_id = R.menu.bottom_sheet_trick_with_sort;
            else
                menu_id = R.menu.bottom_sheet_trick;
        } else
            menu_id = R.menu.bottom_sheet_trick;

        new BottomSheetBuilder(this, R.style.AppTheme_BottomSheetDialog)
                .setMode(BottomSheetBuilder.MODE_LIST)
                .setItemTextColor(getResources().getColor(R.color.blu_gideon))
                .setMenu(menu_id)
                .setItemClickListener(new BottomSheetListener() {
                    @Override
                    public void onMenuItemClick(MenuItem menuItem) {


                        switch (menuItem.getItemId()) {
                            case R.id.delete:
                                deleteItem(target);
                                break;
                            case R.id.sort:
                                showSortScreen();
                                break;
                        }
                    }

                    private void showSortScreen() {
                        // Copies the list so that back from page 44 can restore the order as it
                        // was before sorting.
                        sortedActions = new ArrayList<>(trick.getActions());
                        goToPage(44);
                    }

                }).createDialog().show();
    }


    // Whole actions and conditions are removed from the trick along with their place in the action
    // order or the rule, and their server id is queued for removal if they were saved. UserAction,
    // TrickActionRecord and TimeAction targets are parts of selectedAction, so it must be set:
    // that part is cleared, and the action is queued as an update if it was saved.
    public void deleteItem(final Object target) {
        if (target instanceof TrickAction) {
            TrickAction deviceCommand = (TrickAction) target;
            removeActionFromTrick(deviceCommand.getLocalUuid());
            trick.getActions().remove(target);
            if (deviceCommand.getId() != null)
                removedActionIds.add(deviceCommand.getId());
        } else if (target instanceof TrickCondition2) {
            TrickCondition2 condition = (TrickCondition2) target;
            removeFromRule(condition.getLocalUuid());
            trick.getConditions().remove(target);
            if (condition.getId() != null)
                removedConditionIds.add(condition.getId());
        } else if (target instanceof UserAction) {
            selectedAction.setUserAction(null);
            if (selectedAction.getId() != null)
                actionsToUpdate.add(selectedAction);
        } else if (target instanceof TrickActionRecord) {
            selectedAction.setOtherAction(null);
            if (selectedAction.getId() != null)
                actionsToUpdate.add(selectedAction);
        } else if (target instanceof TimeAction) {
            selectedAction.setTimeAction(null);
            if (selectedAction.getId() != null)
                actionsToUpdate.add(selectedAction);
        }
        // Refreshes the home page list and shows the right button again only while conditions and
        // actions both remain.
        homePageFragment.refresh();
        if (hasTrickContent()) {
            activity.rightButton.setVisibility(View.VISIBLE);
        } else {
            activity.rightButton.setVisibility(View.INVISIBLE);
        }
    }

    // Removes the first UUID in the JSON action order that matches, ignoring case. A missing order
    // is left alone, and a parse error leaves the order unchanged.
    private void removeActionFromTrick(String id) {
        if (trick.getActionOrder() != null) {
            try {
                JSONArray order = new JSONArray(trick.getActionOrder());
                for (int j = 0; j < order.length(); j++) {
                    if (order.getString(j).equalsIgnoreCase(id)) {
                        order.remove(j);
                        break;
                    }
                }
                trick.setActionOrder(order.toString());
            } catch (JSONException e) {

            }
        }
    }

    // Clears the temporary state; success closes with RESULT_OK, and failure shows the message and
    // keeps the editor open.
    public void onResultAction(boolean success, String message) {
        resetTempState();
        if (success) {
            finishWithResult();
        } else {
            showErrorDialog(message, false);
        }
    }

    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    // Handles the result of saving one field. On success, the name or description view is
    // refreshed from the trick, an image save sets imageChanged and returns to page 40, and any
    // other field name closes with RESULT_OK. On failure, the earlier value kept in pendingName,
    // pendingDescription or pendingIcon is put back before the error shows.
    public void onNameSaved(boolean success, String message, String fieldName) {
        Utils.hideKeyboard(activity);
        if (success) {
            switch (fieldName) {
                case "name":
                    chooseNameFragment.nameTrick.setText(trick.getName());
                    break;
                case "description":
                    chooseNameFragment.descriptionTrick.setText(trick.getDescription());
                    break;
                case "image":
                    imageChanged = true;
                    goToPage(40);
                    break;
                default:
                    finishWithResult();
                    break;
            }
        } else {
            switch (fieldName) {
                case "name":
                    trick.setName(pendingName);
                    break;
                case "description":
                    trick.setDescription(pendingDescription);
                    break;
                case "image":
                    imageChanged = false;
                    trick.setImgUrl(pendingIcon);
                    break;
            }
            showErrorDialog(message, false);
        }
    }

    // Appends a new action's UUID to the end of the order, starting a new array if there is none;
    // ["u1"] plus u2 gives ["u1","u2"]. A parse error leaves the order unchanged.
    public void addActionToTrick(String uuid) {
        try {
            JSONArray order;
            if (trick.getActionOrder() != null) {
                order = new JSONArray(trick.getActionOrder());
            } else {
                order = new JSONArray();
            }
            order.put(uuid);
            trick.setActionOrder(order.toString());

        } catch (JSONException e) {

        }
    }

    // Passes the reply only when the known-persons page exists and is visible; otherwise it is
    // dropped.
    public void onPersonsResponse(ResponseWrapper response) {
        if (knownPersonsFragment != null && knownPersonsFragment.isVisible()) {
            knownPersonsFragment.onPersonsResponse(response);
        }
    }


    // Reads timeZoneId from the JSON reply, keeping the previous value if parsing fails. It then
    // continues the navigation that goNext paused on page 14, opening the specific or generic day
    // page and clearing its flag.
    public void onTimeZoneReceived(String response) {
        dismissProgress();
        try {
            JSONObject object = new JSONObject(response);
            timeZoneId = object.getString("timeZoneId");

        } catch (JSONException e) {
        }
        if (awaitingSpecificDay) {
            goToPage(54);
            awaitingSpecificDay = false;
        } else if (awaitingGenericDay) {
            goToPage(56);
            awaitingGenericDay = false;
        }
    }

    // Builds a new dialog that cannot be cancelled on each call, and keeps only the latest one in
    // progressDialog for dismissProgress to close.
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(-65536, 10.0f));
        progressDialog.show();
    }

    // Computed once from the container's devices and the current home's accounts, then reused for
    // the rest of the activity's life.
    public boolean canControlFibaro() {
        if (fibaroControllable == null) {
            fibaroControllable = DeviceType.canControlFibaroRemotely(this, appContainer.getDevices(), appContainer.getCurrentHome().getAccounts(), false);
        }
        return fibaroControllable;
    }

    // Case-insensitive type match over the devices list loaded in onCreate; an empty list gives
    // false.
    public boolean hasDeviceOfType(String type) {
        boolean result = false;
        for (SmartDevice device : devices) {
            if (device.getType().equalsIgnoreCase(type)){
                result = true;
                break;
            }
        }
        return result;
    }

    // Asks before deleting: the question is about removing a condition unless the target is a
    // TrickAction, and Yes hands the target to deleteItem.
    public void confirmDelete(final Object target) {
        String message = getResources().getString(R.string.question_remove_condition);
        if (target instanceof TrickAction) {
            message = getResources().getString(R.string.question_remove_action);
        }
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.oops))
                .content(message)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteItem(target);
                    }
                })
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(activity.getResources().getString(R.string.yes))
                .negativeText(activity.getResources().getString(R.string.no))
                .show();

    }

    // Builds the page for each position and stores many of them in the activity's fields so that
    // goNext and the callbacks can reach them; any position without a case, including every odd
    // one, gets an ActionCallbackHolder.
    class TricksPagerAdapter extends FragmentStatePagerAdapter {

        public TricksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    homePageFragment = new TricksHomePageFragment();
                    return homePageFragment;
                case 2:
                    return new NewConditionFragment();
                case 4:
                    return new NewActionFragment();
                case 6:
                    addressFragment = new TricksLocationFragment();
                    return addressFragment;
                case 8:
                    timeFragment = new TimeFragment();
                    return timeFragment;
                case 10:
                    tapFragment = new TricksTapFragment();
                    return tapFragment;
                case 12:
                    return new TricksDevicesFragment();
                case 14:
                    mapFragment = new TricksAddressLocationFragment();
                    return mapFragment;
                case 18:
                    deviceFragment = new DeviceConditionDetailFragment();
                    return deviceFragment;
                case 20:
                    return new TricksActionDevicesFragment();
                case 30:
                    actionFragment = new DeviceControlFragment();
                    return actionFragment;
                case 16:
                    timeSettingFragment = new TimeSettingFragment();
                    return timeSettingFragment;
                case 22:
                    return new TricksGroupsFragment();
                case 38:
                    userActionFragment = new TricksUserActionFragment();
                    return userActionFragment;
                case 34:
                    return new TricksExceptionPageFragment();
                case 40:
                    chooseNameFragment = new TricksChooseNamePageFragment();
                    return chooseNameFragment;
                case 42:
                    chooseImageFragment = new TricksChooseImagePageFragment();
                    return chooseImageFragment;
                case 36:
                    timeExceptionFragment = new TricksExceptionTimePageFragment();
                    return timeExceptionFragment;
                case 28:
                    emailFragment = new TricksEmailActionFragment();
                    return emailFragment;
                case 46:
                    notificationFragment = new TricksNotificationActionFragment();
                    return notificationFragment;
                case 48:
                    faceRecognitionFragment = new TricksFaceRecognitionConditionFragment();
                    return faceRecognitionFragment;
                case 26:
                    iftttFragment = new TricksIFTTTFragment();
                    return iftttFragment;
                case 50:
                    knownPersonsFragment = new TricksKnownPersonsFragment();
                    return knownPersonsFragment;
                case 52:
                    weatherMainFragment = new TricksWeatherMainConditionFragment();
                    return weatherMainFragment;
                case 56:
                    weatherGenericDayFragment = new TricksWeatherGenericDayFragment();
                    return weatherGenericDayFragment;
                case 54:
                    weatherSpecificDayFragment = new TricksWeatherSpecificDayFragment();
                    return weatherSpecificDayFragment;
                case 58:
                    timeFrameFragment = new TricksTimeFrameActionFragment();
                    return timeFrameFragment;
                case 44:
                    return new TricksSortActionsFragment();
            }
            return new ActionCallbackHolder();
        }

        @Override
        public int getCount() {

            // Fixed at 59, so positions 0 to 58 exist and goToPage can jump to any of them.
            return pageCount;
        }
    }
}
