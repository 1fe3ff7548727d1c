/*
 * Builds each row in code as a horizontal LinearLayout holding the inflated resource TextView and
 * a delete ImageView, and recognises its own recycled rows by the TextView kept in the row's tag.
 * The delete button opens confirmDelete, whose positive button calls the screen's deleteAccount
 * with the account id and the signed-in user's id. The Geeny title opens confirmChangeGeeny, which
 * shows the screen's progress dialog and runs RemoveAccountTask. Every listener is set again on
 * each getView call, because a recycled row still holds listeners bound to the account it showed
 * before.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.settings.ConnectedAccountsActivity;

import unnamed.LinkedAccount;
import unnamed.RemoveAccountTask;

/**
 * Rows of the connected accounts screen: each linked account's brand and user name, with a
 * delete button that (after a confirmation) asks the screen to remove the account. Guests get
 * no delete button. A Geeny account's row offers to change the Geeny account. The list is the
 * screen's own, so notifyDataSetChanged shows its changes.
 */
public class SettingsDevicesAccountsListViewAdapter extends ArrayAdapter<LinkedAccount> {

    /**
     * The resource has to inflate to a TextView, since getView casts the inflated view to one.
     */
    private final int resource;
    private final ConnectedAccountsActivity activity;
    /**
     * Fixed for the adapter's lifetime; a guest's rows get neither the delete button nor the Geeny
     * change action.
     */
    private final boolean userIsGuest;

    public SettingsDevicesAccountsListViewAdapter(Context context, int resource, List<LinkedAccount> accounts,
                                                  ConnectedAccountsActivity activity, boolean userIsGuest) {
        super(context, resource, accounts);
        this.resource = resource;
        this.activity = activity;
        this.userIsGuest = userIsGuest;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView title;
        ImageView delete;
        // A convertView is reused only when it is a row this adapter built, which is recognised by
        // its TextView tag; in such a row the title is child 0 and the delete button child 1. Any
        // other view, or none, leads to a new row.
        if (convertView instanceof LinearLayout && convertView.getTag() instanceof TextView) {
            row = (LinearLayout) convertView;
            title = (TextView) row.getTag();
            delete = (ImageView) row.getChildAt(1);
        } else {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The row resource (a TextView such as simple_list_item_1) shows the account.
            title = (TextView) LayoutInflater.from(activity).inflate(resource, row, false);
            // Width 0 with weight 1 gives the title all the width the delete icon leaves.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            delete = new ImageView(activity);
            delete.setImageResource(android.R.drawable.ic_menu_delete);
            // 12 dp of padding, 36 px at density 3, makes the icon's touch area larger than the
            // icon itself.
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            delete.setPadding(padding, padding, padding, padding);
            delete.setContentDescription(activity.getString(R.string.delete_account));
            row.addView(delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(title);
        }

        final LinkedAccount account = getItem(position);
        String username = account.getAccountUsername();
        // With a user name the row shows the brand on one line and the name beneath it; a null or
        // empty name shows the brand alone.
        title.setText(username != null && !username.isEmpty() ? account.getBrand() + "\n" + username : account.getBrand());

        // A Geeny account is changed by signing in again: tapping its row removes it and opens the
        // Geeny sign-in (the screen's openChangeUser, reached through RemoveAccountTask).
        title.setOnClickListener(userIsGuest || !"geeny".equalsIgnoreCase(account.getBrand()) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmChangeGeeny(account);
            }
        });
        // A new delete listener is set on each call because the previous one captured the account
        // the recycled row showed before.
        if (userIsGuest) {
            delete.setVisibility(View.GONE);
            delete.setOnClickListener(null);
        } else {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(account);
                }
            });
        }
        return row;
    }

    private void confirmChangeGeeny(final LinkedAccount account) {
        // Cancel only closes the dialog; the account is removed, and the progress dialog shown,
        // only after the positive button.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.change_geeny_account)
                .setMessage(activity.getString(R.string.confirm_remove_geeny_account) + ": " + account.getAccountUsername()
                        + "\n\n" + activity.getString(R.string.confirm_remove_geeny_account_2))
                .setPositiveButton(R.string.change_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.showProgressDialog(activity.getString(R.string.wait_a_moment));
                        new RemoveAccountTask(activity, account).execute();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void confirmDelete(final LinkedAccount account) {
        String username = account.getAccountUsername();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete_account)
                .setMessage(account.getBrand() + (username != null ? " " + username : "") + "\n\n"
                        + activity.getString(R.string.do_you_want_to_proceed))
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The backend removes an account for the signed-in user.
                        String userId = ((GideonApplication) activity.getApplication()).getContainer().getUser().getId();
                        activity.deleteAccount(account.getId(), userId);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
