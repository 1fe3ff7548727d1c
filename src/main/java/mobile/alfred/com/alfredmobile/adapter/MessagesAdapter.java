/*
 * Binds a list of chat exchanges to cards in a RecyclerView. Each card shows the query, the
 * answer, the user's avatar and an expandable detail area. Every entry's type picks a layout.
 * "Home" entries carry a JSON description whose "skill" and "method" fields decide which icon,
 * key/value detail rows or swipeable device cards are shown. Because holders are reused, every
 * bind first hides the optional views and then turns on only what the current entry needs. Icons
 * come from three lookup helpers: device type plus action, room type, or trick. The dashboard
 * constructor's brand string, or the presence of the chat screen, chooses the assistant avatar.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.login.widget.ProfilePictureView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.ExpandableHeightListView;
import mobile.alfred.com.alfredmobile.custom.PagerContainer;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.RoundedTransformation;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.chat.ChatMessagesActivity;
import mobile.alfred.com.ui.dashboard.DashboardSpeakerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConversationEntry;
import unnamed.StringPairHolder;

/**
 * Adapter over a list of ConversationEntry objects. All card content is set in onBindViewHolder.
 * Helper methods fill the device icon, the room icon, the card pager and the time label.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessagesViewHolder> {
    /**
     * Caches every child view of the chat_item layout. This lets onBindViewHolder set visibility
     * and content without looking views up on each bind. The same holder is reused across
     * positions, so whatever a bind leaves set stays until the next bind changes it.
     */
    public class MessagesViewHolder extends RecyclerView.ViewHolder {
        private CirclePageIndicator circleIndicator;
        private PagerContainer pagerContainer;
        private CustomTextViewRegular title, query, answer, description, time;
        private ProgressBar progress;
        private ImageView arrow;
        private RelativeLayout more;
        private ImageView queryIMG, warning;
        private RelativeLayout answerRL;
        private ImageView answerIMG;
        private LinearLayout deviceLayout, plainLayout, facts;
        private ImageView deviceImage;
        private CustomTextViewRegular descriptionFact;
        private ProfilePictureView facebookImageProfile;
        private ExpandableHeightListView listViewDescription;
        private LinearLayout subDescriptionLayout;

        /**
         * Looks up each view once by id from the inflated chat_item layout. Every id must exist in
         * that layout, or the field stays null and the first bind that touches it fails.
         */
        public MessagesViewHolder(View v) {
            super(v);
            circleIndicator = v.findViewById(R.id.titles);
            pagerContainer = v.findViewById(R.id.pager_container);
            title = v.findViewById(R.id.title);
            query = v.findViewById(R.id.query);
            answer = v.findViewById(R.id.answer);
            description = v.findViewById(R.id.description);
            time = v.findViewById(R.id.time);
            progress = v.findViewById(R.id.progressBar4);
            arrow = v.findViewById(R.id.arrow);
            more = v.findViewById(R.id.moreLayout);
            queryIMG = v.findViewById(R.id.queryIMG);
            warning = v.findViewById(R.id.warning);
            answerRL = v.findViewById(R.id.answerRL);
            answerIMG = v.findViewById(R.id.classicImageView);
            deviceLayout = v.findViewById(R.id.deviceLayout);
            plainLayout = v.findViewById(R.id.plainLayout);
            facts = v.findViewById(R.id.facts);
            deviceImage = v.findViewById(R.id.deviceImage);
            descriptionFact = v.findViewById(R.id.descriptionFact);
            facebookImageProfile = v.findViewById(R.id.profileImageView);
            listViewDescription = v.findViewById(R.id.listView);
            // The expanded flag is set once, when the holder is created. Every list adapter
            // attached later during binds inherits it.
            listViewDescription.setExpanded(true);
            subDescriptionLayout = v.findViewById(R.id.subDescription);
        }
    }

    /**
     * Pages swipeable device cards for a getAttributeStatus answer. Each element of the JSON array
     * becomes one page, built from the chat_item_device layout. The page object that
     * instantiateItem returns is the page view itself.
     */
    class DeviceCardPagerAdapter extends PagerAdapter {
        /**
         * The parsed array from the answer text. Its length is the page count, and each element is
         * read again by position whenever a page is instantiated.
         */
        private JSONArray cards;

        private DeviceCardPagerAdapter(JSONArray cards) {
            this.cards = cards;
        }

        @Override
        public int getCount() {
            // The page count follows the array directly. An empty array gives zero pages, and the
            // pager then shows nothing.
            return cards.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view as the page key, so identity comparison is
            // enough to match a view to its page.
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates with attachToRoot false and adds the view to the container explicitly
            // further down. This is the contract PagerAdapter expects from instantiateItem.
            View view = LayoutInflater.from(generalActivity).inflate(R.layout.chat_item_device, container, false);

            ImageView deviceImage = view.findViewById(R.id.deviceImage);
            CustomTextViewBold deviceName = view.findViewById(R.id.deviceName);
            ListView listView = view.findViewById(R.id.listView);

            Log.d("setPagerMultipleCards", "2 ADAPTER");

            try {
                // Reads the element as a string and re-parses it. This works whether the array
                // holds JSON object strings or nested objects, because getString returns the
                // object's text form.
                String card = cards.getString(position);

                Log.d("setPagerMultipleCards", "3 ADAPTER " + card);

                JSONObject cardJSON = new JSONObject(card);

                // "additional_info" holds the device type used for the icon. It is removed so it
                // does not appear as a detail row. If it is missing, a JSONException skips the
                // rest of this page's filling.
                String deviceType = cardJSON.getString("additional_info");

                cardJSON.remove("additional_info");

                // "detected by" becomes the bold card title and is removed for the same reason.
                // Every key left after the two removals becomes one row in the card's list.
                String nameOfDevice = cardJSON.getString("detected by");
                deviceName.setText(nameOfDevice);

                cardJSON.remove("detected by");

                Log.d("setPagerMultipleCards", "4 ADAPTER " + cardJSON);

                // Turns each remaining key into a label/value pair. Values are read with
                // getString, so numbers and booleans show as their text form.
                Iterator<?> keys = cardJSON.keys();
                ArrayList<StringPairHolder> values = new ArrayList<>();
                String value;

                while( keys.hasNext() ) {
                    StringPairHolder stringPairHolder = new StringPairHolder();
                    String keyX = (String)keys.next();
                    value = cardJSON.getString(keyX);

                    // Underscores become spaces for display; for example, the key "battery_level"
                    // is shown as "battery level". Keys without underscores are shown unchanged.
                    stringPairHolder.setFirst(keyX.replace("_", " "));
                    stringPairHolder.setSecond(value);

                    values.add(stringPairHolder);
                }

                // Uses the two-argument icon lookup, which only knows air monitors and smoke
                // alarms. Any other type leaves the layout's default image.
                setDeviceImage(deviceImage, deviceType);

                // The rows go to AdapterValuesChat, which is given the built-in simple_list_item_1
                // layout id.
                AdapterValuesChat adapterValuesChat = new AdapterValuesChat(generalActivity, android.R.layout.simple_list_item_1, values);
                listView.setAdapter(adapterValuesChat);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The view must be added before returning. Without this, the pager would hold a page
            // key with nothing on screen.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem returned for this page, since that
            // view is the page key.
            container.removeView((View) object);
        }
    }


    /**
     * Set only by the chat-screen constructor. onBindViewHolder tests it against null to tell the
     * two hosting screens apart when picking the assistant avatar.
     */
    private ChatMessagesActivity chatMessagesActivity;
    /**
     * Context for inflating pager pages, reading string, boolean and color resources, and loading
     * avatars with Picasso. Both constructors set it.
     */
    private Activity generalActivity;

    private String TAG = "MessagesAdapteraaaaaaa";

    /**
     * The list the adapter reads by position. The constructors keep the caller's reference, so the
     * caller's changes to it are what getItemCount and onBindViewHolder see.
     */
    private ArrayList<ConversationEntry> messages;
    /**
     * The user's image URL, read once at construction. When it is null, every card falls back to
     * the profile picture view with fbId.
     */
    private String userURL;
    private String fbId;
    /**
     * Application-wide object that supplies the user image URL, the profile id and, on each
     * temperature bind, the current temperature unit.
     */
    private Container container;
    /**
     * Brand string passed by the dashboard constructor. It is null when the chat constructor is
     * used, and it is only read when chatMessagesActivity is null.
     */
    private String brand;

    /**
     * Used from the chat screen. It stores that activity in both activity fields and leaves brand
     * unset. The user image URL and profile id are captured here, so later changes to the
     * container are not picked up.
     */
    public MessagesAdapter(ChatMessagesActivity generalActivity, ArrayList<ConversationEntry> messages) {
        this.messages = messages;
        container = ((GideonApplication)generalActivity.getApplication()).getContainer();
        userURL = container.getUser().getImageUrl();
        fbId = container.getFbUserId();
        this.generalActivity = generalActivity;
        this.chatMessagesActivity = generalActivity;
    }


    /**
     * Used from the speaker dashboard. It sets brand instead of chatMessagesActivity, which makes
     * onBindViewHolder choose the avatar by brand.
     */
    public MessagesAdapter(DashboardSpeakerActivity generalActivity, ArrayList<ConversationEntry> messages, String brand) {
        this.messages = messages;
        container = ((GideonApplication)generalActivity.getApplication()).getContainer();
        userURL = container.getUser().getImageUrl();
        fbId = container.getFbUserId();
        this.generalActivity = generalActivity;
        this.brand = brand;
    }

    /**
     * Every row uses the same chat_item layout. All per-entry variation is done by toggling
     * visibility in onBindViewHolder, so the view type is ignored.
     */
    @Override
    public MessagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item, parent, false);

        return new MessagesViewHolder(view);
    }

    /**
     * Fills one card in a fixed order. First it resets the optional views, then it picks the
     * avatar, then it fills content by entry type (and, for Home entries, by skill and method).
     * Finally it sets the user avatar, the pending state, the query, the time and the expand
     * toggle. The steps after the type switch run even when the Home JSON fails to parse.
     */
    @Override
    public void onBindViewHolder(final MessagesViewHolder holder, int position) {
        // The position comes from the RecyclerView and must be within the list's current size.
        final ConversationEntry entry = messages.get(position);

        String type = entry.getType();
        // These resets undo what a previous entry left on a recycled holder: the room background
        // color, the warning icon, the card pager, its indicator and the detail rows. Without
        // them, a plain answer could show a stale pager or icon.
        holder.deviceImage.setBackgroundColor(Color.TRANSPARENT);

        holder.warning.setVisibility(View.GONE);

        holder.circleIndicator.setVisibility(View.GONE);
        holder.pagerContainer.setVisibility(View.GONE);

        holder.subDescriptionLayout.setVisibility(View.GONE);
        holder.listViewDescription.setVisibility(View.GONE);

        // From the chat screen the avatar is always chat_gideon. From the dashboard, the two
        // recognised brand values pick their own drawables. Any other brand keeps the drawable the
        // holder already had.
        if (chatMessagesActivity != null) {
            holder.answerIMG.setImageResource(R.drawable.chat_gideon);
        } else {
            switch (brand) {
                case "Amazon":
                    holder.answerIMG.setImageResource(R.drawable.chat_gideon);
                    break;
                case "Google":
                    holder.answerIMG.setImageResource(R.drawable.chat_googlehome);
                    break;
            }
        }

        // General and Help are handled identically: plain layout, answer text, and the raw
        // description string. Entry types other than the three listed here change neither layout's
        // visibility.
        switch (type) {
            case "General":
                holder.plainLayout.setVisibility(View.VISIBLE);
                holder.deviceLayout.setVisibility(View.GONE);
                holder.answer.setText(entry.getAnswer());
                holder.description.setText(entry.getDescription());
                break;
            case "Help":
                holder.plainLayout.setVisibility(View.VISIBLE);
                holder.deviceLayout.setVisibility(View.GONE);
                holder.answer.setText(entry.getAnswer());
                holder.description.setText(entry.getDescription());
                break;
            // Home entries show the device layout. Their description must be a JSON object with
            // "method", "skill" and "description" keys. A missing key throws JSONException, which
            // ends the Home setup early.
            case "Home":
                holder.plainLayout.setVisibility(View.GONE);
                holder.deviceLayout.setVisibility(View.VISIBLE);

                // Collects the label/value rows for the expandable detail list. Each method case
                // adds its own rows, and this one list is attached to the holder's list view.
                ArrayList<StringPairHolder> subDescription = new ArrayList<>();
                JSONObject descriptionJSON;
                try {
                    descriptionJSON = new JSONObject(entry.getDescription());
                    String skillReaction = descriptionJSON.getString("method");
                    String skill = descriptionJSON.getString("skill");
                    String trickName = "";

                    // The optional "api_response" is read only when present and not JSON null.
                    // Otherwise trickName stays empty, and launchScenario then shows an empty
                    // trick row.
                    if (descriptionJSON.has("api_response") && !descriptionJSON.isNull("api_response")) {
                        trickName = descriptionJSON.getString("api_response");
                    }

                    String description = descriptionJSON.getString("description");

                    holder.description.setText(description);

                    String deviceType = "";
                    // Hidden by default. Only the cases that call an image helper make it visible
                    // again. ErrorHandling and getAttributeStatus leave it hidden.
                    holder.deviceImage.setVisibility(View.GONE);

                    // The skill is checked before the method. Only "ErrorHandling" has its own
                    // branch, and every other skill falls through to the method switch.
                    switch (skill) {
                        // Shows the warning icon and puts the answer into both the answer and fact
                        // text views. The description is read again from a fresh parse of the same
                        // JSON.
                        case "ErrorHandling":
                            holder.answer.setText(entry.getAnswer());

                            holder.warning.setVisibility(View.VISIBLE);

                            holder.descriptionFact.setText(entry.getAnswer());

                            descriptionJSON = new JSONObject(entry.getDescription());

                            holder.description.setText(descriptionJSON.getString("description"));
                            break;
                        default:
                            // Each method case reads the keys it needs, sets the icon and fact
                            // text, and builds its rows. A method not listed leaves the icon
                            // hidden and the detail list hidden from the reset above.
                            switch (skillReaction) {
                                // Needs "additional_info" (the device type) and "Device_name". The
                                // result is three rows: device name, action and singular device
                                // type.
                                case "turnOn":
                                    deviceType = descriptionJSON.getString("additional_info");
                                    String turnOntTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, deviceType, skillReaction);

                                    String deviceName = descriptionJSON.getString("Device_name");

                                    holder.descriptionFact.setText(turnOntTxt);

                                    StringPairHolder device = new StringPairHolder();
                                    device.setFirst(generalActivity.getResources().getString(R.string.device_name));
                                    device.setSecond(deviceName);
                                    subDescription.add(device);

                                    StringPairHolder action = new StringPairHolder();
                                    action.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    action.setSecond(skillReaction);
                                    subDescription.add(action);

                                    StringPairHolder deviceTypeString = new StringPairHolder();
                                    deviceTypeString.setFirst(generalActivity.getResources().getString(R.string.device_type));
                                    // Converts the plural category to its singular label. For
                                    // example, "lights" becomes the Lighttt string, and unknown
                                    // types are shown as given.
                                    deviceTypeString.setSecond(getSingleDeviceType(descriptionJSON.getString("additional_info")));
                                    subDescription.add(deviceTypeString);

                                    Log.d("ItemChatDetail", "SIZE " + subDescription.size());

                                    // The list is only made visible once an adapter with this
                                    // entry's rows is attached. Otherwise the reset at the top
                                    // keeps it gone.
                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);
                                    break;
                                // Same steps as turnOn. Because the method is passed to the icon
                                // lookup, lights, plugs, switches and thermostats get their "off"
                                // drawables.
                                case "turnOff":
                                    deviceType = descriptionJSON.getString("additional_info");
                                    String turnOffTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, deviceType, skillReaction);

                                    String deviceName1 = descriptionJSON.getString("Device_name");

                                    holder.descriptionFact.setText(turnOffTxt);

                                    StringPairHolder device1 = new StringPairHolder();
                                    device1.setFirst(generalActivity.getResources().getString(R.string.device_name));
                                    device1.setSecond(deviceName1);
                                    subDescription.add(device1);

                                    StringPairHolder action1 = new StringPairHolder();
                                    action1.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    action1.setSecond(skillReaction);
                                    subDescription.add(action1);

                                    StringPairHolder deviceTypeString1 = new StringPairHolder();
                                    deviceTypeString1.setFirst(generalActivity.getResources().getString(R.string.device_type));
                                    deviceTypeString1.setSecond(getSingleDeviceType(descriptionJSON.getString("additional_info")));
                                    subDescription.add(deviceTypeString1);

                                    Log.d("ItemChatDetail", "SIZE " + subDescription.size());

                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);

                                    break;
                                // The device type gets an "All " prefix before the icon lookup,
                                // which lowercases it. For example, "Lights" becomes "all lights",
                                // which with turnOnAll selects widget_lightongroup. Only the
                                // action row is added.
                                case "turnOnAll":
                                    deviceType = descriptionJSON.getString("Device_type");
                                    String turnOnAllTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, "All " + deviceType, skillReaction);

                                    holder.descriptionFact.setText(turnOnAllTxt);

                                    StringPairHolder action2 = new StringPairHolder();
                                    action2.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    action2.setSecond(skillReaction);
                                    subDescription.add(action2);

                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);
                                    break;
                                // Mirrors turnOnAll. For example, Device_type "Thermostats"
                                // becomes "all thermostats", which has a turnOffAll group
                                // drawable.
                                case "turnOffAll":
                                    deviceType = descriptionJSON.getString("Device_type");
                                    String turnOffAllTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, "All " + deviceType, skillReaction);

                                    holder.descriptionFact.setText(turnOffAllTxt);

                                    StringPairHolder action3 = new StringPairHolder();
                                    action3.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    action3.setSecond(skillReaction);
                                    subDescription.add(action3);

                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);
                                    break;
                                // Both room actions share one branch. The room type and device
                                // type default to empty strings, and the action row shows the
                                // actual method name.
                                case "turnOnRoom":
                                case "turnOffRoom":
                                    String roomDeviceType = "";
                                    String roomType = "";
                                    // "Device_type" is read only when "additional_info" exists.
                                    // Either key may be JSON null, which leaves its default, while
                                    // "Room_name_type" is required.
                                    if (descriptionJSON.has("additional_info")) {
                                        if (!descriptionJSON.isNull("additional_info")) {
                                            roomType = descriptionJSON.getString("additional_info");
                                        }

                                        if (!descriptionJSON.isNull("Device_type")) {
                                            roomDeviceType = descriptionJSON.getString("Device_type");
                                        }
                                    }

                                    String roomName = descriptionJSON.getString("Room_name_type");
                                    String turnOnRoomTxt = entry.getAnswer();

                                    // The room icon replaces the device icon here. An empty or
                                    // unknown room type falls back to the generic room image, and
                                    // the blue background is set.
                                    setRoomImage(holder.deviceImage, roomType);

                                    holder.descriptionFact.setText(turnOnRoomTxt);

                                    StringPairHolder turnOnRoom1 = new StringPairHolder();
                                    turnOnRoom1.setFirst(generalActivity.getResources().getString(R.string.room_name));
                                    turnOnRoom1.setSecond(roomName);
                                    subDescription.add(turnOnRoom1);

                                    StringPairHolder turnOnRoom2 = new StringPairHolder();
                                    turnOnRoom2.setFirst(generalActivity.getResources().getString(R.string.room_type));
                                    turnOnRoom2.setSecond(roomType);
                                    subDescription.add(turnOnRoom2);

                                    StringPairHolder turnOnRoom3 = new StringPairHolder();
                                    turnOnRoom3.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    turnOnRoom3.setSecond(skillReaction);
                                    subDescription.add(turnOnRoom3);

                                    StringPairHolder turnOnRoom4 = new StringPairHolder();
                                    turnOnRoom4.setFirst(generalActivity.getResources().getString(R.string.device_type));
                                    turnOnRoom4.setSecond(roomDeviceType);
                                    subDescription.add(turnOnRoom4);

                                    Log.d("ItemChatDetail", "SIZE " + subDescription.size());

                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);
                                    break;
                                // The icon is fixed to single lights with the setColor action,
                                // giving the change-color drawable. The rows show light name,
                                // color and action.
                                case "setColor":
                                    String lightName = descriptionJSON.getString("Device_name");
                                    String lightColor = descriptionJSON.getString("Color");
                                    String setColorTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, "lights", skillReaction);

                                    holder.descriptionFact.setText(setColorTxt);

                                    StringPairHolder color1 = new StringPairHolder();
                                    color1.setFirst(generalActivity.getResources().getString(R.string.device_name));
                                    color1.setSecond(lightName);
                                    subDescription.add(color1);

                                    StringPairHolder color2 = new StringPairHolder();
                                    color2.setFirst(generalActivity.getResources().getString(R.string.color_));
                                    color2.setSecond(lightColor);
                                    subDescription.add(color2);

                                    StringPairHolder color3 = new StringPairHolder();
                                    color3.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    color3.setSecond(skillReaction);
                                    subDescription.add(color3);

                                    Log.d("ItemChatDetail", "SIZE " + subDescription.size());

                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);
                                    break;
                                // Has no device name. It uses the group change-color icon and adds
                                // color and action rows.
                                case "setColorAll":
                                    String color = descriptionJSON.getString("Color");
                                    String colorTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, "all lights", skillReaction);

                                    holder.descriptionFact.setText(colorTxt);

                                    StringPairHolder colorAll1 = new StringPairHolder();
                                    colorAll1.setFirst(generalActivity.getResources().getString(R.string.color_));
                                    colorAll1.setSecond(color);
                                    subDescription.add(colorAll1);

                                    StringPairHolder colorAll2 = new StringPairHolder();
                                    colorAll2.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    colorAll2.setSecond(skillReaction);
                                    subDescription.add(colorAll2);

                                    Log.d("ItemChatDetail", "SIZE " + subDescription.size());
                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);
                                    break;
                                // Reuses the all-lights group icon. The room name goes under the
                                // "where" label.
                                case "setColorRoom":
                                    String roomColor = descriptionJSON.getString("Color");
                                    String colorRoomName = descriptionJSON.getString("Room_name_type");
                                    String setColorRoomTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, "all lights", skillReaction);

                                    holder.descriptionFact.setText(setColorRoomTxt);

                                    StringPairHolder colorRoom1 = new StringPairHolder();
                                    colorRoom1.setFirst(generalActivity.getResources().getString(R.string.where_));
                                    colorRoom1.setSecond(colorRoomName);
                                    subDescription.add(colorRoom1);

                                    StringPairHolder colorRoom2 = new StringPairHolder();
                                    colorRoom2.setFirst(generalActivity.getResources().getString(R.string.color_));
                                    colorRoom2.setSecond(roomColor);
                                    subDescription.add(colorRoom2);

                                    StringPairHolder colorRoom3 = new StringPairHolder();
                                    colorRoom3.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    colorRoom3.setSecond(skillReaction);
                                    subDescription.add(colorRoom3);

                                    Log.d("ItemChatDetail", "SIZE " + subDescription.size());
                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);
                                    break;
                                // The raw "Brightness" value gets a percent sign; for example,
                                // "75" is shown as "75%". Lights with setBrightness share the
                                // light-on icon.
                                case "setBrightness":
                                    String brightness = descriptionJSON.getString("Brightness");
                                    String brightnessTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, "lights", skillReaction);

                                    holder.descriptionFact.setText(brightnessTxt);

                                    String brightnessDescription = descriptionJSON.getString("Device_name");
                                    StringPairHolder brightness1 = new StringPairHolder();
                                    brightness1.setFirst(generalActivity.getResources().getString(R.string.device_name));
                                    brightness1.setSecond(brightnessDescription);
                                    subDescription.add(brightness1);

                                    StringPairHolder brightness2 = new StringPairHolder();
                                    brightness2.setFirst(generalActivity.getResources().getString(R.string.brightness));
                                    brightness2.setSecond(brightness + "%");
                                    subDescription.add(brightness2);

                                    StringPairHolder brightness3 = new StringPairHolder();
                                    brightness3.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    brightness3.setSecond(skillReaction);
                                    subDescription.add(brightness3);

                                    Log.d("ItemChatDetail", "SIZE " + subDescription.size());
                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);

                                    break;
                                // The action passed to the lookup picks the locked drawable under
                                // "locks". There are two rows: name and action.
                                case "lockLock":
                                    String lockName = descriptionJSON.getString("Device_name");
                                    String lockTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, "locks", skillReaction);

                                    holder.descriptionFact.setText(lockTxt);

                                    StringPairHolder lock1 = new StringPairHolder();
                                    lock1.setFirst(generalActivity.getResources().getString(R.string.device_name));
                                    lock1.setSecond(lockName);
                                    subDescription.add(lock1);

                                    StringPairHolder lock2 = new StringPairHolder();
                                    lock2.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    lock2.setSecond(skillReaction);
                                    subDescription.add(lock2);

                                    Log.d("ItemChatDetail", "SIZE " + subDescription.size());

                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));

                                    holder.listViewDescription.setVisibility(View.VISIBLE);

                                    break;
                                // The action is passed as a literal, not through skillReaction.
                                // The value is the same, because this case only runs when the
                                // method equals it.
                                case "unlockLock":
                                    String unlock = descriptionJSON.getString("Device_name");
                                    String unlockTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, "locks", "unlockLock");

                                    holder.descriptionFact.setText(unlockTxt);

                                    StringPairHolder unlock1 = new StringPairHolder();
                                    unlock1.setFirst(generalActivity.getResources().getString(R.string.device_name));
                                    unlock1.setSecond(unlock);
                                    subDescription.add(unlock1);

                                    StringPairHolder unlock2 = new StringPairHolder();
                                    unlock2.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    unlock2.setSecond(skillReaction);
                                    subDescription.add(unlock2);

                                    Log.d("ItemChatDetail", "SIZE " + subDescription.size());

                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);

                                    break;
                                // The thermostat icon is looked up with the action "cool" rather
                                // than the method name. Under "all thermostats" this selects the
                                // cold group drawable.
                                case "setTemperatureCool":
                                    String cool = descriptionJSON.getString("Temp_target");
                                    String coolTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, "all thermostats", "cool");

                                    holder.descriptionFact.setText(coolTxt);

                                    StringPairHolder cool1 = new StringPairHolder();
                                    cool1.setFirst(generalActivity.getResources().getString(R.string.target_temperature));

                                    // The stored target is Celsius text. When the unit is "c" in
                                    // any case, it is shown as is, for example "21 °C". Otherwise
                                    // it is parsed as a double and converted with DeviceType
                                    // before " °F" is appended.
                                    if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                        cool1.setSecond(cool + " °C");
                                    } else {
                                        cool1.setSecond(DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(cool)) + " °F");
                                    }
                                    subDescription.add(cool1);

                                    StringPairHolder cool2 = new StringPairHolder();
                                    cool2.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    cool2.setSecond(skillReaction);
                                    subDescription.add(cool2);

                                    Log.d("ItemChatDetail", "SIZE " + subDescription.size());

                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);

                                    break;
                                // Same as the cooling case, but "heat" selects the heat group
                                // drawable.
                                case "setTemperatureHeat":
                                    String heat = descriptionJSON.getString("Temp_target");
                                    String heatTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, "all thermostats", "heat");

                                    holder.descriptionFact.setText(heatTxt);

                                    StringPairHolder heat1 = new StringPairHolder();
                                    heat1.setFirst(generalActivity.getResources().getString(R.string.target_temperature));

                                    if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                        heat1.setSecond(heat + " °C");
                                    } else {
                                        heat1.setSecond(DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(heat)) + " °F");
                                    }
                                    subDescription.add(heat1);

                                    StringPairHolder heat2 = new StringPairHolder();
                                    heat2.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    heat2.setSecond(skillReaction);
                                    subDescription.add(heat2);

                                    Log.d("ItemChatDetail", "SIZE " + subDescription.size());
                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);
                                    break;
                                // Single thermostat. Any action other than turnOff or setAway
                                // under "thermostats" gives the heat drawable, so "heat" does. The
                                // rows are target temperature, name and action.
                                case "setTemperature":
                                    String thermostatName = descriptionJSON.getString("Device_name");
                                    String temperatureTarget = descriptionJSON.getString("Temp_target");
                                    String setTemperatureTxt = entry.getAnswer();

                                    setDeviceImage(holder.deviceImage, "thermostats", "heat");

                                    holder.descriptionFact.setText(setTemperatureTxt);

                                    StringPairHolder temperature1 = new StringPairHolder();
                                    temperature1.setFirst(generalActivity.getResources().getString(R.string.target_temperature));

                                    if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                        temperature1.setSecond(temperatureTarget + " °C");
                                    } else {
                                        double celsius = Double.parseDouble(temperatureTarget);

                                        temperature1.setSecond(DeviceType.convertCelsiusToFahrenheit(celsius) + " °F");
                                    }
                                    subDescription.add(temperature1);

                                    StringPairHolder temperature2 = new StringPairHolder();
                                    temperature2.setFirst(generalActivity.getResources().getString(R.string.device_name));
                                    temperature2.setSecond(thermostatName);
                                    subDescription.add(temperature2);

                                    StringPairHolder temperature3 = new StringPairHolder();
                                    temperature3.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    temperature3.setSecond(skillReaction);
                                    subDescription.add(temperature3);

                                    Log.d("ItemChatDetail", "SIZE " + subDescription.size());
                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);

                                    break;
                                // Replaces the device layout with the card pager. The detail list
                                // is hidden because the data is in the cards.
                                case "getAttributeStatus":
                                    holder.listViewDescription.setVisibility(View.GONE);

                                    // The value is not kept, but the call still throws
                                    // JSONException when "Home_param" is absent. In that case the
                                    // pager is never set up.
                                    descriptionJSON.getString("Home_param");

                                    // the answer holds a JSON array of device cards after the spoken prefix
                                    String answer = entry.getAnswer();
                                    answer = answer.replace("Gideon said: ", "");

                                    // After the prefix is removed, the remaining answer text must
                                    // be a JSON array. Otherwise parsing throws and this card
                                    // shows no pager.
                                    JSONArray values = new JSONArray(answer);

                                    // Makes the pager visible, hides deviceLayout, and adds the
                                    // dot indicator only when there is more than one card.
                                    setPagerMultipleCards(holder, values);

                                    break;
                                // Shows action and trick rows, using trickName from
                                // "api_response", which may be empty. It then re-reads the
                                // description, falling back to the value already shown when the
                                // key is missing or null.
                                case "launchScenario":
                                    StringPairHolder addActionStartScenario = new StringPairHolder();
                                    addActionStartScenario.setFirst(generalActivity.getResources().getString(R.string.action_));
                                    addActionStartScenario.setSecond(skillReaction);
                                    subDescription.add(addActionStartScenario);

                                    StringPairHolder addTrick = new StringPairHolder();
                                    addTrick.setFirst("Trick");
                                    addTrick.setSecond(trickName);
                                    subDescription.add(addTrick);

                                    holder.listViewDescription.setAdapter(new AdapterSubDescriptionChat(generalActivity, android.R.layout.simple_list_item_1, subDescription));
                                    holder.listViewDescription.setVisibility(View.VISIBLE);

                                    // Makes the icon visible with the fixed trick drawable.
                                    setTrickImage(holder.deviceImage, trickName);

                                    holder.descriptionFact.setText(entry.getAnswer());

                                    JSONObject additionalInfo = new JSONObject(entry.getDescription());

                                    String additionalInfoDescription;
                                    if (additionalInfo.has("description") && !additionalInfo.isNull("description")) {
                                        additionalInfoDescription = additionalInfo.getString("description");
                                    } else {
                                        additionalInfoDescription = description;
                                    }

                                    holder.description.setText(additionalInfoDescription);
                                    break;
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // Any missing key or bad JSON in a Home entry ends up here. Views set before
                    // the failure stay as set, and binding continues below with the common fields.
                    e.printStackTrace();
                }
                break;
        }

        // Uses the stored image URL through Picasso with a rounded transformation when one exists.
        // Otherwise it hides that image and shows the profile picture view with the stored id.
        // Exactly one of the two avatar views is visible.
        if (userURL != null) {
            holder.queryIMG.setVisibility(View.VISIBLE);
            holder.facebookImageProfile.setVisibility(View.GONE);
            Picasso.with(generalActivity).load(userURL).transform(new RoundedTransformation(5, 0)).into(holder.queryIMG);
        } else {
            holder.queryIMG.setVisibility(View.GONE);
            holder.facebookImageProfile.setVisibility(View.VISIBLE);
            holder.facebookImageProfile.setProfileId(fbId);
        }

        holder.title.setText(entry.getTitle());

        // A title equal to the localized "sending" string plus "..." (compared ignoring case)
        // marks a pending message. The answer area is hidden and the progress bar shown until a
        // bind with another title.
        if (entry.getTitle().equalsIgnoreCase(generalActivity.getResources().getString(R.string.sending) + "...")) {
            holder.answerRL.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            holder.answerRL.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
        }

        holder.query.setText(entry.getQuery());

        // Shown as time, then day and month, with the year left out by getDate.
        holder.time.setText("" + getDate(entry.getTimestamp()));

        // Without a description there is nothing to expand, so the toggle row is hidden. Otherwise
        // every bind starts collapsed with the down arrow, even if the recycled holder was
        // expanded.
        if (entry.getDescription() == null) {
            holder.more.setVisibility(View.GONE);
        } else {
            holder.more.setVisibility(View.VISIBLE);
            holder.subDescriptionLayout.setVisibility(View.GONE);
            holder.arrow.setImageResource(R.drawable.chat_down);
        }

        // A new listener is set on every bind, replacing the one from the holder's previous entry.
        // It flips subDescriptionLayout between GONE and VISIBLE and swaps the arrow to match.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.subDescriptionLayout.getVisibility() == View.GONE) {
                    holder.subDescriptionLayout.setVisibility(View.VISIBLE);
                    holder.arrow.setImageResource(R.drawable.chat_up);
                } else {
                    holder.subDescriptionLayout.setVisibility(View.GONE);
                    holder.arrow.setImageResource(R.drawable.chat_down);
                }
            }
        });
    }

    /**
     * Makes the icon visible and sets one fixed drawable for every trick.
     */
    private void setTrickImage(ImageView deviceImage, String trickName) {
        deviceImage.setVisibility(View.VISIBLE);
        deviceImage.setImageResource(R.drawable.activity_faccina);
    }

    /**
     * Maps the plural type names used in descriptions to singular string resources. The match is
     * case-sensitive, so "Lights" is not mapped and comes back unchanged, as do unknown types.
     */
    private String getSingleDeviceType(String devicesType) {
        switch (devicesType) {
            case "thermostats":
                return generalActivity.getResources().getString(R.string.Thermostattt);
            case "switches":
                return generalActivity.getResources().getString(R.string.Switchh);
            case "lights":
                return generalActivity.getResources().getString(R.string.Lighttt);
            case "plugs":
                return generalActivity.getResources().getString(R.string.Pluggg);
        }

        return devicesType;
    }

    /**
     * Shows the card pager in place of the single-device layout. The adapter is rebuilt from the
     * given array on every bind.
     */
    private void setPagerMultipleCards(MessagesViewHolder holder, JSONArray values) {
        Log.d("setPagerMultipleCards", "1");

        holder.pagerContainer.setVisibility(View.VISIBLE);

        holder.deviceLayout.setVisibility(View.GONE);

        ViewPager viewPager = holder.pagerContainer.getViewPager();
        viewPager.setAdapter(new DeviceCardPagerAdapter(values));
        // Turning off child clipping lets neighbouring pages draw beyond the pager's bounds inside
        // the container.
        viewPager.setClipChildren(false);
        // Keeps up to 15 pages on each side of the current one attached, so swiping through
        // typical card counts does not re-inflate pages.
        viewPager.setOffscreenPageLimit(15);
        // The margin is in pixels, not density-independent units, so on screen it shrinks as
        // density grows.
        viewPager.setPageMargin(30);

        // With zero or one card the dots are hidden. With two or more they are styled and bound to
        // this pager.
        if (values.length() > 1) {
            applyCircleIndicator(holder, viewPager);
        } else {
            holder.circleIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the dot indicator and binds it to the pager. It must run after the pager has its
     * adapter so the indicator can read the page count.
     */
    private void applyCircleIndicator(MessagesViewHolder holder, ViewPager viewPager) {
        holder.circleIndicator.setVisibility(View.VISIBLE);

        // Fill and page colors are parsed from the hex strings below. Color.parseColor throws
        // IllegalArgumentException on a malformed string.
        holder.circleIndicator.setFillColor(Color.parseColor("#D5D5D5"));
        holder.circleIndicator.setPageColor(Color.parseColor("#30F1F1F1"));

        // The dot radius is given in dp and multiplied by density. For example, at density 2.0 the
        // phone radius is 3 × 2.0 = 6 pixels.
        final float density = generalActivity.getResources().getDisplayMetrics().density;

        // The isTablet resource chooses 5 dp dots on tablets and 3 dp dots elsewhere.
        if (generalActivity.getResources().getBoolean(R.bool.isTablet))
        {
            holder.circleIndicator.setRadius(5 * density);
        }
        else
        {
            holder.circleIndicator.setRadius(3 * density);
        }
        holder.circleIndicator.setViewPager(viewPager);
    }

    /**
     * Picks a drawable from the lowercased device type and the action name, which is matched
     * exactly. Pairs with no matching case leave the image as it was, which on a recycled holder
     * may be a previous entry's icon. The view is made visible in every case.
     */
    private void setDeviceImage(ImageView deviceImage, String deviceType, String skillReaction) {
        deviceImage.setVisibility(View.VISIBLE);

        // Lowercasing lets "All Lights" from the turnOnAll path match "all lights". Only the
        // device type is normalized, so the action must already be in exact case.
        switch (deviceType.toLowerCase()) {
            case "air monitors":
                deviceImage.setImageResource(R.drawable.tricksbig_airmonitoring);
                break;
            case "lights":
                // setBrightness and turnOn share the light-on drawable. Other light actions leave
                // the image unchanged.
                switch (skillReaction) {
                    case "setColor":
                        deviceImage.setImageResource(R.drawable.widget_lightchangecolor);
                        break;
                    case "setBrightness":
                    case "turnOn":
                        deviceImage.setImageResource(R.drawable.widget_lighton);
                        break;
                    case "turnOff":
                        deviceImage.setImageResource(R.drawable.widget_lightoff);
                        break;
                }
                break;
            case "all lights":
                switch(skillReaction) {
                    case "setColorRoom":
                    case "setColorAll":
                        deviceImage.setImageResource(R.drawable.widget_lightchangecolorgroup);
                        break;
                    case "turnOnAll":
                        deviceImage.setImageResource(R.drawable.widget_lightongroup);
                        break;
                    case "turnOffAll":
                        deviceImage.setImageResource(R.drawable.widget_lightoffgroup);
                        break;
                }
                break;
            // Any action other than turnOff or setAway falls to the heat drawable, so
            // "thermostats" always sets some image.
            case "thermostats":
                switch (skillReaction) {
                    case "turnOff":
                        deviceImage.setImageResource(R.drawable.widget_thermostatoff);
                        break;
                    case "setAway":
                        deviceImage.setImageResource(R.drawable.widget_thermostataway);
                        break;
                    default:
                        deviceImage.setImageResource(R.drawable.widget_thermostatheat);
                        break;
                }
                break;
            // This group lookup is driven by the "cool" and "heat" literals from the temperature
            // cases, plus turnOffAll.
            case "all thermostats":
                switch(skillReaction) {
                    case "cool":
                        deviceImage.setImageResource(R.drawable.widget_thermostatcoldgroup);
                        break;
                    case "heat":
                        deviceImage.setImageResource(R.drawable.widget_thermostatheatgroup);
                        break;
                    case "turnOffAll":
                        deviceImage.setImageResource(R.drawable.widget_thermostatoffgroup);
                        break;
                }
                break;
            case "locks":
                switch(skillReaction) {
                    case "lockLock":
                        deviceImage.setImageResource(R.drawable.widget_doorlocked);
                        break;
                    case "unlockLock":
                        deviceImage.setImageResource(R.drawable.widget_doorunlocked);
                        break;
                }

                break;
            case "plugs":
                switch(skillReaction) {
                    case "turnOff":
                        deviceImage.setImageResource(R.drawable.widget_plugoff);
                        break;
                    case "turnOn":
                        deviceImage.setImageResource(R.drawable.widget_plugon);
                        break;
                }

                break;
            case "all plugs":
                switch(skillReaction) {
                    case "turnOnAll":
                        deviceImage.setImageResource(R.drawable.widget_plugongroup);
                        break;
                    case "turnOffAll":
                        deviceImage.setImageResource(R.drawable.widget_plugoffgroup);
                        break;
                }

                break;
            case "switches":
                switch (skillReaction) {
                    case "turnOff":
                        deviceImage.setImageResource(R.drawable.widget_switchoff);
                        break;
                    case "turnOn":
                        deviceImage.setImageResource(R.drawable.widget_switchon);
                        break;
                }

                break;
            case "all switches":
                switch(skillReaction) {
                    case "turnOnAll":
                        deviceImage.setImageResource(R.drawable.widget_switchongroup);
                        break;
                    case "turnOffAll":
                        deviceImage.setImageResource(R.drawable.widget_switchoffgroup);
                        break;
                }

                break;
        }
    }

    /**
     * Icon lookup for pager cards, used only for air monitors and smoke alarms (case-insensitive).
     * Unlike the three-argument version, it does not change visibility.
     */
    private void setDeviceImage(ImageView deviceImage, String deviceType) {
        switch (deviceType.toLowerCase()) {
            case "air monitors":
                deviceImage.setImageResource(R.drawable.tricksbig_airmonitoring);
                break;
            case "smoke alarms":
                deviceImage.setImageResource(R.drawable.tricksbig_airalarm);
                break;
        }
    }

    /**
     * Maps a room type name to an index, then the index to a drawable. The name must match
     * exactly. For example, "Kitchen" gives 3 and room_kitchen, and "Bathroom" gives 0 and
     * room_bathroom.
     */
    private void setRoomImage(ImageView deviceImage, String roomType) {
        deviceImage.setVisibility(View.VISIBLE);
        // The room icon gets the blue background. The reset at the top of onBindViewHolder clears
        // it to transparent on the next bind.
        deviceImage.setBackgroundColor(ContextCompat.getColor(generalActivity, R.color.blu_gideon_2));

        // Index 0 means Bathroom, not "unset"; every path through the first switch assigns a
        // value.
        int image = 0;

        switch (roomType) {
            case "Living Room":
                image = 1;
                break;
            case "Bedroom":
                image = 2;
                break;
            case "Kitchen":
                image = 3;
                break;
            case "Garden":
                image = 4;
                break;
            case "Basement":
                image = 5;
                break;
            case "Bathroom":
                image = 0;
                break;
            case "Office":
                image = 6;
                break;
            case "Balcony":
                image = 7;
                break;
            case "Entryway":
                image = 8;
                break;
            case "Hallway":
                image = 9;
                break;
            case "Garage":
                image = 10;
                break;
            case "Other":
                image = 11;
                break;
            // Unknown names, including the empty string that the room branch uses when no type was
            // given, become -1. That falls to the default case and shows room_other, the same
            // image as "Other".
            default:
                image = -1;
                break;
        }

        // The second switch turns the index into the drawable. Both 11 and any unmatched index
        // show room_other.
        switch(image) {
            case 0:
                deviceImage.setImageResource(R.drawable.room_bathroom);
                break;
            case 1:
                deviceImage.setImageResource(R.drawable.room_livingroom);
                break;
            case 2:
                deviceImage.setImageResource(R.drawable.room_bedroom);
                break;
            case 3:
                deviceImage.setImageResource(R.drawable.room_kitchen);
                break;
            case 4:
                deviceImage.setImageResource(R.drawable.room_garden);
                break;
            case 5:
                deviceImage.setImageResource(R.drawable.room_basement);
                break;
            case 6:
                deviceImage.setImageResource(R.drawable.room_office);
                break;
            case 7:
                deviceImage.setImageResource(R.drawable.room_balcony);
                break;
            case 8:
                deviceImage.setImageResource(R.drawable.room_entryway);
                break;
            case 9:
                deviceImage.setImageResource(R.drawable.room_hallway);
                break;
            case 10:
                deviceImage.setImageResource(R.drawable.room_garage);
                break;
            case 11:
                deviceImage.setImageResource(R.drawable.room_other);
                break;
            default:
                deviceImage.setImageResource(R.drawable.room_other);
                break;
        }
    }

    /**
     * The count is read from the shared list on every call, so the caller must notify the adapter
     * after changing that list.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Formats epoch milliseconds as "dd-MM-yyyy HH:mm" and then reorders the parts, so a value of
     * the form "DD-MM-YYYY hh:mm" becomes "hh:mm - DD/MM". The year is dropped, and the time is in
     * the device's default zone.
     */
    private String getDate(long timestamp) {
        // The locale affects only the calendar's week rules. The time zone is the default one, so
        // the same timestamp shows different hours on devices in different zones.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(timestamp);
        String dateString = DateFormat.format("dd-MM-yyyy HH:mm", calendar).toString();

        // Splitting on the single space separates the date from the time. The date is then split
        // on hyphens into day and month, and the year part is ignored.
        String date = dateString.split(" ")[0];
        String day = date.split("-")[0];
        String month = date.split("-")[1];

        // Puts the 24-hour time first and joins day and month with a slash for the card's time
        // label.
        dateString = dateString.split(" ")[1] + " - " + day + "/" + month;

        return dateString;
    }
}
