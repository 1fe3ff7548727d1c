/*
 * Lists home users by first name and ticks those whose id appears in a JSON array of users already
 * chosen. getView recycles the row layout, sets the name and asks userExists for each row, which
 * reparses the array elements one at a time until one matches.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.User;

public class UsersInIdAdapter extends ArrayAdapter<User>
{
    /**
     * Holds only the row being built in the current getView call.
     */
    private View itemView;
    /**
     * The same list handed to the superclass, read directly by position.
     */
    private List<User> allUsersInHome;
    private JSONArray usersAlreadySet;

    public UsersInIdAdapter(Context context, int resource, List<User> items, JSONArray usersAlreadySet)
    {
        super(context, resource, items);
        allUsersInHome = items;
        this.usersAlreadySet = usersAlreadySet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        itemView = convertView;

        if(itemView == null)
        {
            LayoutInflater vi = LayoutInflater.from(getContext());
            itemView = vi.inflate(R.layout.settings_listview_days, null);
        }

        CustomTextViewSemiBold textItem = (CustomTextViewSemiBold) itemView.findViewById(R.id.itemTextView);
        ImageView check = (ImageView) itemView.findViewById(R.id.imageViewCheck);

        textItem.setText(allUsersInHome.get(position).getFirstName());

        // Both branches set the tick, so a recycled row never keeps the previous user's tick.
        if(userExists(usersAlreadySet, allUsersInHome.get(position).getId()))
        {
            check.setVisibility(View.VISIBLE);
        }
        else
        {
            check.setVisibility(View.INVISIBLE);
        }

        return itemView;
    }

    /**
     * Each element is a {"id","name"} user object, or its JSON text; it matches when its "id"
     * equals the id. A null array ticks nobody.
     */
    private boolean userExists(JSONArray usersAlreadySet, String userId)
    {
        boolean exists = false;

        if(usersAlreadySet != null)
        {
            // The !exists test stops the scan at the first match.
            for(int i = 0; i < usersAlreadySet.length() && !exists; i++)
            {
                try
                {
                    // An element whose text is not a JSON object throws, is caught and counts as
                    // no match, and the scan moves on. A missing "id" reads as an empty string,
                    // and the comparison is case-sensitive.
                    exists = new JSONObject(usersAlreadySet.optString(i)).optString("id").equals(userId);
                }
                catch (JSONException e)
                {
                    exists = false;
                }
            }
        }

        return exists;
    }
}
