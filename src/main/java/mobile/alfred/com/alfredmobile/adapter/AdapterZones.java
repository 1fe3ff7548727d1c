/*
 * Lists the zones of a sprinkler controller, one row per ZoneSprinkler, showing a name, a colored
 * zone badge, an enabled or watering status and an optional end time. Each row's state comes from
 * the zone's configuration and end-time strings. Two click targets send requests back to
 * DashboardSprinklerActivity: the row asks for the zone's program, and the status icon toggles the
 * zone.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.entity.ZoneSprinkler;
import mobile.alfred.com.ui.dashboard.DashboardSprinklerActivity;

public class AdapterZones extends RecyclerView.Adapter<AdapterZones.ZonesViewHolder> {
    private ArrayList<ZoneSprinkler> items;
    private DashboardSprinklerActivity context;

    public AdapterZones(DashboardSprinklerActivity context, ArrayList<ZoneSprinkler> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ZonesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zone_sprinkler_item, parent, false);
        return new ZonesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ZonesViewHolder holder, final int position) {
        final ZoneSprinkler zone = items.get(position);
        // Concatenating with an empty string prints 'null' instead of failing when the name is
        // null.
        holder.name.setText("" + zone.getName());
        // A zone counts as enabled when its configuration is 'auto' or 'on', ignoring case, and
        // anything else shows the disabled state; getConfiguration and getEndTime must not return
        // null.
        if (zone.getConfiguration().equalsIgnoreCase("auto") || zone.getConfiguration().equalsIgnoreCase("on")) {
            holder.enabled.setText(R.string.enabled);
            // There are three enabled cases. The marker 'setting_endTime' shows watering at 0%
            // with no end time. Any value other than '--' shows watering with the zone's progress
            // (a progress of 40 gives ' - 40%') plus the end time. '--' keeps the plain enabled
            // text with the play icon.
            if (zone.getEndTime().equalsIgnoreCase("setting_endTime")) {
                holder.endTime.setVisibility(View.GONE);
                holder.enabled.setText(context.getResources().getString(R.string.watering_now) + " - 0%");
                holder.status.setImageResource(R.drawable.smallwatering_percentstop);
            } else {
                if (!zone.getEndTime().equalsIgnoreCase("--")) {
                    holder.status.setImageResource(R.drawable.smallwatering_percentstop);
                    holder.enabled.setText(context.getResources().getString(R.string.watering_now) + " - " + zone.getProgress() + "%");
                    // Every branch sets the end time's visibility explicitly, because a recycled
                    // holder may still show the state of an earlier zone.
                    holder.endTime.setVisibility(View.VISIBLE);
                    holder.endTime.setText(context.getResources().getString(R.string.end_time) + ": " + zone.getEndTime());
                } else {

                    holder.endTime.setVisibility(View.GONE);
                    holder.status.setImageResource(R.drawable.smallwatering_enabledplay);
                }
            }

        } else {
            holder.enabled.setText(context.getResources().getString(R.string.disabled));
            holder.endTime.setVisibility(View.GONE);

            holder.status.setImageResource(R.drawable.smallwatering_disabled);
        }

        // Listeners are replaced on each bind and capture this zone, so clicks act on the zone
        // currently shown.
        holder.allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zone whose end time is not '--' passes its current progress; otherwise 222 is
                // passed in the progress position.
                if (!zone.getEndTime().equalsIgnoreCase("--")) {
                    context.requestProgram(zone.getNumber(), zone.getName(), zone.getProgress());
                } else {
                    context.requestProgram(zone.getNumber(), zone.getName(), 222);
                }
            }
        });

        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on disabled zones are ignored. For enabled zones the request is the
                // opposite of isActive, so an active zone is asked to turn off.
                if (zone.getConfiguration().equalsIgnoreCase("auto") || zone.getConfiguration().equalsIgnoreCase("on")) {
                    if (zone.isActive()) {
                        context.toggleZone(false, zone.getNumber());
                    } else {
                        context.toggleZone(true, zone.getNumber());
                    }
                }
            }
        });

        // Zone numbers outside 1–6 show no image.
        switch (zone.getNumber()) {
            case 1:
                holder.imageZone.setImageResource(R.drawable.zone_red);
                break;
            case 2:
                holder.imageZone.setImageResource(R.drawable.zone_blue);
                break;
            case 3:
                holder.imageZone.setImageResource(R.drawable.zone_brown);
                break;
            case 4:
                holder.imageZone.setImageResource(R.drawable.zone_white);
                break;
            case 5:
                holder.imageZone.setImageResource(R.drawable.zone_green);
                break;
            case 6:
                holder.imageZone.setImageResource(R.drawable.zone_yellow);
                break;
            // Clearing is needed because holders are recycled; without it, a zone numbered 7 could
            // keep the badge of an earlier zone.
            default:
                holder.imageZone.setImageDrawable(null);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ZonesViewHolder extends RecyclerView.ViewHolder {

        private final CustomTextViewBold name;
        private final CustomTextViewRegular endTime, enabled;
        private final RelativeLayout allLayout;
        private final ImageView imageZone, status;

        /**
         * Caches the row's child views once, so binding avoids repeated lookups.
         */
        public ZonesViewHolder(View itemView) {
            super(itemView);
            name = (CustomTextViewBold) itemView.findViewById(R.id.name);
            endTime = (CustomTextViewRegular) itemView.findViewById(R.id.endTime);
            enabled = (CustomTextViewRegular) itemView.findViewById(R.id.enabled);
            allLayout = (RelativeLayout) itemView.findViewById(R.id.allLayout);
            imageZone = (ImageView) itemView.findViewById(R.id.imageView40);
            status = (ImageView) itemView.findViewById(R.id.imageView45);

        }
    }
}
