/*
 * Shows the users chosen for an email or notification trick as removable entries, followed by one
 * footer row that opens a dialog to add more. The footer sits at position userSelected.size();
 * getItemViewType detects that position and getItemCount adds one row for it. Both the delete
 * button and the footer send their action to the activity's email fragment when it exists and is
 * visible, and otherwise to its notification fragment.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.tricks.TricksActivity;

import unnamed.User;

public class AdapterUsersEmail extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int FOOTER_VIEW = 1;
    /**
     * This adapter never changes the list itself; removal goes through a fragment's removeUser.
     */
    private final ArrayList<User> userSelected;
    private TricksActivity tricksActivity;

    public AdapterUsersEmail(TricksActivity tricksActivity, ArrayList<User> userSelected) {
        this.tricksActivity = tricksActivity;
        this.userSelected = userSelected;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("getItemViewType_", "" + viewType);
        if (viewType == FOOTER_VIEW) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer, parent, false);
            return new FooterViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_email, parent, false);
        return new EmailViewHolder(v);

    }


    /**
     * With two users, positions 0 and 1 get the base class's default type 0 and position 2 gets
     * FOOTER_VIEW.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == userSelected.size()) {
            return FOOTER_VIEW;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer needs no binding, because its click listener is set in its constructor.
        if (holder instanceof EmailViewHolder) {

            EmailViewHolder usersHolder = (EmailViewHolder) holder;
            // Entries whose id is CUSTOM_EMAIL, in any case, show their email address, while other
            // users show their first name; getId must not return null, since equalsIgnoreCase is
            // called on it.
            if (userSelected.get(position).getId().equalsIgnoreCase("CUSTOM_EMAIL")) {
                usersHolder.nameText.setText(userSelected.get(position).getEmail());
            } else {
                usersHolder.nameText.setText(userSelected.get(position).getFirstName());
            }
            // position is captured when the row is bound, so the listener removes whichever user
            // was at that index at bind time.
            usersHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The email fragment takes precedence when it is visible; in every other case
                    // notificationFragment is used, so it must exist then.
                    if (tricksActivity.emailFragment!=null&&tricksActivity.emailFragment.isVisible()) {
                        tricksActivity.emailFragment.removeUser(userSelected.get(position));

                    }else {
                        tricksActivity.notificationFragment.removeUser(userSelected.get(position));
                    }


                }
            });
            // A TextView must be selected to run a marquee, if its layout enables one.
            usersHolder.nameText.setSelected(true);
        }


    }

    @Override
    public int getItemCount() {
        // A null list yields no rows, not even the footer. An empty list yields only the footer,
        // which is the same count as size + 1.
        if (userSelected == null) {
            return 0;
        }
        if (userSelected.size() == 0) {
            // Only the footer view is shown
            return 1;
        }

        // Add extra view to show the footer view
        return userSelected.size() + 1;
    }

    class EmailViewHolder extends RecyclerView.ViewHolder {
        private CustomTextViewBold deleteButton;
        private CustomTextViewRegular nameText;

        EmailViewHolder(View itemView) {
            super(itemView);
            deleteButton = (CustomTextViewBold) itemView.findViewById(R.id.deleteUser);
            nameText = (CustomTextViewRegular) itemView.findViewById(R.id.nameUser);
        }


    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tricksActivity.emailFragment!=null&&tricksActivity.emailFragment.isVisible()) {
                        tricksActivity.emailFragment.showUsersDialog();

                    }else {
                        tricksActivity.notificationFragment.showUsersDialog();
                    }
                }
            });
        }

    }
}
