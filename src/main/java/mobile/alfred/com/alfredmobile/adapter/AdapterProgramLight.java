/*
 * Lists numbered light programs for the sprinkler light-program screen. Each row shows the program
 * string and number, opens the program's detail in the activity when tapped, and removes the
 * program through the activity when its reset icon is tapped. A program marked as not shown
 * displays the not-set text; otherwise the same text view shows turn-on and turn-off rules parsed
 * from the program's JSON strings.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.entity.LightProgramSprinkler;
import mobile.alfred.com.ui.settings.greenIQsettings.LightProgramSprinklerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterProgramLight extends ArrayAdapter<LightProgramSprinkler> {

    private LightProgramSprinklerActivity programSprinklerActivity;
    private View v;
    private List<LightProgramSprinkler> items;

    public AdapterProgramLight(LightProgramSprinklerActivity programSprinklerActivity, int textViewResourceId,
                               List<LightProgramSprinkler> objects) {
        super(programSprinklerActivity, textViewResourceId, objects);

        this.items = objects;
        this.programSprinklerActivity = programSprinklerActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        v = convertView;


        if (v == null) {

            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.program_light_sprinkler_item, null);


        }

        final LightProgramSprinkler program = items.get(position);


        CustomTextViewRegular name = (CustomTextViewRegular) v.findViewById(R.id.nameTextView);
        RelativeLayout allLayout = (RelativeLayout) v.findViewById(R.id.allLayout);

        name.setText(programSprinklerActivity.getResources().getString(R.string.program) + " " + program.getProgramNumber());

        ImageView reset = (ImageView) v.findViewById(R.id.imageView6);
        CustomTextViewRegular notSet = (CustomTextViewRegular) v.findViewById(R.id.notSet);

        // Listeners are set again on each call and capture this position's program, so a recycled
        // row acts on the program it now shows.
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programSprinklerActivity.openProgramDetail(program);
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programSprinklerActivity.removeProgram(program);
            }
        });

        // getShown is compared as text, ignoring case; any value other than "false" counts as set,
        // and a null value throws NullPointerException.
        if (program.getShown().equalsIgnoreCase("false")) {
            notSet.setVisibility(View.VISIBLE);
            notSet.setText(programSprinklerActivity.getResources().getString(R.string.not_set));
            reset.setVisibility(View.GONE);
        } else {
            reset.setVisibility(View.VISIBLE);

            try {

                // getOn and getOff must hold JSON objects with a "method" key, plus a "time" key
                // when the method is not one of the named ones; a missing key or malformed JSON
                // throws JSONException.
                JSONObject turnOn = new JSONObject(program.getOn());
                String turnOnString;

                // For example, on {"method":"Fixed","time":"20:00"} with off {"method":"Sunrise"}
                // gives the turn_on_at string, a space and 20:00, then a new line and the
                // turn_off_sunrise string.
                if (turnOn.getString("method").equalsIgnoreCase("Sunset"))
                    turnOnString = programSprinklerActivity.getResources().getString(R.string.turn_on_at_sunset);
                else if (turnOn.getString("method").equalsIgnoreCase("Dusk"))
                    turnOnString = programSprinklerActivity.getResources().getString(R.string.turn_on_at_dusk);
                else
                    turnOnString = programSprinklerActivity.getResources().getString(R.string.turn_on_at) + " " + turnOn.getString("time");

                JSONObject turnOff = new JSONObject(program.getOff());

                if (turnOff.getString("method").equalsIgnoreCase("Sunrise"))
                    notSet.setText(turnOnString + "\n" + programSprinklerActivity.getResources().getString(R.string.turn_off_sunrise));
                else if (turnOff.getString("method").equalsIgnoreCase("Dawn"))
                    notSet.setText(turnOnString + "\n" + programSprinklerActivity.getResources().getString(R.string.turn_off_dawn));
                else
                    notSet.setText(turnOnString + "\n" + programSprinklerActivity.getResources().getString(R.string.turn_off_at) + " " + turnOff.getString("time"));

            } catch (JSONException e) {
                // On a parse error the stack trace is printed and notSet's text is not changed by
                // this call.
                e.printStackTrace();
            }
        }

        return v;

    }

}
