/*
 * Lists sprinkler programs as rows labelled "Program N", where N comes from the program's number.
 * getView reuses the recycled row or inflates program_item, then sets up two tap targets. A tap on
 * the whole row asks the owning ProgramSprinklerActivity to open that program's detail, and a tap
 * on the image asks it to save the program. The summary text and the visibility of the save image
 * are chosen from the program's shown flag and its scheduleBy value. The constructor takes the
 * activity as both the Context and the target of these callbacks.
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
import mobile.alfred.com.entity.ProgramSprinkler;
import mobile.alfred.com.ui.settings.greenIQsettings.ProgramSprinklerActivity;

public class ProgramsSprinklerAdapter extends ArrayAdapter<ProgramSprinkler> {
    private List<ProgramSprinkler> items;
    private ProgramSprinklerActivity programSprinklerActivity;
    private View itemView;


    public ProgramsSprinklerAdapter(ProgramSprinklerActivity context, int textViewResourceId, List<ProgramSprinkler> items){
        super(context,textViewResourceId,items);
        this.items = items;
        this.programSprinklerActivity = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The itemView field is overwritten on every call, so it only ever holds the row returned
        // most recently.
        itemView = convertView;
        if (itemView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            itemView = vi.inflate(R.layout.program_item, null);
        }
        // item is final so the anonymous listeners below can capture the program for this
        // position. Both listeners are replaced on every bind, so a recycled row never keeps
        // acting on the program it showed before.
        final ProgramSprinkler item = items.get(position);

        final CustomTextViewRegular nameTextView = (CustomTextViewRegular) itemView.findViewById(R.id.nameTextView);
        RelativeLayout allLayout = (RelativeLayout) itemView.findViewById(R.id.allLayout);
        nameTextView.setText(getContext().getString(R.string.program) + " " + item.getProgramNumber());


        ImageView imageView6 = (ImageView)itemView.findViewById(R.id.imageView6);
        final CustomTextViewRegular programContent = (CustomTextViewRegular) itemView.findViewById(R.id.notSet);

        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programSprinklerActivity.openProgramDetail(item);

            }
        });

        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programSprinklerActivity.saveProgram(item);
            }
        });



       // shown is compared with "false" ignoring case. "FALSE" counts as not set, and any other
       // string, such as "true", takes the else branch. For a program that is not set, the save
       // image is hidden and the row reads "not set".
       if(item.getShown().equalsIgnoreCase("false")){
           programContent.setVisibility(View.VISIBLE);
           programContent.setText(getContext().getString(R.string.not_set));
           imageView6.setVisibility(View.GONE);
       }else{
           imageView6.setVisibility(View.VISIBLE);
            // scheduleBy is matched ignoring case against four known values, so "EVERY_X_DAYS"
            // gets the every-x-days label. Any other value falls through to the odd/even days
            // label.
            if(item.getScheduleBy().equalsIgnoreCase("weekdays")) {
                programContent.setText(getContext().getString(R.string.days_of_the_week));
            }else  if(item.getScheduleBy().equalsIgnoreCase("every_x_hours")){
                programContent.setText(getContext().getString(R.string.every_x_hours));
            }else  if(item.getScheduleBy().equalsIgnoreCase("every_x_days")){
                programContent.setText(getContext().getString(R.string.every_x_days));
            }else  if(item.getScheduleBy().equalsIgnoreCase("every_x_minutes")){
                programContent.setText(getContext().getString(R.string.every_x_minutes));
            }else{
                programContent.setText(getContext().getString(R.string.odd_even_days));
            }
       }
        return itemView;
    }
}
