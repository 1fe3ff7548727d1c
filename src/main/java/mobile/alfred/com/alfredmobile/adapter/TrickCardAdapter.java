/*
 * Binds each Trick in a list to a card with an enable switch, an image, a name and an options
 * button, and lets the user reorder cards by dragging the image. Toggling the switch starts
 * UpdateTrickTask. Tapping the image starts VerifyTrickTask, and the edit and delete options start
 * GetTrickDataTask and RemoveTrickTask; each of these tasks receives the activity. Rename instead
 * opens EditTrickActivity. The trick list is shared by reference with the caller: onItemMove
 * reorders it in place, and when a drag ends the holder saves the order through the activity and
 * rebinds every card. Whether a switch is locked is read from the activity's own tricks
 * collection.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.Locale;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.ItemTouchHelperAdapter;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.ItemTouchHelperViewHolder;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.OnStartDragListener;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.tricks.EditTrickActivity;

import unnamed.BottomSheetBuilder;
import unnamed.BottomSheetListener;
import unnamed.GetTrickDataTask;
import unnamed.RemoveTrickTask;
import unnamed.Trick;
import unnamed.TrickCondition2;
import unnamed.UpdateTrickTask;
import unnamed.VerifyTrickTask;

public class TrickCardAdapter extends RecyclerView.Adapter<TrickCardAdapter.TrickViewHolder> implements ItemTouchHelperAdapter {
    private PagerHomeTabActivity activityHomeTab;
    private boolean isGuest;
    /**
     * Called with the holder when a long press on a card image should begin a drag.
     */
    private final OnStartDragListener mDragStartListener;
    /**
     * Assigned straight from the constructor argument, so reorders in onItemMove change the
     * caller's list as well.
     */
    private List<Trick> tricks;
    private Container con;
    /**
     * Last touch event seen on any card image, shared by all holders; the long-click handler reads
     * it to decide whether to start a drag.
     */
    private MotionEvent mEvent;

    public TrickCardAdapter(PagerHomeTabActivity activityHomeTab,
                            List<Trick> list, boolean isGuest,
                            OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
        this.tricks = list;
        this.isGuest = isGuest;
        this.activityHomeTab = activityHomeTab;
        this.con = ((GideonApplication)activityHomeTab.getApplication()).getContainer();
    }

    /**
     * The touch listener records each event and returns false, so the view's own click and
     * long-click detection still run. A long press then starts a drag only if the last recorded
     * action was ACTION_DOWN.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setDragClickListener(final TrickViewHolder holder) {
        holder.trickImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mEvent = event;
                return false;
            }
        });

        holder.trickImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return tricks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final TrickViewHolder holder, int position) {
        final Trick trick = tricks.get(position);
        // The old listener is detached before manageProgressVisibility calls setChecked, so a
        // recycled holder does not fire the previous trick's listener for a programmatic change.
        holder.switchEnabled.setOnCheckedChangeListener(null);

        manageProgressVisibility(holder, trick);
        // The new listener is attached in a posted Runnable, so it runs after this binding pass
        // and the checked state set above does not trigger an update.
        holder.switchEnabled.post(new Runnable() {
            @Override
            public void run() {
                holder.switchEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // A user toggle shows the spinner, writes the new value into the Trick at
                        // once and disables the switch. UpdateTrickTask then receives the trick,
                        // the current user id, the progress bar and the switch.
                        holder.progress.setVisibility(View.VISIBLE);
                        trick.setEnabled(isChecked);
                        holder.switchEnabled.setEnabled(false);
                        Container con = ((GideonApplication)activityHomeTab.getApplication()).getContainer();

                        new UpdateTrickTask(activityHomeTab, trick, con.getUser().getId(), holder.progress, holder.switchEnabled).execute();
                    }
                });
            }
        });
        Utils.setImageTrickInHomePage(holder.trickImage, trick);

        // Only when the device language is Italian are the five built-in English names matched
        // case-insensitively and replaced by localized strings; for example "Good Night" shows
        // R.string.goodnight. Any other name, and every name in other languages, is shown as
        // stored.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString())) {
            if (trick.getName().equalsIgnoreCase("coming back")) {
            holder.nameTrick.setText(activityHomeTab.getString(R.string.coming_back));
            } else if (trick.getName().equalsIgnoreCase("going out")) {
                holder.nameTrick.setText(activityHomeTab.getString(R.string.going_out));
            } else if (trick.getName().equalsIgnoreCase("good morning")) {
                holder.nameTrick.setText(activityHomeTab.getString(R.string.goodmorning));
            } else if (trick.getName().equalsIgnoreCase("good night")) {
                holder.nameTrick.setText(activityHomeTab.getString(R.string.goodnight));
            } else if (trick.getName().equalsIgnoreCase("showering")) {
                holder.nameTrick.setText(activityHomeTab.getString(R.string.showering));
            } else
                holder.nameTrick.setText(trick.getName());
        } else
            holder.nameTrick.setText(trick.getName());

        if (isGuest) {
            // INVISIBLE hides the button for guests but keeps its space in the layout.
            holder.moreOptions.setVisibility(View.INVISIBLE);
        } else {
            holder.moreOptions.setVisibility(View.VISIBLE);
        }
        holder.moreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDialogOptions(trick, holder);
            }
        });

        holder.trickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A trick can be run only while it is enabled. Before verifying, the keyboard of
                // the trick fragment is hidden if that fragment exists.
                if (trick.getEnabled()) {
                    if (activityHomeTab != null) {
                        if (activityHomeTab.getPagerAdapter().getTrickFragmentCard() != null) {
                            activityHomeTab.getPagerAdapter().getTrickFragmentCard().hideKeyboard();
                        }
                    }
                    verifyTrick(holder, trick);
                } else {
                    showError(activityHomeTab.getString(R.string.enable_trick_before));
                }
            }
        });

        setDragClickListener(holder);
    }

    /**
     * While the activity lists this trick in tricks, the switch is locked and shows the
     * inverse of trick.isEnabled(); otherwise it is unlocked and mirrors the flag.
     */
    private void manageProgressVisibility(TrickViewHolder holder, Trick trick) {
        if (activityHomeTab.tricks.contains(trick)) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.switchEnabled.setEnabled(false);
            holder.switchEnabled.setChecked(!trick.getEnabled());
        } else {
            holder.progress.setVisibility(View.GONE);
            holder.switchEnabled.setEnabled(true);
            holder.switchEnabled.setChecked(trick.getEnabled());
        }
    }

    /**
     * The menu item id picks edit, rename or delete; any other id does nothing.
     */
    private void showDialogOptions(final Trick trick, final TrickViewHolder holder) {

        new BottomSheetBuilder(activityHomeTab, R.style.AppTheme_BottomSheetDialog)
                .setMode(BottomSheetBuilder.MODE_LIST)
                .setItemTextColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                .setMenu(R.menu.bottom_sheet_tricks)
                .setItemClickListener(new BottomSheetListener() {

                    @Override
                    public void onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit:
                                editTrick(trick);
                                break;
                            case R.id.rename:
                                renameTrick(trick, holder);
                                break;
                            case R.id.delete:
                                deleteTrick(trick);
                                break;
                        }
                    }
                })
                .createDialog()
                .show();
    }

    /**
     * Asks for confirmation with the trick name appended to the message. Only the positive button
     * has code here: it shows a progress message on the activity and starts RemoveTrickTask with
     * the trick id.
     */
    private void deleteTrick(final Trick trick) {
        new MaterialDialog.Builder(activityHomeTab)
                .title(activityHomeTab.getResources().getString(R.string.confirm))
                .content(activityHomeTab.getResources().getString(R.string.remove_automate_confirm) + "\n\n" + trick.getName())
                .titleColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                .contentColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activityHomeTab.getResources().getColor(R.color.grey_gideon))
                .icon(activityHomeTab.getResources().getDrawable(R.drawable.errore))
                .positiveColor(activityHomeTab.getResources().getColor(R.color.red))
                .positiveText(activityHomeTab.getResources().getString(R.string.remove))
                .negativeText(activityHomeTab.getResources().getString(R.string.back))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(@NonNull MaterialDialog dialog) {
                        super.onPositive(dialog);
                        activityHomeTab.showProgress(activityHomeTab.getResources().getString(R.string.removing) +
                                " \""+trick.getName()+"\"...");
                        new RemoveTrickTask(activityHomeTab, trick.getId()).execute();
                    }
                }).show();
    }

    private void editTrick(Trick trick) {
        goToEditTrick(trick);
    }

    /**
     * Editing does not open a screen directly: it shows a wait message and fetches the trick by id
     * through GetTrickDataTask.
     */
    private void goToEditTrick(final Trick trick) {
        activityHomeTab.showProgress(activityHomeTab.getResources().getString(R.string.wait_a_moment));
        new GetTrickDataTask(activityHomeTab, trick.getId()).execute();
    }

    /**
     * The trick is passed through the application's selected-trick slot rather than the intent.
     * Request code 333 routes the result to the activity's onActivityResult.
     */
    private void renameTrick(final Trick trick, final TrickViewHolder holder) {
        ((GideonApplication)activityHomeTab.getApplication()).setSelectedTrick(trick);
        Intent intent = new Intent(activityHomeTab, EditTrickActivity.class);
        activityHomeTab.startActivityForResult(intent, 333);
    }

    /**
     * The first condition whose type equals "default" (case-insensitive) starts VerifyTrickTask
     * and returns, so the task starts at most once. With no such condition, including an empty
     * condition list, an error dialog asks the user to add one.
     */
    private void verifyTrick(TrickViewHolder holder, Trick trick) {
        for (TrickCondition2 condition : trick.getConditions()) {
            if (condition.getConditionType().equalsIgnoreCase("default")) {
                holder.progress.setVisibility(View.VISIBLE);
                Container con = ((GideonApplication)activityHomeTab.getApplication()).getContainer();
                new VerifyTrickTask(activityHomeTab, trick.getId(), con.getUser().getId(), holder.progress, trick).execute();
                return;
            }
        }
        showError(activityHomeTab.getResources().getString(R.string.add_default_condition));
    }

    /**
     * Single-button error dialog used both for a disabled trick and for a missing default
     * condition.
     */
    private void showError(String string) {
        new MaterialDialog.Builder(activityHomeTab)
                .title(activityHomeTab.getResources().getString(R.string.oops))
                .content(string)
                .positiveText(android.R.string.ok)
                .titleColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                .contentColor(activityHomeTab.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activityHomeTab.getResources().getColor(R.color.grey_gideon))
                .icon(activityHomeTab.getResources().getDrawable(R.drawable.errore))
                .show();
    }

    @Override
    public TrickViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false, so the RecyclerView supplies the layout params without the view
        // being added yet.
        View vi = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trick_card_view, viewGroup, false);
        return new TrickViewHolder(vi);
    }

    /**
     * Swiping is not handled; cards can only be moved.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Removing and reinserting shifts the items in between, so moving from 0 to 2 in [A,B,C] gives
     * [B,C,A]. The move is refused and false is returned when there is no activity.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (activityHomeTab != null) {
            Trick trick = tricks.get(fromPosition);
            tricks.remove(fromPosition);
            tricks.add(toPosition, trick);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds the card views and reacts to drag state: a selected card turns opaque and shakes, and
     * a released card saves the new order.
     */
    public class TrickViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private Switch switchEnabled;
        private ImageView trickImage;
        private CustomTextViewRegular nameTrick;
        private ImageButton moreOptions;
        private ProgressBar progress;

        private TrickViewHolder(View itemView) {
            super(itemView);
            switchEnabled = (Switch) itemView.findViewById(R.id.switchEnabled);
            trickImage = (ImageView) itemView.findViewById(R.id.deviceImage);
            nameTrick = (CustomTextViewRegular) itemView.findViewById(R.id.nameScenario);
            nameTrick.setSelected(true);
            moreOptions = (ImageButton) itemView.findViewById(R.id.more);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            itemView.setBackgroundColor(activityHomeTab.getResources().getColor(R.color.blu_gideon_2));
        }

        @Override
        public void onItemSelected() {

            itemView.setBackgroundColor(activityHomeTab.getResources().getColor(R.color.blu_gideon_2_opaque));
            Animation shake = AnimationUtils.loadAnimation(activityHomeTab, R.anim.continue_shake);
            this.itemView.startAnimation(shake);

        }

        @Override
        public void onItemClear() {
            // The current order is saved through the activity first. swapItems with the same list
            // then rebinds every card, so positions and listeners match the new order.
            activityHomeTab.saveTricksOrder(tricks);
            this.itemView.setBackgroundColor(activityHomeTab.getResources().getColor(R.color.blu_gideon_2));
            this.itemView.clearAnimation();
            swapItems(tricks);
        }
    }

    /**
     * Replaces the backing list and redraws every row without a per-item diff.
     */
    public void swapItems(List<Trick> lst) {
        this.tricks = lst;
        this.notifyDataSetChanged();
    }
}
