/*
 * Lists home users by first name and ticks those whose id occurs in a JSON object of users already
 * chosen. getView recycles the row layout, sets the name and asks userExists for each row, which
 * searches the object's JSON text instead of walking its structure.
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

import org.json.JSONObject;

import unnamed.User;

public class UsersInLocationAdapter extends ArrayAdapter<User>
{
    private View itemView;
    /**
     * The same list handed to the superclass, read directly by position.
     */
    private List<User> allUsersInHome;
    private JSONObject usersAlreadySet;
    private String myId;
    public UsersInLocationAdapter(Context context, int resource, List<User> items, JSONObject usersAlreadySet, String myId)
    {
        super(context, resource, items);
        allUsersInHome = items;
        this.usersAlreadySet = usersAlreadySet;
        this.myId = myId;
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
     * Whole quoted-string test on the object's JSON text, so an id found in a key counts the same as
     * one in a value. A null object ticks nobody.
     */
    private boolean userExists(JSONObject usersAlreadySet, String userId)
    {
        boolean exists = false;

        if(usersAlreadySet != null)
        {
            String usersAlreadySetString = usersAlreadySet.toString();
            // Quoting stops partial matches: with {"a":"42"}, id "42" finds "\"42\"" and ticks,
            // while id "4" looks for "\"4\"" and does not.
            exists = (usersAlreadySetString.contains(JSONObject.quote(userId)));
        }

        return exists;
    }
}
