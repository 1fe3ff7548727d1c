/*
 * Renders the conditions of a trick as a RecyclerView list. Each condition's type string picks one
 * of three row layouts: a divider line, an add-AND card, or a condition card. For a condition
 * card, onBindViewHolder reads the TrickCondition2 at the bound position, sets an icon, a bold
 * name line and a light parameter line, and attaches click and long-click listeners. Those
 * listeners write the chosen condition and a working copy into public fields of the TricksActivity
 * and then call goToPage with a page number, so the activity owns navigation and editing. The
 * helpers below format days, translate weather names and pick icons, reading strings and the
 * device list from the same activity.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.util.Day;
import mobile.alfred.com.alfredmobile.util.ParametersTricks;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.DaysComparator;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArrivalGeofence;
import unnamed.SmartDevice;
import unnamed.TrickConditionRecord;
import unnamed.TimeCondition;
import unnamed.TrickCondition2;

/**
 * Adapter used to display the list of the conditions of the tapped task
 */
public class AdapterConditionsInHomePage extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is stored by reference. getItemCount, getItemViewType and every listener read from
     * it by position, and the add-AND card hands this same list back to the activity. After the
     * list changes, a RecyclerView notify call is needed before the rows match it again.
     */
    private ArrayList<TrickCondition2> listConditions;
    /**
     * Activity that supplies resources, the device list and the template flag, and that receives
     * the selected condition and working copies when a card is tapped.
     */
    private TricksActivity tricksActivity;
    /**
     * Unit string passed unchanged to ParametersTricks when a device condition's parameter text is
     * built; this class does not read it otherwise.
     */
    private String temperatureUnit;

    /**
     * Package-private, so only code in this package can create the adapter. It only stores its
     * three arguments, so a null list fails later, when getItemCount first runs.
     */
    AdapterConditionsInHomePage(TricksActivity tricksActivity, ArrayList<TrickCondition2> listConditions, String temperatureUnit) {
        this.listConditions = listConditions;
        this.tricksActivity = tricksActivity;
        this.temperatureUnit = temperatureUnit;
    }

    @Override
    public int getItemCount() {
        // Counts one row per entry, including the marker entries of type HORIZONTAL_LINE and
        // LAST_ITEM. Those become the divider and the add-AND card, not condition cards.
        return listConditions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These numbers must match getItemViewType: 1 inflates the divider, 2 the add-AND card,
        // and any other value (0 in practice) falls through to the condition card layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_line, parent, false);
            return new HorizontalLineViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_and_condition, parent, false);
            return new AddAndConditionViewHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_condition, parent, false);
        return new SingleConditionViewHolder(v);
    }

     // a condition of type 'HORIZONTAL_LINE' is used to manage the view
    @Override
    public int getItemViewType(int position) {
        // Matching ignores case, so an entry typed last_item still becomes the add-AND card. Every
        // other type, such as location, time or device, yields 0.
        TrickCondition2 singleCondition = listConditions.get(position);
        if (singleCondition.getConditionType().equalsIgnoreCase("HORIZONTAL_LINE")) //horizontal line
            return 1;
        else if (singleCondition.getConditionType().equalsIgnoreCase("LAST_ITEM")) //'AND' condition
            return 2;
        return 0;
    }

    //bind the holder
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Switches on the holder's own type, which RecyclerView set from getItemViewType for this
        // position. That is why the cast to SingleConditionViewHolder in the default branch only
        // runs for type 0 holders.
        switch (holder.getItemViewType()) {
            //case 1 and 2 are managed separately
            case 1:
                // The divider holder has no views to fill, so binding does nothing.
                break;
            case 2:
                // The add-AND card's only listener is attached once in its constructor, so there
                // is nothing to bind per position.
                break;
                default:
                    //elements on single row
                    SingleConditionViewHolder singleConditionHolder = (SingleConditionViewHolder) holder;
                    // An ifttt binding on this recycled holder may have hidden the name view.
                    singleConditionHolder.nameDevice.setVisibility(View.VISIBLE);

                    //if the trick is a template and the home id of the task is null, then show the complete button
                    if ((tricksActivity.isTemplate && listConditions.get(position).getHomeId() == null)) {
                        // Template conditions without a home id get the incomplete overlay. Every
                        // other row hides it explicitly, because a recycled holder may still show
                        // it from an earlier binding.
                        applyIncompleteLayer(singleConditionHolder, true);
                    } else {
                        applyIncompleteLayer(singleConditionHolder, false);
                    }

                    //check the condition type of the current position of the list
                    String conditionType = listConditions.get(position).getConditionType();

                    // A Java switch on strings compares exactly, so unlike getItemViewType this
                    // match is case-sensitive. A type matching no case leaves the icon, texts and
                    // click listener as the holder last had them; only the long-click listener is
                    // refreshed.
                    switch (conditionType) {
                        //'default' for the "tap" condition
                        case "default":
                            singleConditionHolder.imageView.setImageResource(R.drawable.group);
                            singleConditionHolder.nameDevice.setText(tricksActivity.getResources().getString(R.string.tap));
                            singleConditionHolder.parameter.setVisibility(View.GONE);
                            // Clearing the listener matters because holders are recycled. Without
                            // it, a tap row that reuses a card last bound to a location or device
                            // would still open that other condition's page.
                            singleConditionHolder.itemView.setOnClickListener(null);
                            break;
                        case "location":
                            singleConditionHolder.imageView.setImageResource(R.drawable.position);
                            //check if the condition is of type arriving or leaving
                            if (listConditions.get(position).getLocationCondition().getArriving()) {
                                // getArriving chooses the label: true shows the arriving-at text,
                                // false the leaving-from text. The address then goes on the
                                // parameter line.
                                singleConditionHolder.nameDevice.setText(tricksActivity.getResources().getString(R.string.arriving_at));
                            } else {
                                singleConditionHolder.nameDevice.setText(tricksActivity.getResources().getString(R.string.leaving_from));
                            }
                            // The parameter line is set back to VISIBLE because tap, sunset and
                            // sunrise rows hide it on holders that may be reused here.
                            singleConditionHolder.parameter.setVisibility(View.VISIBLE);
                            singleConditionHolder.parameter.setText(listConditions.get(position).getLocationCondition().getAddress());
                            singleConditionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each listener captures the bound position and reads the list
                                    // when tapped, so it acts on whatever entry sits at that index
                                    // at tap time.
                                    tricksActivity.selectedCondition= listConditions.get(position);
                                    tricksActivity.tempCondition= new ArrivalGeofence();
                                    tricksActivity.tempCondition = listConditions.get(position).getLocationCondition().copy();
                                    // goToPage runs only after selectedCondition and tempCondition
                                    // are set, so whatever page it opens can already read both.
                                    tricksActivity.goToPage(6);
                                }
                            });
                            break;
                        case "time":
                            // Sunset and sunrise show a fixed icon and label. Any other type
                            // string, not only a clock time, takes the default branch and is
                            // parsed as JSON with a time field.
                            String typeTimeCondition = listConditions.get(position).getTimeCondition().getType();
                            switch (typeTimeCondition) {
                                case "sunset":
                                    singleConditionHolder.imageView.setImageResource(R.drawable.sunset);
                                    singleConditionHolder.nameDevice.setText(tricksActivity.getResources().getString(R.string.sunset));
                                    singleConditionHolder.parameter.setVisibility(View.GONE);
                                    writeDays(position, singleConditionHolder);
                                    break;
                                case "sunrise":
                                    singleConditionHolder.imageView.setImageResource(R.drawable.sunrise);
                                    singleConditionHolder.nameDevice.setText(tricksActivity.getResources().getString(R.string.sunrise));
                                    singleConditionHolder.parameter.setVisibility(View.GONE);
                                    writeDays(position, singleConditionHolder);
                                    break;
                                default:
                                    singleConditionHolder.imageView.setImageResource(R.drawable.time);
                                    String params = listConditions.get(position).getTimeCondition().getParams();
                                    try {
                                        // The params are JSON with a time field such as 7:5. The
                                        // hour and minute are split on the colon and single digits
                                        // get a leading zero, so 7:5 shows as 07:05 while 12:30
                                        // stays 12:30.
                                        JSONObject jParam = new JSONObject(params);
                                        String time = jParam.getString("time");
                                        String delimiter = ":";
                                        String[] timeParts = time.split(delimiter);
                                        String hours = timeParts[0];
                                        String minutes = timeParts[1];
                                        if (hours.length() == 1)
                                            hours = "0" + hours;
                                        if (minutes.length() == 1)
                                            minutes = "0" + minutes;
                                        singleConditionHolder.nameDevice.setText(hours + ":" + minutes);
                                    } catch (JSONException ignored) {
                                    }
                                    // The parameter line stays hidden unless writeDays finds a
                                    // days value. In that case writeDays makes the line visible
                                    // and writes the days into it.
                                    singleConditionHolder.parameter.setVisibility(View.GONE);
                                    writeDays(position, singleConditionHolder);
                            }
                            // One listener serves all three time variants. It sets
                            // selectedCondition, and sets timeSettings from the time condition's
                            // clone(), before calling goToPage.
                            singleConditionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tricksActivity.selectedCondition= listConditions.get(position);
                                    tricksActivity.timeSettings = new TimeCondition();
                                    tricksActivity.timeSettings = listConditions.get(position).getTimeCondition().clone();
                                    tricksActivity.goToPage(8);
                                }
                            });
                            break;
                        case "device":
                            singleConditionHolder.parameter.setVisibility(View.VISIBLE);
                            //set the background of the image
                            setImageBackground(listConditions.get(position), singleConditionHolder.imageView);
                            //find the device of the current condition
                            SmartDevice device = getDeviceFromID(listConditions.get(position).getDeviceCondition().getDeviceId());
                            //if the home id is null, then the device is not installed yet, therefore write the device type
                            if (listConditions.get(position).getHomeId() == null || device == null) {
                                // The device type string is shown when the condition has no home
                                // id, or when its device id matches nothing in the activity's
                                // device list. Otherwise the device's own name is shown.
                                singleConditionHolder.nameDevice.setText(listConditions.get(position).getDeviceCondition().getType());
                            } else {
                                //or write the name of the device found
                                singleConditionHolder.nameDevice.setText(device.getName());
                            }
                            //write the parameter condition
                            String parameter = Utils.capitalizeFirst(ParametersTricks.getTextualParameter(tricksActivity,
                                    listConditions.get(position).getDeviceCondition(), device, temperatureUnit).toLowerCase());
                            // The parameter text comes from ParametersTricks, given the possibly
                            // null device and the temperature unit. It is lower-cased in full and
                            // then passed through Utils.capitalizeFirst before display.
                            singleConditionHolder.parameter.setText(parameter);
                            singleConditionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //if the device is not installed show the dialog to install it
                                    if (tricksActivity.isTemplate && listConditions.get(position).getHomeId() == null) {
                                        // For an uninstalled template condition, the tap depends
                                        // on whether the home has any device of the needed type.
                                        // If it does, the tap sets exceptionPending and opens a
                                        // page with the condition selected; if not, it asks the
                                        // activity to confirm deleting the condition.
                                        if (tricksActivity.hasDeviceOfType(listConditions.get(position).getDeviceCondition().getType())) {
                                            tricksActivity.selectedCondition = listConditions.get(position);
                                            tricksActivity.exceptionPending = true;
                                            tricksActivity.goToPage(12);
                                        } else {
                                            tricksActivity.confirmDelete(listConditions.get(position));
                                        }

                                    } else {
                                        // Installed conditions look the device up again through
                                        // the activity's findDeviceById, not the device resolved
                                        // during binding, so the current device reflects the list
                                        // at tap time.
                                        tricksActivity.selectedCondition= listConditions.get(position);
                                        //find and set current device
                                        tricksActivity.setCurrentDevice(tricksActivity.findDeviceById(listConditions.get(position).getDeviceCondition().getDeviceId()));
                                        tricksActivity.goToPage(18);
                                    }
                                }
                            });
                            break;
                        case "ifttt":
                            setImageBackground(listConditions.get(position), singleConditionHolder.imageView);
                            // An ifttt card shows only its icon: both text lines are hidden here.
                            singleConditionHolder.nameDevice.setVisibility(View.GONE);
                            singleConditionHolder.parameter.setVisibility(View.GONE);
                            //if the event is of type ifttt then manage the view
                            if (tricksActivity.isTemplate && listConditions.get(position).getHomeId() == null) {
                                // Only an uninstalled template ifttt condition is tappable, and
                                // its tap sets trickType to condition before opening the page.
                                // Installed ones get a null listener, so a recycled holder cannot
                                // keep a stale one.
                                singleConditionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //open the page to configure the ifttt event
                                        tricksActivity.trickType = "condition";
                                        tricksActivity.selectedCondition = listConditions.get(position);
                                        tricksActivity.goToPage(26);
                                    }
                                });
                            } else {
                                singleConditionHolder.itemView.setOnClickListener(null);
                            }
                            break;
                        case "other":
                            //condition of type 'other'
                            String typeCondition = listConditions.get(position).getOtherCondition().getType();
                            // Only weather and face_recognition are handled. Any other type of an
                            // other condition leaves the card as it was last bound, apart from the
                            // long-click listener.
                            switch (typeCondition) {
                                case "weather":
                                    //retrieve the JsonParams and then open a different view to change it
                                    String jsonParamsWeather = listConditions.get(position).getOtherCondition().getJsonParams();

                                    setImageBackground(listConditions.get(position), singleConditionHolder.imageView);
                                    // Both lines are made visible again because ifttt and time
                                    // rows may have hidden them on the same recycled holder.
                                    singleConditionHolder.nameDevice.setVisibility(View.VISIBLE);
                                    singleConditionHolder.parameter.setVisibility(View.VISIBLE);
                                    //check if the condition is of type generic day or specific day
                                    try {
                                        // This outer parse only reads the type key to choose the
                                        // branch. An invalid string or a missing type key lands in
                                        // the outer catch, so no text or listener is set for this
                                        // row.
                                        JSONObject jParams = new JSONObject(jsonParamsWeather);
                                        String typeWeather = jParams.getString("type");
                                        String jsonParamsString = listConditions.get(position).getOtherCondition().getJsonParams();
                                        switch (typeWeather) {
                                            //condition is of type 'specific day'
                                            case "specific_day":
                                                JSONObject jObj;
                                                try {
                                                    jObj = new JSONObject(jsonParamsString);
                                                    //writes the date on the card
                                                    String day = jObj.getString("day");
                                                    String month = jObj.getString("month");
                                                    String year = jObj.getString("year");
                                                    // Day, month and year are joined with slashes
                                                    // exactly as stored, without padding or reordering.
                                                    // A missing key jumps to the catch, so the weather
                                                    // name is then not written either.
                                                    singleConditionHolder.parameter.setText(day + "/" + month + "/" + year);
                                                    //writes the weather on the card
                                                    String typeWeatherInput = jObj.getString("weather");
                                                    // translateWeather maps the raw value, for example
                                                    // Rain, to a localized string; unknown values read
                                                    // as clouds.
                                                    String typeWeatherParam = translateWeather(typeWeatherInput);
                                                    singleConditionHolder.nameDevice.setText(typeWeatherParam);

                                                } catch (JSONException ignored) {
                                                }
                                                //clicking on the card it is possible to change the condition
                                                singleConditionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Specific-day and generic-day weather both copy the
                                                        // other condition into tempTask, but they pass
                                                        // different page numbers to goToPage.
                                                        tricksActivity.selectedCondition= listConditions.get(position);
                                                        tricksActivity.tempTask = new TrickConditionRecord();
                                                        tricksActivity.tempTask = listConditions.get(position).getOtherCondition().copy();
                                                        tricksActivity.goToPage(54);
                                                    }
                                                });
                                                break;
                                            case "generic_day":
                                                //the same of 'specific_day'
                                                JSONObject jObjList;
                                                try {
                                                    jObjList = new JSONObject(jsonParamsString);
                                                    String daysList = jObjList.getString("days_of_week");
                                                    JSONArray specificDays = new JSONArray(daysList);
                                                    // manageDays turns the parsed day names into a
                                                    // sorted, comma-separated list of localized names.
                                                    singleConditionHolder.parameter.setText(manageDays(specificDays));
                                                    String typeWeatherInput = jObjList.getString("weather");
                                                    String typeWeatherParam = translateWeather(typeWeatherInput);
                                                    singleConditionHolder.nameDevice.setText(typeWeatherParam);
                                                } catch (JSONException ignored) {
                                                }
                                                singleConditionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        tricksActivity.selectedCondition =listConditions.get(position);
                                                        tricksActivity.tempTask = new TrickConditionRecord();
                                                        tricksActivity.tempTask = listConditions.get(position).getOtherCondition().copy();
                                                        tricksActivity.goToPage(56);
                                                    }
                                                });
                                                break;
                                        }
                                    } catch (JSONException ignored) {
                                    }
                                    break;
                                case "face_recognition":
                                    setImageBackground(listConditions.get(position), singleConditionHolder.imageView);
                                    singleConditionHolder.nameDevice.setVisibility(View.VISIBLE);
                                    singleConditionHolder.nameDevice.setText(tricksActivity.getResources().getString(R.string.face_recognition));
                                    singleConditionHolder.parameter.setVisibility(View.VISIBLE);
                                    // The face recognition text comes from the two-argument
                                    // ParametersTricks overload, which takes only the other
                                    // condition, with no device or unit.
                                    String paramFaceRecognition = ParametersTricks.getTextualParameter(tricksActivity, listConditions.get(position).getOtherCondition());
                                    //write the face recognition parameter
                                    singleConditionHolder.parameter.setText(paramFaceRecognition);
                                    // Like the weather listeners, this sets selectedCondition and
                                    // replaces tempTask with the condition's copy() before calling
                                    // goToPage.
                                    singleConditionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tricksActivity.selectedCondition =listConditions.get(position);
                                            tricksActivity.tempTask = new TrickConditionRecord();
                                            tricksActivity.tempTask = listConditions.get(position).getOtherCondition().copy();
                                            tricksActivity.goToPage(48);
                                        }
                                    });
                                    break;
                            }
                    }
                    //perform the long click listener on every condition card
                    singleConditionHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        // Every condition card gets this long-click listener, whatever its type.
                        // It shows the options for the entry at the bound position and returns
                        // true to consume the event, so no regular click follows the long press.
                        @Override
                        public boolean onLongClick(View v) {
                            //show the options for the condition
                            tricksActivity.showTrickOptions(listConditions.get(position));
                            return true;
                        }
                    });

                    break;
        }
    }

    //view used to manage the +AND card
    class AddAndConditionViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout newOrCondition;
        /**
         * The listener is attached once per holder when it is created. It passes the adapter's
         * whole condition list, with the and tag, to startCondition.
         */
        AddAndConditionViewHolder(View itemView) {
            super(itemView);
            newOrCondition = itemView.findViewById(R.id.newOrCondition);
            newOrCondition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open the view to add an AND condition
                    tricksActivity.startCondition("and", listConditions);
                }
            });
        }
    }

    //view used to manage the horizontal line
    class HorizontalLineViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds nothing beyond the inflated divider view, and binding ignores it.
         */
        HorizontalLineViewHolder(View itemView) {
            super(itemView);
        }
    }

    //view used to manage the cards structure
    class SingleConditionViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private CustomTextViewBold nameDevice;
        private CustomTextViewLight parameter;
        private LinearLayout allLayout;
        private RelativeLayout layerIncomplete;

        SingleConditionViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            nameDevice = itemView.findViewById(R.id.nameDevice);
            parameter = itemView.findViewById(R.id.parameter);
            allLayout = itemView.findViewById(R.id.allLayout);
            layerIncomplete = itemView.findViewById(R.id.layerIncomplete);
            // Marking both text views selected lets a marquee ellipsis, if the layout sets one,
            // scroll long names and parameters without needing focus.
            nameDevice.setSelected(true);
            parameter.setSelected(true);
        }
    }

    //show the 'complete' button if the condition is incomplete
    private void applyIncompleteLayer(SingleConditionViewHolder singleConditionHolder, boolean show){
        // Showing the overlay also hides the activity's rightButton, but hiding the overlay leaves
        // that button alone. So once any incomplete row has been bound, the button stays invisible
        // until other code shows it.
        if(show){
            singleConditionHolder.layerIncomplete.setVisibility(View.VISIBLE);
            tricksActivity.rightButton.setVisibility(View.INVISIBLE);
        }else
            singleConditionHolder.layerIncomplete.setVisibility(View.GONE);
    }

    //simple translation for the weather
    private String translateWeather(String typeWeatherInput) {
        // Matching is exact and case-sensitive, so only the five capitalized values get their own
        // text. Anything else, such as lower-case rain or Clouds, returns the clouds string.
        switch (typeWeatherInput){
            case "Thunderstorm":
                return tricksActivity.getResources().getString(R.string.thunderstorm);
            case "Drizzle":
                return tricksActivity.getResources().getString(R.string.drizzle);
            case "Rain":
                return tricksActivity.getResources().getString(R.string.rain);
            case "Snow":
                return tricksActivity.getResources().getString(R.string.snow);
            case "Clear":
                return tricksActivity.getResources().getString(R.string.clear_);
            default:
                return tricksActivity.getResources().getString(R.string.clouds);
        }
    }

    //write the days of the time condition
    private void writeDays(int position, SingleConditionViewHolder singleConditionHolder) {
        // Nothing is written when the days value is null, so the parameter line keeps the
        // visibility the caller set, which is GONE for every time variant.
        if (listConditions.get(position).getTimeCondition().getDays() != null) {
            try {
                // Builds a pipe-separated string of three-letter prefixes, starting with the
                // localized every text and a space when repeated is true. For example, Monday and
                // Wednesday with repeated true give the every text, a space, then Mon|Wed before
                // translation.
                JSONArray dayCondition = new JSONArray(listConditions.get(position).getTimeCondition().getDays());
                singleConditionHolder.parameter.setVisibility(View.VISIBLE);
                String ddDay = "";
                // Repeated is a boxed Boolean, so the null check comes first, and a null value is
                // treated like false.
                if(listConditions.get(position).getTimeCondition().getRepeated()!= null && listConditions.get(position).getTimeCondition().getRepeated()){
                    ddDay = tricksActivity.getResources().getString(R.string.every_) + " ";
                }
                for (int y = 0; y < dayCondition.length(); y++) {
                    ddDay += dayCondition.getString(y).substring(0, 3);
                    ddDay += "|";
                }
                // Cutting off the last character drops the trailing pipe. With an empty array and
                // no prefix the string stays empty; with an empty array plus the prefix, the cut
                // removes the prefix's trailing space instead.
                String days = translateDays(ddDay.substring(0, Math.max(0, ddDay.length() - 1)));
                singleConditionHolder.parameter.setVisibility(View.VISIBLE);
                singleConditionHolder.parameter.setText(days);
            } catch (JSONException ignored) {
            }

        }
    }

    //translates the weeks day always in case of 'time' condition
    private String translateDays(String dd_day) {
        // Replaces each English abbreviation in turn with its localized string and keeps the
        // pipes, so Mon|Wed becomes the localized Monday and Wednesday abbreviations joined by a
        // pipe.
        final String mon = dd_day.replace("Mon", tricksActivity.getResources().getString(R.string.mon));
        final String tue = mon.replace("Tue", tricksActivity.getResources().getString(R.string.tue));
        final String wed = tue.replace("Wed", tricksActivity.getResources().getString(R.string.wed));
        final String thu = wed.replace("Thu", tricksActivity.getResources().getString(R.string.thu));
        final String fri = thu.replace("Fri", tricksActivity.getResources().getString(R.string.fri));
        final String sat = fri.replace("Sat", tricksActivity.getResources().getString(R.string.sat));
        final String sun = sat.replace("Sun", tricksActivity.getResources().getString(R.string.sun));
        return sun;
    }

    //find the device using the device ID present in the DeviceCondition object
    private SmartDevice getDeviceFromID(String deviceID) {
        // Scans the activity's device list in order, comparing ids without regard to case. The
        // first match wins, and null means no device has that id, which the device branch treats
        // like an uninstalled device.
        for (int i = 0; i < tricksActivity.devices.size(); i++) {
            if (tricksActivity.devices.get(i).getId().equalsIgnoreCase(deviceID)) {
                return tricksActivity.devices.get(i);
            }
        }
        return null;
    }

    //showing background based on the device condition type
    private  void setImageBackground(TrickCondition2 singleCondition, ImageView imageView){
        //if the condition is of type ifttt
        if (singleCondition.getConditionType().equalsIgnoreCase("ifttt")) {
            // The order of checks decides the icon: ifttt first, then a location part, then a time
            // part, then type other, and only then the device condition. That device condition
            // must be non-null by the time it is reached.
            imageView.setImageResource(R.drawable.slider_ifttt);
        }else {
            if (singleCondition.getLocationCondition() != null) {
                imageView.setImageResource(R.drawable.location);
            } else if (singleCondition.getTimeCondition() != null) {
                imageView.setImageResource(R.drawable.time);
            } else {
                //if the condition is of type other, check what to show
                if (singleCondition.getConditionType().equalsIgnoreCase("other")) {
                    // Only weather and face_recognition set an icon here; other types match no
                    // case and leave the image unchanged.
                    String typeCondition = singleCondition.getOtherCondition().getType();
                    switch (typeCondition) {
                        case "weather":
                            //show weather only for the weather condition type
                            String jsonParamsWeather = singleCondition.getOtherCondition().getJsonParams();
                            try {
                                // The weather icon uses the weather key, with the same five
                                // capitalized names as translateWeather, and falls back to the
                                // clouds icon. Invalid JSON leaves the image unchanged.
                                JSONObject jParams = new JSONObject(jsonParamsWeather);
                                String typeWeatherInput = jParams.getString("weather");
                                switch (typeWeatherInput) {
                                    case "Thunderstorm":
                                        imageView.setImageResource(R.drawable.flow_thunderstorm);
                                        break;
                                    case "Drizzle":
                                        imageView.setImageResource(R.drawable.flow_drizzle);
                                        break;
                                    case "Rain":
                                        imageView.setImageResource(R.drawable.flow_rain);
                                        break;
                                    case "Snow":
                                        imageView.setImageResource(R.drawable.flow_snow);
                                        break;
                                    case "Clear":
                                        imageView.setImageResource(R.drawable.flow_clear);
                                        break;
                                    default:
                                        imageView.setImageResource(R.drawable.flow_clouds);
                                        break;
                                }
                            } catch (JSONException ignored) {
                            }
                            break;
                        case "face_recognition":
                            imageView.setImageResource(R.drawable.flow_facerec);
                            break;
                    }
                } else {
                    //if the condition type is different from other, check the state type of the condition
                    if (singleCondition.getDeviceCondition().getParameter().equalsIgnoreCase("isOnline")) {
                        // An isOnline parameter takes precedence over the device type, so an
                        // online-state condition on any device shows the offline widget icon.
                        imageView.setImageResource(R.drawable.widget_offline);
                    } else {
                        //this is needed to show the right image
                        String nameIcon = singleCondition.getDeviceCondition().getType();
                        // Device types not listed in this switch set no image, so the view keeps
                        // whatever icon it had before.
                        switch (nameIcon){
                            case "Switch":
                                imageView.setImageResource(R.drawable.slider_switch);
                                break;
                            case "Camera":
                                imageView.setImageResource(R.drawable.slider_camera);
                                break;
                            case "Home Alarm":
                                imageView.setImageResource(R.drawable.widget_armalarm);
                                break;
                            case "Energy Meter":
                                imageView.setImageResource(R.drawable.slider_energym);
                                break;
                            case "Smoke Alarm":
                                //show the image based on the value
                                String state = singleCondition.getDeviceCondition().getParameter();
                                // Smoke alarms show the high-smoke icon only for smoke_state with
                                // value warning or emergency; any other parameter or value shows
                                // the plain alarm icon. Motion and presence sensors below follow
                                // the same pattern, using parameter state with values active or
                                // present.
                                switch (state) {
                                    case "smoke_state":
                                        String smokeValue = singleCondition.getDeviceCondition().getValue();
                                        switch (smokeValue) {
                                            case "warning":
                                            case "emergency":
                                                imageView.setImageResource(R.drawable.widget_smokehigh);
                                                break;
                                            default:
                                                imageView.setImageResource(R.drawable.slider_airalarm);
                                                break;
                                        }
                                        break;
                                    default:
                                        imageView.setImageResource(R.drawable.slider_airalarm);
                                        break;
                                }
                                break;
                            case "Motion Sensor":
                                //show the image based on the value of the condition
                                state = singleCondition.getDeviceCondition().getParameter();
                                switch (state){
                                    case "state":
                                        String motionValue = singleCondition.getDeviceCondition().getValue();
                                        switch (motionValue){
                                            case "active":
                                                imageView.setImageResource(R.drawable.widget_movement);
                                                break;
                                            default:
                                                imageView.setImageResource(R.drawable.slider_sensor);
                                                break;
                                        }
                                        break;
                                    default:
                                        imageView.setImageResource(R.drawable.slider_sensor);
                                        break;
                                }
                                break;
                            case "Door Window Sensor":
                                imageView.setImageResource(R.drawable.slider_window);
                                break;
                            case "Temperature Sensor":
                                imageView.setImageResource(R.drawable.device_temperature);
                                break;
                            case "Lock":
                                imageView.setImageResource(R.drawable.slider_doorlock);
                                break;
                            case "Water Heater":
                                imageView.setImageResource(R.drawable.slider_waterh);
                                break;
                            case "Plug":
                                imageView.setImageResource(R.drawable.slider_plug);
                                break;
                            case "Radiator Valve":
                                imageView.setImageResource(R.drawable.slider_radiator);
                                break;
                            case "Presence Sensor":
                                //show the image based on the value of the condition
                                state = singleCondition.getDeviceCondition().getParameter();
                                switch (state){
                                    case "state":
                                        String motionValue = singleCondition.getDeviceCondition().getValue();
                                        switch (motionValue){
                                            case "present":
                                                imageView.setImageResource(R.drawable.widget_presence);
                                                break;
                                            default:
                                                imageView.setImageResource(R.drawable.slider_psensor);
                                                break;
                                        }
                                        break;
                                    default:
                                        imageView.setImageResource(R.drawable.slider_psensor);
                                        break;
                                }
                                break;
                            case "Light":
                                imageView.setImageResource(R.drawable.slider_light);
                                break;
                            case "Doorbell":
                                imageView.setImageResource(R.drawable.slider_doorbell);
                                break;
                            case "Thermostat":
                                imageView.setImageResource(R.drawable.slider_thermo);
                                break;
                            case "Flood Sensor":
                                imageView.setImageResource(R.drawable.slider_flood);
                                break;
                            case "Water Valve":
                                imageView.setImageResource(R.drawable.slider_waterleak);
                                break;
                            case "Blind":
                                imageView.setImageResource(R.drawable.slider_blind);
                                break;
                            case "Air Monitor":
                                // Air monitors switch on the parameter alone: co2 shows its own
                                // icon, and any other parameter shows the generic air icon,
                                // whatever the value.
                                state = singleCondition.getDeviceCondition().getParameter();
                                //show the image based on the value of the condition
                                switch (state) {
                                    case "co2":
                                        imageView.setImageResource(R.drawable.widget_c02);
                                        break;
                                    default:
                                        imageView.setImageResource(R.drawable.slider_air);
                                        break;
                                }
                                break;
                            case "Music Player":
                                imageView.setImageResource(R.drawable.slider_media);
                                break;
                            case "Air Conditioner":
                                imageView.setImageResource(R.drawable.slider_aircond);
                                break;
                            case "Garage Door":
                                imageView.setImageResource(R.drawable.slider_garage);
                                break;
                        }
                    }
                }
            }
        }

    }

    //manage of the days, used by the weather condition type
    private String manageDays(JSONArray specificDays) {
        // Entries that cannot be read as strings are skipped, so the result may list fewer days
        // than the array holds.
        ArrayList<Day> days = new ArrayList<Day>();
        for (int i = 0; i < specificDays.length(); i++) {
            try {
                days.add(new Day(specificDays.getString(i)));
            } catch (JSONException ignored) {
            }
        }
        // Days are sorted with DaysComparator before formatting, so the card order follows that
        // comparator rather than the order stored in the params.
        Collections.sort(days, new DaysComparator());
        return getBeautyDays(days);

    }

    //transform the days to string
    private String getBeautyDays(ArrayList<Day> days) {
        StringBuilder stringBuilder = new StringBuilder();

        // The separator goes after every day except the last, so three days read A, B, C, and an
        // empty list gives an empty string.
        for (int i = 0; i < days.size(); i++) {
            stringBuilder.append(days.get(i).getDay(tricksActivity));

            if (i != days.size() - 1) {
                stringBuilder.append(", ");
            }
        }

        return stringBuilder.toString();
    }
}
