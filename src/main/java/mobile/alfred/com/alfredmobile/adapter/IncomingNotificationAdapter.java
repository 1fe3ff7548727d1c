/*
 * Shows incoming home invitations as rows with the inviting admin's email and picture, the home
 * name, the offered role, and either accept and decline buttons or the final state. It can be
 * built for GetInvitedActivity or for InvitationsActivity; each constructor sets just one of the
 * two activity fields, and the click handlers test getInvitedActivity for null to pick the host.
 * Either button first prunes stored guest-request notifications from the shared Container and
 * cancels them on screen. It then shows a progress dialog on the host and starts a background task
 * on the adapter's own thread pool.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.service.NotificationStored;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.RoundedTransformation;
import mobile.alfred.com.ui.login.GetInvitedActivity;
import mobile.alfred.com.ui.settings.InvitationsActivity;

import unnamed.AddUserToHomeTask;
import unnamed.GuestNotificationFetchTask;
import unnamed.HomeMember;
import com.squareup.picasso.Callback;
import unnamed.User;

public class IncomingNotificationAdapter extends ArrayAdapter<HomeMember> {

    /**
     * Set only by the first constructor and null otherwise; the click handlers use that null to
     * choose which activity to drive.
     */
    private GetInvitedActivity getInvitedActivity;
    /**
     * Set only by the second constructor.
     */
    private InvitationsActivity invitationsActivity;
    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Application-wide state reached through GideonApplication; it supplies the signed-in user and
     * the list of stored notifications that both buttons prune.
     */
    private Container container;
    /**
     * Read once at construction; its id is sent with every accept.
     */
    private User user;
    /**
     * Used to cancel shown notifications by the id kept in each stored notification.
     */
    private NotificationManager nMgr;


    public IncomingNotificationAdapter(GetInvitedActivity context, int textViewResourceId, LinkedList<HomeMember> linkedList) {
        super(context, textViewResourceId, linkedList);
        this.getInvitedActivity = context;
        // Tasks started from the buttons run on this adapter's own pool: 60 core threads, at most
        // 80 threads, and room for 80 queued tasks. Idle threads, core ones included, are released
        // after 10 seconds.
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(80);
        // The pool starts up to 60 threads before it queues, then queues up to 80 tasks, then
        // grows to 80 threads. A task arriving beyond that is rejected with
        // RejectedExecutionException under the default policy.
        this.threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        this.threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.container = ((GideonApplication) context.getApplication()).getContainer();
        this.user = container.getUser();
        nMgr = (NotificationManager) getInvitedActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on. Creating a channel whose id already
        // exists updates it and does not add a second one, so building several adapters is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("android_channel_id", "Gideon Smart Home", importance);
            // Configure the notification channel.
            mChannel.setDescription("Gideon Smart Home");
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(context.getColor(R.color.green_gideon));
            nMgr.createNotificationChannel(mChannel);
        }
    }

    public IncomingNotificationAdapter(InvitationsActivity context, int textViewResourceId, LinkedList<HomeMember> linkedList) {
        super(context, textViewResourceId, linkedList);
        this.invitationsActivity = context;
        // Same pool and channel setup as the other constructor; only the host activity and the
        // system service lookup differ.
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(80);
        this.threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        this.threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.container = ((GideonApplication) context.getApplication()).getContainer();
        this.user = container.getUser();
        nMgr = (NotificationManager) invitationsActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("android_channel_id", "Gideon Smart Home", importance);
            // Configure the notification channel.
            mChannel.setDescription("Gideon Smart Home");
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(context.getColor(R.color.green_gideon));
            nMgr.createNotificationChannel(mChannel);
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        InvitationViewHolder holder;

        // With no view to reuse, the row is inflated and its nine child views are cached in the
        // holder set as the view's tag.
        if (convertView == null) {
            holder = new InvitationViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.invitation_list, null);
            holder.emailText = convertView.findViewById(R.id.emailAccount);
            holder.progressBar = convertView.findViewById(R.id.ring);
            holder.houseNameText = convertView.findViewById(R.id.houseName);
            holder.permissionText = convertView.findViewById(R.id.permission);
            holder.declineButton = convertView.findViewById(R.id.decline);
            holder.acceptButton = convertView.findViewById(R.id.accept);
            holder.declinedText = convertView.findViewById(R.id.view29);
            holder.acceptedText = convertView.findViewById(R.id.acceptedText);
            holder.avatar = convertView.findViewById(R.id.image);

            convertView.setTag(holder);
        } else
            holder = (InvitationViewHolder) convertView.getTag();

        final HomeMember invitation = getItem(position);
        Log.d("IncomingNotificationAdapter", invitation + "");

        // Resetting the avatar and cancelling any pending load keeps a recycled row from showing a
        // picture that belongs to an earlier invitation.
        holder.avatar.setImageBitmap(null);
        holder.avatar.setBackgroundResource(0);
        Picasso.with(getContext()).cancelRequest(holder.avatar);

        // The spinner starts hidden and is shown only while a remote picture loads; the callback
        // hides it on success and on error alike.
        holder.progressBar.setVisibility(View.INVISIBLE);
        // The anonymous callback can only capture an effectively final local, so the holder is
        // copied into one.
        final InvitationViewHolder finalHolder = holder;
        // A non-empty admin picture URL is loaded with rounded corners. A null or empty one shows
        // the family icon for "Family member" or "Flatmate" (any case) and the guest icon for
        // anything else.
        if (invitation.getAdminImg() != null) {
            if (!invitation.getAdminImg().equals("")) {
                holder.progressBar.setVisibility(View.VISIBLE);
                Picasso.with(getContext())
                        .load(invitation.getAdminImg())
                        .transform(new RoundedTransformation(5, 0))
                        .into(holder.avatar, new Callback() {
                            @Override
                            public void onSuccess() {
                                finalHolder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                finalHolder.progressBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                if (invitation.getRole().equalsIgnoreCase("Family member")
                        || invitation.getRole().equalsIgnoreCase("Flatmate")) {
                    holder.avatar.setBackgroundResource(R.drawable.user_family);
                } else {
                    holder.avatar.setBackgroundResource(R.drawable.user_guest);
                }
            }
        } else {
            if (invitation.getRole().equalsIgnoreCase("Family member")
                    || invitation.getRole().equalsIgnoreCase("Flatmate")) {
                holder.avatar.setBackgroundResource(R.drawable.user_family);

            } else {
                holder.avatar.setBackgroundResource(R.drawable.user_guest);


            }
        }

        // Only the role name is wrapped in <b> tags, so it alone is bold once parsed as HTML; an
        // unrecognized role is shown as guest.
        if (invitation.getRole().equalsIgnoreCase("flatmate")) {
            holder.permissionText.setText(Html.fromHtml(getContext().getString(R.string.invited_as) + " <b>" +
                    getContext().getResources().getString(R.string.flatmate) + "</b>"));
        } else if (invitation.getRole().equalsIgnoreCase("family member")) {
            holder.permissionText.setText(Html.fromHtml(getContext().getString(R.string.invited_as) + " <b>" +
                    getContext().getResources().getString(R.string.family_member) + "</b>"));
        } else {
            holder.permissionText.setText(Html.fromHtml(getContext().getString(R.string.invited_as) + " <b>" +
                    getContext().getResources().getString(R.string.guest) + "</b>"));
        }

        holder.emailText.setText(invitation.getAdminEmail());
        holder.houseNameText.setText(invitation.getHomeName());


        // Listeners are set again on every bind so a recycled row acts on the invitation and
        // position it currently shows; both are captured as final for that.
        holder.declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CLICCO DECLINE","1");
                // Each stored notification of type "guest_request" whose message contains "invited
                // you in" is collected and cancelled, whichever invitation row was tapped. The
                // matches are removed after the loop, because removing inside the for-each would
                // throw ConcurrentModificationException. The pruned list is then written back to
                // the container.
                ArrayList<NotificationStored> notificationStored = container.getNotificationStored();
                ArrayList<NotificationStored> notificationstoredtoremove = new ArrayList<>();
                for(NotificationStored ns:notificationStored){
                    Log.d("CLICCO DECLINE","NS " +ns);
                    if (ns.getType().equals("guest_request") && ns.getMessage().contains("invited you in")){
                        Log.d("CLICCO DECLINE","NS inside " );
                        notificationstoredtoremove.add(ns);
                        nMgr.cancel(ns.getId());
                    }
                }
                notificationStored.removeAll(notificationstoredtoremove);
                container.setNotificationStored(notificationStored);

                // The host's progress dialog is shown before GuestNotificationFetchTask starts;
                // the task gets the host, the invitation id and the row position.
                if(getInvitedActivity!=null) {
                    getInvitedActivity.showProgressDialog(getInvitedActivity.getResources().getString(R.string.wait_a_moment));
                    new GuestNotificationFetchTask(getInvitedActivity, invitation.getId(), position)
                            .executeOnExecutor(threadPoolExecutor);
                }else{
                    invitationsActivity.showProgressDialog(invitationsActivity.getResources().getString(R.string.wait_a_moment));
                    new GuestNotificationFetchTask(invitationsActivity, invitation.getId(), position)
                            .executeOnExecutor(threadPoolExecutor);
                }

            }
        });

        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pruning of stored guest-request notifications as the decline handler, done
                // before the accept task starts.
                ArrayList<NotificationStored> notificationStored = container.getNotificationStored();
                ArrayList<NotificationStored> notificationstoredtoremove = new ArrayList<>();
                for(NotificationStored ns:notificationStored){
                    if (ns.getType().equals("guest_request") && ns.getMessage().contains("invited you in")){
                        notificationstoredtoremove.add(ns);
                        nMgr.cancel(ns.getId());
                    }
                }
                notificationStored.removeAll(notificationstoredtoremove);
                container.setNotificationStored(notificationStored);

                // AddUserToHomeTask receives the offered role, the current user's id, the admin id
                // and the home id; only the InvitationsActivity path also passes the row position.
                if(getInvitedActivity!=null) {
                    getInvitedActivity.showProgressDialog(getInvitedActivity.getResources().getString(R.string.adding_home_your_account));
                    new AddUserToHomeTask(getInvitedActivity, invitation.getRole(), user.getId(),
                            invitation.getAdminId(), invitation.getHomeId())
                            .executeOnExecutor(threadPoolExecutor);
                } else{
                    invitationsActivity.showProgressDialog(invitationsActivity.getResources().getString(R.string.adding_home_your_account));
                    new AddUserToHomeTask(invitationsActivity, invitation.getRole(), user.getId(),
                            invitation.getAdminId(), invitation.getHomeId(), position)
                            .executeOnExecutor(threadPoolExecutor);
                }

            }
        });


        // The state decides the row's controls: "declined" or "accepted" (any case) hides both
        // buttons and shows the matching label, and any other state shows the buttons and hides
        // both labels. Every branch sets all four views, so a recycled row carries nothing over
        // from its previous invitation.
        if (invitation.getState().equalsIgnoreCase("declined")) {
            holder.declineButton.setVisibility(View.GONE);
            holder.acceptButton.setVisibility(View.GONE);
            holder.declinedText.setVisibility(View.VISIBLE);
            holder.acceptedText.setVisibility(View.GONE);
        } else if (invitation.getState().equalsIgnoreCase("accepted")) {
            holder.declineButton.setVisibility(View.GONE);
            holder.acceptButton.setVisibility(View.GONE);
            holder.declinedText.setVisibility(View.GONE);
            holder.acceptedText.setVisibility(View.VISIBLE);
        } else {
            holder.declineButton.setVisibility(View.VISIBLE);
            holder.acceptButton.setVisibility(View.VISIBLE);
            holder.declinedText.setVisibility(View.GONE);
            holder.acceptedText.setVisibility(View.GONE);

        }


        return convertView;
    }


    /**
     * Caches one invitation row's child views so they are looked up only when the row is first
     * inflated.
     */
    class InvitationViewHolder {
        private CustomTextViewRegular emailText, houseNameText;
        private CustomTextViewRegular permissionText;
        private CustomTextViewRegular declinedText;
        private CustomTextViewRegular acceptedText;
        private ImageView declineButton, acceptButton;
        private ImageView avatar;
        private ProgressBar progressBar;
    }

}
