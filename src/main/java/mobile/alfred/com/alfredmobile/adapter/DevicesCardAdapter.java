/*
 * Shows a list of smart-device records as cards in a RecyclerView, working in one of two modes
 * chosen by the constructor: a home pager host or a single-room host. Which host field is non-null
 * decides the mode: drag reordering or long-press quick commands, whose progress overlay is used,
 * and which activity launches screens. Tapping a card image opens a dashboard activity picked by
 * device type and passes device details as extras. The overflow sheet offers move, rename and
 * delete; each opens a dialog, may change the device object, shows host progress and runs an
 * update or remove task on the adapter's own thread pool. The device list and the last touch event
 * are shared by every card.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.ItemTouchHelperAdapter;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.ItemTouchHelperViewHolder;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.OnStartDragListener;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.dashboard.DashboardAirConditionerActivity;
import mobile.alfred.com.ui.dashboard.DashboardAirMonitorActivity;
import mobile.alfred.com.ui.dashboard.DashboardBlindActivity;
import mobile.alfred.com.ui.dashboard.DashboardCameraActivity;
import mobile.alfred.com.ui.dashboard.DashboardDoorWindowSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardDoorbellActivity;
import mobile.alfred.com.ui.dashboard.DashboardEnergyMeterActivity;
import mobile.alfred.com.ui.dashboard.DashboardFloodSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardGarageDoorActivity;
import mobile.alfred.com.ui.dashboard.DashboardHomeAlarmActivity;
import mobile.alfred.com.ui.dashboard.DashboardKettleActivity;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dashboard.DashboardLockActivity;
import mobile.alfred.com.ui.dashboard.DashboardMotionSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardPagerController;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.dashboard.DashboardPresenceSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardRadiatorValveActivity;
import mobile.alfred.com.ui.dashboard.DashboardSmokeAlarmActivity;
import mobile.alfred.com.ui.dashboard.DashboardSpeakerActivity;
import mobile.alfred.com.ui.dashboard.DashboardSprinklerActivity;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;
import mobile.alfred.com.ui.dashboard.DashboardTemperatureSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardThermostatActivity;
import mobile.alfred.com.ui.dashboard.DashboardTrackerActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterHeaterActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterValveActivity;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;
import mobile.alfred.com.ui.rooms.RoomActivityCard;

import unnamed.SmartDevice;
import unnamed.CommandSender;
import unnamed.Home;
import unnamed.DeviceGroup;
import unnamed.RemoveDeviceTask;
import unnamed.UpdateDeviceTask;
import unnamed.User;
import unnamed.BottomSheetBuilder;
import unnamed.BottomSheetListener;

/**
 * This adapter is used for the device cards in PagerHomeTabActivity
 * and for the list of device cards in RoomActivityCard.
 * Only PagerHomeTabActivity supports drag and drop with layout background feedback;
 * in RoomActivityCard a long press on the device image opens quick commands instead.
 */

public class DevicesCardAdapter extends RecyclerView.Adapter<DevicesCardAdapter.DeviceViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Set only by the pager constructor and read only by the long-click listener that
     * setDragClickListener installs, so it stays null in room mode without being dereferenced.
     */
    private OnStartDragListener mDragStartListener;
    /**
     * The most recent touch event seen on any card layout. It is written by the touch listener and
     * read by the long-click listener, so all cards share it and only the latest gesture counts.
     */
    private MotionEvent mEvent;
    /**
     * The caller's list, stored without copying, so the host sees reorders done here. onItemMove
     * reorders it in place and swapItems replaces it. Positions captured by card listeners index
     * into this list.
     */
    private List<SmartDevice> devices;
    /**
     * When true, onBindViewHolder hides the overflow button, so guests cannot move, rename or
     * delete devices.
     */
    private boolean isGuest;
    /**
     * Mode selector: it is non-null only when built by the pager constructor. Drag support,
     * progress display and activity launching all branch on this field.
     */
    private PagerHomeTabActivity pagerHomeTabActivity = null;
    /**
     * Set only by the room constructor. It is used as the host for progress messages, tasks and
     * activity launches whenever the pager field is null.
     */
    private RoomActivityCard roomActivityCard = null;
    /**
     * Whichever host activity was passed in. It serves as the Context for dialogs, resources and
     * intents, so that code works the same way in both modes.
     */
    private Activity generalActivity;
    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Each of these task fields holds only the task started most recently for its action. Starting
     * a new one overwrites the reference, and earlier tasks keep running on the pool.
     */
    private UpdateDeviceTask changeDeviceRoomTask;
    private UpdateDeviceTask changeDeviceNameTask;
    private RemoveDeviceTask removeDeviceTask;
    private Container container;
    /**
     * Passed to DeviceType.isLocalDevice on every bind to decide whether a card shows the
     * local-device badge.
     */
    private boolean canControlFibaroRemotely = false;
    /**
     * Read once from the container at construction. Its id is sent with every quick command, so a
     * later change of user in the container is not seen here.
     */
    private User user;

    /**
     * Pager-mode constructor. It is the only one that takes a drag listener, which
     * setDragClickListener needs to start drags.
     */
    public DevicesCardAdapter(PagerHomeTabActivity pagerHomeTabActivity, List<SmartDevice> devices, boolean isGuest, Container container, boolean canControlFibaroRemotely, OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
        this.devices = devices;
        this.pagerHomeTabActivity = pagerHomeTabActivity;
        this.isGuest = isGuest;
        this.generalActivity = pagerHomeTabActivity;
        // With a bounded queue of 80 in front of 60 core threads, the pool runs up to 60 tasks,
        // queues the next 80, and only then starts extra threads up to 80. That allows 60 + 80 +
        // 20 = 160 tasks in flight; the next submission is rejected by the executor's default
        // policy, and the executeOnExecutor call that submitted it throws. All threads, core ones
        // included, stop after 10 idle seconds. Each adapter instance builds its own pool.
        BlockingQueue<Runnable> blocker = new LinkedBlockingQueue<Runnable>(80);
        threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blocker);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.container = container;
        this.canControlFibaroRemotely = canControlFibaroRemotely;
        this.user = container.getUser();
    }

    /**
     * Room-mode constructor. It leaves the drag listener and the pager host null and builds a pool
     * sized the same way as the pager constructor's.
     */
    public DevicesCardAdapter(RoomActivityCard roomActivityCard, ArrayList<SmartDevice> devices, boolean isGuest, Container container, boolean canControlFibaroRemotely) {
        this.devices = devices;
        this.roomActivityCard = roomActivityCard;
        this.isGuest = isGuest;
        this.generalActivity = roomActivityCard;
        BlockingQueue<Runnable> blocker = new LinkedBlockingQueue<Runnable>(80);
        threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blocker);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.container = container;
        this.canControlFibaroRemotely = canControlFibaroRemotely;
        this.user = container.getUser();
    }

    /**
     * Called repeatedly while a card is dragged. It moves the device in the backing list so the
     * saved order matches what the user sees. It returns true to accept the move only in pager
     * mode; in room mode it returns false and leaves the list unchanged.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (pagerHomeTabActivity != null) {
            SmartDevice prev = devices.get(fromPosition);
            // Remove-then-insert shifts the items in between. For example, [A, B, C] moved from 0
            // to 2 becomes [B, C] after the remove and [B, C, A] after the insert.
            devices.remove(fromPosition);
            devices.add(toPosition, prev);
            // Only animates the move and does not rebind, so listeners on the moved cards keep the
            // positions they captured earlier until onItemClear rebinds everything.
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    /**
     * Swipe dismissal is required by the interface but left empty, so a swipe changes neither the
     * list nor the view.
     */
    @Override
    public void onItemDismiss(int position) {
    }


    /**
     * Holds the views of one card and reacts to drag selection and release in pager mode. In room
     * mode both callbacks do nothing.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private RelativeLayout allLayout;
        private CustomTextViewRegular nameDevice;
        private CustomTextViewLight roomDevice;
        private ImageView deviceImage;
        private ImageButton moreOptions;
        private ImageButton localDevice;
        private ImageView betaDevice;
        private ProgressBar progress;

        /**
         * Sets the normal card background. onItemClear restores this same color after a drag, so
         * the two must stay in sync.
         */
        private DeviceViewHolder(View itemView) {
            super(itemView);
            allLayout = (RelativeLayout) itemView.findViewById(R.id.allLayout);
            nameDevice = (CustomTextViewRegular) itemView.findViewById(R.id.nameGroup);
            roomDevice = (CustomTextViewLight) itemView.findViewById(R.id.nameRoom);
            deviceImage = (ImageView) itemView.findViewById(R.id.deviceImage);
            moreOptions = (ImageButton) itemView.findViewById(R.id.more);
            localDevice = (ImageButton) itemView.findViewById(R.id.localDevice);
            betaDevice = (ImageView) itemView.findViewById(R.id.betaDevice);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            itemView.setBackgroundColor(generalActivity.getResources().getColor(R.color.blu_gideon_2));
        }

        /**
         * Gives drag feedback: a see-through background plus a looping shake animation, undone by
         * onItemClear.
         */
        @Override
        public void onItemSelected() {
            if (pagerHomeTabActivity != null) {
                itemView.setBackgroundColor(generalActivity.getResources().getColor(R.color.blu_gideon_2_opaque));
                Animation animation = AnimationUtils.loadAnimation(pagerHomeTabActivity, R.anim.continue_shake);
                itemView.startAnimation(animation);
            }
        }

        /**
         * Runs when a drag ends. The current list order is saved first, then the visual drag state
         * is reset, then all cards are rebound.
         */
        @Override
        public void onItemClear() {
            if (pagerHomeTabActivity != null) {

                pagerHomeTabActivity.saveDevicesOrder(devices);

                itemView.setBackgroundColor(generalActivity.getResources().getColor(R.color.blu_gideon_2));
                itemView.clearAnimation();
                // Passes the same list back in, which forces a full rebind. Because
                // notifyItemMoved does not rebind, card listeners would otherwise keep the
                // positions from before the drag and act on the wrong device.
                swapItems(devices);
            }
        }
    }

    /**
     * There is one layout for every device, so viewType is ignored. The view is inflated with
     * attachToRoot false because RecyclerView attaches it itself.
     */
    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.devices_card_view, parent, false);
        return new DeviceViewHolder(itemView);
    }

    /**
     * Fills a possibly recycled holder. Every visibility and listener is set on both branches, so
     * nothing from the device previously bound to this holder carries over. The position captured
     * here is used later by the click, menu and long-click handlers.
     */
    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, final int position) {
        final SmartDevice device = devices.get(position);
        holder.nameDevice.setText(device.getName());
        holder.roomDevice.setText(DeviceProduct.getPrettyProduct(device));
        final String type = device.getType();

        // The local badge appears only when DeviceType.isLocalDevice says so for this device and
        // the remote-control flag.
        if (DeviceType.isLocalDevice(device, canControlFibaroRemotely)) {
            holder.localDevice.setVisibility(View.VISIBLE);
        } else {
            holder.localDevice.setVisibility(View.GONE);
        }

        // With a null type the image is not touched, so the card keeps whatever image the layout
        // or an earlier binding left.
        if (type != null) {
            setDeviceImage(holder, type);
        }

        holder.localDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocalDeviceDialog();
            }
        });

        if (DeviceType.toShowBetaIcon(device)) {
            holder.betaDevice.setVisibility(View.VISIBLE);
        } else {
            holder.betaDevice.setVisibility(View.GONE);
        }

        holder.betaDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBetaDeviceDialog(device);
            }
        });

        // Builds a new bottom sheet on every tap. Each menu item routes to a dialog method with
        // the position captured when this card was bound.
        holder.moreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottomSheetBuilder(generalActivity, R.style.AppTheme_BottomSheetDialog)
                        .setMode(BottomSheetBuilder.MODE_LIST)
                        .setItemTextColor(generalActivity.getResources().getColor(R.color.blu_gideon))
                        .setMenu(R.menu.bottom_sheet_devices)
                        .setItemClickListener(new BottomSheetListener() {
                            @Override
                            public void onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.changeRoom:
                                        // Moving a device needs at least one other room. With a
                                        // single room an error dialog is shown instead of an empty
                                        // picker.
                                        if (container.getRooms().size() > 1) {
                                            changeRoomDevice(position, device);
                                        } else {
                                            new MaterialDialog.Builder(generalActivity)
                                                    .content(generalActivity.getResources().getString(R.string.no_other_room))
                                                    .title(generalActivity.getString(R.string.oops))
                                                    .titleColor(generalActivity.getResources().getColor(R.color.blu_gideon))
                                                    .contentColor(generalActivity.getResources().getColor(R.color.blu_gideon))
                                                    .negativeColor(generalActivity.getResources().getColor(R.color.grey_gideon))
                                                    .icon(generalActivity.getResources().getDrawable(R.drawable.errore))
                                                    .positiveText(generalActivity.getResources().getString(R.string.ok).toUpperCase())
                                                    .show();
                                        }
                                        break;
                                    case R.id.rename:
                                        renameDevice(position);
                                        break;
                                    case R.id.delete:
                                        deleteDevice(position);
                                        break;
                                }
                            }
                        }).createDialog().show();
            }
        });

        // INVISIBLE rather than GONE keeps the button's space, so guest cards lay out the same as
        // owner cards.
        if (isGuest) {
            holder.moreOptions.setVisibility(View.INVISIBLE);
        } else {
            holder.moreOptions.setVisibility(View.VISIBLE);
        }

        // The tap handler uses the bind-time position, which stays correct because onItemClear
        // rebinds all cards after a drag.
        holder.deviceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceClickListener(position);
            }
        });

        // Hides any spinner left visible by a thermostat quick command, because the holder may be
        // reused for another device.
        holder.progress.setVisibility(View.GONE);

        // Drag reordering and long-press quick commands are mutually exclusive: pager cards get
        // drag, room cards get the quick-command menu.
        if (pagerHomeTabActivity != null) {
            setDragClickListener(holder);
        } else {
            setLongClickListener(holder, device);
        }


    }

    /**
     * Pairs a touch listener with a long-click listener on the whole card. The touch listener
     * records each event, and the long click starts a drag only if the latest recorded event is a
     * press-down.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setDragClickListener(final DeviceViewHolder holder) {

        holder.allLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the event is not consumed, and the view still detects the long
                // click that reads this stored event.
                mEvent = event;
                return false;
            }
        });

        holder.allLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press that arrives after the finger has moved or lifted leaves a later
                // action stored, so no drag is started for it.
                if (mEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // The long click is reported as not consumed. The drag itself is driven by the
                // listener's onStartDrag call, not by this return value.
                return false;
            }
        });
    }

    /**
     * Only lights, switches, thermostats and plugs (type compared case-insensitively) get a
     * quick-command menu on long press of the image. All other types have the listener cleared, so
     * a recycled holder does not keep one from a previous device.
     */
    private void setLongClickListener(final DeviceViewHolder holder, final SmartDevice device) {
        if(device.getType() != null && (device.getType().equalsIgnoreCase("Light") || device.getType().equalsIgnoreCase("Switch") || device.getType().equalsIgnoreCase("Thermostat") || device.getType().equalsIgnoreCase("Plug"))) {
            holder.deviceImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A new dialog is built on each long press, and each of its buttons dismisses
                    // it after acting.
                    final Dialog dialog = new Dialog(generalActivity);

                    // The transparent window background lets the rounded shapes in the layout show
                    // without the default dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.radial_buttons);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    // dimAmount is set on the window's own attributes object and then copied into
                    // fresh params that are applied, so the screen behind dims to 70%.
                    wlp.dimAmount = 0.7f;
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(window.getAttributes());
                    window.setAttributes(lp);

                    RelativeLayout firstLayout = (RelativeLayout) dialog.findViewById(R.id.firstLayout);
                    RelativeLayout secondLayout = (RelativeLayout) dialog.findViewById(R.id.secondLayout);
                    RelativeLayout thirdLayout = (RelativeLayout) dialog.findViewById(R.id.thirdLayout);
                    ImageView firstImage = (ImageView) dialog.findViewById(R.id.firstImage);
                    ImageView secondImage = (ImageView) dialog.findViewById(R.id.secondImage);
                    CustomTextViewRegular firstText = (CustomTextViewRegular) dialog.findViewById(R.id.firstText);
                    CustomTextViewRegular secondText = (CustomTextViewRegular) dialog.findViewById(R.id.secondText);


                    // This switch is case-sensitive. Each branch sets the two labels and icons and
                    // wires the buttons; only the thermostat branch shows the third button.
                    switch (device.getType()){
                        case "Light":
                            firstText.setText("Turn on");
                            secondText.setText("Turn off");
                            // On/off devices use two actions, so the third slot is removed from
                            // the layout.
                            thirdLayout.setVisibility(View.GONE);
                            firstImage.setBackgroundResource(R.drawable.widget_lighton);
                            secondImage.setBackgroundResource(R.drawable.widget_lightoff);

                            firstLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The first button, labeled "Turn on", sends the alternate
                                    // command. The second button, labeled "Turn off", sends the
                                    // plain command. The same pairing repeats for switches and
                                    // plugs.
                                    CommandSender.sendDeviceCommandAlt(generalActivity, null, device, user.getId());
                                    dialog.dismiss();
                                }
                            });

                            secondLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommandSender.sendDeviceCommand(generalActivity, null, device, user.getId());
                                    dialog.dismiss();
                                }
                            });

                            break;
                        case "Switch":
                            firstText.setText("Turn on");
                            secondText.setText("Turn off");
                            thirdLayout.setVisibility(View.GONE);
                            firstImage.setBackgroundResource(R.drawable.widget_switchon);
                            secondImage.setBackgroundResource(R.drawable.widget_switchoff);

                            firstLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommandSender.sendDeviceCommandAlt(generalActivity, null, device, user.getId());
                                    dialog.dismiss();
                                }
                            });

                            secondLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommandSender.sendDeviceCommand(generalActivity, null, device, user.getId());
                                    dialog.dismiss();
                                }
                            });

                            break;
                        case "Plug":
                            firstText.setText("Turn on");
                            secondText.setText("Turn off");
                            thirdLayout.setVisibility(View.GONE);
                            firstImage.setBackgroundResource(R.drawable.widget_plugon);
                            secondImage.setBackgroundResource(R.drawable.widget_plugoff);

                            firstLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommandSender.sendDeviceCommandAlt(generalActivity, null, device, user.getId());
                                    dialog.dismiss();
                                }
                            });

                            secondLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommandSender.sendDeviceCommand(generalActivity, null, device, user.getId());
                                    dialog.dismiss();
                                }
                            });

                            break;
                        // The thermostat's first button opens a temperature picker instead of
                        // sending at once. The second sends the plain command and the third sends
                        // the "away" parameter.
                        case "Thermostat":
                            firstText.setText("Set thermostat to...");
                            thirdLayout.setVisibility(View.VISIBLE);
                            secondText.setText("Turn off");
                            firstImage.setBackgroundResource(R.drawable.widget_thermostaton);
                            secondImage.setBackgroundResource(R.drawable.widget_thermostatoff);

                            firstLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The quick-command dialog is closed before the picker opens,
                                    // so the two never stack.
                                    dialog.dismiss();
                                    final Dialog thermostatDialog = new Dialog(generalActivity);

                                    thermostatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    thermostatDialog.setContentView(R.layout.choose_temperature_quick_commands);
                                    Window window = thermostatDialog.getWindow();
                                    WindowManager.LayoutParams wlp = window.getAttributes();
                                    wlp.dimAmount = 0.7f;
                                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                    lp.copyFrom(window.getAttributes());
                                    window.setAttributes(lp);

                                    CustomButtonSemiBold addAction = (CustomButtonSemiBold) thermostatDialog.findViewById(R.id.addAction);
                                    CustomTextViewRegular text = (CustomTextViewRegular) thermostatDialog.findViewById(R.id.text);

                                    // The label shows °F only for a unit of "f" (any case) and °C
                                    // otherwise.
                                    if(container.getTemperatureUnit().equalsIgnoreCase("f")){
                                        text.setText("°F");
                                    }else{
                                        text.setText("°C");
                                    }

                                    final NumberPicker picker = (NumberPicker) thermostatDialog.findViewById(R.id.numberPicker);

                                    // The picker range is set in the user's unit, so the values
                                    // picked are in that unit and are converted only when sent.
                                    setRangeThermostats(picker);
                                    // Blocking descendant focus keeps the picker's inner text
                                    // field from taking focus, so the value is chosen by scrolling
                                    // and not by typing.
                                    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                                    // Both styling helpers reach private NumberPicker fields by
                                    // reflection. If a field is not found they quietly leave the
                                    // default look.
                                    setDividerColor(picker, generalActivity.getResources().getColor(R.color.grey_gideon));
                                    setNumberPickerTextColor(picker, generalActivity.getResources().getColor(R.color.grey_gideon));

                                    addAction.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The card's own spinner shows that a command is under
                                            // way. It stays visible until the card is next bound.
                                            holder.progress.setVisibility(View.VISIBLE);

                                            String temperatureUnit;

                                            // Commands always carry Celsius. A Celsius value
                                            // passes through unchanged; for example, a picked 21
                                            // becomes "21" and then 21.0. Any other unit is
                                            // converted with DeviceType.convertFahrenheitToCelsius
                                            // first.
                                            if(container.getTemperatureUnit().equalsIgnoreCase("c")){
                                                temperatureUnit = "" + picker.getValue();
                                            }else{
                                                temperatureUnit = "" + DeviceType.convertFahrenheitToCelsius(picker.getValue());
                                            }

                                            // The value goes through a string and is parsed back
                                            // to a double, so whatever form the converter returns
                                            // is what gets sent.
                                            CommandSender.sendDeviceValueCommand(generalActivity, null, device, user.getId(), Double.parseDouble(temperatureUnit));
                                            thermostatDialog.dismiss();
                                        }
                                    });

                                    thermostatDialog.show();
                                }
                            });

                            secondLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommandSender.sendDeviceCommand(generalActivity, null, device, user.getId());
                                    dialog.dismiss();
                                }
                            });

                            thirdLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends the "away" parameter, and not an on/off command, for
                                    // the third thermostat action.
                                    CommandSender.sendDeviceParamCommand(generalActivity, null, device, "away", user.getId());
                                    dialog.dismiss();
                                }
                            });

                            break;
                        default:
                            break;
                    }

                    dialog.show();

                    // Returning false leaves the long click unconsumed. The dialog is already
                    // shown by then.
                    return false;
                }
            });
        }else{
            holder.deviceImage.setOnLongClickListener(null);
        }
    }

    /**
     * Maps each known type string to its card icon, case-sensitively. Any other type leaves the
     * image unchanged.
     */
    private void setDeviceImage(DeviceViewHolder holder, String type) {
        switch (type) {
            case "Home Alarm":
                holder.deviceImage.setImageResource(R.drawable.device_alarm);
                break;
            case "Thermostat":
                holder.deviceImage.setImageResource(R.drawable.device_thermo);
                break;
            case "Camera":
                holder.deviceImage.setImageResource(R.drawable.device_camera);
                break;
            case "Smoke Alarm":
                holder.deviceImage.setImageResource(R.drawable.device_airalarm);
                break;
            case "Light":
                holder.deviceImage.setImageResource(R.drawable.device_light);
                break;
            case "Sprinkler":
                holder.deviceImage.setImageResource(R.drawable.device_sprinkler);
                break;
            case "Energy Meter":
                holder.deviceImage.setImageResource(R.drawable.device_energym);
                break;
            case "Speaker":
                holder.deviceImage.setImageResource(R.drawable.device_speaker);
                break;
            case "Tracker":
                holder.deviceImage.setImageResource(R.drawable.device_tracker);
                break;
            case "Switch":
                holder.deviceImage.setImageResource(R.drawable.device_switch);
                break;
            case "Kettle":
                holder.deviceImage.setImageResource(R.drawable.device_kettle);
                break;
            case "Motion Sensor":
                holder.deviceImage.setImageResource(R.drawable.device_sensor);
                break;
            case "Lock":
                holder.deviceImage.setImageResource(R.drawable.device_doorlock);
                break;
            case "Controller":
                holder.deviceImage.setImageResource(R.drawable.device_button);
                break;
            case "Plug":
                holder.deviceImage.setImageResource(R.drawable.device_plug);
                break;
            case "Music Player":
                holder.deviceImage.setImageResource(R.drawable.device_media);
                break;
            case "Temperature Sensor":
                holder.deviceImage.setImageResource(R.drawable.device_temperature);
                break;
            case "Air Monitor":
                holder.deviceImage.setImageResource(R.drawable.device_air);
                break;
            case "Flood Sensor":
                holder.deviceImage.setImageResource(R.drawable.device_flood);
                break;
            case "Door Window Sensor":
                holder.deviceImage.setImageResource(R.drawable.device_window);
                break;
            case "Air Conditioner":
                holder.deviceImage.setImageResource(R.drawable.device_aircond);
                break;
            case "Blind":
                holder.deviceImage.setImageResource(R.drawable.device_blind);
                break;
            case "Water Heater":
                holder.deviceImage.setImageResource(R.drawable.device_waterh);
                break;
            case "Water Valve":
                holder.deviceImage.setImageResource(R.drawable.device_waterleak);
                break;
            case "Radiator Valve":
                holder.deviceImage.setImageResource(R.drawable.device_radiator);
                break;
            case "Doorbell":
                holder.deviceImage.setImageResource(R.drawable.device_doorbell);
                break;
            case "Garage Door":
                holder.deviceImage.setImageResource(R.drawable.device_garage);
                break;
            case "Presence Sensor":
                holder.deviceImage.setImageResource(R.drawable.device_psensor);
                break;
        }
    }

    /**
     * Reads the current list, which swapItems may have replaced and onItemMove reorders without
     * changing its size.
     */
    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Finds NumberPicker's private divider field by name among its declared fields and replaces it
     * with a solid drawable of the given color. If the field is absent, the loop ends without any
     * change.
     */
    private void setDividerColor(NumberPicker picker, int color) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first field with a matching name, so the divider is replaced at
                // most once.
                break;
            }
        }
    }

    /**
     * For each text child of the picker, recolors both the shared wheel paint (reached by
     * reflection) and the child's text, so drawn and editable numbers match. Reflection failures
     * are swallowed and leave the default colors.
     */
    private void setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // The field lookup uses the runtime class, so a picker subclass that does not
                    // itself declare this field hits the silent catch.
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    // Redraws the picker so the recolored wheel paint takes effect at once.
                    numberPicker.invalidate();
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
    }

    /**
     * Explains the local-device badge in a dialog. The text is three paragraphs separated by blank
     * lines, and the first names the stored home network when one is known.
     */
    private void showLocalDeviceDialog() {
        final Dialog dialog = new Dialog(generalActivity);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        // The content view is set after the window attributes are changed; the views it contains
        // are looked up only after this call.
        dialog.setContentView(R.layout.popup_local_device);

        CustomTextViewRegular text = (CustomTextViewRegular) dialog.findViewById(R.id.textView33);
        CustomTextViewRegular text2 = (CustomTextViewRegular) dialog.findViewById(R.id.localDeviceTop);
        text2.setVisibility(View.VISIBLE);
        // A non-empty stored network name is appended followed by a period. Otherwise a generic
        // phrase is used without one.
        if (!container.getUserSSID().equals("")) {
            text.setText(generalActivity.getResources().getString(R.string.local_device_explanation) + " " + container.getUserSSID() + ".\n\n" + generalActivity.getResources().getString(R.string.local_device_explanation_2) + "\n\n" + generalActivity.getResources().getString(R.string.local_device_explanation_3) + "");
        } else {
            text.setText(generalActivity.getResources().getString(R.string.local_device_explanation) + " " + generalActivity.getString(R.string.your_home_wifi_network) + "\n\n" + generalActivity.getResources().getString(R.string.local_device_explanation_2) + "\n\n" + generalActivity.getResources().getString(R.string.local_device_explanation_3) + "");
        }
        CustomButtonSemiBold button = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Explains the beta badge. The text is picked by the device's brand, compared
     * case-insensitively against three brands, with a general message as the fallback.
     */
    private void showBetaDeviceDialog(SmartDevice device) {
        final Dialog dialog = new Dialog(generalActivity);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_beta_device);

        CustomTextViewRegular text = (CustomTextViewRegular) dialog.findViewById(R.id.textView33);
        // Only the first matching branch applies. A brand outside the three falls through to the
        // general beta text.
        if(device.getBrand().equalsIgnoreCase("Musaic")){
            text.setText(generalActivity.getString(R.string.musaic_beta));
        }else if(device.getBrand().equalsIgnoreCase("SmartThings")){
            text.setText(generalActivity.getString(R.string.smartthings_beta));
        }else if(device.getBrand().equalsIgnoreCase("Belkin")){
            text.setText(generalActivity.getString(R.string.belkinnetcam_beta));
        }else{
            text.setText(generalActivity.getString(R.string.generaldevice_beta));
        }

        CustomButtonSemiBold button = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a rename dialog prefilled with the current name. The name is trimmed and must be
     * non-empty and unique before an update task is started.
     */
    private void renameDevice(final int position) {
        final SmartDevice device = devices.get(position);
        LayoutInflater adbInflater = (LayoutInflater) generalActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = adbInflater.inflate(R.layout.custom_rename_room_dialog, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(generalActivity);
        // With autoDismiss off, the OK button does not close the dialog by itself, so the error
        // and shake feedback appear over the still-open input. Each button dismisses explicitly on
        // its own path.
        builder.title(generalActivity.getResources().getString(R.string.rename_device))
                .titleColor(generalActivity.getResources().getColor(R.color.blu_gideon))
                .contentColor(generalActivity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(generalActivity.getResources().getColor(R.color.grey_gideon))
                .positiveText(generalActivity.getResources().getString(R.string.ok).toUpperCase())
                .autoDismiss(false)
                .negativeText(generalActivity.getString(R.string.cancel)).customView(dialogView, false);

        final CustomEditTextRegular nameInput = (CustomEditTextRegular) dialogView.findViewById(R.id.changeName);
        nameInput.setText(device.getName());
        nameInput.setSingleLine();
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                // An empty or whitespace-only entry is rejected with an inline error and shake
                // instead of being sent.
                if (!nameInput.getText().toString().trim().equalsIgnoreCase("")) {

                    boolean exists = false;
                    // Uniqueness is checked only against devices in this adapter's list,
                    // case-insensitively, and includes the device itself. For example, renaming
                    // "Lamp" to " lamp " trims to "lamp", matches its own name, and is refused.
                    for (SmartDevice device : devices) {
                        if (nameInput.getText().toString().trim().equalsIgnoreCase(device.getName())) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists) {

                        // Progress goes to whichever host is active, and the message quotes the
                        // trimmed new name.
                        if(pagerHomeTabActivity != null) {
                            pagerHomeTabActivity.showProgress(generalActivity.getString(R.string.renaming_device_on) + " \"" + nameInput.getText().toString().trim() + "\"...");
                        }else{
                            roomActivityCard.showProgress(generalActivity.getString(R.string.renaming_device_on) + " \"" + nameInput.getText().toString().trim() + "\"...");
                        }

                        // The local device object is renamed before the task starts, so the card
                        // and the task both see the new name even before the update completes.
                        device.setName(nameInput.getText().toString().trim());

                        if (pagerHomeTabActivity != null) {
                            changeDeviceNameTask = new UpdateDeviceTask(pagerHomeTabActivity, device, null);
                            changeDeviceNameTask.executeOnExecutor(threadPoolExecutor);
                        } else {
                            changeDeviceNameTask = new UpdateDeviceTask(roomActivityCard, device, null);
                            changeDeviceNameTask.executeOnExecutor(threadPoolExecutor);
                        }

                        // The dialog is dismissed only on the success path. The duplicate-name
                        // branch leaves it open so the user can edit the name.
                        dialog.dismiss();
                    } else {

                        new MaterialDialog.Builder(generalActivity)
                                .content(generalActivity.getResources().getString(R.string.device_name_exists))
                                .title(generalActivity.getString(R.string.oops))
                                .titleColor(generalActivity.getResources().getColor(R.color.blu_gideon))
                                .contentColor(generalActivity.getResources().getColor(R.color.blu_gideon))
                                .negativeColor(generalActivity.getResources().getColor(R.color.grey_gideon))
                                .icon(generalActivity.getResources().getDrawable(R.drawable.errore))
                                .positiveText(generalActivity.getResources().getString(R.string.ok).toUpperCase())
                                .show();
                    }
                } else {
                    // The shake and error sit on the input field, which regains focus for
                    // retyping.
                    Animation animation = AnimationUtils.loadAnimation(generalActivity, R.anim.shake);
                    nameInput.setError(generalActivity.getString(R.string.enter_a_name));
                    nameInput.requestFocus();
                    nameInput.startAnimation(animation);
                }
            }
        });
        // Applies the same typeface to the title and the content of the dialog.
        Typeface typeface = TypeFaces.getTypeFace(generalActivity, "opensans-regular.ttf");
        builder.typeface(typeface, typeface);
        builder.show();
    }

    /**
     * Lists the other rooms of the current home, sorted, in a spinner. On confirm it resolves the
     * chosen name back to a room and starts an update task with both the new and the old room id.
     */
    private void changeRoomDevice(final int position, final SmartDevice device) {
        ArrayList<String> rooms = new ArrayList<String>();
        Home currentHome = container.getCurrentHome();
        List<DeviceGroup> allRooms = currentHome.getRooms();
        for (DeviceGroup room : allRooms) {
            // The device's current room is left out, so the picker offers only real moves.
            if (!room.getId().equals(device.getRoomId())) {
                rooms.add(room.getName());
            }
        }
        // Natural String order is case-sensitive, so "Kitchen" sorts before "bedroom" because
        // uppercase letters come first.
        Collections.sort(rooms);
        final ArrayList<String> roomNames = rooms;
        final Home home = currentHome;

        LayoutInflater adbInflater = (LayoutInflater) generalActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = adbInflater.inflate(R.layout.custom_chengename_dialog, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(generalActivity);
        builder.title(generalActivity.getResources().getString(R.string.change_room))
                .positiveText(generalActivity.getResources().getString(R.string.ok).toUpperCase())
                .negativeText(generalActivity.getResources().getString(R.string.cancel))
                .titleColor(generalActivity.getResources().getColor(R.color.blu_gideon))
                .contentColor(generalActivity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(generalActivity.getResources().getColor(R.color.grey_gideon)).customView(dialogView, false);

        final Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinner);
        spinner.getBackground().setColorFilter(generalActivity.getResources().getColor(R.color.blu_gideon), PorterDuff.Mode.SRC_ATOP);
        // The spinner reads the same list that onPositive indexes, so the selected position maps
        // straight to a room name.
        spinner.setAdapter(new CustomNoDefaultSpinnerAdapterWhiteTexts(generalActivity, R.layout.spinner_layout_tricks, roomNames));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The device is fetched again by the bind-time position, not taken from the
                // argument.
                final SmartDevice device = devices.get(position);
                String oldRoomDevice = device.getRoomId();

                // The name is matched case-insensitively against the home's rooms and the first
                // match wins, so rooms whose names differ only in case resolve to the earlier one.
                String roomName = roomNames.get(spinner.getSelectedItemPosition());
                DeviceGroup room = null;
                for (DeviceGroup r : home.getRooms()) {
                    if (r.getName().equalsIgnoreCase(roomName)) {
                        room = r;
                        break;
                    }
                }

                if(pagerHomeTabActivity != null) {
                    pagerHomeTabActivity.showProgress(generalActivity.getString(R.string.changing_room) + " \"" + roomName + "\"...");
                }else{
                    roomActivityCard.showProgress(generalActivity.getString(R.string.changing_room) + " \"" + roomName + "\"...");
                }

                // The new room id is written before the task runs, and the old id is passed
                // alongside so both rooms are available to the task.
                device.setRoomId(room.getId());
                if (pagerHomeTabActivity != null) {
                    changeDeviceRoomTask = new UpdateDeviceTask(pagerHomeTabActivity, device, oldRoomDevice);
                    changeDeviceRoomTask.executeOnExecutor(threadPoolExecutor);
                } else {
                    changeDeviceRoomTask = new UpdateDeviceTask(roomActivityCard, device, oldRoomDevice);
                    changeDeviceRoomTask.executeOnExecutor(threadPoolExecutor);
                }

            }
        });
        Typeface typeface = TypeFaces.getTypeFace(generalActivity, "opensans-regular.ttf");
        builder.typeface(typeface, typeface);
        builder.show();
    }

    /**
     * Confirms removal with the device's name in the message. Only the positive button starts a
     * remove task. The device is captured when the dialog opens, and the list is not changed here.
     */
    private void deleteDevice(int position) {
        final SmartDevice device = devices.get(position);
        new MaterialDialog.Builder(generalActivity)
                .title(generalActivity.getResources().getString(R.string.confirm))
                .content(generalActivity.getResources().getString(R.string.remove_device_confirm) + "\n\n" + device.getName())
                .titleColor(generalActivity.getResources().getColor(R.color.blu_gideon))
                .contentColor(generalActivity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(generalActivity.getResources().getColor(R.color.grey_gideon))
                .icon(generalActivity.getResources().getDrawable(R.drawable.errore))
                .positiveColor(generalActivity.getResources().getColor(R.color.red))
                .positiveText(generalActivity.getResources().getString(R.string.remove))
                .negativeText(generalActivity.getResources().getString(R.string.back))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // Each host gets its own progress message and its own remove task, both
                        // run on this adapter's pool.
                        if (pagerHomeTabActivity != null) {
                            pagerHomeTabActivity.showProgress(generalActivity.getString(R.string.removing) + " \"" + device.getName() + "\"...");

                            removeDeviceTask = new RemoveDeviceTask(pagerHomeTabActivity, device);
                            removeDeviceTask.executeOnExecutor(threadPoolExecutor);
                        } else {
                            roomActivityCard.showProgress(generalActivity.getString(R.string.removing) + " \"" + device.getName() + "\"...");

                            removeDeviceTask = new RemoveDeviceTask(roomActivityCard, device);
                            removeDeviceTask.executeOnExecutor(threadPoolExecutor);
                        }

                    }
                }).show();
    }

    /**
     * Opens the dashboard activity for the tapped device's type. Types without a case leave the
     * intent null, so nothing opens and only the log line runs.
     */
    private void deviceClickListener(int position) {
        final SmartDevice device = devices.get(position);
        String type = device.getType();

        Intent intent = null;
        boolean canOpen = true;
        // The switch is case-sensitive, and the camera case also works out whether the phone may
        // open it.
        switch (type) {
            case "Home Alarm":
                intent = new Intent(generalActivity, DashboardHomeAlarmActivity.class);
                break;
            case "Smoke Alarm":
                intent = new Intent(generalActivity, DashboardSmokeAlarmActivity.class);
                break;
            case "Thermostat":
                intent = new Intent(generalActivity, DashboardThermostatActivity.class);
                break;
            case "Camera":
                // The camera dashboard is only supported on ARM devices
                String abis[];
                // From API 21 the full list of supported ABIs is checked. Earlier versions expose
                // only the primary one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    abis = Build.SUPPORTED_ABIS;
                } else {
                    abis = new String[]{Build.CPU_ABI};
                }
                boolean canOpenCamera = false;
                for (String abi : abis) {
                    // Any one ARM ABI in the list is enough. The flag is never reset within the
                    // loop, so later non-ARM entries do not clear it.
                    if (abi.equalsIgnoreCase("armeabi-v7a") || abi.equalsIgnoreCase("arm64-v8a") || abi.equalsIgnoreCase("armeabi")) {
                        canOpenCamera = true;
                    }
                }
                intent = new Intent(generalActivity, DashboardCameraActivity.class);
                canOpen = canOpenCamera;
                break;
            case "Light":
                intent = new Intent(generalActivity, DashboardLightsActivity.class);
                break;
            case "Plug":
                intent = new Intent(generalActivity, DashboardPlugActivity.class);
                break;
            case "Sprinkler":
                intent = new Intent(generalActivity, DashboardSprinklerActivity.class);
                break;
            case "Energy Meter":
                intent = new Intent(generalActivity, DashboardEnergyMeterActivity.class);
                break;
            case "Speaker":
                intent = new Intent(generalActivity, DashboardSpeakerActivity.class);
                break;
            case "Tracker":
                intent = new Intent(generalActivity, DashboardTrackerActivity.class);
                break;
            case "Switch":
                intent = new Intent(generalActivity, DashboardSwitchActivity.class);
                break;
            case "Kettle":
                intent = new Intent(generalActivity, DashboardKettleActivity.class);
                break;
            case "Motion Sensor":
                intent = new Intent(generalActivity, DashboardMotionSensorActivity.class);
                break;
            case "Lock":
                intent = new Intent(generalActivity, DashboardLockActivity.class);
                break;
            case "Controller":
                intent = new Intent(generalActivity, DashboardPagerController.class);
                break;
            case "Music Player":
                intent = new Intent(generalActivity, PagerMusicPlayer.class);
                break;
            case "Air Monitor":
                intent = new Intent(generalActivity, DashboardAirMonitorActivity.class);
                // The air-monitor screen also receives the device's additional id as "module_id".
                intent.putExtra("module_id", device.getAdditionalId());
                break;
            // This type reuses the speaker dashboard.
            case "Alexa":
                intent = new Intent(generalActivity, DashboardSpeakerActivity.class);
                break;
            case "Door Window Sensor":
                intent = new Intent(generalActivity, DashboardDoorWindowSensorActivity.class);
                break;
            case "Temperature Sensor":
                intent = new Intent(generalActivity, DashboardTemperatureSensorActivity.class);
                break;
            case "Flood Sensor":
                intent = new Intent(generalActivity, DashboardFloodSensorActivity.class);
                break;
            case "Air Conditioner":
                intent = new Intent(generalActivity, DashboardAirConditionerActivity.class);
                break;
            case "Blind":
                intent = new Intent(generalActivity, DashboardBlindActivity.class);
                break;
            case "Water Heater":
                intent = new Intent(generalActivity, DashboardWaterHeaterActivity.class);
                break;
            case "Water Valve":
                intent = new Intent(generalActivity, DashboardWaterValveActivity.class);
                break;
            case "Radiator Valve":
                intent = new Intent(generalActivity, DashboardRadiatorValveActivity.class);
                break;
            case "Doorbell":
                intent = new Intent(generalActivity, DashboardDoorbellActivity.class);
                break;
            case "Garage Door":
                intent = new Intent(generalActivity, DashboardGarageDoorActivity.class);
                break;
            case "Presence Sensor":
                intent = new Intent(generalActivity, DashboardPresenceSensorActivity.class);
                break;
        }



        if (intent != null) {

            // The pager's devices fragment hides its keyboard when the fragment exists. Room mode
            // skips this step.
            if(pagerHomeTabActivity != null && pagerHomeTabActivity.getPagerAdapter().getDevicesFragmentCard() != null){
                pagerHomeTabActivity.getPagerAdapter().getDevicesFragmentCard().hideKeyboard();
            }

            // The ABI check applies only to cameras of one brand. Those open only on ARM phones
            // and otherwise show a toast. Every other device hides the keyboard and opens
            // directly.
            if (device.getBrand().equalsIgnoreCase("Myfox") && device.getType().equalsIgnoreCase("Camera")) {
                if (canOpen) {
                    startActivity(intent, device);
                } else {
                    Toast.makeText(generalActivity, "My Fox camera not supported on this phone", Toast.LENGTH_LONG).show();
                }
            } else {
                Utils.hideKeyboard(generalActivity);
                startActivity(intent, device);
            }
        }

        // Logs the tapped device whether or not a screen opened.
        Log.e("DEVICE_SELECTED", device + "");
    }

    /**
     * Adds the four extras every dashboard receives: display product name, custom name, room id
     * and device id. It then launches from whichever host is active.
     */
    private void startActivity(Intent intent, SmartDevice device) {
        intent.putExtra("device_name", DeviceProduct.getPrettyProduct(device));
        intent.putExtra("device_custom_name", device.getName());
        intent.putExtra("device_room_id", device.getRoomId());
        intent.putExtra("device_id", device.getId());
        if (pagerHomeTabActivity != null) {
            pagerHomeTabActivity.startActivity(intent);
        } else {
            roomActivityCard.startActivity(intent);
        }

    }

    /**
     * Replaces the backing list and rebinds every card, which also refreshes the positions
     * captured by each card's listeners.
     */
    public void swapItems(List<SmartDevice> devices) {
        this.devices = devices;
        this.notifyDataSetChanged();
    }

    /**
     * Sets the picker range from the settings constants: the Celsius range when the unit is "c"
     * (any case) and the Fahrenheit range for anything else.
     */
    private void setRangeThermostats(NumberPicker picker){
        if(container.getTemperatureUnit().equalsIgnoreCase("c")){
            picker.setMaxValue(DevicesSettings.DEFAULT_MAX_TEMP_C_NORMAL_RANGE);
            picker.setMinValue(DevicesSettings.DEFAULT_MIN_TEMP_C_NORMAL_RANGE);
        }else{
            picker.setMaxValue(DevicesSettings.DEFAULT_MAX_TEMP_F_NORMAL_RANGE);
            picker.setMinValue(DevicesSettings.DEFAULT_MIN_TEMP_F_NORMAL_RANGE);
        }
    }
}
