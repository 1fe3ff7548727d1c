/*
 * Edits a location condition for a trick: which users it applies to, which address, and whether a
 * time window limits it. The condition being built lives in the activity's tempCondition, created
 * as an ArrivalGeofence only when absent, so values set earlier or on the page opened with
 * goToPage(14) are kept. User choices are held in selectedUsers, a JSONObject from user id to
 * boolean, and are copied to tempCondition as JSON text when the users dialog is closed. Times are
 * stored as six-digit HHmm00 strings. saveTrick validates, adjusts user flags against the device's
 * last known position and attaches the condition to the trick.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.UsersInLocationAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.TimePickerFragment;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TricksLocationFragment extends Fragment {
    private String firstArgument;
    private String secondArgument;
    private Dialog usersDialog;
    private View rootView;
    private CustomTextViewRegular addressView;
    private TricksActivity activity;
    private RelativeLayout userLocationLayout;
    /**
     * Values put here by this fragment start as false; applyDistanceRule may later turn them to
     * true in the stored text.
     */
    private JSONObject selectedUsers = new JSONObject();
    private SwitchCompat timeSlotSwitch;
    private LinearLayout timeSlotLayout;
    private CustomTextViewRegular chooseFromView, chooseToView;
    private String logTag = "TricksLocationFragment";
    private CustomTextViewRegular usersCountView;
    private RelativeLayout selectLocationLayout;
    private UsersInLocationAdapter usersAdapter;
    /**
     * These two flags tell setTime which end of the window the open picker is for; the click
     * handlers set at most one of them.
     */
    private boolean pickingFrom = false;
    private boolean pickingTo = false;
    private OnFragmentInteractionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tricks_location, container, false);
        activity = (TricksActivity) getActivity();
        bindViews();
        // Read again on each view creation; null when permission is not granted or no network
        // location is known, and applyDistanceRule then does nothing.
        activity.location = getLastLocation();
        // An existing condition is kept, so values from an earlier visit or from an edited
        // condition stay in place.
        if (activity.tempCondition == null) {
            activity.tempCondition = new ArrivalGeofence();
        }
        userLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUsersDialog();
            }
        });
        selectLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address selection happens on another page of the activity; this fragment only
                // shows the address found in tempCondition.
                activity.goToPage(14);
            }
        });
        // Cleared here and refilled from tempCondition's user ids inside updateUi.
        selectedUsers = new JSONObject();
        // updateUi is posted to run about 20 ms later on the main thread, after onCreateView has
        // returned, instead of inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUi();
            }
        }, 20);
        // Hidden until updateUi or a later edit finds enough data to show it.
        activity.rightButton.setVisibility(View.INVISIBLE);
        return rootView;
    }

    private LatLng getLastLocation() {
        if (hasLocationPermission()) {
            LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                // Only the network provider's cached location is read; no new location request is
                // made.
                Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    return new LatLng(latitude, longitude);
                }
            }
        }
        return null;
    }

    private boolean hasLocationPermission() {
        int finePermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both fine and coarse permission must be granted; either one alone counts as no
        // permission.
        return finePermission == PackageManager.PERMISSION_GRANTED && coarsePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void updateRightButtonVisibility() {
        // The next button is visible only with an address, a non-empty user id text, and either
        // the time-slot switch checked or both times set.
        if (activity.tempCondition.getAddress() == null) {
            activity.rightButton.setVisibility(View.INVISIBLE);
            return;
        }
        if (activity.tempCondition.getUserIds() == null) {
            activity.rightButton.setVisibility(View.INVISIBLE);
            return;
        }
        if (activity.tempCondition.getUserIds().length() == 0) {
            activity.rightButton.setVisibility(View.INVISIBLE);
            return;
        }
        if (!timeSlotSwitch.isChecked() && (activity.tempCondition.getTo() == null || activity.tempCondition.getFrom() == null)) {
            activity.rightButton.setVisibility(View.INVISIBLE);
            return;
        }
        activity.rightButton.setVisibility(View.VISIBLE);
    }

    private void updateUi() {
        Log.e("setUI", activity.tempCondition + "");
        // If the stored user id text is not valid JSON, the exception is swallowed and
        // selectedUsers stays empty.
        try {
            if (activity.tempCondition.getUserIds() != null) {
                selectedUsers = new JSONObject(activity.tempCondition.getUserIds());
                if (selectedUsers.length() > 0) {
                    updateUsersCount();
                    activity.rightButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {

        }
        // No stored time at all turns the switch on; any stored time turns it off and shows the
        // stored values. When the state actually changes, setChecked fires the switch listener,
        // which starts the fade and recomputes the button.
        if (activity.tempCondition.getTo() == null && activity.tempCondition.getFrom() == null) {
            timeSlotSwitch.setChecked(true);
        } else {
            timeSlotSwitch.setChecked(false);
            if (activity.tempCondition.getTo() != null) {
                String time = activity.tempCondition.getTo();
                // Times are HHmmss text, so "083000" is shown as "08:30".
                String hours = time.substring(0, 2);
                String minutes = time.substring(2, 4);
                chooseToView.setText(hours + ":" + minutes);
                activity.rightButton.setVisibility(View.VISIBLE);
            }
            if (activity.tempCondition.getFrom() != null) {
                String time = activity.tempCondition.getFrom();
                String hours = time.substring(0, 2);
                String minutes = time.substring(2, 4);
                chooseFromView.setText(hours + ":" + minutes);
                activity.rightButton.setVisibility(View.VISIBLE);
            }
        }

        // This block runs last, so with no address the button is hidden even when the user and
        // time branches above made it visible.
        if (activity.tempCondition.getAddress() != null) {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(activity.tempCondition.getAddress());
            activity.rightButton.setVisibility(View.VISIBLE);
        } else {
            addressView.setVisibility(View.GONE);
            activity.rightButton.setVisibility(View.INVISIBLE);
        }
    }

    private void updateUsersCount() {
        // With zero users the view is left as it was.
        if (selectedUsers.length() == 1) {
            usersCountView.setVisibility(View.VISIBLE);
            usersCountView.setText("1" + " " + getString(R.string.user));
        } else if (selectedUsers.length() > 1) {
            usersCountView.setVisibility(View.VISIBLE);
            usersCountView.setText(selectedUsers.length() + " " + getString(R.string.users));
        }
    }

    private void showUsersDialog() {
        ThreadPoolExecutor pool;
        // A new pool is built on each opening: 60 core threads, 80 at most, a queue of 80, and
        // idle threads, core ones included, end after 10 seconds.
        LinkedBlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>(80);
        pool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, poolWorkQueue);
        pool.allowCoreThreadTimeOut(true);
        usersDialog = new Dialog(activity);
        usersDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = usersDialog.getWindow();
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.copyFrom(window.getAttributes());
        window.setAttributes(lpWindow);
        usersDialog.setContentView(R.layout.dialog_users_location);
        ListView list = (ListView) usersDialog.findViewById(R.id.listUsers);
        final CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) usersDialog.findViewById(R.id.closeDialog);
        CustomTextViewLight waitMoment = (CustomTextViewLight) usersDialog.findViewById(R.id.waitMoment);
        // When the activity has no users yet, a refresh task is started on the pool; shutdown then
        // refuses new tasks but lets the started one finish.
        if (activity.options.size() == 0) {
            waitMoment.setVisibility(View.VISIBLE);
            new HomeUsersRefreshTask(activity, activity.appContainer.getCurrentHomeId()).executeOnExecutor(pool);
            pool.shutdown();
        } else {
            waitMoment.setVisibility(View.GONE);
        }
        String userId = activity.appContainer.getUser().getId();
        // The adapter gets the same selectedUsers object that the click handler changes.
        usersAdapter = new UsersInLocationAdapter(activity, android.R.layout.simple_list_item_1, activity.options, selectedUsers, userId);
        list.setAdapter(usersAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
                final ImageView imageViewCheck = (ImageView) v.findViewById(R.id.imageViewCheck);
                // A tap toggles the user: a selected one is removed and its check hidden, any
                // other is added with value false and checked. The choice reaches tempCondition
                // only when the dialog is closed.
                if (containsUser(selectedUsers, activity.options.get(i).getId())) {
                    selectedUsers.remove(activity.options.get(i).getId());
                    imageViewCheck.setVisibility(View.INVISIBLE);
                } else {
                    try {
                        selectedUsers.put(activity.options.get(i).getId(), false);
                        imageViewCheck.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with nobody selected shows an error and keeps the dialog open, so this
                // dialog never stores an empty user set.
                if (selectedUsers.length() == 0) {
                    new MaterialDialog.Builder(activity).title(getResources().getString(R.string.oops)).titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).content(getResources().getString(R.string.choose_at_least_an_user)).icon(getResources().getDrawable(R.drawable.errore)).positiveText(getResources().getString(R.string.ok).toUpperCase()).show();
                } else {
                    usersDialog.dismiss();
                    // Stored as JSON text, for example {"u1":false}.
                    activity.tempCondition.setUserIds(selectedUsers.toString());
                    updateUsersCount();
                    updateRightButtonVisibility();
                }
            }
        });
        usersDialog.show();
    }

    /**
     * Matches when id occurs as a whole quoted string in the serialized JSON text.
     */
    private boolean containsUser(JSONObject selectedUsers, String id) {
        if (selectedUsers == null) {
            return false;
        }
        // For id u1, quote gives "u1" with its quotes, which is found in {"u1":false}; the id u
        // does not match it, because the quotes must enclose the whole id.
        if (selectedUsers.toString().contains(JSONObject.quote(id))) {
            return true;
        }
        return false;
    }

    private void bindViews() {
        selectLocationLayout = (RelativeLayout) rootView.findViewById(R.id.rrSelectLocation);
        addressView = (CustomTextViewRegular) rootView.findViewById(R.id.locationAddress);
        userLocationLayout = (RelativeLayout) rootView.findViewById(R.id.rrUserLocation);
        CustomTextViewRegular selectUsersView = (CustomTextViewRegular) rootView.findViewById(R.id.selectUsers);
        timeSlotSwitch = (SwitchCompat) rootView.findViewById(R.id.switchTimeSlot);
        timeSlotLayout = (LinearLayout) rootView.findViewById(R.id.timeSlot);
        chooseFromView = (CustomTextViewRegular) rootView.findViewById(R.id.chooseFrom);
        chooseToView = (CustomTextViewRegular) rootView.findViewById(R.id.chooseTo);
        // Checked means no time window: after a 200 ms fade the row is hidden and both times and
        // labels are cleared. Unchecked fades the row back in over 100 ms and makes it visible
        // when the fade ends.
        timeSlotSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timeSlotLayout.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            timeSlotLayout.setVisibility(View.GONE);
                            activity.tempCondition.setTo(null);
                            activity.tempCondition.setFrom(null);
                            chooseFromView.setText(R.string.choose_time);
                            chooseToView.setText(R.string.choose_time);
                        }
                    });
                } else {
                    timeSlotLayout.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            timeSlotLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // Runs at once, before the fade-out clears the times; while the switch is checked
                // the times are not consulted anyway.
                updateRightButtonVisibility();
            }
        });
        chooseFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is a separate fragment; the flag set here decides which end setTime
                // fills when a time comes back.
                pickingFrom = true;
                pickingTo = false;
                new TimePickerFragment().show(getFragmentManager(), "timePicker");
            }
        });
        chooseToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickingTo = true;
                pickingFrom = false;
                new TimePickerFragment().show(getFragmentManager(), "timePicker");
            }
        });
        usersCountView = (CustomTextViewRegular) rootView.findViewById(R.id.users);
        usersCountView.setVisibility(View.GONE);
        RelativeLayout timeSlotLayouts = (RelativeLayout) rootView.findViewById(R.id.timeSlotLayout);
        // Tapping anywhere on these rows forwards the click to the switch or the time label, so
        // each whole row acts as the control.
        timeSlotLayouts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSlotSwitch.performClick();
            }
        });
        RelativeLayout fromLayouts = (RelativeLayout) rootView.findViewById(R.id.fromLayout);
        RelativeLayout toLayouts = (RelativeLayout) rootView.findViewById(R.id.toLayout);
        fromLayouts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFromView.performClick();
            }
        });
        toLayouts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseToView.performClick();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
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
     * Appends users to the activity's options and hides the wait text; it uses usersDialog and
     * usersAdapter, so showUsersDialog must have run first.
     */
    public void addUsers(List<User> users) {
        activity.options.addAll(users);
        usersAdapter.notifyDataSetChanged();
        CustomTextViewLight tw = (CustomTextViewLight) usersDialog.findViewById(R.id.waitMoment);
        tw.setVisibility(View.GONE);
    }

    public void showError(String msg) {
        // The users dialog is dismissed first; the popup is shown only while the fragment is still
        // added, with msg as its text or a generic error text when msg is null.
        usersDialog.dismiss();
        if (isAdded()) {
            if (msg != null) {
                new MaterialDialog.Builder(activity).title(getResources().getString(R.string.oops)).titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).content(msg).icon(getResources().getDrawable(R.drawable.errore)).positiveText(getResources().getString(R.string.ok).toUpperCase()).show();
            } else {
                new MaterialDialog.Builder(activity).title(getResources().getString(R.string.error_)).titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).content(getResources().getString(R.string.there_was_an_error)).icon(getResources().getDrawable(R.drawable.errore)).positiveText(getResources().getString(R.string.ok).toUpperCase()).show();
            }
        }
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Both parts are zero-padded: hour 9 and minute 5 become "09" and "05", stored as "090500" and
     * shown as "09:05". If neither flag is set, nothing is stored, but the flags are reset and the
     * button is recomputed.
     */
    public void setTime(int hourOfDay, int minute) {
        String minutes = minute + "";
        String hours = hourOfDay + "";
        if (hours.length() == 1) {
            hours = "0" + hours;
        }
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        if (pickingTo) {
            activity.tempCondition.setTo(hours + minutes + "00");
            chooseToView.setText(hours + ":" + minutes);
        } else if (pickingFrom) {
            activity.tempCondition.setFrom(hours + minutes + "00");
            chooseFromView.setText(hours + ":" + minutes);
        }
        pickingFrom = false;
        pickingTo = false;
        updateRightButtonVisibility();
    }

    /**
     * Returns the first validation message, or null once the condition has been attached or
     * queued.
     */
    public String saveTrick() {
        String chackMessage = checkValidity();
        if (chackMessage != null) return chackMessage;
        TrickCondition2 conditionToSave;
        // Editing reuses the selected condition; a new one gets a random local uuid, the trick id
        // and the type "location".
        if (activity.selectedCondition != null) {
            conditionToSave = activity.selectedCondition;
        } else {
            conditionToSave = new TrickCondition2();
            conditionToSave.setLocalUuid(Utils.randomUuid());
            conditionToSave.setTrickId(activity.trick.getId());
            conditionToSave.setConditionType("location");
        }
        conditionToSave.setHomeId(activity.appContainer.getCurrentHomeId());
        if (activity.selectedCondition != null) {
            // Links the geofence to the edited condition's id; for a new condition this link is
            // not set here.
            activity.tempCondition.setTrickConditionId(activity.selectedCondition.getId());
        }
        activity.tempCondition.setHomeId(activity.appContainer.getCurrentHomeId());
        activity.tempCondition.setTrickId(activity.trick.getId());
        // Runs after checkValidity, which has made sure user ids, latitude and longitude are
        // non-null.
        applyDistanceRule();
        conditionToSave.setLocationCondition(activity.tempCondition);
        if (activity.selectedCondition == null) {
            // A new condition is appended to the trick's conditions and also registered with the
            // activity's rule.
            activity.trick.getConditions().add(conditionToSave);
            activity.addConditionToRule(conditionToSave);
        } else {
            // An edited condition that already has a server id is also added to conditionsToUpdate.
            if (activity.selectedCondition.getId() != null) {
                activity.conditionsToUpdate.add(conditionToSave);
            }
        }
        return null;
    }

    // If the device already satisfies the arrive/leave condition, mark the selected users as triggered
    private void applyDistanceRule() {
        if (activity.tempCondition != null && activity.location != null) {
            double distance = Utils.distance(Double.parseDouble(activity.tempCondition.getLatitude()), Double.parseDouble(activity.tempCondition.getLongitude()), activity.location.latitude, activity.location.longitude);
            // Example: arriving with radius "100" at distance 40 is already inside, so every false
            // flag becomes true; leaving at distance 250 does the same. Any other case, including
            // a distance exactly equal to the radius, leaves the flags unchanged.
            if ((activity.tempCondition.getArriving() && distance < Integer.parseInt(activity.tempCondition.getRadius()))) {
                // A plain text replace is enough, since org.json writes each pair as "key":value
                // with no space, so every ":false" turns into ":true".
                String users = activity.tempCondition.getUserIds().replace(":false", ":true");
                activity.tempCondition.setUserIds(users);
            } else {
                if (!(activity.tempCondition.getArriving()) && distance > Integer.parseInt(activity.tempCondition.getRadius())) {
                    String users = activity.tempCondition.getUserIds().replace(":false", ":true");
                    activity.tempCondition.setUserIds(users);
                }
            }
        }
    }

    @Nullable
    private String checkValidity() {
        try {
            // Checks run in order: users, then address and coordinates, then the time window, and
            // the first failure's message is returned; user id text that is not valid JSON skips
            // the user check.
            if (activity.tempCondition.getUserIds() == null) {
                return getResources().getString(R.string.select_users_in_location);
            } else {
                if (new JSONObject(activity.tempCondition.getUserIds()).length() == 0) {
                    return getResources().getString(R.string.select_users_in_location);
                }
            }
        } catch (JSONException e) {

        }

        if (activity.tempCondition.getAddress() == null || activity.tempCondition.getLatitude() == null || activity.tempCondition.getLongitude() == null) {
            return getResources().getString(R.string.address_not_set);
        } else if (!timeSlotSwitch.isChecked() && (activity.tempCondition.getTo() == null || activity.tempCondition.getFrom() == null)) {
            return getResources().getString(R.string.check_time_range);
        }
        return null;
    }
}
