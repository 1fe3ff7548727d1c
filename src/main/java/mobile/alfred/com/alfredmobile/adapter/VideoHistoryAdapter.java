/*
 * Shows one card per camera device with its name and the name of its room, looked up again on
 * every bind from the current home's rooms held by the application. Tapping a card opens
 * VideoClipsActivity with the device's id, brand, room id and name, then finishes the history
 * activity.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.dashboard.VideoClipsActivity;
import mobile.alfred.com.ui.dashboard.VideoHistoryActivity;

import unnamed.DeviceGroup;
import unnamed.SmartDevice;

public class VideoHistoryAdapter extends RecyclerView.Adapter<VideoHistoryAdapter.DeviceViewHolder>
{
    /**
     * Backing list; its size is the item count and positions index it directly.
     */
    private List<SmartDevice> devices;
    private final VideoHistoryActivity activity;

    public VideoHistoryAdapter(VideoHistoryActivity activity, ArrayList<SmartDevice> devices)
    {
        this.devices = devices;
        this.activity = activity;
    }

    //get size
    @Override
    public int getItemCount()
    {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder deviceViewHolder, final int i)
    {
        // The click handler captures the bind-time position, and deviceClickListener reads the
        // device at that position again when tapped.
        final SmartDevice device = devices.get(i);
        String deviceName = device.getName();

        deviceViewHolder.allLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deviceClickListener(i);
            }
        });

        deviceViewHolder.type.setText(deviceName);

        // The room name comes from the current home's first room whose id matches, ignoring case.
        // The text is cleared first, so with no match the view shows no room.
        deviceViewHolder.room.setText("");
        for(DeviceGroup dg : ((GideonApplication)activity.getApplication()).getContainer().getRooms())
        {
            if(dg.getId().equalsIgnoreCase(device.getRoomId()))
            {
                deviceViewHolder.room.setText(dg.getName());
                break;
            }
        }
    }

    private void deviceClickListener(int i)
    {
        SmartDevice device = devices.get(i);

        // Extras carry the device's id, brand, room id and name under the keys the clips screen is
        // given.
        Intent intentVideo = new Intent(activity, VideoClipsActivity.class);
        intentVideo.putExtra("id", device.getId());
        intentVideo.putExtra("brand", device.getBrand());
        intentVideo.putExtra("cam_room_id", device.getRoomId());
        intentVideo.putExtra("cam_name", device.getName());
        activity.startActivity(intentVideo);
        // Finishing removes the history screen from the back stack, so Back from the clips screen
        // does not return to this list.
        activity.finish();
    }

    //view holder
    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // Passing the parent with false gives the card the RecyclerView's layout params while
        // leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_card_view, viewGroup,false);
        return new DeviceViewHolder(view);
    }

    //binding view to Logic
    public static class DeviceViewHolder extends RecyclerView.ViewHolder
    {
        protected CustomTextViewRegular type;
        private CardView allLayout;
        private CustomTextViewRegular room;

        /**
         * Looks up the card, name and room views once per created holder so binds only set text
         * and listeners.
         */
        public DeviceViewHolder(View deviceView)
        {
            super(deviceView);

            allLayout = (CardView) deviceView.findViewById(R.id.allLayout);
            type = (CustomTextViewRegular) deviceView.findViewById(R.id.type);
            room = (CustomTextViewRegular) deviceView.findViewById(R.id.room);
        }
    }
}
