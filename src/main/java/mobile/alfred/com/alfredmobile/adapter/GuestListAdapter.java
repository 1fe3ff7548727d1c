/*
 * Shows each HomeMember as a row with the member's email, an avatar and an "invited as" line
 * naming the role. Rows are recycled: getView inflates pending_guest_item only when no convertView
 * is given, caches its views in a GuestViewHolder stored as the view's tag, and reads that holder
 * back otherwise.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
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
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.RoundedTransformation;

import unnamed.HomeMember;

public class GuestListAdapter extends ArrayAdapter<HomeMember> {

    /**
     * Used to look up the invited_as string and the role name when building the permission text.
     */
    private final Context context;

    public GuestListAdapter(Context context, int textViewResourceId, List<HomeMember> items) {
        super(context, textViewResourceId, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuestViewHolder holder;
        // A null convertView means there is no row to reuse, so the child views are looked up once
        // here and the holder travels with the view as its tag.
        if (convertView == null) {
            holder = new GuestViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.pending_guest_item, null);
            holder.emailText = convertView.findViewById(R.id.email);
            holder.permissionText = convertView.findViewById(R.id.permission);
            holder.avatar = convertView.findViewById(R.id.imageView25);
            convertView.setTag(holder);
        } else {
            holder = (GuestViewHolder) convertView.getTag();
        }

        HomeMember element = getItem(position);
        Log.d("GuestNotification", element + "");

        // Clearing bitmap and background and cancelling any load still aimed at this ImageView
        // keeps a slow download for an earlier position from landing in this recycled row.
        holder.avatar.setImageBitmap(null);
        holder.avatar.setBackgroundResource(0);
        Picasso.with(getContext()).cancelRequest(holder.avatar);
        // A non-empty image URL is loaded with rounded corners; a null or empty one falls back to
        // a bundled icon chosen by role.
        if (element.getUserImg() != null) {
            if (!element.getUserImg().equals("")) {
                Picasso.with(getContext())
                        .load(element.getUserImg())
                        .transform(new RoundedTransformation(5, 0))
                        .into(holder.avatar);
            } else {
                // Roles are compared without case: "family member" and "flatmate" get the family
                // icon, and any other role gets the guest icon.
                if (element.getRole().equalsIgnoreCase("family member")
                        || element.getRole().equalsIgnoreCase("flatmate")) {
                    holder.avatar.setBackgroundResource(R.drawable.user_family);
                } else {
                    holder.avatar.setBackgroundResource(R.drawable.user_guest);
                }
            }
        } else {
            if (element.getRole().equalsIgnoreCase("family member")
                    || element.getRole().equalsIgnoreCase("flatmate")) {
                holder.avatar.setBackgroundResource(R.drawable.user_family);
            } else {
                holder.avatar.setBackgroundResource(R.drawable.user_guest);
            }
        }

        holder.emailText.setText(element.getUserEmail());

        // Only the role name sits inside <b> tags, so after HTML parsing it alone is bold; any
        // role other than the two named ones is shown as guest.
        if (element.getRole().equalsIgnoreCase("flatmate")) {
            holder.permissionText.setText(
                    Html.fromHtml(context.getString(R.string.invited_as) + " <b>"
                            + context.getResources().getString(R.string.flatmate) + "</b>"));
        } else if (element.getRole().equalsIgnoreCase("family member")) {
            holder.permissionText.setText(
                    Html.fromHtml(context.getString(R.string.invited_as) + " <b>"
                            + context.getResources().getString(R.string.family_member) + "</b>"));
        } else {
            holder.permissionText.setText(
                    Html.fromHtml(context.getString(R.string.invited_as) + " <b>"
                            + context.getResources().getString(R.string.guest) + "</b>"));
        }
        return convertView;
    }


    /**
     * Caches the three child views of one row so findViewById runs only when a row is first
     * inflated.
     */
    class GuestViewHolder {
        private CustomTextViewRegular emailText;
        private CustomTextViewRegular permissionText;
        private ImageView avatar;
    }
}
