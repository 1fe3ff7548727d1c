/*
 * Lists the users that have codes on one lock, showing each name and, when present, an email. Each
 * row has two actions: edit opens the detail screen with that user as an extra, and remove asks
 * for confirmation. On confirm, the activity's progress indicator is shown and a "delete_person"
 * command is sent for the lock. The command carries the lock user's id as JSON and the current
 * account user's id. The constructor reads that account user from the application's container, and
 * the list itself is not changed here.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.entity.gideon.LockStateUser;
import mobile.alfred.com.ui.dashboard.locksettings.LockStateUsersActivity;
import mobile.alfred.com.ui.dashboard.locksettings.UserCodeDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.SmartDevice;
import unnamed.User;

public class UserCodesAdapter extends ArrayAdapter<LockStateUser> {

    private List<LockStateUser> items;
    /**
     * Typed as the concrete activity rather than Context because the confirm callback calls its
     * showProgress.
     */
    private LockStateUsersActivity context;
    private SmartDevice myLock;
    /**
     * Its id goes with every delete command this adapter sends.
     */
    private User user;

    public UserCodesAdapter(LockStateUsersActivity context, int textViewResourceId, List<LockStateUser> items, SmartDevice lock) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
        this.myLock = lock;
        // The cast throws ClassCastException if the application object is of another type.
        user = ((GideonApplication) context.getApplication()).getContainer().getUser();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.user_code_item, null);
        }

        // Final so both click listeners capture this row's user rather than whatever the position
        // holds later.
        final LockStateUser lockStateUser = items.get(position);

        CustomTextViewRegular tvName = (CustomTextViewRegular) v.findViewById(R.id.nameUser);
        CustomTextViewRegular tvEmail = (CustomTextViewRegular) v.findViewById(R.id.userEmail);
        ImageView editUser = (ImageView) v.findViewById(R.id.editUser);
        ImageView removeUser = (ImageView) v.findViewById(R.id.removeUser);

        tvName.setText(lockStateUser.getAttributes().getName());

        // The email is hidden both when it is null and when it is the literal four-letter string
        // "null". Otherwise it is shown with a leading space.
        if (lockStateUser.getAttributes().getEmail() != null) {

            if(!lockStateUser.getAttributes().getEmail().equals("null")){
                tvEmail.setVisibility(View.VISIBLE);
                tvEmail.setText(" " + lockStateUser.getAttributes().getEmail());
            }else {
                tvEmail.setVisibility(View.GONE);
            }
        } else {
            tvEmail.setVisibility(View.GONE);
        }


        editUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, UserCodeDetailActivity.class);
                // putExtra with an object compiles only because LockStateUser is Serializable or
                // Parcelable, and the detail screen reads it back under the key "lockStateUser".
                i.putExtra("lockStateUser", lockStateUser);
                context.startActivity(i);
            }
        });

        // Set again on every bind so a recycled row removes the user now shown, not the one from
        // its previous use.
        removeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirm(lockStateUser);
            }
        });

        return v;
    }

    private void showConfirm(final LockStateUser lockStateUser){

        // Builds the confirmation dialog: the red positive button removes and the grey negative
        // button just dismisses, since it has no handler here.
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.confirm))
                .content(R.string.remove_user)
                .titleColor(context.getResources().getColor(R.color.blu_gideon))
                .contentColor(context.getResources().getColor(R.color.blu_gideon))
                .negativeColor(context.getResources().getColor(R.color.grey_gideon))
                .icon(context.getResources().getDrawable(R.drawable.errore))
                .positiveColor(context.getResources().getColor(R.color.red))
                .positiveText(context.getResources().getString(R.string.remove))
                .negativeText(context.getResources().getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // The progress indicator appears before the command is sent, and nothing
                        // in this adapter hides it or drops the row.
                        context.showProgress(context.getResources().getString(R.string.wait_a_moment));
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Params become a string such as {"lock_user_id": <id>}. If put
                            // throws, the command is skipped and the exception is only printed.
                            jsonObject.put("lock_user_id", lockStateUser.getId());
                            CommandSender.sendDeviceParamCommand(context, myLock, "delete_person", user.getId(), jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();

    }
}
