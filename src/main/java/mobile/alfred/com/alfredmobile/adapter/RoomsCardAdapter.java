/*
 * Shows each room (DeviceGroup) as a card with its name, device count and a type image, and lets
 * the user drag cards to reorder them or tap a card to open the room. Users who are not guests can
 * also delete, retype or rename a room from a bottom-sheet menu. Dragging works in steps: a touch
 * listener records the latest MotionEvent, a long press hands the holder to the
 * OnStartDragListener, onItemMove reorders the list as the card moves, and the holder's
 * onItemClear saves the final order through the host activity. Each edit confirms in a dialog,
 * changes the DeviceGroup object in place where needed, shows progress on the activity and runs a
 * remove or update task on the adapter's own thread pool.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.RoomType;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.ItemTouchHelperAdapter;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.ItemTouchHelperViewHolder;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.OnStartDragListener;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.rooms.RoomActivityCard;

import unnamed.BottomSheetBuilder;
import unnamed.BottomSheetListener;
import unnamed.RemoveRoomTask;
import unnamed.DeviceGroup;
import unnamed.UpdateRoomTask;
import unnamed.User;

/**
 * Holds a strong reference to the hosting activity for its whole life, and passes that activity to
 * every dialog, intent and task it creates.
 */
@SuppressLint("StaticFieldLeak")
public class RoomsCardAdapter extends RecyclerView.Adapter<RoomsCardAdapter.RoomViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Positions in this list are adapter positions. onItemMove changes it in place and swapItems
     * replaces the reference; neither makes a copy.
     */
    private List<DeviceGroup> rooms;
    /**
     * Receives a holder when a long press on its room image starts a drag.
     */
    private OnStartDragListener mDragStartListener;
    /**
     * Host screen, used for resources, dialogs, progress messages, starting the room screen and
     * saving the room order.
     */
    private PagerHomeTabActivity activityHomeTab;
    /**
     * When true, the per-card options button is hidden, so guests cannot delete, retype or rename
     * rooms.
     */
    private boolean isGuest;
    /**
     * Last touch event seen on any card's room image, shared by all holders. The touch listener
     * writes it and the long-click listener reads it.
     */
    private MotionEvent mEvent;
    /**
     * Most recent removal task started from deleteRoom.
     */
    private RemoveRoomTask removeRoomTask;
    /**
     * Most recent update task started from renameRoom.
     */
    private UpdateRoomTask changeRoomNameTask;
    /**
     * Every remove and update task started by this adapter runs on this pool.
     */
    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Its id is passed to each UpdateRoomTask.
     */
    private User user;


    /**
     * The pool starts up to 60 threads before it queues work, then queues up to 80 tasks, and
     * grows toward 80 threads only once the queue is full. With the default ThreadPoolExecutor
     * policy, a task submitted while 80 threads run and 80 tasks wait is rejected with
     * RejectedExecutionException. Because allowCoreThreadTimeOut is on, even the core threads stop
     * after 10 idle seconds, so an idle adapter keeps no threads alive.
     */
    public RoomsCardAdapter(PagerHomeTabActivity activityHomeTab, List<DeviceGroup> rooms, boolean isGuest, User user, OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
        this.rooms = rooms;
        this.isGuest = isGuest;
        this.activityHomeTab = activityHomeTab;
        int corePoolSize = 60;
        int maximumPoolSize = 80;
        int keepAliveTime = 10;
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
        threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.user = user;
    }

    /**
     * Swipe-to-dismiss is a no-op: the list and the cards stay unchanged.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Returning false when there is no host activity tells the touch helper the move was refused,
     * and the list is left untouched.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // The dragged room is taken out of fromPosition and reinserted at toPosition. The new order
        // is saved only when the drag ends, in onItemClear.
        if (activityHomeTab != null) {
            // Example: with [A, B, C], moving from 0 to 2 removes A to give [B, C], then inserts
            // it at index 2 to give [B, C, A]. notifyItemMoved animates the card without rebinding
            // it.
            DeviceGroup prev = rooms.get(fromPosition);
            rooms.remove(fromPosition);
            rooms.add(toPosition, prev);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    /**
     * All listeners set here capture the position at bind time. notifyItemMoved during a drag does
     * not rebind, so after a drag these captured positions match the list only once swapItems in
     * onItemClear calls notifyDataSetChanged and every card is rebound.
     */
    @Override
    public void onBindViewHolder(final RoomViewHolder holder, final int position) {
        final DeviceGroup room = rooms.get(position);

        holder.nameRoom.setText(room.getName());
        holder.numDevices.setText(numberDevicesText(room));

        // Types are compared against fixed English keys. These are the same keys that
        // changeRoomType writes back. A null type, or a type not listed here, shows the "Other"
        // image.
        holder.roomImage.setImageResource(R.drawable.room_other);
        if ( room.getType() != null ) {
            switch (room.getType()) {
                case "Basement":
                    holder.roomImage.setImageResource(R.drawable.room_basement);
                    break;
                case "Balcony":
                    holder.roomImage.setImageResource(R.drawable.room_balcony);
                    break;
                case "Bathroom":
                    holder.roomImage.setImageResource(R.drawable.room_bathroom);
                    break;
                case "Bedroom":
                    holder.roomImage.setImageResource(R.drawable.room_bedroom);
                    break;
                case "Entryway":
                    holder.roomImage.setImageResource(R.drawable.room_entryway);
                    break;
                case "Garage":
                    holder.roomImage.setImageResource(R.drawable.room_garage);
                    break;
                case "Garden":
                    holder.roomImage.setImageResource(R.drawable.room_garden);
                    break;
                case "Hallway":
                    holder.roomImage.setImageResource(R.drawable.room_hallway);
                    break;
                case "Kitchen":
                    holder.roomImage.setImageResource(R.drawable.room_kitchen);
                    break;
                case "Living Room":
                    holder.roomImage.setImageResource(R.drawable.room_livingroom);
                    break;
                case "Office":
                    holder.roomImage.setImageResource(R.drawable.room_office);
                    break;
                case "Other":
                    holder.roomImage.setImageResource(R.drawable.room_other);
                    break;
                default:
                    break;
            }
        }

        // The drag listeners are reattached on every bind, so a recycled view always carries the
        // holder it is bound to now.
        setDragClickListener(holder);

        // The bottom sheet dispatches on menu item id. Each action reads the room at the captured
        // position when the item is tapped.
        holder.moreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottomSheetBuilder( activityHomeTab, R.style.AppTheme_BottomSheetDialog )
                        .setMode( BottomSheetBuilder.MODE_LIST )
                        .setItemTextColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                        .setMenu(R.menu.bottom_sheet_rooms)
                        .setItemClickListener(new BottomSheetListener() {
                            @Override
                            public void onMenuItemClick(MenuItem menuItem) {
                                switch ( menuItem.getItemId() ) {
                                    case R.id.delete :
                                        deleteRoom(position);
                                        break;
                                    case R.id.changeRoomType :
                                        changeRoomType(position);
                                        break;
                                    case R.id.rename :
                                        renameRoom(position);
                                        break;
                                    default :
                                        break;
                                }

                            }

                        })
                        .createDialog().show();
            }
        });

        // INVISIBLE keeps the button's space in the layout, so guest and non-guest cards line up
        // the same way.
        if (!isGuest) {
            holder.moreOptions.setVisibility(View.VISIBLE);
        } else {
            holder.moreOptions.setVisibility(View.INVISIBLE);
        }

        // A tap on the image opens the room screen, passing the room's name and id as extras, with
        // request code 444.
        holder.roomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideKeyboard(activityHomeTab);
                Intent intent = new Intent(activityHomeTab, RoomActivityCard.class);

                intent.putExtra( "room_name", rooms.get(position).getName() );
                intent.putExtra( "room_id", rooms.get(position).getId() );

                activityHomeTab.startActivityForResult(intent, 444);
                // Passing 0 for both animations turns off the activity transition.
                activityHomeTab.overridePendingTransition(0, 0);

                if (activityHomeTab != null) {
                    // The rooms fragment's keyboard is hidden as well, but only once the pager
                    // adapter has created that fragment.
                    if ( activityHomeTab.getPagerAdapter().getRoomsFragmentCard() != null ) {
                        activityHomeTab.getPagerAdapter().getRoomsFragmentCard().hideKeyboard();
                    }
                }

            }
        });

    }

    /**
     * The touch listener returns false, so touches still reach the view's own click and long-click
     * handling. It only records the latest event.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setDragClickListener (final RoomViewHolder holder) {
        holder.roomImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mEvent = event;
                return false;
            }

        } );
        holder.roomImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // A drag starts only if the most recent event recorded on the image is still
                // ACTION_DOWN. For example, pressing and holding still starts a drag, but if the
                // finger moved slightly, an ACTION_MOVE was recorded last and the long press does
                // nothing.
                if ( mEvent.getAction() == MotionEvent.ACTION_DOWN ) {
                    mDragStartListener.onStartDrag(holder);
                }

                // The long click is not reported as consumed, whether or not a drag began.
                return false;
            }

        });

    }

    /**
     * The room object is read when the dialog opens, so confirming acts on that object even if the
     * list order changes while the dialog is up. The room's name is shown under the confirmation
     * text.
     */
    private void deleteRoom (final int position) {

        final DeviceGroup room = rooms.get(position);

        new MaterialDialog.Builder(activityHomeTab)
                .title(activityHomeTab.getString(R.string.confirm))
                .content(activityHomeTab.getResources().getString(R.string.remove_room_confirm)+"\n\n"+room.getName())
                .titleColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                .contentColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activityHomeTab.getResources().getColor(R.color.grey_gideon))
                .icon(activityHomeTab.getResources().getDrawable(R.drawable.errore))
                .positiveText(activityHomeTab.getResources().getString(R.string.remove))
                .positiveColor(activityHomeTab.getResources().getColor(R.color.red))
                .negativeText(activityHomeTab.getResources().getString(R.string.back))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // deleteRoom itself leaves rooms unchanged. It only shows progress and
                        // starts the removal task with the activity and the room.
                        activityHomeTab.showProgress(activityHomeTab.getString(R.string.removing)+" \""+room.getName()+"\"...");
                        removeRoomTask = new RemoveRoomTask(activityHomeTab, room);
                        removeRoomTask.executeOnExecutor(threadPoolExecutor);

                    }
                })
                .show();
    }

    /**
     * Offers every room type except the current one in a spinner. On Save it turns the chosen
     * localized label back into the fixed English key and starts an update.
     */
    private void changeRoomType (final int pos) {

        final DeviceGroup room = rooms.get(pos);

        LayoutInflater inflater = (LayoutInflater) activityHomeTab.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.custom_chengename_dialog, null);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activityHomeTab);
        builder.title(activityHomeTab.getResources().getString(R.string.change_room_type))
                .titleColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                .contentColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activityHomeTab.getResources().getColor(R.color.grey_gideon))
                .positiveText(activityHomeTab.getResources().getString(R.string.save))
                .negativeText(activityHomeTab.getResources().getString(R.string.cancel))
                .customView(view, false);

        final ArrayList<String> roomTypes = new ArrayList<>();

        // Twelve labels, read from resources, so they are in the device's language.
        roomTypes.add(activityHomeTab.getResources().getString(R.string.bathroom));
        roomTypes.add(activityHomeTab.getResources().getString(R.string.bedroom));
        roomTypes.add(activityHomeTab.getResources().getString(R.string.kitchen));
        roomTypes.add(activityHomeTab.getResources().getString(R.string.livingroom));
        roomTypes.add(activityHomeTab.getResources().getString(R.string.garden));
        roomTypes.add(activityHomeTab.getResources().getString(R.string.basement));
        roomTypes.add(activityHomeTab.getResources().getString(R.string.office));
        roomTypes.add(activityHomeTab.getResources().getString(R.string.balcony));
        roomTypes.add(activityHomeTab.getResources().getString(R.string.entryway));
        roomTypes.add(activityHomeTab.getResources().getString(R.string.hallway));
        roomTypes.add(activityHomeTab.getResources().getString(R.string.garage));
        roomTypes.add(activityHomeTab.getResources().getString(R.string.other));

        // The stored type is an English key, so this removes an entry only where a label equals
        // that key exactly. Under other locales, or when the type is null, nothing is removed and
        // the current type stays listed.
        roomTypes.remove(room.getType());
        // Natural String order, case-sensitive, so the order of the list depends on the current
        // locale's labels.
        Collections.sort(roomTypes);

        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        spinner.getBackground().setColorFilter(activityHomeTab.getResources().getColor(R.color.blu_gideon), PorterDuff.Mode.SRC_ATOP);

        // The spinner is backed by this same list, so the spinner index below indexes roomTypes
        // directly.
        CustomNoDefaultSpinnerAdapterWhiteTexts adapter = new CustomNoDefaultSpinnerAdapterWhiteTexts(activityHomeTab, R.layout.spinner_layout_tricks, roomTypes);
        spinner.setAdapter(adapter);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive( MaterialDialog dialog ) {
                super.onPositive(dialog);

                // Every entry came from the twelve resources tested below, so one branch matches.
                // For example, choosing the kitchen label in any locale stores "Kitchen", the key
                // that onBindViewHolder switches on.
                String newTypeChecked = roomTypes.get(spinner.getSelectedItemPosition());

                if ( newTypeChecked.equalsIgnoreCase(activityHomeTab.getResources().getString(R.string.bathroom))) {
                    newTypeChecked = "Bathroom";
                } else if ( newTypeChecked.equalsIgnoreCase(activityHomeTab.getResources().getString(R.string.bedroom))) {
                    newTypeChecked = "Bedroom";
                } else if ( newTypeChecked.equalsIgnoreCase(activityHomeTab.getResources().getString(R.string.kitchen))) {
                    newTypeChecked = "Kitchen";
                } else if ( newTypeChecked.equalsIgnoreCase(activityHomeTab.getResources().getString(R.string.livingroom))) {
                    newTypeChecked = "Living Room";
                } else if ( newTypeChecked.equalsIgnoreCase(activityHomeTab.getResources().getString(R.string.garden))) {
                    newTypeChecked = "Garden";
                } else if ( newTypeChecked.equalsIgnoreCase(activityHomeTab.getResources().getString(R.string.basement))) {
                    newTypeChecked = "Basement";
                } else if ( newTypeChecked.equalsIgnoreCase(activityHomeTab.getResources().getString(R.string.office))) {
                    newTypeChecked = "Office";
                } else if ( newTypeChecked.equalsIgnoreCase(activityHomeTab.getResources().getString(R.string.balcony))) {
                    newTypeChecked = "Balcony";
                } else if ( newTypeChecked.equalsIgnoreCase(activityHomeTab.getResources().getString(R.string.entryway))) {
                    newTypeChecked = "Entryway";
                } else if ( newTypeChecked.equalsIgnoreCase(activityHomeTab.getResources().getString(R.string.hallway))) {
                    newTypeChecked = "Hallway";
                } else if ( newTypeChecked.equalsIgnoreCase(activityHomeTab.getResources().getString(R.string.garage))) {
                    newTypeChecked = "Garage";
                } else if ( newTypeChecked.equalsIgnoreCase(activityHomeTab.getResources().getString(R.string.other))) {
                    newTypeChecked = "Other";
                }

                activityHomeTab.showProgress(activityHomeTab.getString(R.string.change_room_type_to)+" \""+ RoomType.getTranslatedName(activityHomeTab, newTypeChecked)+"\"...");
                // The shared DeviceGroup is changed before the task runs. The card's image shows
                // the new type only on its next bind.
                room.setType(newTypeChecked);
                UpdateRoomTask changeRoomType = new UpdateRoomTask(activityHomeTab, room, user.getId());
                changeRoomType.executeOnExecutor(threadPoolExecutor);

            }

            @Override
            public void onNegative (MaterialDialog dialog) {
                super.onNegative(dialog);
            }

        });

        // The same font is passed for both typeface slots of the dialog.
        Typeface newFont = TypeFaces.getTypeFace( activityHomeTab, "opensans-regular.ttf" );
        builder.typeface(newFont, newFont);
        builder.show();
    }

    /**
     * Edits the name in a dialog, rejecting blank names and names already used by any room, then
     * updates the room.
     */
    private void renameRoom ( final int position ) {

        final DeviceGroup room = rooms.get(position);

        LayoutInflater inflater = (LayoutInflater) activityHomeTab.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.custom_rename_room_dialog, null);

        MaterialDialog.Builder builder = new MaterialDialog.Builder( activityHomeTab);
        builder.title(activityHomeTab.getResources().getString(R.string.change_name))
                .titleColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                .contentColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activityHomeTab.getResources().getColor(R.color.grey_gideon))
                .positiveText(activityHomeTab.getResources().getString(R.string.save))
                .negativeText(activityHomeTab.getResources().getString(R.string.cancel))
                .autoDismiss(false)
                .customView(view, false);

        final CustomEditTextRegular nameInput = (CustomEditTextRegular) view.findViewById(R.id.changeName);
        nameInput.setText(room.getName());
        nameInput.setSingleLine();

        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(final MaterialDialog dialog) {
                super.onPositive(dialog);

                // Only whitespace counts as empty after trim. An empty name shows an error and a
                // shake on the field, and the dialog stays open.
                if (!nameInput.getText().toString().trim().equalsIgnoreCase("")) {

                    boolean exists = false;

                    // The comparison ignores case and includes the room being renamed. For
                    // example, renaming "kitchen" to "Kitchen" finds the room itself and is
                    // reported as an existing name. A room with a null name never matches, because
                    // equalsIgnoreCase(null) is false.
                    for (DeviceGroup groupRoom : rooms) {
                        if (nameInput.getText().toString().trim().equalsIgnoreCase(groupRoom.getName())) {
                            exists = true;
                            break;
                        }
                    }

                    if ( !exists ) {
                        activityHomeTab.showProgress( activityHomeTab.getString(R.string.renaming_room_in)+" \""+nameInput.getText().toString().trim()+"\"...");

                        // The trimmed name is written into the shared DeviceGroup before the
                        // update task is built from it.
                        room.setName(nameInput.getText().toString().trim());

                        changeRoomNameTask =  new UpdateRoomTask( activityHomeTab, room, user.getId());
                        changeRoomNameTask.executeOnExecutor(threadPoolExecutor);
                        dialog.dismiss();
                    } else {
                        // The error dialog opens over the rename dialog, which stays open so the
                        // user can edit again.
                        new MaterialDialog.Builder(activityHomeTab)
                                .content(activityHomeTab.getResources().getString(R.string.room_name_exists))
                                .title(activityHomeTab.getResources().getString(R.string.oops))
                                .titleColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                                .contentColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                                .negativeColor(activityHomeTab.getResources().getColor(R.color.grey_gideon))
                                .icon(activityHomeTab.getResources().getDrawable(R.drawable.errore))
                                .positiveText(activityHomeTab.getResources().getString(R.string.ok).toUpperCase())
                                .show();
                    }

                } else {
                    Animation shake = AnimationUtils.loadAnimation(activityHomeTab, R.anim.shake);
                    nameInput.setError( activityHomeTab.getString(R.string.enter_a_name));
                    nameInput.requestFocus();
                    nameInput.startAnimation(shake);
                }

            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

        });

        Typeface newFont = TypeFaces.getTypeFace( activityHomeTab, "opensans-regular.ttf" );
        builder.typeface(newFont, newFont);

        builder.show();

    }

    /**
     * Inflated against the parent for layout params but not attached, because RecyclerView
     * attaches item views itself.
     */
    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rooms_card_view, viewGroup, false);
        return new RoomViewHolder(v);
    }

    /**
     * Inner, not static, so it reads the adapter's activity and rooms. The touch helper calls it
     * when a drag starts and ends.
     */
    public class RoomViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private CustomTextViewRegular nameRoom;
        private CustomTextViewLight numDevices;
        private ImageButton moreOptions;
        private ImageView roomImage;

        private RoomViewHolder(View itemView) {
            super(itemView);
            nameRoom = itemView.findViewById(R.id.nameGroup);
            numDevices = itemView.findViewById(R.id.numDevices);
            roomImage = itemView.findViewById(R.id.deviceImage);
            moreOptions = itemView.findViewById(R.id.more);
            // Base background, restored by onItemClear after a drag.
            itemView.setBackgroundColor(activityHomeTab.getResources().getColor(R.color.blu_gideon_2));
        }

        /**
         * Marks the card while it is dragged with a more opaque color and a repeating shake.
         */
        @Override
        public void onItemSelected() {

            if (activityHomeTab != null) {
                itemView.setBackgroundColor(activityHomeTab.getResources().getColor(R.color.blu_gideon_2_opaque));
                Animation animation = AnimationUtils.loadAnimation(activityHomeTab, R.anim.continue_shake);
                itemView.startAnimation(animation);
            }
        }

        @Override
        public void onItemClear() {

            if (activityHomeTab != null) {
                // Runs when the drag ends. The order produced by onItemMove is saved first, then
                // the card's look is reset.
                activityHomeTab.saveRoomsOrder(rooms);
                itemView.setBackgroundColor(activityHomeTab.getResources().getColor(R.color.blu_gideon_2));
                itemView.clearAnimation();
                // The same list is passed back, so the only effect is a full refresh that rebinds
                // every card and brings the positions captured in its listeners up to date.
                swapItems(rooms);
            }

        }
    }

    /**
     * Stores the given list as is and refreshes all cards. After this, changes to the list by
     * either side are seen by both.
     */
    public void swapItems ( List<DeviceGroup> rooms ) {
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    /**
     * Builds the count text from the size of the device list, with fixed English words. For
     * example, 1 gives "1 device", and both 0 and 3 use the plural: "0 devices" and "3 devices".
     */
    private String numberDevicesText ( DeviceGroup room ) {
        int deviceNumber = room.getDevices().size();

        String returnString = deviceNumber+"";

        if ( deviceNumber == 1 ) {
            returnString += " device";
        } else {
            returnString += " devices";
        }

        return returnString;
    }
}
