/*
 * Shows the guest access codes of one lock as list rows. Each row has a name, an optional email,
 * formatted start and end times, and edit and remove buttons. getView fills a row from a
 * LockStateUser. Edit opens a detail screen with that entry attached. Remove asks for
 * confirmation, then shows progress on the host screen and sends a "delete_person" command for the
 * lock, carrying the current user's id and a JSON body with the guest's lock-user id. The
 * container and user are read from the application once, in the constructor.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.api.client.util.DateTime;

import java.util.Calendar;
import java.util.LinkedList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.entity.gideon.LockStateUser;
import mobile.alfred.com.ui.dashboard.locksettings.GuestCodeDetailActivity;
import mobile.alfred.com.ui.dashboard.locksettings.LockStateGuestsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.SmartDevice;
import unnamed.User;

public class GuestCodesAdapter extends ArrayAdapter<LockStateUser> {

	/**
	 * The same list handed to the ArrayAdapter superclass. getView reads its entries from here by
	 * position.
	 */
	private LinkedList<LockStateUser> items;
	private Container container;
	private LockStateGuestsActivity context;
	/**
	 * Holds whichever row getView built most recently, and is overwritten on every call.
	 */
	private View rowView;
	private SmartDevice myLock;
	/**
	 * Taken from the container at construction time. Its id is sent with every delete command.
	 */
	private User user;

	public GuestCodesAdapter(LockStateGuestsActivity context, int layoutResourceId, LinkedList<LockStateUser> items, SmartDevice myLock) {
		super(context, layoutResourceId, items);
		this.items = items;
		this.context = context;
		this.myLock = myLock;
		GideonApplication application = (GideonApplication) context.getApplication();
		this.container = application.getContainer();
		this.user = container.getUser();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reuses the recycled row when one is offered, and inflates a new row only otherwise.
		rowView = convertView;
		
		if(rowView == null){
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.guest_code_item, null);
		}
		
		final LockStateUser lockStateUser = items.get(position);

		CustomTextViewRegular guestName = (CustomTextViewRegular) rowView.findViewById(R.id.nameGuest);
        CustomTextViewRegular guestEmail = (CustomTextViewRegular) rowView.findViewById(R.id.emailGuest);

		ImageView editButton = (ImageView) rowView.findViewById(R.id.editUser);
		ImageView removeButton = (ImageView) rowView.findViewById(R.id.removeUser);

		CustomTextViewRegular start = (CustomTextViewRegular) rowView.findViewById(R.id.start);
		CustomTextViewRegular end = (CustomTextViewRegular) rowView.findViewById(R.id.end);

		// Converts the start and end values to epoch milliseconds through DateTime. Calendar then
		// splits them into fields using the device's default time zone.
		DateTime dateTimeStart = new DateTime(lockStateUser.getAttributes().getStart());
		DateTime dateTimeEnd = new DateTime(lockStateUser.getAttributes().getEnd());

		long startMillis = dateTimeStart.getValue();
		long endMillis = dateTimeEnd.getValue();


		Calendar calIn = Calendar.getInstance();
		Calendar calEnd = Calendar.getInstance();

		calIn.setTimeInMillis(startMillis);
		calEnd.setTimeInMillis(endMillis);
		
		int yearIn = calIn.get(Calendar.YEAR);
		// Calendar months count from zero, so 1 is added. For example, March is 2 and is displayed
		// as 3.
		int monthIn = calIn.get(Calendar.MONTH)+1;
		int dayIn = calIn.get(Calendar.DAY_OF_MONTH);

		int hourIn = calIn.get(Calendar.HOUR_OF_DAY);
		int minuteIn = calIn.get(Calendar.MINUTE);

		int yearEnd = calEnd.get(Calendar.YEAR);
		int monthEnd= calEnd.get(Calendar.MONTH)+1;
		int dayEnd = calEnd.get(Calendar.DAY_OF_MONTH);

		int hourEnd = calEnd.get(Calendar.HOUR_OF_DAY);
		int minuteEnd = calEnd.get(Calendar.MINUTE);

		guestName.setText(lockStateUser.getAttributes().getName());

        // The email line is hidden both when the email is null and when it is the literal text
        // "null".
        if(lockStateUser.getAttributes().getEmail() != null) {
            if (!lockStateUser.getAttributes().getEmail().equals("null")) {
                guestEmail.setVisibility(View.VISIBLE);
                guestEmail.setText(lockStateUser.getAttributes().getEmail());
            } else
            {
                guestEmail.setVisibility(View.GONE);
            }
        } else {
            guestEmail.setVisibility(View.GONE );
        }

        // Pads single-digit hours and minutes to two digits, so hour 9 and minute 5 become
        // "09:05". Day and month are left unpadded.
        String strHourIn = hourIn + "";
		if(strHourIn.length() == 1) strHourIn = "0" + strHourIn;
		
        String strMinuteIn = minuteIn + "";
		if(strMinuteIn.length() == 1) strMinuteIn = "0" + strMinuteIn;
		
        String strHourOut = hourEnd + "";
		if(strHourOut.length() == 1) strHourOut = "0" + strHourOut;
		
        String strMinuteOut = minuteEnd + "";
		if(strMinuteOut.length() == 1) strMinuteOut = "0" + strMinuteOut;

		// Html.fromHtml makes the start and "at" labels bold. The line reads as the label, then
		// day/month/year, then the at label and HH:mm.
		start.setText(Html.fromHtml("<strong>"+ context.getString(R.string.start) +"</strong> " + dayIn +"/"+ monthIn +"/"+ yearIn +" <strong>"+context.getString(R.string.at_duepunti)+"</strong> " + strHourIn + ":" + strMinuteIn));
		end.setText(Html.fromHtml("<strong>"+ context.getString(R.string.end) +"</strong> " + dayEnd +"/"+ monthEnd +"/"+ yearEnd + " <strong>"+context.getString(R.string.at_duepunti)+"</strong> " + strHourOut + ":" + strMinuteOut));

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("cliccato su editGuest", "lockStateUser " + lockStateUser);
				Intent myIntent = new Intent(context, GuestCodeDetailActivity.class);
				// Passes the whole entry to the detail screen under the key "lockStateGuest".
				myIntent.putExtra("lockStateGuest",lockStateUser);
				context.startActivity(myIntent);

			}
		});

		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirm(lockStateUser);
			}
		});
		
		return rowView;
	}

	/**
	 * Removal waits for confirmation. Only the positive button has a callback, which sends the
	 * delete.
	 */
	private void showConfirm(final LockStateUser lockStateUser) {
		new MaterialDialog.Builder(context)
				.title(context.getResources().getString(R.string.confirm))
				.content(R.string.remove_this_guest)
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
						// Progress is shown on the host screen before the command is built and
						// sent.
						context.showProgress(context.getResources().getString(R.string.wait_a_moment));

						JSONObject parametri = new JSONObject();
                        try {
                            // The body is {"lock_user_id": id}. If building the JSON throws, the
                            // stack trace is printed and no command is sent.
                            parametri.put("lock_user_id", lockStateUser.getId());

                            // Sends "delete_person" to this adapter's lock, with the current
                            // user's id and the JSON string as its arguments.
                            CommandSender.sendDeviceThreeArgCommand(context, myLock, "delete_person", user.getId(), parametri.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
				})
				.show();
	}
}
