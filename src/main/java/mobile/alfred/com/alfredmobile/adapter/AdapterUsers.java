/*
 * Lists users in the trick editor, each row showing a name, role, email, a rounded avatar and a
 * checkbox that adds or removes the user from a selection list shared with the caller. Binding
 * clears and then resets the checkbox listener, so recycling a row never changes the selection.
 * Each change shows or hides the activity's right button depending on whether anyone is still
 * selected.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.RoundedTransformation;
import mobile.alfred.com.ui.tricks.TricksActivity;

import unnamed.User;

public class AdapterUsers extends RecyclerView.Adapter<AdapterUsers.UserViewHolder> {
    private ArrayList<User> listUsers;
    private TricksActivity tricksActivity;
    /**
     * Mutated in place by the checkbox listener; membership is tested with contains and removal
     * with remove, so both depend on User's equals.
     */
    private ArrayList<User> listSelectedUsers;

    public AdapterUsers(TricksActivity tricksActivity, ArrayList<User> listUsers, ArrayList<User> listSelectedUsers) {

        this.listUsers = listUsers;
        this.tricksActivity = tricksActivity;
        this.listSelectedUsers = listSelectedUsers;
    }


    @Override
    public int getItemCount() {

        return listUsers.size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_tricks, parent, false);

        return new UserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final User user = listUsers.get(position);
        holder.nameText.setText(user.getFirstName());
        holder.roleText.setText(user.getRole());
        holder.emailText.setText(user.getEmail());

        // Cancels any avatar load still pending for this recycled view, so an earlier user's image
        // cannot arrive after this row is bound.
        Picasso.with(tricksActivity).cancelRequest(holder.avatarImage);
        // A null URL and an empty URL both fall back to the default drawable; only a non-empty URL
        // is loaded, with RoundedTransformation(5, 0).
        if (user.getImageUrl() != null) {
            if (!user.getImageUrl().equals("")) {
                Picasso.with(tricksActivity).load(user.getImageUrl()).transform(new RoundedTransformation(5, 0)).into(holder.avatarImage);
            } else {
                holder.avatarImage.setImageResource(R.drawable.image);
            }
        } else {
            holder.avatarImage.setImageResource(R.drawable.image);
        }
        // The listener is removed before setChecked; otherwise restoring a recycled row's state
        // would fire the previous row's listener and add or remove the wrong user.
        holder.selectCheckBox.setOnCheckedChangeListener(null);
        if (listSelectedUsers.contains(user)) {
            holder.selectCheckBox.setChecked(true);
        } else {
            holder.selectCheckBox.setChecked(false);
        }
        holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking adds the user and always shows the right button. Unchecking removes an
                // equal entry and hides the button only when the list ends up empty: with two
                // selected and one unchecked, it stays visible.
                if (isChecked) {
                    listSelectedUsers.add(user);
                    tricksActivity.rightButton.setVisibility(View.VISIBLE);


                } else {
                    listSelectedUsers.remove(user);
                    if (listSelectedUsers.size() == 0)
                        tricksActivity.rightButton.setVisibility(View.INVISIBLE);
                    else
                        tricksActivity.rightButton.setVisibility(View.VISIBLE);

                }
            }
        });
    }


    class UserViewHolder extends RecyclerView.ViewHolder {
        private CustomTextViewSemiBold nameText;
        private CustomTextViewRegular roleText;
        private CustomTextViewItalic emailText;
        private CheckBox selectCheckBox;
        private ImageView avatarImage;


        /**
         * Looks up each child view once per holder, so binding does not repeat findViewById.
         */
        UserViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.imageView17);
            nameText = (CustomTextViewSemiBold) itemView.findViewById(R.id.name);
            roleText = (CustomTextViewRegular) itemView.findViewById(R.id.role);
            emailText = (CustomTextViewItalic) itemView.findViewById(R.id.email);
            selectCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }
}
