/*
 * Lists the home's users by first name and shows a check next to each one whose email appears in a
 * JSONArray of users already set. getView fills the row, userExists treats a null array as empty,
 * and containsEmail scans the array entries. The array is held by reference and read on every
 * getView.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.User;

public class UsersInEmailAdapter extends ArrayAdapter<User> {

    private List<User> allUsersInHome;
    /**
     * May be null, in which case no row is checked.
     */
    private JSONArray usersAlreadySet;
    private View v;

    public UsersInEmailAdapter(Context context, int textViewResourceId, List<User> allUsersInHome, JSONArray usersAlreadySet) {
        super(context, textViewResourceId, allUsersInHome);
        this.allUsersInHome = allUsersInHome;
        this.usersAlreadySet = usersAlreadySet;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.settings_listview_days, null);
        }

        CustomTextViewSemiBold tv = (CustomTextViewSemiBold) v.findViewById(R.id.itemTextView);
        ImageView image = (ImageView) v.findViewById(R.id.imageViewCheck);

        // Rows show first names while the check is decided by email, so two users sharing a first
        // name can differ only in their check.
        tv.setText(allUsersInHome.get(position).getFirstName());


        // Visibility is set on both paths because a recycled row keeps its last state.
        if (userExists(usersAlreadySet, allUsersInHome.get(position).getEmail())) {
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.INVISIBLE);
        }

        return v;

    }

    /**
     * A null array means nobody is checked. Otherwise the email must equal an entry of the
     * array or a value of an object entry, so entries can be plain strings or objects that contain the email.
     */
    private boolean userExists(JSONArray usersAlreadySet, String userEmail) {
        if (usersAlreadySet != null && containsEmail(usersAlreadySet, userEmail)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean containsEmail(JSONArray array, String email) {
        for (int i = 0; i < array.length(); i++) {
            // opt returns null instead of throwing for a missing index, and null entries fall
            // through to the next index.
            Object entry = array.opt(i);
            if (entry instanceof JSONObject) {
                JSONObject obj = (JSONObject) entry;
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    if (String.valueOf(obj.opt(keys.next())).equals(email)) {
                        return true;
                    }
                }
            } else if (entry != null && String.valueOf(entry).equals(email)) {
                return true;
            }
        }
        return false;
    }
}
