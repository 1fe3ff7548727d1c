/*
 * Fills ListView rows for invitations the user has sent, one HomeMember per row. Each row shows an
 * avatar, the invited role, the email, the home name and whether the invitation is still pending.
 * Rows are recycled through a holder stored in the view's tag, so every call resets the avatar
 * before it sets new content.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.RoundedTransformation;
import mobile.alfred.com.ui.settings.InvitationsActivity;

import unnamed.HomeMember;

public class OutgoingNotificationsAdapter extends ArrayAdapter<HomeMember> {

    /**
     * Same list that is given to the superclass; getView indexes it by position.
     */
    private List<HomeMember> listNotifications;


    /**
     * Cached child views of one row, created only when that row is first inflated.
     */
    class OutgoingNotificationViewHolder {
        private ImageView avatar;
        private CustomTextViewRegular permissionText;
        private CustomTextViewRegular emailText;
        private CustomTextViewRegular houseNameText;
        private CustomTextViewRegular statusText;
        private CustomTextViewRegular acceptedText;
    }

    public OutgoingNotificationsAdapter(InvitationsActivity context, int resource, List<HomeMember> notificationList) {
        super(context, resource, notificationList);
        this.listNotifications = notificationList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        OutgoingNotificationViewHolder holder;
        if (convertView == null) {
            holder = new OutgoingNotificationViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, then tagged with its holder so that recycled views skip
            // the lookups below.
            rowView = inflater.inflate(R.layout.outgoing_notification_item, null);

            holder.permissionText = (CustomTextViewRegular) rowView.findViewById(R.id.permission);
            holder.statusText = (CustomTextViewRegular) rowView.findViewById(R.id.view29);
            holder.acceptedText = (CustomTextViewRegular) rowView.findViewById(R.id.acceptedText);
            holder.avatar = (ImageView) rowView.findViewById(R.id.image);
            holder.emailText = (CustomTextViewRegular) rowView.findViewById(R.id.emailAccount);
            holder.houseNameText = (CustomTextViewRegular) rowView.findViewById(R.id.houseName);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (OutgoingNotificationViewHolder) rowView.getTag();
        }

        // RESET IMAGE
        holder.avatar.setImageBitmap(null);
        // Clearing the bitmap, the background and any pending Picasso load keeps a recycled row
        // from showing the previous member's avatar, and keeps a late load from landing on it.
        holder.avatar.setBackgroundResource(0);
        Picasso.with(getContext()).cancelRequest(holder.avatar);

        HomeMember notification = listNotifications.get(position);

        // SET THE IMAGE
        if (notification.getUserImg() != null) {
            // A non-null, non-empty image URL is loaded with Picasso; a null or empty one falls
            // back to a drawable chosen by role.
            if (!notification.getUserImg().equals("")) {
                Picasso.with(getContext()).load(notification.getUserImg()).transform(new RoundedTransformation(5, 0)).into(holder.avatar);
            } else {
                if (notification.getRole().equalsIgnoreCase("Family member") || notification.getRole().equalsIgnoreCase("Flatmate"))
                    holder.avatar.setBackgroundResource(R.drawable.user_family);
                else holder.avatar.setBackgroundResource(R.drawable.user_guest);
            }
        } else {
            // Roles "Family member" and "Flatmate", in any case, get the family icon and every
            // other role gets the guest icon. The label below uses the same test: "FLATMATE", for
            // example, shows the family icon and "invited as" followed by the bold flatmate
            // string, while any unmatched role reads as guest.
            if (notification.getRole().equalsIgnoreCase("Family member") || notification.getRole().equalsIgnoreCase("Flatmate"))
                holder.avatar.setBackgroundResource(R.drawable.user_family);
            else holder.avatar.setBackgroundResource(R.drawable.user_guest);
        }

        //Set the permission

        if (notification.getRole().equalsIgnoreCase("flatmate"))
            holder.permissionText.setText(Html.fromHtml(getContext().getString(R.string.invited_as) + " <b>" + getContext().getResources().getString(R.string.flatmate) + "</b>"));
        else if (notification.getRole().equalsIgnoreCase("family member"))
            holder.permissionText.setText(Html.fromHtml(getContext().getString(R.string.invited_as) + " <b>" + getContext().getResources().getString(R.string.family_member) + "</b>"));
        else
            holder.permissionText.setText(Html.fromHtml(getContext().getString(R.string.invited_as) + " <b>" + getContext().getResources().getString(R.string.guest) + "</b>"));

        holder.emailText.setText(notification.getUserEmail());

        //Set the house name
        holder.houseNameText.setText(notification.getHomeName());


        // Only the state "pending", in any case, shows acceptedText; every other state shows
        // statusText instead, so exactly one of the two is visible on each row.
        if (notification.getState().equalsIgnoreCase("pending")) {
            holder.acceptedText.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.GONE);
        } else {
            holder.acceptedText.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
        }

        return rowView;
    }
}
