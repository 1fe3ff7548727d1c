/*
 * Lists the accesses of one lock user, one MediaInfo per row, and lets each one be revoked.
 * Tapping a row's remove icon opens a confirmation dialog. Confirming shows the activity's
 * progress dialog and sends a "remove_access" command through CommandSender to the device whose id
 * is the item's url. The lock user id and the item's short name go along as JSON arguments.
 */
package mobile.alfred.com.alfredmobile.adapter;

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
import mobile.alfred.com.ui.dashboard.locksettings.AllUserAccessesActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.CommandSender;
import unnamed.MediaInfo;
import unnamed.User;

public class PersonAccessesAdapter extends ArrayAdapter<MediaInfo> {

    private List<MediaInfo> items;
    private AllUserAccessesActivity context;
    private LockStateUser lockUser;
    private User user;

    public PersonAccessesAdapter(AllUserAccessesActivity context, int resource, List<MediaInfo> items, LockStateUser lockUser) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        this.lockUser = lockUser;
        // The signed-in user is read once, from the application container, when the adapter is
        // built; its id goes with every revoke command.
        this.user = ((GideonApplication) context.getApplication()).getContainer().getUser();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // Only the layout is reused for recycled rows; the child views are looked up again on
            // every call.
            v = vi.inflate(R.layout.access_person, null);

        }

        final MediaInfo mediaInfo = items.get(position);

        CustomTextViewRegular nameText = (CustomTextViewRegular) v.findViewById(R.id.nameLock);
        ImageView remove = (ImageView) v.findViewById(R.id.removeLockAccess);


        // The row label comes from the item's getThumbnailUrl value as it stands.
        nameText.setText(mediaInfo.getThumbnailUrl());

        // A new listener is set on every call, so a recycled row revokes the item it now shows
        // rather than the one it showed before.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirm(mediaInfo);
            }
        });

        return v;

    }


    private void showConfirm(final MediaInfo mediaInfo) {
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.confirm))
                .content(R.string.revoke_access)
                .titleColor(context.getResources().getColor(R.color.blu_gideon))
                .contentColor(context.getResources().getColor(R.color.blu_gideon))
                .negativeColor(context.getResources().getColor(R.color.grey_gideon))
                .icon(context.getResources().getDrawable(R.drawable.errore))
                .positiveText(context.getResources().getString(R.string.revoke))
                .negativeText(context.getResources().getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        context.showProgressDialog(context.getString(R.string.wait_a_moment));
                        // Arguments are sent as a JSON string such as
                        // {"lock_user_id":"L","access_id":"S"}; a JSONException skips the send.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("lock_user_id", lockUser.getId());
                            jsonObject.put("access_id", mediaInfo.getShortName());

                            // The target device is a SmartDevice that holds only the id taken from
                            // the item's url.
                            SmartDevice myLock = new SmartDevice();
                            myLock.setId(mediaInfo.getUrl());

                            CommandSender.sendDeviceThreeArgCommand(context, myLock, "remove_access", user.getId(), jsonObject.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }).show();
    }

}
