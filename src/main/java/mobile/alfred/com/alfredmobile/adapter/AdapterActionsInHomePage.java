/*
 * Binds a trick's list of actions to a RecyclerView, turning each TrickAction into one of six row
 * kinds: an action row (device, room, all-devices, ifttt, email or notification), a separator, an
 * add-exception row, or a time, user or other exception row. getItemViewType picks the kind from
 * the action's type string, onCreateViewHolder inflates a matching layout (a different action
 * layout in edit mode), and onBindViewHolder fills the row and wires clicks that store the chosen
 * action in the TricksActivity and ask it to open a page. The adapter shares state with that
 * activity: it reads isTemplate, rooms, trick and appContainer, writes selectedAction and related
 * fields, and toggles its rightButton save button when a row is found incomplete, confirmed or
 * reordered. In edit mode a touch starts a drag through the OnStartDragListener, and onItemMove
 * reorders the list in place.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.util.ParametersTricks;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.ItemTouchHelperAdapter;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.ItemTouchHelperViewHolder;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.OnStartDragListener;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.DeviceGroup;
import unnamed.TrickAction;
import unnamed.TrickCondition2;

/**
 * Rows map one to one onto listActions. Separator and add-exception rows are not extra items: they
 * are TrickAction entries whose type string is HORIZONTAL_LINE or LAST_ITEM, so they are counted,
 * bound and moved like any other entry.
 */
public class AdapterActionsInHomePage extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter  {

    /**
     * Kept by reference, not copied: onItemMove reorders this same list object, so the caller sees
     * the new order, and swapItems replaces the reference with another list.
     */
    private List<TrickAction> listActions;
    /**
     * Handed an action holder on the finger-down event in edit mode, so a drag starts as soon as
     * the row is touched.
     */
    private OnStartDragListener mDragStartListener;
    /**
     * Shared screen state. The adapter reads isTemplate, rooms, trick and appContainer from it,
     * and writes selectedAction, pendingDeviceType, exceptionPending and trickType before asking
     * it to open a page with goToPage.
     */
    private TricksActivity tricksActivity;
    /**
     * Set once in the constructor and never reassigned. It chooses the action layout when holders
     * are inflated, enables the drag touch listener and the delay and user badges, and makes the
     * click and long-click handlers that test it do nothing.
     */
    private boolean isEditMode;
    /**
     * Only passed on to ParametersTricks.getTextualMethod when an action's parameters are turned
     * into the row's second line.
     */
    private String temperatureUnit;
    /**
     * Searched by getDeviceFromID to label device actions with the device name.
     */
    private List<SmartDevice> allDevices;
    /**
     * Searched by getRoomFromID to label room actions with the room name.
     */
    private List<DeviceGroup> allRooms;
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; TYPE_ACTION is the fallback for any type string not matched, including
     * null.
     */
    private static final int TYPE_SEPARATOR_LINE_H = 1;
    private static final int TYPE_ADD_EXCEPTION = 2;
    private static final int TYPE_ACTION = 0;
    private static final int TYPE_TIME = 3;
    private static final int TYPE_USER = 4;
    private static final int TYPE_OTHER  = 5;


    /**
     * Stores its arguments as given, without checks or copies; a null listActions would fail as
     * soon as getItemCount calls size on it.
     */
    public AdapterActionsInHomePage(TricksActivity tricksActivity, List<TrickAction> listActions, String temperatureUnit, List<SmartDevice> allDevices, List<DeviceGroup> allRooms, boolean isEditMode, OnStartDragListener dragStartListener) {
        this.listActions = listActions;
        this.mDragStartListener = dragStartListener;
        this.isEditMode = isEditMode;
        this.tricksActivity = tricksActivity;
        this.temperatureUnit = temperatureUnit;
        this.allDevices = allDevices;
        this.allRooms = allRooms;
    }

    @Override
    public int getItemCount() {
        // Each list entry is one row, placeholder entries included, so an empty list shows
        // nothing, not even the add-exception row.
        return listActions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Each id inflates its own layout without attaching it to the parent, because RecyclerView
        // adds the view itself; the holder type created here is what onBindViewHolder later casts
        // to.
        if (viewType == TYPE_SEPARATOR_LINE_H) {
            View createLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.horizontal_line, viewGroup, false);
            return new SeparatorViewHolder(createLayout);
        }  else if (viewType == TYPE_ADD_EXCEPTION){
            View createLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_exception, viewGroup, false);
            return new ExceptionViewHolder(createLayout);
        } else if (viewType == TYPE_ACTION) {
            View view;

            // Because isEditMode never changes after construction, all action holders of one
            // adapter use the same layout, and both layouts must provide the ids ActionViewHolder
            // looks up.
            if (!isEditMode) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_action, viewGroup, false);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_action_edit, viewGroup, false);
            }

            return new ActionViewHolder(view);
        }else if (viewType == TYPE_TIME) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.time_exception, viewGroup, false);
            return new TimeViewHolder(view);
        }else if(viewType == TYPE_OTHER){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.other_exception, viewGroup, false);
            return new OtherViewHolder(view);
        }else{
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_exception, viewGroup, false);
            return new UserViewHolder(view);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Matching is case-insensitive and each test checks for null first. An entry with a null
        // or unlisted type becomes an ordinary action row, whose sub-kind is then chosen by
        // getActionType during binding.
        TrickAction action = listActions.get(position);
        if(action.getType() != null && action.getType().equalsIgnoreCase("TimeAction")){
            return TYPE_TIME;
        }else if(action.getType() != null && action.getType().equalsIgnoreCase("UserAction")){
            return TYPE_USER;
        }else if(action.getType() != null && action.getType().equalsIgnoreCase("HORIZONTAL_LINE")){
            return TYPE_SEPARATOR_LINE_H;
        }else if(action.getType() != null && action.getType().equalsIgnoreCase("LAST_ITEM")){
            return TYPE_ADD_EXCEPTION;
        }else if(action.getType() != null && action.getType().equalsIgnoreCase("OtherAction")){
            return TYPE_OTHER;
        }else{
            return TYPE_ACTION;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holders are recycled, so binding must undo what an earlier bind may have done: the name
        // and parameter lines are made visible again before a case may hide them, and each known
        // action kind installs its own click listener over the old one.
        switch (holder.getItemViewType()){
            case TYPE_ACTION:
                final ActionViewHolder actionHolder = (ActionViewHolder) holder;
                actionHolder.nameText.setVisibility(View.VISIBLE);
                actionHolder.parameterText.setVisibility(View.VISIBLE);

                if (isEditMode) {
                    // The drag listener is attached only in edit mode. It returns false, so after
                    // the drag has been started the event still goes on to the row's normal click
                    // and long-click handling.
                    actionHolder.sortIcon.setVisibility(View.VISIBLE);

                    actionHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                mDragStartListener.onStartDrag(actionHolder);
                            }
                            return false;
                        }
                    });
                }

                // In a template, an action with no home id is not yet tied to the user's home. The
                // incomplete layer marks it, and applyIncompleteLayer also hides the save button;
                // a configured action only has the layer removed.
                if (tricksActivity.isTemplate && listActions.get(position).getHomeId() == null) {
                    applyIncompleteLayer(actionHolder, true);
                }else{
                    applyIncompleteLayer(actionHolder, false);
                }

                // Chooses the label, icon and click behaviour from the action's scope or channel.
                // A value not among these cases sets no label, icon or listener, so the row keeps
                // what the recycled holder last showed.
                switch (listActions.get(position).getActionType()){
                    case "all":
                        setTextAll(position, actionHolder);
                        setImageBackground(listActions.get(position), actionHolder);
                        // The text is lowercased before Utils.capitalizeFirst is applied; when
                        // getTextualMethod yields an empty string the parameter line is hidden
                        // instead of showing a blank line.
                        String parameterAll = ParametersTricks.getTextualMethod(tricksActivity, listActions.get(position), temperatureUnit).toLowerCase();
                        if (parameterAll.equalsIgnoreCase("")){
                            actionHolder.parameterText.setVisibility(View.GONE);
                        }else{
                            actionHolder.parameterText.setText(Utils.capitalizeFirst(parameterAll));
                        }

                        // Each listener captures the bind position and reads
                        // listActions.get(position) when clicked, so it sees whatever entry sits
                        // at that index at click time.
                        actionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isEditMode) {
                                    // An unconfirmed template action is confirmed in place when
                                    // the activity reports a device of the action's type;
                                    // otherwise the activity is asked to confirm deleting it,
                                    // since it could not run in this home.
                                    if (tricksActivity.isTemplate && listActions.get(position).getHomeId() == null) {
                                        if (tricksActivity.hasDeviceOfType(listActions.get(position).getType())) {
                                            confirmAction(listActions.get(position), actionHolder);

                                        } else {
                                            tricksActivity.confirmDelete((Object) listActions.get(position));

                                        }
                                    } else {
                                        // A configured all-devices action opens page 30 with a new
                                        // SmartDevice that carries only the action's type, because
                                        // such an action names no single device.
                                        tricksActivity.selectedAction = listActions.get(position);
                                        tricksActivity.setCurrentDevice(new SmartDevice().setType(listActions.get(position).getType()));
                                        tricksActivity.pendingDeviceType = "all";
                                        tricksActivity.goToPage(30);
                                    }
                                }
                            }
                        });

                        break;
                    case "room":
                        // The room name is shown only when the action has both a home id and a
                        // room id of a known room; otherwise the name line is hidden.
                        if (listActions.get(position).getHomeId() != null && listActions.get(position).getObjectId() != null) {
                            // getRoomFromID matches case-insensitively and returns null for an
                            // unknown id, which falls through to hiding the name line.
                            DeviceGroup room = getRoomFromID(listActions.get(position).getObjectId());
                            if (room != null) {
                                actionHolder.nameText.setText(room.getName());
                            } else {
                                actionHolder.nameText.setVisibility(View.GONE);
                            }
                        } else {
                            actionHolder.nameText.setVisibility(View.GONE);
                        }

                        setImageBackground(listActions.get(position), actionHolder);
                        // Unlike the all-devices case, this text is passed to capitalizeFirst
                        // without lowercasing first.
                        String parameterRoom = ParametersTricks.getTextualMethod(tricksActivity, listActions.get(position), temperatureUnit);

                        if (parameterRoom.equalsIgnoreCase("")){
                            actionHolder.parameterText.setVisibility(View.GONE);
                        }else{
                            actionHolder.parameterText.setText(Utils.capitalizeFirst(parameterRoom));
                        }

                        actionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isEditMode) {
                                    // For room actions a template entry also counts as
                                    // unconfigured when the room id is missing, not only when the
                                    // home id is.
                                    if (tricksActivity.isTemplate && (listActions.get(position).getHomeId() == null || listActions.get(position).getObjectId() == null)) {
                                        // Room options open only when countDevicePerRoom finds
                                        // more than one qualifying room; otherwise the activity is
                                        // asked to confirm deleting the action.
                                        if (countDevicePerRoom(listActions.get(position).getType())) {
                                            openRoomOptions();

                                        } else {
                                            tricksActivity.confirmDelete((Object) listActions.get(position));

                                        }

                                    } else {
                                        openRoomOptions();
                                    }
                                }
                            }

                            // Shared by both click branches so the configured and unconfigured
                            // paths set the same activity fields before opening page 30.
                            private void openRoomOptions() {
                                tricksActivity.selectedAction = listActions.get(position);
                                tricksActivity.setCurrentDevice(new SmartDevice().setType(listActions.get(position).getType()));
                                tricksActivity.pendingDeviceType = "room";
                                tricksActivity.goToPage(30);
                            }
                        });
                        break;
                    case "device":
                        setImageBackground(listActions.get(position), actionHolder);
                        // The device is looked up before the home id check. Its name is read only
                        // when the action has a home id and the device is found; otherwise the
                        // device type is shown as the name.
                        SmartDevice device = getDeviceFromID(listActions.get(position).getObjectId());

                        // Falling back to the type string keeps the row labelled, for example
                        // "Light", when the action is unconfigured or its object id matches no
                        // entry of allDevices.
                        if (listActions.get(position).getHomeId() == null || device == null) {
                            actionHolder.nameText.setText(listActions.get(position).getType());
                        } else {
                            actionHolder.nameText.setText(device.getName());
                        }

                        // An empty textual method hides the parameter line, as for the other
                        // scopes.
                        String parameterDevice = ParametersTricks.getTextualMethod(tricksActivity, listActions.get(position), temperatureUnit);
                        if (parameterDevice.equalsIgnoreCase("")){
                            actionHolder.parameterText.setVisibility(View.GONE);
                        }else{
                            actionHolder.parameterText.setText(Utils.capitalizeFirst(parameterDevice));
                        }

                        actionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isEditMode) {
                                    // An unconfirmed template device action goes to page 20 with
                                    // exceptionPending set, instead of the page 30 editor a
                                    // configured action opens.
                                    if (tricksActivity.isTemplate && listActions.get(position).getHomeId() == null) {
                                        if (tricksActivity.hasDeviceOfType(listActions.get(position).getType())) {
                                            tricksActivity.selectedAction = listActions.get(position);
                                            tricksActivity.exceptionPending = true;
                                            tricksActivity.goToPage(20);
                                        } else {
                                            tricksActivity.confirmDelete((Object) listActions.get(position));
                                        }
                                    } else {
                                        tricksActivity.selectedAction = listActions.get(position);
                                        // The editor gets the device from the activity's own
                                        // findDeviceById, not from getDeviceFromID over allDevices
                                        // that supplied the label.
                                        tricksActivity.setCurrentDevice(tricksActivity.findDeviceById(listActions.get(position).getObjectId()));
                                        tricksActivity.pendingDeviceType = "device";
                                        tricksActivity.goToPage(30);
                                    }
                                }
                            }
                        });


                        break;
                    case "ifttt":
                        setImageBackground(listActions.get(position), actionHolder);
                        // An ifttt row shows only its icon; both text lines are hidden.
                        actionHolder.nameText.setVisibility(View.GONE);
                        actionHolder.parameterText.setVisibility(View.GONE);
                        // Only an unconfigured template ifttt action reacts to a tap; it sets
                        // trickType to "action" and opens page 26.
                        if(tricksActivity.isTemplate && listActions.get(position).getHomeId()==null){
                            actionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tricksActivity.trickType = "action";
                                    tricksActivity.selectedAction = listActions.get(position);
                                    tricksActivity.goToPage(26);
                                }
                            });
                        } else {
                            // Clearing the listener matters because the recycled holder may still
                            // carry one from another row.
                            actionHolder.itemView.setOnClickListener(null);
                        }

                        break;
                    case "email":
                        // Email and notification rows use fixed resource strings rather than the
                        // action's parameters, so their text does not depend on temperatureUnit or
                        // getTextualMethod.
                        actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.email));
                        actionHolder.parameterText.setText(Utils.capitalizeFirst(tricksActivity.getResources().getString(R.string.send_email).toLowerCase()));
                        setImageBackground(listActions.get(position), actionHolder);
                        actionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The email action opens page 28 and the notification action page
                                // 46; neither checks template state.
                                if (!isEditMode) {
                                    tricksActivity.selectedAction = listActions.get(position);
                                    tricksActivity.goToPage(28);
                                }
                            }
                        });

                        break;
                    case "notification":
                        actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.notification));
                        actionHolder.parameterText.setText(Utils.capitalizeFirst(tricksActivity.getResources().getString(R.string.send_notification).toLowerCase()));
                        setImageBackground(listActions.get(position), actionHolder);
                        actionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isEditMode) {
                                    tricksActivity.selectedAction = listActions.get(position);
                                    tricksActivity.goToPage(46);
                                }
                            }
                        });
                        break;
                }

                // The delay and user badges are revealed only in edit mode, and
                // checkIfGotDelayOrUsers only ever makes them visible, never hides them.
                if (isEditMode) {
                    checkIfGotDelayOrUsers(actionHolder, listActions.get(position));
                }

                // Returning true consumes the long press, so the row's click listener does not
                // fire as well; in edit mode the press is still consumed but nothing happens.
                actionHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!isEditMode) {
                            tricksActivity.showTrickOptions((Object) listActions.get(position));
                        }

                        return true;
                    }
                });


                break;
            case TYPE_ADD_EXCEPTION:
                ExceptionViewHolder exceptionHolder = (ExceptionViewHolder)holder;

                // The add-exception row opens page 34 with the list's first action as the selected
                // one.
                exceptionHolder.newExceptionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isEditMode) {
                            tricksActivity.selectedAction = listActions.get(0);
                            tricksActivity.goToPage(34);
                        }
                    }
                });
                break;
            case TYPE_TIME:
                // The time row takes its data from the first list entry's time sub-action rather
                // than from the entry at the bound position.
                final TimeViewHolder timeHolder = (TimeViewHolder)holder;

                // A time exception whose time action has no delay is incomplete.
                if(listActions.get(0).getTimeAction()!=null && listActions.get(0).getTimeAction().getDeltaTime() == null){
                    applyIncompleteLayerTime(timeHolder, true);
                }else{
                    applyIncompleteLayerTime(timeHolder, false);
                }

                timeHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isEditMode) {
                            tricksActivity.selectedAction = listActions.get(0);
                            tricksActivity.goToPage(36);
                        }
                    }
                });

                // The delay string is parsed with Integer.parseInt, so a non-numeric value throws
                // NumberFormatException. Example: "5400000" is formatted by generateTimeString as
                // "1h 30m".
                if (listActions.get(0).getTimeAction().getDeltaTime() != null) {
                    String formatted = generateTimeString(Integer.parseInt(listActions.get(0).getTimeAction().getDeltaTime()));
                    timeHolder.delayText.setVisibility(View.VISIBLE);
                    timeHolder.delayText.setText(formatted);
                } else {
                    timeHolder.delayText.setVisibility(View.GONE);
                }

                // The long press hands the time sub-action itself, not the whole TrickAction, to
                // showTrickOptions, after storing the first entry as selectedAction.
                timeHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!isEditMode) {
                            tricksActivity.selectedAction = listActions.get(0);
                            tricksActivity.showTrickOptions(listActions.get(0).getTimeAction());
                        }

                        return true;
                    }
                });

                break;
            case TYPE_USER:
                final UserViewHolder userHolder = (UserViewHolder)holder;

                // A user exception is incomplete when its user sub-action has no state; showing
                // the layer also hides the save button.
                if(listActions.get(0).getUserAction()!=null && listActions.get(0).getUserAction().getState() == null){
                    applyIncompleteLayerUser(userHolder, true);
                }else{
                    applyIncompleteLayerUser(userHolder, false);
                }

                // The constant is compared first so a null state does not throw; any state other
                // than "home", null included, is shown as away.
                if("home".equalsIgnoreCase(listActions.get(0).getUserAction().getState())){
                    userHolder.stateText.setText(Utils.capitalizeFirst(tricksActivity.getResources().getString(R.string.at_home)));
                }else{
                    userHolder.stateText.setText(Utils.capitalizeFirst(tricksActivity.getResources().getString(R.string.away_).toLowerCase()));
                }

                // Selecting the text view lets a marquee ellipsize, if the layout uses one, scroll
                // long text.
                userHolder.stateText.setSelected(true);

                // Tapping the user row's image opens page 38; the long press passes the user
                // sub-action to showTrickOptions.
                userHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isEditMode) {
                            tricksActivity.selectedAction = listActions.get(0);
                            tricksActivity.goToPage(38);
                        }
                    }
                });

                userHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!isEditMode) {
                            tricksActivity.selectedAction = listActions.get(0);
                            tricksActivity.showTrickOptions(listActions.get(0).getUserAction());
                        }

                        return true;
                    }
                });

                break;
            case TYPE_OTHER:
                final OtherViewHolder otherHolder = (OtherViewHolder) holder;

                // An other exception is incomplete when its other sub-action has no type.
                if(listActions.get(0).getOtherAction()!=null && listActions.get(0).getOtherAction().getType() == null){
                    applyIncompleteLayerOther(otherHolder, true);
                }else{
                    applyIncompleteLayerOther(otherHolder, false);
                }

                // The other sub-action keeps its settings as a JSON string whose "from" and "to"
                // values are times written as four digits, hours then minutes.
                String parameters = listActions.get(0).getOtherAction().getJsonParams();

                // A malformed string or a missing "from" or "to" key throws JSONException, which
                // the empty catch swallows, so the text keeps whatever an earlier bind set.
                try {
                    JSONObject myParameters = new JSONObject(parameters);

                    String from = myParameters.getString("from");
                    // substring takes the first two characters as hours and the next two as
                    // minutes, so "0830" becomes "08:30" and a from/to pair of "0830" and "1745"
                    // shows "08:30 - 17:45". A value shorter than four characters throws
                    // StringIndexOutOfBoundsException, which the JSONException catch does not
                    // handle.
                    String fromHH = from.substring(0,2);
                    String fromMM = from.substring(2,4);

                    if (fromHH.length() == 1) {
                        fromHH = "0" + fromHH;
                    }

                    if (fromMM.length() == 1) {
                        fromMM = "0" + fromMM;
                    }

                    String finalFrom = fromHH + ":" + fromMM;


                    String to = myParameters.getString("to");
                    String toHH = to.substring(0,2);
                    String toMM = to.substring(2,4);

                    if (toHH.length() == 1) {
                        toHH = "0" + toHH;
                    }

                    if (toMM.length() == 1) {
                        toMM = "0" + toMM;
                    }

                    String finalTo = toHH + ":" + toMM;

                    String fromTo = finalFrom + " - " + finalTo;

                    otherHolder.text.setText(fromTo);

                } catch (JSONException e) {
                }

                otherHolder.text.setSelected(true);

                // Tapping the other row's image opens page 58 with the first entry selected; the
                // long press passes the other sub-action to showTrickOptions.
                otherHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!isEditMode){
                            tricksActivity.selectedAction = listActions.get(0);
                            tricksActivity.goToPage(58);
                        }

                    }
                });

                otherHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!isEditMode) {
                            tricksActivity.selectedAction = listActions.get(0);
                            tricksActivity.showTrickOptions(listActions.get(0).getOtherAction());
                        }

                        return true;
                    }
                });

                break;
        }

    }

    // True when more than one room holds at least two devices of the given type.
    private boolean countDevicePerRoom(String type){
        // Collects the ids of qualifying rooms, and only the count is used. The break after the
        // second match keeps each room listed once. Example: rooms holding 2, 3 and 1 lights give
        // two ids, so "Light" returns true; if only one room held two lights it would return
        // false.
        ArrayList<String> rooms = new ArrayList<>();

        // Walks the activity's rooms, not the allRooms list given to this adapter; type matching
        // is case-insensitive.
        for (DeviceGroup deviceGroup : tricksActivity.rooms) {
            int countType = 0;
            for (SmartDevice smartDevice : deviceGroup.getDevices()) {
                if(smartDevice.getType().equalsIgnoreCase(type)){
                    countType++;
                    if(countType == 2){
                        rooms.add(deviceGroup.getId());
                        break;
                    }
                }
            }
        }

        return rooms.size() > 1;
    }

    private void confirmAction(TrickAction action, ActionViewHolder holder) {
        // The home id is set first because checkTextSave, called next, treats any action without
        // one as unsaved and would otherwise keep the save button hidden.
        action.setHomeId(tricksActivity.appContainer.getCurrentHomeId());
        checkTextSave();
        // Passing false only removes the layer and does not touch the button, so the state
        // checkTextSave just settled stays in place.
        applyIncompleteLayer(holder, false);
        Utils.showSnackbar(tricksActivity, tricksActivity.getResources().getString(R.string.action_confirmed));
        // The confirmed layer shows for 800 ms, then fades to alpha 0 over 300 ms and is set GONE
        // when the fade ends.
        holder.confirmedLayer.setVisibility(View.VISIBLE);
        // new Handler() uses the calling thread's looper; confirmAction is reached from a click
        // listener, so the delayed fade runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOut();
            }

            private void fadeOut() {
                holder.confirmedLayer.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        holder.confirmedLayer.setVisibility(View.GONE);
                    }
                });
            }
        }, 800);

    }

    /**
     * The save button is shown only when every action but the LAST_ITEM placeholder row has a home
     * id and no time, user or other sub-action is incomplete, and every condition of the trick also
     * has a home id. The first gap
     * found hides it and stops the check.
     */
    private void checkTextSave() {
        // The placeholder row is skipped so it never hides the save button; the checks run in a
        // fixed order and the first failing one returns.
        for (TrickAction trickAction : listActions) {
            if("LAST_ITEM".equalsIgnoreCase(trickAction.getType())){
                continue;
            }
            if(trickAction.getHomeId() == null){
                tricksActivity.rightButton.setVisibility(View.INVISIBLE);
                return;
            }
            if(trickAction.getOtherAction() != null && trickAction.getOtherAction().getType() == null){
                tricksActivity.rightButton.setVisibility(View.INVISIBLE);
                return;
            }
            if(trickAction.getTimeAction() !=null && trickAction.getTimeAction().getDeltaTime() == null){
                tricksActivity.rightButton.setVisibility(View.INVISIBLE);
                return;
            }
            if(trickAction.getUserAction()!=null &&trickAction.getUserAction().getState() == null){
                tricksActivity.rightButton.setVisibility(View.INVISIBLE);
                return;
            }
        }

        // Conditions come from the activity's trick, since this adapter holds only the actions.
        for (TrickCondition2 trickCondition : tricksActivity.trick.getConditions()) {
            if(trickCondition.getHomeId() == null){
                tricksActivity.rightButton.setVisibility(View.INVISIBLE);
                return;
            }
        }

        // Reached only when no gap was found, which includes the case of an action list holding
        // nothing but the placeholder and a trick with no conditions.
        tricksActivity.rightButton.setVisibility(View.VISIBLE);

    }

    private void setTextAll(int position, ActionViewHolder actionHolder) {

        // Sets the all-devices label for the twelve listed device types; any other type leaves
        // nameText with its previous text.
        switch (listActions.get(position).getType()){
            case "Light":
                actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.all_lights_));
                break;

            case "Plug":
                actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.all_plugs_));
                break;

            case "Thermostat":
                actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.all_thermostats_));
                break;

            case "Radiator Valve":
                actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.all_radiators));
                break;

            case "Switch":
                actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.all_switches_));
                break;

            case "Blind":
                actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.all_blinds));
                break;

            case "Garage Door":
                actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.all_garage_doors));

                break;

            case "Lock":
                actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.all_locks));

                break;
            case "Water Valve":
                actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.all_water_valves));

                break;
            case "Water Heater":
                actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.all_water_heaters));

                break;
            case "Air Conditioner":
                actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.all_air_conditioners));

                break;
            case "Home Alarm":
                actionHolder.nameText.setText(tricksActivity.getResources().getString(R.string.all_home_alarms));

                break;
        }
    }

    /**
     * Shows the delay badge with the formatted delta time, and the users badge whenever a user
     * sub-action exists, whatever its state.
     */
    private void checkIfGotDelayOrUsers(ActionViewHolder actionHolder, TrickAction action) {
        if(action.getTimeAction() != null && action.getTimeAction().getDeltaTime() != null){
            actionHolder.timeLayout.setVisibility(View.VISIBLE);
            // The delay is parsed as an int number of milliseconds and throws
            // NumberFormatException if it is not numeric.
            String time = generateTimeString(Integer.parseInt(action.getTimeAction().getDeltaTime()));
            // The delay text view is looked up inside the time badge on each bind rather than
            // cached in the holder.
            CustomTextViewLight delay = (CustomTextViewLight) actionHolder.timeLayout.findViewById(R.id.delay);
            delay.setText(time);
        }

        if(action.getUserAction() != null){
            actionHolder.usersLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats the argument as milliseconds: minutes are the remainder after whole hours, and hours
     * wrap at 24 so whole days are dropped. Example: 5,400,000 is 90 minutes, giving 30 minutes
     * and 1 hour, so "1h 30m"; 90,000,000 is 25 hours and shows "1h 0m".
     */
    private String generateTimeString(int actionType) {

        // Integer division truncates, so anything under a minute is lost: 59,999 shows "0h 0m".
        // The largest divisor, 3,600,000, fits in an int.
        long minutes = ((actionType / (1000*60)) % 60);
        long hours   = ((actionType / (1000*60*60)) % 24);

        return hours + "h "+ minutes + "m";
    }

    /**
     * Linear, case-insensitive id match over allDevices that returns the first hit or null; a null
     * id matches nothing, because equalsIgnoreCase returns false for null.
     */
    private SmartDevice getDeviceFromID(String id) {

        for (SmartDevice device : allDevices) {
            if (device.getId().equalsIgnoreCase(id)) {
                return device;
            }
        }

        return null;
    }

    /**
     * Same lookup as getDeviceFromID, over allRooms; returns null when no room id matches.
     */
    private DeviceGroup getRoomFromID(String id) {

        for (DeviceGroup deviceGroup : allRooms) {
            if (deviceGroup.getId().equalsIgnoreCase(id)) {
                return deviceGroup;
            }
        }

        return null;
    }

    /**
     * Picks the row icon from scope, device type and method. The all-devices and room branches
     * accept both the "All" and "Room" method names and map them to the same group icons, while
     * the device branch uses the single-device method names. A combination not listed sets no
     * image, leaving the holder's previous icon.
     */
    private void setImageBackground(TrickAction action, ActionViewHolder actionHolder) {
        switch (action.getActionType()){
            case "all":
                switch (action.getType()){
                    case "Light":
                        switch (action.getMethod()){
                            case "setLevelAll":
                            case "setLevelRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_dimmergroup);
                                break;

                            case "setColorsAll":
                            case "setColorsRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_changecolorgroup);
                                break;

                            case "setModeAll":
                            case "setModeRoom":
                                // For a mode change only a parameter string containing "alert"
                                // gets the blink icon; any other mode falls back to the generic
                                // group light icon.
                                if (action.getParameters().contains("alert")) {
                                    actionHolder.icon.setImageResource(R.drawable.widget_lightblinkgroup);
                                } else {
                                    actionHolder.icon.setImageResource(R.drawable.slider_alllights);
                                }
                                break;
                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_alllights);
                                break;

                        }
                        break;

                    case "Plug":
                        switch (action.getMethod()){
                            case "setLevelAll":
                            case "setLevelRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_dimmergroup);
                                break;
                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_allplugs);
                                break;
                        }
                        break;

                    case "Thermostat":
                        switch (action.getMethod()){
                            case "setHeatTemperatureAll":
                            case "setHeatTemperatureRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_heatgroup);
                                break;

                            case "setCoolTemperatureAll":
                            case "setCoolTemperatureRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_coolgroup);
                                break;
                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_allthermo);
                                break;
                        }
                        break;

                    case "Radiator Valve":
                        actionHolder.icon.setImageResource(R.drawable.slider_allradiators);
                        break;

                    case "Switch":
                        switch (action.getMethod()){
                            case "setLevelAll":
                            case "setLevelRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_dimmergroup);
                                break;
                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_allswitchs);
                                break;
                        }
                        break;

                    case "Blind":
                        switch (action.getMethod()){
                            case "setLevelAll":
                            case "setLevelRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_dimmergroup);
                                break;
                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_allblinds);
                                break;
                        }
                        break;

                    case "Garage Door":
                        actionHolder.icon.setImageResource(R.drawable.slider_allgarages);
                        break;

                    case "Water Valve":
                        actionHolder.icon.setImageResource(R.drawable.slider_allwaterleak);
                        break;

                    case "Water Heater":
                        actionHolder.icon.setImageResource(R.drawable.slider_allwaterh);
                        break;

                    case "Air Conditioner":
                        actionHolder.icon.setImageResource(R.drawable.slider_allaircond);
                        break;

                    case "Lock":
                        actionHolder.icon.setImageResource(R.drawable.slider_alldoorlock);
                        break;

                    case "Home Alarm":
                        // "disarmed" is tested before "armed" because the word "disarmed" contains
                        // "armed" and would otherwise match the arm icon.
                        if(action.getParameters().contains("disarmed")){
                            actionHolder.icon.setImageResource(R.drawable.widget_disarmalarm);
                        }else if(action.getParameters().contains("armed")){
                            actionHolder.icon.setImageResource(R.drawable.widget_armalarm);
                        }else{
                            actionHolder.icon.setImageResource(R.drawable.slider_allalarms);
                        }
                        break;
                }
                break;
            case "room":
                switch (action.getType()) {
                    case "Light":
                        switch (action.getMethod()){
                            case "setLevelAll":
                            case "setLevelRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_dimmergroup);
                                break;

                            case "setColorsAll":
                            case "setColorsRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_changecolorgroup);
                                break;

                            case "setModeAll":
                            case "setModeRoom":
                                if (action.getParameters().contains("alert")) {
                                    actionHolder.icon.setImageResource(R.drawable.widget_lightblinkgroup);
                                } else {
                                    actionHolder.icon.setImageResource(R.drawable.slider_alllights);
                                }
                                break;
                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_alllights);
                                break;
                        }
                        break;

                    case "Plug":
                        switch (action.getMethod()){
                            case "setLevelAll":
                            case "setLevelRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_dimmergroup);
                                break;

                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_allplugs);
                                break;
                        }
                        break;

                    case "Thermostat":
                        switch (action.getMethod()){
                            case "setHeatTemperatureAll":
                            case "setHeatTemperatureRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_heatgroup);
                                break;

                            case "setCoolTemperatureAll":
                            case "setCoolTemperatureRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_coolgroup);
                                break;
                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_allthermo);
                                break;
                        }
                        break;

                    case "Radiator Valve":
                        actionHolder.icon.setImageResource(R.drawable.slider_allradiators);
                        break;

                    case "Switch":
                        switch (action.getMethod()){
                            case "setLevelAll":
                            case "setLevelRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_dimmergroup);
                                break;

                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_allswitchs);
                                break;
                        }
                        break;

                    case "Blind":
                        switch (action.getMethod()){
                            case "setLevelAll":
                            case "setLevelRoom":
                                actionHolder.icon.setImageResource(R.drawable.widget_dimmergroup);
                                break;
                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_allblinds);
                                break;
                        }
                        break;

                    case "Garage Door":
                        actionHolder.icon.setImageResource(R.drawable.slider_allgarages);
                        break;

                    case "Lock":
                        actionHolder.icon.setImageResource(R.drawable.slider_alldoorlock);
                        break;

                    case "Water Valve":
                        actionHolder.icon.setImageResource(R.drawable.slider_allwaterleak);
                        break;

                    case "Water Heater":
                        actionHolder.icon.setImageResource(R.drawable.slider_allwaterh);
                        break;

                    case "Air Conditioner":
                        actionHolder.icon.setImageResource(R.drawable.slider_allaircond);
                        break;

                    case "Home Alarm":
                        // Same order as in the all-devices branch, so a disarm parameter is not
                        // mistaken for arming.
                        if(action.getParameters().contains("disarmed")){
                            actionHolder.icon.setImageResource(R.drawable.widget_disarmalarm);
                        }else if(action.getParameters().contains("armed")){
                            actionHolder.icon.setImageResource(R.drawable.widget_armalarm);
                        }else{
                            actionHolder.icon.setImageResource(R.drawable.slider_allalarms);
                        }
                        break;
                   
                }
                break;
            case "device":
                switch (action.getType()){
                    case "Camera":
                        actionHolder.icon.setImageResource(R.drawable.slider_camera);
                        break;

                    case "Door Window Sensor":
                        actionHolder.icon.setImageResource(R.drawable.slider_window);
                        break;
                    case "Light":
                        switch (action.getMethod()){
                            case "setMode":
                                // A single light's mode change sets the blink icon only when the
                                // parameters contain "alert".
                                if (action.getParameters().contains("alert")) {
                                    actionHolder.icon.setImageResource(R.drawable.widget_lightblink);
                                }
                                break;
                            case "setLevel":
                                actionHolder.icon.setImageResource(R.drawable.widget_dimmer);
                                break;

                            case "setColors":
                                actionHolder.icon.setImageResource(R.drawable.widget_changecolor);
                                break;
                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_light);
                                break;
                        }
                        break;

                    case "Plug":
                        switch (action.getMethod()){
                            case "setLevel":
                                actionHolder.icon.setImageResource(R.drawable.widget_dimmer);
                                break;

                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_plug);
                                break;
                        }
                        break;

                    case "Thermostat":
                        switch (action.getMethod()){
                            case "setHeatTemperature":
                                actionHolder.icon.setImageResource(R.drawable.widget_heat);
                                break;

                            case "setCoolTemperature":
                                actionHolder.icon.setImageResource(R.drawable.widget_cool);
                                break;
                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_thermo);
                                break;
                        }
                        break;

                    case "Radiator Valve":
                        actionHolder.icon.setImageResource(R.drawable.slider_radiator);
                        break;

                    case "Switch":
                        switch (action.getMethod()){
                            case "setLevel":
                                actionHolder.icon.setImageResource(R.drawable.widget_dimmer);
                                break;

                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_switch);
                                break;
                        }
                        break;

                    case "Blind":
                        switch (action.getMethod()){
                            case "setLevel":
                                actionHolder.icon.setImageResource(R.drawable.widget_dimmer);
                                break;

                            default:
                                actionHolder.icon.setImageResource(R.drawable.slider_blind);
                                break;
                        }
                        break;

                    case "Garage Door":
                        actionHolder.icon.setImageResource(R.drawable.slider_garage);
                        break;

                    case "Lock":
                        actionHolder.icon.setImageResource(R.drawable.slider_doorlock);
                        break;

                    case "Water Valve":
                        actionHolder.icon.setImageResource(R.drawable.slider_waterleak);
                        break;

                    case "Water Heater":
                        actionHolder.icon.setImageResource(R.drawable.slider_waterh);
                        break;

                    case "Air Conditioner":
                        actionHolder.icon.setImageResource(R.drawable.slider_aircond);
                        break;

                    case "Home Alarm":
                        // "disarmed" is checked first here too, since it contains "armed".
                        if(action.getParameters().contains("disarmed")){
                            actionHolder.icon.setImageResource(R.drawable.widget_disarmalarm);
                        }else if(action.getParameters().contains("armed")){
                            actionHolder.icon.setImageResource(R.drawable.widget_armalarm);
                        }else{
                            actionHolder.icon.setImageResource(R.drawable.slider_alarm);
                        }

                        break;

                    case "Smoke Alarm":
                        actionHolder.icon.setImageResource(R.drawable.slider_airalarm);
                        break;

                    case "Music Player":
                        actionHolder.icon.setImageResource(R.drawable.slider_media);
                        break;
                    
                }
                break;
            // Channel actions use one fixed icon each, whatever their type or method.
            case "ifttt":
                actionHolder.icon.setImageResource(R.drawable.slider_ifttt);
                break;
            case "email":
                actionHolder.icon.setImageResource(R.drawable.tricksbig_mail);
                break;
            case "notification":
                actionHolder.icon.setImageResource(R.drawable.flow_bell);
                break;
        }
    }

    /**
     * Takes the item at fromPosition and reinserts it at toPosition. For the one-step moves a drag
     * reports, this swaps the two rows. Example: from 2 to 3 puts the item that was at 2 at index
     * 3. Any move marks the trick as changed by showing the save button.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Removing and then inserting shifts the entries between the two indexes by one;
        // notifyItemMoved lets RecyclerView animate that single move instead of rebinding every
        // row.
        TrickAction prev = listActions.get(fromPosition);
        listActions.remove(fromPosition);
        listActions.add(toPosition, prev);
        notifyItemMoved(fromPosition, toPosition);
        tricksActivity.rightButton.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Replaces the list reference and rebinds all rows; later moves reorder the new list, not the
     * one passed to the constructor.
     */
    public void swapItems(List<TrickAction>   swappingItems) {
        listActions = swappingItems;
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {

    }

    /**
     * Caches the action row's child views once at creation. nameText and parameterText are used
     * right away, so both single_action and single_action_edit must contain the nameDevice and
     * parameter ids.
     */
    class ActionViewHolder extends  RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder{
        private ImageView icon;
        private CustomTextViewBold nameText;
        private CustomTextViewLight parameterText;
        /**
         * Made visible on bind only in edit mode, as the drag handle.
         */
        private ImageView sortIcon;
        private RelativeLayout timeLayout;
        private RelativeLayout usersLayout;
        /**
         * Shown briefly by confirmAction after a template action is confirmed, then faded out and
         * set GONE.
         */
        private RelativeLayout confirmedLayer;
        /**
         * Set visible or GONE by applyIncompleteLayer on each bind of an action row.
         */
        private RelativeLayout incompleteLayer;
        private LinearLayout  allLayout;

        @SuppressLint("ClickableViewAccessibility")
        ActionViewHolder(View item) {
            super(item);

            icon = (ImageView) item.findViewById(R.id.image);
            nameText = (CustomTextViewBold) item.findViewById(R.id.nameDevice);
            parameterText = (CustomTextViewLight) item.findViewById(R.id.parameter);
            sortIcon = (ImageView) item.findViewById(R.id.sortIcon);
            timeLayout = (RelativeLayout) item.findViewById(R.id.layoutTime);
            usersLayout = (RelativeLayout) item.findViewById(R.id.layoutUsers);
            allLayout = (LinearLayout) item.findViewById(R.id.allLayout);
            incompleteLayer = (RelativeLayout) item.findViewById(R.id.layerIncomplete);
            confirmedLayer = (RelativeLayout) item.findViewById(R.id.confirmed);

            // Selecting the text views lets a marquee ellipsize, if the layout uses one, scroll
            // names and parameters too long for the row.
            nameText.setSelected(true);
            parameterText.setSelected(true);
        }

        /**
         * Drag hooks from ItemTouchHelperViewHolder: selection tints the row with the opaque
         * colour and starts the continue_shake animation, and clear restores the base colour and
         * stops the animation.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(tricksActivity.getResources().getColor(R.color.blu_gideon_2_opaque));

            Animation shake = AnimationUtils.loadAnimation(tricksActivity, R.anim.continue_shake);

            itemView.startAnimation(shake);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(tricksActivity.getResources().getColor(R.color.blu_gideon));

            itemView.clearAnimation();

        }
    }

    /**
     * Holds the tappable area of the LAST_ITEM row, whose click onBindViewHolder wires to page 34.
     */
    class ExceptionViewHolder extends  RecyclerView.ViewHolder {
        private RelativeLayout newExceptionLayout;

        ExceptionViewHolder(View item) {
            super(item);
            newExceptionLayout = (RelativeLayout) item.findViewById(R.id.newException);
        }

    }

    /**
     * Separator rows only show their layout; onBindViewHolder binds nothing to them.
     */
    class SeparatorViewHolder extends  RecyclerView.ViewHolder {

        SeparatorViewHolder(View item) {
            super(item);

        }
    }

    /**
     * Holds the time row's image, which takes the click and long press, its delay text, and its
     * incomplete layer.
     */
    class TimeViewHolder extends  RecyclerView.ViewHolder {

        private ImageView image;
        private CustomTextViewLight delayText;
        private RelativeLayout incompleteLayer;

        TimeViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            delayText = (CustomTextViewLight) itemView.findViewById(R.id.delay);
            incompleteLayer = (RelativeLayout) itemView.findViewById(R.id.layerIncomplete);
        }
    }

    /**
     * Holds the user row's image, its home or away text and its incomplete layer.
     */
    class UserViewHolder extends  RecyclerView.ViewHolder {

        private ImageView image;
        private CustomTextViewLight stateText;
        private RelativeLayout incompleteLayer;

        UserViewHolder(View itemView) {
            super(itemView);


            image = (ImageView) itemView.findViewById(R.id.image);
            stateText = (CustomTextViewLight) itemView.findViewById(R.id.state);
            incompleteLayer = (RelativeLayout) itemView.findViewById(R.id.layerIncomplete);
        }
    }

    /**
     * Holds the other row's image, its "from - to" text and its incomplete layer.
     */
    class OtherViewHolder extends  RecyclerView.ViewHolder {

        private ImageView image;
        private CustomTextViewLight text;
        private RelativeLayout incompleteLayer;

        OtherViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text = (CustomTextViewLight) itemView.findViewById(R.id.text);
            incompleteLayer = (RelativeLayout) itemView.findViewById(R.id.layerIncomplete);
        }
    }


    /**
     * Showing the layer also hides the save button; hiding it leaves the button as it is, so only
     * checkTextSave or onItemMove make the button visible again.
     */
    private void applyIncompleteLayerTime(TimeViewHolder holder, boolean show) {

        if(show){
            holder.incompleteLayer.setVisibility(View.VISIBLE);
            tricksActivity.rightButton.setVisibility(View.INVISIBLE);
        }else{
            holder.incompleteLayer.setVisibility(View.GONE);
        }

    }

    /**
     * Same rule as for time rows, applied to the user row's layer.
     */
    private void applyIncompleteLayerUser(UserViewHolder holder, boolean show) {

        if(show){
            holder.incompleteLayer.setVisibility(View.VISIBLE);
            tricksActivity.rightButton.setVisibility(View.INVISIBLE);
        }else{
            holder.incompleteLayer.setVisibility(View.GONE);
        }

    }

    /**
     * Same rule as for time rows, applied to the other row's layer.
     */
    private void applyIncompleteLayerOther(OtherViewHolder holder, boolean show) {

        if(show){
            holder.incompleteLayer.setVisibility(View.VISIBLE);
            tricksActivity.rightButton.setVisibility(View.INVISIBLE);
        }else{
            holder.incompleteLayer.setVisibility(View.GONE);
        }

    }

    /**
     * Same rule for action rows: called on every bind of an action row and by confirmAction, and
     * it can only hide the save button, never show it.
     */
    private void applyIncompleteLayer(ActionViewHolder holder, boolean show) {

        if(show){
            holder.incompleteLayer.setVisibility(View.VISIBLE);
            tricksActivity.rightButton.setVisibility(View.INVISIBLE);
        }else{
            holder.incompleteLayer.setVisibility(View.GONE);
        }

    }
}
