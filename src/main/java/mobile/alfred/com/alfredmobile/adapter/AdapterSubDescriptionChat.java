/*
 * Shows a list of key/value string pairs as chat detail rows, with the key in bold and the value
 * in regular text. getView fills each row from one StringPairHolder and hands the value to
 * setTextMethodValue, which swaps known scene names and command or category tokens for localized
 * string resources and shows any other value unchanged.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;
import java.util.Locale;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.StringPairHolder;

public class AdapterSubDescriptionChat extends ArrayAdapter<StringPairHolder> {

    /**
     * The list and the resource id go to ArrayAdapter, but rows are built by the overridden
     * getView from the chat_item_subdescription layout.
     */
    public AdapterSubDescriptionChat(Context context, int textViewResourceId,
                                     List<StringPairHolder> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // A row is inflated only when the list has no recycled one to offer; recycled rows come
        // from this same layout, so the key and value lookups below still find their views.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.chat_item_subdescription, null);


        }

        // The item and its second string must not be null: getFirst and getSecond are read for
        // logging, and setTextMethodValue calls equalsIgnoreCase on the value.
        StringPairHolder p = getItem(position);
        Log.d("ItemChatDetail", "KEY " + p.getFirst());
        Log.d("ItemChatDetail", "VALUE " + p.getSecond());
        // The casts require the layout's key and value views to be exactly these custom text view
        // types, or a ClassCastException is thrown.
        CustomTextViewBold _key = (CustomTextViewBold) v.findViewById(R.id.key);
        CustomTextViewRegular _value = (CustomTextViewRegular) v.findViewById(R.id.value);

        _key.setText(p.getFirst());
        setTextMethodValue(_value, p.getSecond());
        return v;
    }

    /**
     * Works in two stages: scene names are matched ignoring case, and every other value is matched
     * exactly against command, colour and device-category tokens.
     */
    private void setTextMethodValue(CustomTextViewRegular _value, String value) {
        // This guard lets the lower-cased switch below handle only the five scene names, so that
        // switch always hits a case; for example "Good Morning" lowercases to "good morning" and
        // shows R.string.goodmorning.
        if (value.equalsIgnoreCase("good morning") || value.equalsIgnoreCase("good night") ||
                value.equalsIgnoreCase("going out") || value.equalsIgnoreCase("coming back")
                || value.equalsIgnoreCase("showering")) {
            // Locale.ROOT keeps the lowercasing independent of the device language, so a locale
            // with special case rules cannot stop a scene name from matching its case label.
            switch (value.toLowerCase(Locale.ROOT)) {
                case "good morning":
                    _value.setText(getContext().getResources().getString(R.string.goodmorning));
                    break;
                case "good night":
                    _value.setText(getContext().getResources().getString(R.string.goodnight));
                    break;
                case "showering":
                    _value.setText(getContext().getResources().getString(R.string.showering));
                    break;
                case "coming back":
                    _value.setText(getContext().getResources().getString(R.string.coming_back));
                    break;
                case "going out":
                    _value.setText(getContext().getResources().getString(R.string.going_out));
                    break;
            }
        } else {
            // Unlike the scene names, these tokens are case-sensitive: "turnOn" maps to
            // R.string.turn_on_device, but "turnon" falls through to the default and is shown as
            // typed.
            switch (value) {
                case "turnOff":
                    _value.setText(getContext().getResources().getString(R.string.turn_off_device));
                    break;
                case "turnOn":
                    _value.setText(getContext().getResources().getString(R.string.turn_on_device));
                    break;
                case "turnOffAll":
                    _value.setText(getContext().getResources().getString(R.string.turn_off_all_devices));
                    break;
                case "turnOnAll":
                    _value.setText(getContext().getResources().getString(R.string.turn_on_all_devices));
                    break;
                case "turnOffRoom":
                    _value.setText(getContext().getResources().getString(R.string.turn_off_devices_in_room));
                    break;
                case "turnOnRoom":
                    _value.setText(getContext().getResources().getString(R.string.turn_on_devices_in_room));
                    break;
                case "setColor":
                    _value.setText(getContext().getResources().getString(R.string.set_light_color));
                    break;
                case "setColorAll":
                    _value.setText(getContext().getResources().getString(R.string.set_all_light_color));
                    break;
                case "setColorRoom":
                    _value.setText(getContext().getResources().getString(R.string.set_all_light_color_in_a_room));
                    break;
                case "setBrightness":
                    _value.setText(getContext().getResources().getString(R.string.set_brightness_light));
                    break;
                case "lockLock":
                    _value.setText(getContext().getResources().getString(R.string.lock));
                    break;
                case "unlockLock":
                    _value.setText(getContext().getResources().getString(R.string.unlock));
                    break;
                case "setTemperatureHeat":
                    _value.setText(getContext().getResources().getString(R.string.set_heat_all_thermostats));
                    break;
                case "setTemperature":
                    _value.setText(getContext().getResources().getString(R.string.set_temperature_));
                    break;
                case "setTemperatureCool":
                    _value.setText(getContext().getResources().getString(R.string.set_cool_temperature_thermostats));
                    break;
                case "blue":
                    _value.setText(getContext().getResources().getString(R.string.blue));
                    break;
                case "red":
                    _value.setText(getContext().getResources().getString(R.string.red));
                    break;
                case "yellow":
                    _value.setText(getContext().getResources().getString(R.string.yellow));
                    break;
                case "green":
                    _value.setText(getContext().getResources().getString(R.string.green));
                    break;
                case "white":
                    _value.setText(getContext().getResources().getString(R.string.white_));
                    break;
                case "lights":
                    _value.setText(getContext().getResources().getString(R.string.Lights));
                    break;
                case "thermostats":
                    _value.setText(getContext().getResources().getString(R.string.Thermostats));
                    break;
                case "locks":
                    _value.setText(getContext().getResources().getString(R.string.Locks));
                    break;
                case "plugs":
                    _value.setText(getContext().getResources().getString(R.string.Plugs));
                    break;
                case "switches":
                    _value.setText(getContext().getResources().getString(R.string.Switches));
                    break;
                case "air monitors":
                    _value.setText(getContext().getResources().getString(R.string.Air_monitors));
                    break;
                case "smoke alarms":
                    _value.setText(getContext().getResources().getString(R.string.Smoke_alarms));
                    break;
                case "launchScenario":
                    _value.setText(getContext().getResources().getString(R.string.apply_a_trick));
                    break;
                // Any value with no matching token is shown exactly as received.
                default:
                    _value.setText(value);
                    break;
            }
        }



    }


}
