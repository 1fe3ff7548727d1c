/*
 * Fills a list of key/value pairs shown in the chat, one row per StringPairHolder. Each key
 * becomes a localized lowercase label, and each value gets a unit chosen by its raw key.
 * Temperatures are shown in Celsius or converted to Fahrenheit, depending on the unit read from
 * the application container when the adapter is built.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;

import unnamed.StringPairHolder;

public class AdapterValuesChat extends ArrayAdapter<StringPairHolder> {

    private List<StringPairHolder> items;
    private Context context;
    private String unit;

    public AdapterValuesChat(Context context, int viewResourceId,
                             List<StringPairHolder> items) {
        super(context, viewResourceId, items);
        this.items = items;
        this.context = context;
        // Read once here, so this adapter does not see a later change of unit.
        unit = ((GideonApplication) context.getApplicationContext()).getContainer().getTemperatureUnit();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Reuses convertView when one is given; a new row is inflated with no parent, so the
        // layout parameters of its XML root are not applied.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.chat_item_detail, null);

        }
        StringPairHolder p = getItem(position);
        CustomTextViewBold key = (CustomTextViewBold) v.findViewById(R.id.key);
        CustomTextViewRegular value = (CustomTextViewRegular) v.findViewById(R.id.value);
        key.setText(writeCorrectTexts(p.getFirst()));
        Log.d("1111111111111111111", "item.getKey() " + p.getFirst());
        // The switch uses the raw key, not the translated label, and a null key would throw
        // NullPointerException; keys not listed show the value unchanged.
        switch (p.getFirst())
        {
            case "co2":
                value.setText(p.getSecond()+" ppm");
                break;
            default:
                value.setText(p.getSecond());
                break;
            case "humidity":
                value.setText(p.getSecond()+" %");
                break;
            case "temperature":
            case "outdoor temperature":
            case "indoor temperature":
            case "ext temperature":
                // Values are taken as Celsius. With unit 'c' or 'C' the text only gets a suffix;
                // otherwise it must parse as a double (for example '21.5' is converted and given
                // °F), and a non-numeric value throws NumberFormatException.
                if (unit.equalsIgnoreCase("c")){
                    value.setText(p.getSecond()+" °C");
                }else{
                    value.setText(DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(p.getSecond())) + " °F");
                }
                break;
        }

        return v;

    }

    /**
     * Maps known keys to lowercased string resources; 'ext temperature' and 'outdoor temperature'
     * share one label, and any other key is shown as it came.
     */
    private String writeCorrectTexts(String key) {
        switch (key) {
            case "outdoor temperature":
                return getContext().getResources().getString(R.string.outdoor_temperature).toLowerCase();
            case "temperature":
                return getContext().getResources().getString(R.string.temperature).toLowerCase();
            case "indoor temperature":
                return getContext().getResources().getString(R.string.indoor_temperature).toLowerCase();
            case "ext temperature":
                return getContext().getResources().getString(R.string.outdoor_temperature).toLowerCase();
            case "humidity":
                return getContext().getResources().getString(R.string.humidity).toLowerCase();
            case "smoke state":
                return getContext().getResources().getString(R.string.smoke_state).toLowerCase();
            default:
                return key;


        }
    }
}
