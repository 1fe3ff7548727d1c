/*
 * Binds doorbell history entries to RecyclerView cards, each showing the doorbell name, the
 * entry's creation time reformatted for display, and a label and icon for what happened. The
 * hosting HistoryDoorbellActivity is kept so a tap on a card can ask it to open the video player
 * for that entry's id. Whether cards react to taps depends on the hasHistory flag and the current
 * home id, both fixed at construction.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.dashboard.doorbell_activities.HistoryDoorbellActivity;

import unnamed.HistoryDataDoorbell;

public class HistoryDoorbellAdapter extends RecyclerView.Adapter<HistoryDoorbellAdapter.ViewHolder> {


    /**
     * Read by position and sized by getItemCount; changes to this list appear only after the
     * adapter is notified.
     */
    private List<HistoryDataDoorbell> historyDatumDoorbells;
    private String myDoorbellName;
    private HistoryDoorbellActivity historyDoorbellActivity;
    /**
     * Together with currentHomeId, decides in onBindViewHolder whether a card shows its arrow and
     * accepts taps.
     */
    private boolean hasHistory;
    private String currentHomeId;

    public HistoryDoorbellAdapter(HistoryDoorbellActivity historyDoorbellActivity, String myDoorbellName,
                                  List<HistoryDataDoorbell> historyDatumDoorbells,
                                  boolean hasHistory, String  currentHomeId) {

        this.historyDatumDoorbells = historyDatumDoorbells;
        this.historyDoorbellActivity = historyDoorbellActivity;
        this.myDoorbellName = myDoorbellName;
        this.hasHistory = hasHistory;
        this.currentHomeId = currentHomeId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_doorbell_card_view, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final HistoryDataDoorbell historyDatum = this.historyDatumDoorbells.get(position);
        holder.nomeDevice.setText(this.myDoorbellName);
        String data = parseDate(historyDatum.getCreatedAt());
        holder.data.setText(data);
        // Entries of kind "on_demand" (any case) are live views and skip the answered check; every
        // other kind counts as a ring, shown green when answered and red when missed.
        if(historyDatum.getKind().equalsIgnoreCase("on_demand")){
            holder.answered.setText("LIVE VIEW");
            holder.bell.setImageResource(R.drawable.media_list_play);
        }else {
            if (historyDatum.isAnswered()) {
                holder.answered.setText("ANSWERED RING");
                holder.bell.setImageResource(R.drawable.ring_bellgreen);
            } else {
                holder.answered.setText("MISSED RING");
                holder.bell.setImageResource(R.drawable.ring_bellred);
            }
        }
        // Cards are tappable when hasHistory is true or the current home is one fixed home id.
        // Otherwise the arrow is hidden and the listener cleared, which a recycled holder needs so
        // it does not keep a listener bound for an earlier position.
        if(!hasHistory && !currentHomeId.equalsIgnoreCase("agtzfmdpZGVvbi1haXIRCxIESG9tZRiAgICAlaLECQw")){
            holder.arrow.setVisibility(View.GONE);
            holder.allLayout.setOnClickListener(null);
        } else{
            holder.arrow.setVisibility(View.VISIBLE);
            holder.allLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyDoorbellActivity.openVideoPlayer(
                            historyDatum.getId() + "");
                }
            });
        }
    }

    /**
     * Turns a "yyyy-MM-dd'T'HH:mm:ss" timestamp into "dd/MM/yyyy HH:mm", putting the day first and
     * dropping seconds; both formats use the default time zone, so the clock time is not shifted.
     * Parsing needs only a matching prefix, so trailing text such as fractional seconds is
     * ignored. Input whose start does not match is returned unchanged after the stack trace is
     * printed.
     */
    private String parseDate(String createdAt) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date date = null;
        try {
            date = simpleDateFormat.parse(createdAt);
        } catch (ParseException e) {
            e.printStackTrace();
            return createdAt;
        }

        return df.format(date);
    }

    @Override
    public int getItemCount() {
        return this.historyDatumDoorbells.size();
    }

    /**
     * Holds one card's child views, looked up once when the card is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CustomTextViewRegular nomeDevice;
        private CustomTextViewBold answered;
        private RelativeLayout allLayout;
        private ImageView arrow;
        private ImageView bell;
        private CustomTextViewRegular data;

        public ViewHolder(View v) {
            super(v);
            nomeDevice = v.findViewById(R.id.nomeDevice);
            answered = v.findViewById(R.id.answered);
            allLayout = v.findViewById(R.id.allLayout);
            arrow = v.findViewById(R.id.arrow);
            bell = v.findViewById(R.id.bell);
            data = v.findViewById(R.id.data);
        }

    }
}
