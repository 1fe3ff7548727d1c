/*
 * Renders a timeline of DeviceEvent items, where items of type "day" become header rows and every
 * other item becomes an event row. An event row shows its message with the text after " by " in
 * bold, an HH:mm time, an icon chosen from the event type and then the device type, room type or
 * scenario name, a connector bar whose visibility depends on the next item, and a user picture
 * loaded with Picasso. getView stores the row being bound in the holder field and the item in the
 * logEvent field, and the private set*Image and setTimestamp helpers read those fields. The
 * helpers are therefore only valid during getView, after both fields are assigned. Each position
 * is given its own view type, so a recycled view always comes from the same position and a header
 * layout is never reused for an event row.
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

import java.util.Calendar;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.CircleTransformation;
import mobile.alfred.com.ui.timeline.TimelineActivity;

import unnamed.DeviceEvent;

public class AdapterTimeline extends ArrayAdapter<DeviceEvent> {
    /**
     * The item currently being bound, assigned in getView and read by every private helper.
     */
    private DeviceEvent logEvent;
    /**
     * The same list given to the super constructor, used here only for size checks that find the
     * last row and the next item.
     */
    private List<DeviceEvent> listLogEvent;
    /**
     * Supplies the layout inflater service and the context for Picasso.
     */
    private final TimelineActivity activity;
    /**
     * The holder of the row currently being bound; the image and timestamp helpers write into it.
     */
    private Holder holder;

    public AdapterTimeline(final TimelineActivity a, int textViewResourceId, List<DeviceEvent> objects) {
        super(a, textViewResourceId, objects);
        activity = a;
        listLogEvent = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Concatenating with "" turns a null type into the string "null", so equalsIgnoreCase
        // cannot throw and a type-less item gets the normal log_item layout.
        final String toType = "" + getItem(position).getType();
        // A new holder is attached as the tag when a view is inflated, and is replaced by the
        // stored tag when a view is recycled.
        holder = new Holder();

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (toType.equalsIgnoreCase("day")) {
                convertView = inflater.inflate(R.layout.special_log_item, null);
            } else {
                convertView = inflater.inflate(R.layout.log_item, null);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Views are looked up on every bind rather than once at inflation, so the holder always
        // points at this row's views.
        if (toType.equalsIgnoreCase("day")) {
            holder.nameDay = (CustomTextViewRegular) convertView.findViewById(R.id.nameSpecialItem);

            if (holder.nameDay != null)
                holder.nameDay.setText("" + getItem(position).getAction());
        } else {
            holder.deviceAction = (CustomTextViewRegular) convertView.findViewById(R.id.deviceAction);
            holder.deviceImage = (ImageView) convertView.findViewById(R.id.imageView10);
            holder.barraImage = convertView.findViewById(R.id.barraImage);
            holder.timeStamp = (CustomTextViewRegular) convertView.findViewById(R.id.timeStamp);
            holder.userImg = (ImageView) convertView.findViewById(R.id.unknownUser);

            // logEvent must be set before setTimestamp and the image helpers run, since they read
            // it instead of taking parameters.
            logEvent = getItem(position);
            if (logEvent != null) {
                if (logEvent.getMessage() != null) {
                    if (!logEvent.getMessage().contains(" by ")) {
                        holder.deviceAction.setText(logEvent.getMessage());
                    } else {
                        // The part after " by " is shown in bold
                        String str = logEvent.getMessage();
                        // Splits at the first " by " and skips its four characters, so "Light on
                        // by user" renders as "Light on by <strong>user</strong>"; any later " by
                        // " stays inside the bold part.
                        String part1 = str.substring(0, str.indexOf(" by "));
                        String part2 = str.substring(str.indexOf(" by ") + 4);
                        holder.deviceAction.setText(Html.fromHtml(part1 + " by <strong>" + part2 + "</strong>"));
                    }

                    if (logEvent.getTimestamp() != null) {
                        setTimestamp();
                    }

                    // The null check on getType is needed because a switch on a null String throws
                    // NullPointerException.
                    if (logEvent.getType() != null && holder.deviceAction != null && holder.deviceImage != null) {
                        switch (logEvent.getType()) {
                            // The account icon is set first as a fallback: if setDeviceImage or
                            // setRoomImage finds no matching type, that icon stays.
                            case "action":
                                holder.deviceImage.setImageResource(R.drawable.activity_account);
                                if (logEvent.getDeviceId() != null) {
                                    setDeviceImage();
                                } else if (logEvent.getRoomId() != null) {
                                    setRoomImage();
                                } else if (logEvent.getAccountId() != null) {
                                    holder.deviceImage.setImageResource(R.drawable.activity_account);
                                }
                                break;
                            case "brain":
                                holder.deviceImage.setImageResource(R.drawable.activity_brain);
                                break;
                            case "useraction":
                                holder.deviceImage.setImageResource(R.drawable.activity_faccina);
                                break;
                            case "rule":
                                holder.deviceImage.setImageResource(R.drawable.activity_tricks);
                                break;
                            case "scenario":
                                setScenarioImage();
                                break;
                        }
                    }

                    // The connector bar is INVISIBLE on the last row (the space is kept), GONE
                    // when the next item is a day header, and VISIBLE otherwise; if the next item
                    // or its type is null, the bar keeps its current visibility.
                    if (holder.barraImage != null) {
                        // For a list of three events, position 2 is the last row and its bar is
                        // hidden.
                        if (position == listLogEvent.size() - 1) {
                            holder.barraImage.setVisibility(View.INVISIBLE);
                        } else {
                            if (position + 1 < listLogEvent.size()) {
                                DeviceEvent event = getItem(position + 1);
                                if (event != null && event.getType() != null) {
                                    if (event.getType().equals("day")) {
                                        holder.barraImage.setVisibility(View.GONE);
                                    } else {
                                        holder.barraImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }

                // The user name string is passed to Picasso as the image location. Cancelling
                // first stops an earlier load for this ImageView from finishing after the new one.
                if (logEvent.getUserName() != null && !logEvent.getUserName().equalsIgnoreCase("")) {
                    holder.userImg.setVisibility(View.VISIBLE);
                    Picasso.with(activity).cancelRequest(holder.userImg);
                    Picasso.with(activity).load(logEvent.getUserName()).transform(new CircleTransformation()).into(holder.userImg);
                } else {
                    holder.userImg.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Paired with getItemViewType below, this makes every position a distinct view type, so the
     * list only recycles a view into the position that created it.
     */
    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * nameDay is filled only for day rows; the other fields are filled only for event rows.
     */
    public class Holder {
        private CustomTextViewRegular nameDay;
        private CustomTextViewRegular timeStamp;
        private ImageView userImg;
        private CustomTextViewRegular deviceAction;
        private ImageView deviceImage;
        private View barraImage;
    }

    /**
     * Scenario names are matched exactly and case-sensitively, and any other name gets the custom
     * icon. getScenarioName must not be null, because a switch on a null String throws.
     */
    private void setScenarioImage() {
        switch (logEvent.getScenarioName()) {
            case "Coming Back":
                holder.deviceImage.setImageResource(R.drawable.activity_comingback);
                break;
            case "Going Out":
                holder.deviceImage.setImageResource(R.drawable.activity_goingout);
                break;
            case "Good Night":
                holder.deviceImage.setImageResource(R.drawable.activity_goodnight);
                break;
            case "Good Morning":
                holder.deviceImage.setImageResource(R.drawable.activity_goodmorning);
                break;
            case "Showering":
                holder.deviceImage.setImageResource(R.drawable.activity_showering);
                break;
            default:
                holder.deviceImage.setImageResource(R.drawable.activity_custom);
                break;
        }
    }

    /**
     * A room type with no matching case leaves the account icon set by getView. getRoomType must
     * not be null, because a switch on a null String throws.
     */
    private void setRoomImage() {
        if (holder.deviceImage != null) {
            switch (logEvent.getRoomType()) {
                case "Balcony":
                    holder.deviceImage.setImageResource(R.drawable.activity_balcony);
                    break;
                case "Basement":
                    holder.deviceImage.setImageResource(R.drawable.activity_basement);
                    break;
                case "Bathroom":
                    holder.deviceImage.setImageResource(R.drawable.activity_bathroom);
                    break;
                case "Bedroom":
                    holder.deviceImage.setImageResource(R.drawable.activity_bedroom);
                    break;
                case "Entryway":
                    holder.deviceImage.setImageResource(R.drawable.activity_entryway);
                    break;
                case "Garden":
                    holder.deviceImage.setImageResource(R.drawable.activity_garden);
                    break;
                case "Hallway":
                    holder.deviceImage.setImageResource(R.drawable.activity_hallway);
                    break;
                case "Garage":
                    holder.deviceImage.setImageResource(R.drawable.activity_garage);
                    break;
                case "Kitchen":
                    holder.deviceImage.setImageResource(R.drawable.activity_kitchen);
                    break;
                case "Living Room":
                    holder.deviceImage.setImageResource(R.drawable.activity_livingroom);
                    break;
                case "Office":
                    holder.deviceImage.setImageResource(R.drawable.activity_office);
                    break;
                case "Other":
                    holder.deviceImage.setImageResource(R.drawable.activity_other);
                    break;
            }
        }
    }

    /**
     * A null or unmatched device type leaves the account icon set by getView.
     */
    private void setDeviceImage() {
        if (logEvent.getDeviceType() != null) {
            switch (logEvent.getDeviceType()) {
                case "Camera":
                    holder.deviceImage.setImageResource(R.drawable.activity_camera);
                    break;
                case "Plug":
                    holder.deviceImage.setImageResource(R.drawable.activity_plug);
                    break;
                case "Kettle":
                    holder.deviceImage.setImageResource(R.drawable.activity_kettle);
                    break;
                case "Flood Sensor":
                    holder.deviceImage.setImageResource(R.drawable.activity_flood);
                    break;
                case "Door Window Sensor":
                    holder.deviceImage.setImageResource(R.drawable.activity_window);
                    break;
                case "Presence Sensor":
                    holder.deviceImage.setImageResource(R.drawable.activity_psensor);
                    break;
                case "Motion Sensor":
                    holder.deviceImage.setImageResource(R.drawable.activity_sensor);
                    break;
                case "Smoke Alarm":
                    holder.deviceImage.setImageResource(R.drawable.activity_airalarm);
                    break;
                case "Water Heater":
                    holder.deviceImage.setImageResource(R.drawable.activity_waterh);
                    break;
                case "Water Valve":
                    holder.deviceImage.setImageResource(R.drawable.activity_waterleak);
                    break;
                case "Sprinkler":
                    holder.deviceImage.setImageResource(R.drawable.activity_sprinkler);
                    break;
                case "Doorbell":
                    holder.deviceImage.setImageResource(R.drawable.activity_doorbell);
                    break;
                case "Speaker":
                    holder.deviceImage.setImageResource(R.drawable.activity_speaker);
                    break;
                case "Controller":
                    holder.deviceImage.setImageResource(R.drawable.activity_button);
                    break;
                case "Air Conditioner":
                    holder.deviceImage.setImageResource(R.drawable.activity_aircond);
                    break;
                case "Home Alarm":
                    holder.deviceImage.setImageResource(R.drawable.activity_alarm);
                    break;
                case "Switch":
                    holder.deviceImage.setImageResource(R.drawable.activity_switch);
                    break;
                case "Light":
                    holder.deviceImage.setImageResource(R.drawable.activity_light);
                    break;
                case "Lock":
                    holder.deviceImage.setImageResource(R.drawable.activity_doorlock);
                    break;
                case "Blind":
                    holder.deviceImage.setImageResource(R.drawable.activity_blind);
                    break;
                case "Radiator Valve":
                    holder.deviceImage.setImageResource(R.drawable.activity_radiator);
                    break;
                case "Energy Meter":
                    holder.deviceImage.setImageResource(R.drawable.activity_energym);
                    break;
                case "Music Player":
                    holder.deviceImage.setImageResource(R.drawable.activity_media);
                    break;
                case "Temperature Sensor":
                    holder.deviceImage.setImageResource(R.drawable.activity_temperature);
                    break;
                case "Air Monitor":
                    holder.deviceImage.setImageResource(R.drawable.activity_airmonitoring);
                    break;
                case "Tracker":
                    holder.deviceImage.setImageResource(R.drawable.activity_tracker);
                    break;
                case "Thermostat":
                    holder.deviceImage.setImageResource(R.drawable.activity_thermostat);
                    break;
                // Uses the same drawable as the Garage room type in setRoomImage.
                case "Garage Door":
                    holder.deviceImage.setImageResource(R.drawable.activity_garage);
                    break;
            }
        }
    }

    /**
     * Calendar.getInstance uses the default time zone, and HOUR_OF_DAY gives 0 to 23, so the text
     * is local 24-hour time.
     */
    private void setTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(logEvent.getTimestamp());

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        String tmp;

        // Pads each single-digit field with a leading zero: 7:05 becomes "07:05", 14:05 stays
        // "14:05" through the minutes branch, and 9:30 becomes "09:30". The unquoted 0 is appended
        // as text because the expression is already a String by that point.
        if (String.valueOf(minutes).length() == 1 && String.valueOf(hours).length() == 1) {
            tmp = "0" + hours + ":" + 0 + minutes;
        } else if (String.valueOf(minutes).length() == 1) {
            tmp = hours + ":" + 0 + minutes;
        } else if (String.valueOf(hours).length() == 1) {
            tmp = "0" + hours + ":" + minutes;
        } else {
            tmp = hours + ":" + minutes;
        }

        if (holder.timeStamp != null) {
            holder.timeStamp.setText(tmp);
        }
    }
}
