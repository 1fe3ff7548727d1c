/*
 * Binds camera timeline events to RecyclerView rows showing a formatted message, a local date and
 * time, and an image. Six known event types get a fixed drawable. Every other type loads a person
 * picture through Picasso, may show an unknown-person marker, and gets a play button that opens
 * the event's video in the owning TimelineNetatmoActivity. The adapter writes directly to that
 * activity's layoutVideo, textVideo and timeText views and calls its showVideo, so those must be
 * ready before a play button is tapped.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.RoundedTransformation;
import mobile.alfred.com.ui.timeline.TimelineNetatmoActivity;

import com.squareup.picasso.Callback;
import unnamed.NetatmoEventCamera;

public class AdapterLastEventsCamera extends RecyclerView.Adapter<AdapterLastEventsCamera.LastEventsViewHolder>{
    private ArrayList<NetatmoEventCamera> netatmoEventCameras;
    private TimelineNetatmoActivity timelineNetatmoActivity;
    private String token;
    /**
     * Base address of the video server; play URLs are this value plus "/vod/", the video id and a
     * playlist name.
     */
    private String url;
    /**
     * Chooses between the index_local.m3u8 and index.m3u8 playlists when video URLs are built.
     */
    private boolean isLocal;

    public AdapterLastEventsCamera(TimelineNetatmoActivity activity, ArrayList<NetatmoEventCamera> netatmoEventCameras, String token, String url, boolean local) {
        this.netatmoEventCameras = netatmoEventCameras;
        this.timelineNetatmoActivity = activity;
        this.token = token;
        this.url = url;
        isLocal = local;
    }

    @Override
    public int getItemCount() {
        // The list is used as given, so changes to it show only after the caller notifies the
        // adapter.
        return netatmoEventCameras.size();
    }

    @Override
    public void onBindViewHolder(LastEventsViewHolder lastEventsViewHolder, int i) {
        final NetatmoEventCamera event = netatmoEventCameras.get(i);

        // Bold tags are swapped for strong tags before Html.fromHtml parses the message; a null
        // message throws NullPointerException.
        lastEventsViewHolder.message.setText(Html.fromHtml(event.getMessage().replace("<b>", "<strong>").replace("</b>", "</strong>")));
        lastEventsViewHolder.timestamp.setText(getTimestamp(event));

        // A switch on a String throws NullPointerException if getType() is null. Every branch sets
        // the visibility of play and unknownUser, because rows are recycled. A load started for an
        // earlier row bound to this recycled view is cancelled, so it cannot finish into this row.
        Picasso.with(timelineNetatmoActivity).cancelRequest(lastEventsViewHolder.image);
        // The spinner is hidden first so a fixed-icon row never keeps a spinner left visible by an
        // earlier bind; only the default branch turns it on again.
        lastEventsViewHolder.progress.setVisibility(View.GONE);
        switch (event.getType()) {
            case "on":
                lastEventsViewHolder.image.setImageResource(R.drawable.activity_won);
                lastEventsViewHolder.play.setVisibility(View.GONE);
                lastEventsViewHolder.unknownUser.setVisibility(View.GONE);
                break;
            case "off":
                lastEventsViewHolder.image.setImageResource(R.drawable.activity_woff);
                lastEventsViewHolder.play.setVisibility(View.GONE);
                lastEventsViewHolder.unknownUser.setVisibility(View.GONE);
                break;
            case "connection":
                lastEventsViewHolder.image.setImageResource(R.drawable.activity_wcollegata);
                lastEventsViewHolder.play.setVisibility(View.GONE);
                lastEventsViewHolder.unknownUser.setVisibility(View.GONE);
                break;
            case "disconnection":
                lastEventsViewHolder.image.setImageResource(R.drawable.activity_wscollegata);
                lastEventsViewHolder.play.setVisibility(View.GONE);
                lastEventsViewHolder.unknownUser.setVisibility(View.GONE);
                break;
            case "boot":
                lastEventsViewHolder.image.setImageResource(R.drawable.activity_avviata);
                lastEventsViewHolder.play.setVisibility(View.GONE);
                lastEventsViewHolder.unknownUser.setVisibility(View.GONE);
                break;
            case "movement":
                lastEventsViewHolder.image.setImageResource(R.drawable.activity_motion);
                lastEventsViewHolder.play.setVisibility(View.GONE);
                lastEventsViewHolder.unknownUser.setVisibility(View.GONE);
                break;
            // Reached for any type string not matched above; these are the only rows with a remote
            // image and a possible video.
            default:

                // The marker shows only when getUnknown is "true" in any letter case; null or any
                // other value hides it.
                if (event.getUnknown() != null)
                    if (event.getUnknown().equalsIgnoreCase("true")) {
                        lastEventsViewHolder.unknownUser.setVisibility(View.VISIBLE);
                    } else {
                        lastEventsViewHolder.unknownUser.setVisibility(View.GONE);
                    }
                else
                    lastEventsViewHolder.unknownUser.setVisibility(View.GONE);

                // The spinner stays visible until Picasso reports success or failure, and both
                // callbacks hide it, so a failed load does not leave it spinning.
                lastEventsViewHolder.progress.setVisibility(View.VISIBLE);

                Picasso.with(timelineNetatmoActivity).load(event.getPersonUrl())
                        .transform(new RoundedTransformation(5, 0))
                        .into(lastEventsViewHolder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                lastEventsViewHolder.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                lastEventsViewHolder.progress.setVisibility(View.GONE);
                            }
                        });

                // With video id "abc" and isLocal true, the holder's url becomes url +
                // "/vod/abc/index_local.m3u8"; with no video id the play button is hidden.
                if(event.getVideoId() != null){
                    if(isLocal)
                        lastEventsViewHolder.url = url + "/vod/" + event.getVideoId() + "/index_local.m3u8";
                    else
                        lastEventsViewHolder.url = url + "/vod/" + event.getVideoId() + "/index.m3u8";

                    lastEventsViewHolder.play.setVisibility(View.VISIBLE);
                } else {
                    lastEventsViewHolder.play.setVisibility(View.GONE);
                    lastEventsViewHolder.play.setOnClickListener(null);
                }

                // The click handler captures this row's event, so a recycled row opens the video
                // of the event it currently shows.
                lastEventsViewHolder.play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String urlVideo;
                        // The URL is rebuilt from the event on each tap by the same rule used
                        // during binding, not read from the holder.
                        if(isLocal)
                            urlVideo = url + "/vod/" + event.getVideoId() + "/index_local.m3u8";
                        else
                            urlVideo = url + "/vod/" + event.getVideoId() + "/index.m3u8";

                        timelineNetatmoActivity.layoutVideo.setVisibility(View.VISIBLE);
                        // showVideo gets the message with the bold tags stripped. The on-screen
                        // text keeps the bold by using <strong>.
                        timelineNetatmoActivity.showVideo(urlVideo, event.getMessage().replace("<b>", "").replace("</b>", ""));
                        timelineNetatmoActivity.textVideo.setText(Html.fromHtml(event.getMessage().replace("<b>", "<strong>").replace("</b>", "</strong>")));
                        // The time beside the video is copied from the row's already formatted
                        // timestamp, so both show the same text.
                        timelineNetatmoActivity.timeText.setText(lastEventsViewHolder.timestamp.getText().toString());
                    }
                });

                break;
        }

    }

    @Override
    public LastEventsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row layout params from it.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.netatmo_person_item_timeline, viewGroup, false);

        return new LastEventsViewHolder(itemView);
    }


    /**
     * Looks up the row's views once when a row is created, so each bind reuses them without
     * searching the view tree again.
     */
    public static class LastEventsViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private CustomTextViewRegular message;
        private CustomTextViewItalic timestamp;
        private ImageView play;
        private ImageView unknownUser;
        /**
         * Set during binding to the event's playlist address when the event has a video id; left
         * unchanged otherwise.
         */
        public String url;
        private ProgressBar progress;

        public LastEventsViewHolder(View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.imageView17);
            message = (CustomTextViewRegular) v.findViewById(R.id.message);
            timestamp = (CustomTextViewItalic) v.findViewById(R.id.timestamp);
            play = (ImageView) v.findViewById(R.id.imageView39);
            unknownUser = (ImageView) v.findViewById(R.id.imageView41);
            progress = (ProgressBar) v.findViewById(R.id.progress);
        }
    }

    /**
     * Builds "HH:mm d Month yyyy" in the default time zone, with hour and minute padded to two
     * digits and the day unpadded; 9:05 on day 3 of the first month starts "09:05 3 " followed by
     * the jan string and the year. A time that is not a decimal number throws
     * NumberFormatException from parseLong.
     */
    private String getTimestamp(NetatmoEventCamera eventCamera) {
        Calendar cal = Calendar.getInstance();
        // event time is in seconds
        cal.setTimeInMillis(Long.parseLong(eventCamera.getTime()) * 1000);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int date = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        // Calendar months count from 0, so one is added to get the 1 to 12 range that getNameMonth
        // expects.
        month += 1;
        int year = cal.get(Calendar.YEAR);

        String beforeMinute = "";
        String beforeHour = "";

        // A one-digit value gets a leading zero, so 7 becomes "07"; values from 10 up are left as
        // they are.
        if(String.valueOf(minute).length() == 1){
            beforeMinute = "0";
        }

        if(String.valueOf(hour).length() == 1){
            beforeHour = "0";
        }

        return beforeHour + hour + ":" + beforeMinute + minute + " " + date + " " + getNameMonth(month) + " " + year;
    }

    /**
     * Maps 1 to 12 onto month strings from the activity's resources; any other number gives an
     * empty string, which getTimestamp never passes.
     */
    private String getNameMonth(int i) {
        switch (i) {
            case 1:
                return timelineNetatmoActivity.getResources().getString(R.string.jan);
            case 2:
                return timelineNetatmoActivity.getResources().getString(R.string.feb);
            case 3:
                return timelineNetatmoActivity.getResources().getString(R.string.mar);
            case 4:
                return timelineNetatmoActivity.getResources().getString(R.string.apr);
            case 5:
                return timelineNetatmoActivity.getResources().getString(R.string.may);
            case 6:
                return timelineNetatmoActivity.getResources().getString(R.string.jun);
            case 7:
                return timelineNetatmoActivity.getResources().getString(R.string.jul);
            case 8:
                return timelineNetatmoActivity.getResources().getString(R.string.aug);
            case 9:
                return timelineNetatmoActivity.getResources().getString(R.string.sep);
            case 10:
                return timelineNetatmoActivity.getResources().getString(R.string.oct);
            case 11:
                return timelineNetatmoActivity.getResources().getString(R.string.nov);
            case 12:
                return timelineNetatmoActivity.getResources().getString(R.string.dec);
            default:
                return "";
        }
    }
}
