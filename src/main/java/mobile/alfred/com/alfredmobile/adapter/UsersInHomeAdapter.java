/*
 * Binds a list of home members into rows that show first name, localized role, email and a rounded
 * profile picture, and decides per row whether the remove and role-option icons appear. Tapping
 * remove asks for confirmation, then runs a removal task on the adapter's own thread pool. Tapping
 * options opens a role picker that either runs a role-change task on that pool or opens an
 * admin-transfer screen for a result. The two constructors set up two modes: in share-the-keys
 * mode both icons are hidden on every row, and in home-settings mode that activity receives the
 * progress dialogs, the tasks, the result and repeated refresh calls.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.RoundedTransformation;
import mobile.alfred.com.ui.settings.ChangeAdminRole;
import mobile.alfred.com.ui.settings.ShareTheKeysActivity;
import mobile.alfred.com.ui.settings.SlidingTabDetailHomeSettingActivity;

import unnamed.ChangeUserRoleTask;
import com.squareup.picasso.Callback;
import unnamed.SendRemoveUserTask;
import unnamed.User;

/**
 * Class adapter for the listview of the users in the home
 */
public class UsersInHomeAdapter extends ArrayAdapter<User>
{
    /**
     * Home id passed to the remove task, to the role-change task and to the admin-transfer screen.
     */
    private String currentHomeId;
    /**
     * The viewing user, not the row's user; its id is compared with adminId and with each row's id
     * to choose which icons show, and its role decides which requester id the remove task gets.
     */
    private User user;
    /**
     * Set only by the share-the-keys constructor; while it is non-null every row hides both action
     * icons with GONE.
     */
    private ShareTheKeysActivity shareTheKeyActivity;
    /**
     * Last role picked in the options dialog; each pick overwrites it just before it is passed to
     * the role-change task.
     */
    private String roleClicked = "";
    /**
     * Set only by the home-settings constructor and null in share-the-keys mode; progress dialogs,
     * tasks, refreshFragments and startActivityForResult all go through it.
     */
    private SlidingTabDetailHomeSettingActivity context;
    /**
     * Id of the home's admin; a viewer whose id equals it, ignoring case, gets both icons on every
     * row but their own.
     */
    private String adminId;
    /**
     * Each adapter builds its own pool. With 60 core threads and a queue of 80, the pool grows
     * past 60 threads only once 80 tasks are waiting. A 161st task, while 80 run and 80 wait, is
     * rejected with RejectedExecutionException. Threads above 60 stop after 10 idle seconds, and in
     * home settings mode core threads stop after 10 idle seconds too.
     */
    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Whichever activity built the adapter, so the Italian dialog header can read its string in
     * either mode.
     */
    private Activity generalActivity;

    /**
     * Share-the-keys mode: context stays null, and since allowCoreThreadTimeOut is not set, this
     * pool's 60 core threads stay alive once started.
     */
    public UsersInHomeAdapter(ShareTheKeysActivity context, int resource, List<User> items, User user, String currentHomeId, String adminId)
    {
        super(context, resource, items);
        this.user = user;
        this.currentHomeId = currentHomeId;
        this.shareTheKeyActivity = context;
        this.adminId = adminId;
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10L, TimeUnit.SECONDS, queue);
        generalActivity = context;
    }

    /**
     * Home-settings mode: keeps the activity in context, which the click handlers and the per-bind
     * refresh call depend on.
     */
    public UsersInHomeAdapter(SlidingTabDetailHomeSettingActivity context, int resource, List<User> items, User user, String currentHomeId, String adminId)
    {
        super(context, resource, items);
        this.user = user;
        this.currentHomeId = currentHomeId;
        this.context = context;
        this.adminId = adminId;
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10L, TimeUnit.SECONDS, queue);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        generalActivity = context;
    }

    /**
     * Reuses a recycled row through its Holder tag and rebinds every view, because a recycled row
     * still shows the previous member. Icon visibility is set in three passes: role, then viewer
     * versus admin, then share-the-keys mode, and each pass can override the one before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
         View itemView = convertView;
        final Holder holder;

        if(convertView == null)
        {
            holder = new Holder();
            LayoutInflater vi = LayoutInflater.from(getContext());
            itemView = vi.inflate(R.layout.user_in_home_item, null);

            //reference all view
            holder.ring = (ProgressBar) itemView.findViewById(R.id.ring);
            holder.name = (CustomTextViewSemiBold) itemView.findViewById(R.id.name);
            holder.role = (CustomTextViewRegular) itemView.findViewById(R.id.role);
            holder.email = (CustomTextViewItalic) itemView.findViewById(R.id.email);
            holder.remove = (ImageView) itemView.findViewById(R.id.accept);
            holder.options = (ImageView) itemView.findViewById(R.id.decline);
            holder.imageProfile = (ImageView) itemView.findViewById(R.id.imageView17);

            // The tagged Holder is what the else branch reads back for recycled rows, so the
            // findViewById lookups run only once per inflated row.
            itemView.setTag(holder);
        }
        else holder = (Holder) itemView.getTag();

        // Role labels match "Family member", "Flatmate" and "Guest" ignoring case; any other
        // value, including "Admin", shows the admin label.
        final User item = getItem(position);

        //set name
        holder.name.setText(item.getFirstName());

        //set role
        if(item.getRole().equalsIgnoreCase("Family member"))
        {
            holder.role.setText(getContext().getString(R.string.family_member));
        }
        else if(item.getRole().equalsIgnoreCase("Flatmate"))
        {
            holder.role.setText(getContext().getString(R.string.flatmate));
        }
        else if(item.getRole().equalsIgnoreCase("Guest"))
        {
            holder.role.setText(getContext().getString(R.string.guest));
        }
        else holder.role.setText(getContext().getString(R.string.admin));

        //set email
        holder.email.setText(item.getEmail());

        //set image
        holder.imageProfile.setImageBitmap(null);
        // Clearing the bitmap and cancelling any pending load first keeps an earlier request for a
        // recycled row from landing the previous member's picture here.
        Picasso.with(getContext()).cancelRequest(holder.imageProfile);
        if(item.getImageUrl() != null)
        {
            if(!item.getImageUrl().equals(""))
            {
                // The ring shows while loading and both callbacks hide it, so a failed download
                // does not leave it spinning.
                holder.ring.setVisibility(View.VISIBLE);
                final Holder finalHolder = holder;
                Picasso.with(getContext()).load(item.getImageUrl()).transform(new RoundedTransformation(5, 0)).into(holder.imageProfile, new Callback()
                {
                    @Override
                    public void onSuccess() {
                        finalHolder.ring.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        finalHolder.ring.setVisibility(View.GONE);
                    }
                });
            }
            else
            {
                // An empty URL and a null URL both end here: no ring, placeholder image.
                holder.ring.setVisibility(View.GONE);
                holder.imageProfile.setImageResource(R.drawable.image);
            }
        }
        else
        {
            holder.ring.setVisibility(View.GONE);
            holder.imageProfile.setImageResource(R.drawable.image);
        }

        // Admin rows get green role text and all others grey; both branches set the colour so a
        // recycled row never keeps the other one.
        if(item.getRole().equalsIgnoreCase("admin"))
        {
            holder.role.setTextColor(getContext().getResources().getColor(R.color.green_gideon));
            holder.remove.setVisibility(View.INVISIBLE);
            holder.options.setVisibility(View.INVISIBLE);
        }
        else holder.role.setTextColor(getContext().getResources().getColor(R.color.grey_gideon));

        // When the viewer is the admin, every other member's row shows remove and options and the
        // viewer's own row shows neither; a non-admin viewer sees only remove, and only on their
        // own row.
        if(user.getId().equalsIgnoreCase(adminId))
        {
            if(!item.getId().equalsIgnoreCase(user.getId()))
            {
                holder.remove.setVisibility(View.VISIBLE);
                holder.options.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.remove.setVisibility(View.INVISIBLE);
                holder.options.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if(item.getId().equalsIgnoreCase(user.getId()))
            {
                holder.remove.setVisibility(View.VISIBLE);
                holder.options.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.remove.setVisibility(View.INVISIBLE);
                holder.options.setVisibility(View.INVISIBLE);
            }
        }

        // This runs on every bind of every row, so refreshFragments is called many times and must
        // cope with that.
        if(adminId.equalsIgnoreCase(user.getId()) && context != null)
        {
            context.refreshFragments();
        }

        // Share-the-keys mode overrides the passes above with GONE, which also takes the icons out
        // of the row's layout.
        if(shareTheKeyActivity != null)
        {
            holder.remove.setVisibility(View.GONE);
            holder.options.setVisibility(View.GONE);
        }

        //actionlistener for remove user
        holder.remove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The message joins confirm_remove_user, the member's first name and
                // from_this_home with spaces; on the viewer's own row it is replaced by the
                // leave-home text. This id test is exact, unlike the ignore-case tests above.
                String message;
                String confirmPart1 = getContext().getString(R.string.confirm_remove_user);
                String confirmPart2 = getContext().getString(R.string.from_this_home);
                message = confirmPart1+" "+item.getFirstName()+" "+confirmPart2;

                if(item.getId().equals(user.getId()))
                    message =  getContext().getResources().getString(R.string.confirm_delete_me_from_home);

                new MaterialDialog.Builder(getContext())
                        .content(message)
                        .title(getContext().getString(R.string.confirm))
                        .icon(getContext().getResources().getDrawable(R.drawable.errore))
                        .positiveText(getContext().getString(R.string.continuee))
                        .negativeText(getContext().getResources().getString(R.string.back))
                        .titleColor(getContext().getResources().getColor(R.color.blu_gideon))
                        .contentColor(getContext().getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getContext().getResources().getColor(R.color.grey_gideon))
                        .callback(new MaterialDialog.ButtonCallback()
                        {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                context.showProgressDialog(getContext().getResources().getString(R.string.removing_user_from_home));
                                // A viewer whose role is "admin", ignoring case, sends its own id
                                // as requester; any other viewer sends an empty string. The task
                                // runs on threadPoolExecutor and is bound by the limits on that
                                // field.
                                if(user.getRole().equalsIgnoreCase("admin"))
                                    new SendRemoveUserTask(context, user.getId(), currentHomeId, item.getId()).executeOnExecutor(threadPoolExecutor);
                                else new SendRemoveUserTask(context, "", currentHomeId, item.getId()).executeOnExecutor(threadPoolExecutor);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // Back only closes the confirmation; nothing is sent.
                                super.onNegative(dialog);
                            }
                        }).show();
            }
        });

        // Passes the row's member, captured when the row was bound, to the role picker.
        holder.options.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //set dialog options
                showDialogOptions(item);
            }
        });
        return itemView;
    }

    /**
     * The parameter shadows the field, so every user reference inside means the member being
     * changed, not the viewer; adminId and currentHomeId still come from the fields. The three
     * plain roles each show a progress dialog, start a ChangeUserRoleTask and dismiss the picker;
     * the admin choice opens ChangeAdminRole instead.
     */
    private void showDialogOptions(final User user)
    {
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // wlp is the window's own attribute object, so the 0.7 dim is copied into lp by copyFrom
        // and applied by setAttributes.
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        dialog.setContentView(R.layout.custom_dialog);

        CustomTextViewRegular textHeader = (CustomTextViewRegular) dialog.findViewById(R.id.text);

        // Italian locale shows choose_new_role_for and the name on two lines; other languages show
        // set, the name in upper case and new_role on three lines.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString()))
        {
            textHeader.setText(generalActivity.getString(R.string.choose_new_role_for) + "\n" + user.getFirstName());
        }
        else
        {
            textHeader.setText(getContext().getString(R.string.set) + "\n" +user.getFirstName().toUpperCase() + "\n" + getContext().getString(R.string.new_role));
        }

        final RelativeLayout guestLayout = (RelativeLayout) dialog.findViewById(R.id.guest);
        final RelativeLayout flatmateLayout = (RelativeLayout) dialog.findViewById(R.id.flatmate);
        final RelativeLayout familyLayout = (RelativeLayout) dialog.findViewById(R.id.familymember);
        final RelativeLayout adminLayout = (RelativeLayout) dialog.findViewById(R.id.admin);
        final ImageView guestTick = (ImageView) dialog.findViewById(R.id.spuntaGuest);
        final ImageView flatmateTick = (ImageView) dialog.findViewById(R.id.spuntaFlatmate);
        final ImageView familyTick = (ImageView) dialog.findViewById(R.id.spuntaFamilymember);
        final ImageView adminTick = (ImageView) dialog.findViewById(R.id.spuntaAdmin);
        View lineaGuest = dialog.findViewById(R.id.lineaGuest);
        View lineaFamily = dialog.findViewById(R.id.lineaFamilymember);
        View lineaFlatmate = dialog.findViewById(R.id.lineaFlatmate);

        //hide the user's current role
        String roloPerso = user.getRole();

        if(roloPerso.equalsIgnoreCase("guest"))
        {
            guestLayout.setVisibility(View.GONE);
            lineaGuest.setVisibility(View.GONE);
        }
        else if(roloPerso.equalsIgnoreCase("flatmate"))
        {
            flatmateLayout.setVisibility(View.GONE);
            lineaFlatmate.setVisibility(View.GONE);
        }
        else if(roloPerso.equalsIgnoreCase("family member"))
        {
            familyLayout.setVisibility(View.GONE);
            lineaFamily.setVisibility(View.GONE);
        }


        guestLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                guestTick.setVisibility(View.VISIBLE);
                flatmateTick.setVisibility(View.INVISIBLE);
                familyTick.setVisibility(View.INVISIBLE);
                adminTick.setVisibility(View.INVISIBLE);

                // The stored value is the exact role string the task receives, in the capitalized
                // form the row labels compare ignoring case.
                roleClicked = "Guest";

                //task for change the role
                context.showProgressDialog(getContext().getResources().getString(R.string.wait_a_moment));
                // The progress dialog is shown before the task starts, and the picker is dismissed
                // right after it is queued.
                new ChangeUserRoleTask(context, user.getId(), roleClicked, adminId, currentHomeId).executeOnExecutor(threadPoolExecutor);
                dialog.dismiss();
            }
        });

        flatmateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                guestTick.setVisibility(View.INVISIBLE);
                flatmateTick.setVisibility(View.VISIBLE);
                familyTick.setVisibility(View.INVISIBLE);
                adminTick.setVisibility(View.INVISIBLE);

                roleClicked = "Flatmate";
                //task for change the role
                context.showProgressDialog(getContext().getResources().getString(R.string.wait_a_moment));
                // Same flow as the guest choice, sending "Flatmate".
                new ChangeUserRoleTask(context, user.getId(), roleClicked, adminId, currentHomeId).executeOnExecutor(threadPoolExecutor);
                dialog.dismiss();
            }
        });

        familyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                guestTick.setVisibility(View.INVISIBLE);
                flatmateTick.setVisibility(View.INVISIBLE);
                familyTick.setVisibility(View.VISIBLE);
                adminTick.setVisibility(View.INVISIBLE);

                roleClicked = "Family member";
                //task for change the role
                context.showProgressDialog(getContext().getResources().getString(R.string.wait_a_moment));
                // Same flow as the guest choice, sending "Family member".
                new ChangeUserRoleTask(context, user.getId(), roleClicked, adminId, currentHomeId).executeOnExecutor(threadPoolExecutor);
                dialog.dismiss();
            }
        });

        adminLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                guestTick.setVisibility(View.INVISIBLE);
                flatmateTick.setVisibility(View.INVISIBLE);
                familyTick.setVisibility(View.INVISIBLE);
                adminTick.setVisibility(View.VISIBLE);

                // No task starts here; the member's details, adminId and currentHomeId go to
                // ChangeAdminRole, and its result comes back to the settings activity under
                // request code 1.
                roleClicked = "Admin";

                Intent intentAdminChange = new Intent(getContext(), ChangeAdminRole.class);
                intentAdminChange.putExtra("firstName", user.getFirstName());
                intentAdminChange.putExtra("role", user.getRole());
                intentAdminChange.putExtra("email", user.getEmail());
                intentAdminChange.putExtra("newAdminId", user.getId());
                intentAdminChange.putExtra("adminId", adminId);
                intentAdminChange.putExtra("currentHomeId", currentHomeId);
                intentAdminChange.putExtra("urlImage", user.getImageUrl());
                context.startActivityForResult(intentAdminChange, 1);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Child views of one row, stored as that row's tag so recycled rows skip the lookups.
     */
    public class Holder
    {
        private ProgressBar ring;
        private CustomTextViewSemiBold name;
        private CustomTextViewRegular role;
        private CustomTextViewItalic email;
        private ImageView imageProfile;
        private ImageView remove;
        private ImageView options;
    }

}
