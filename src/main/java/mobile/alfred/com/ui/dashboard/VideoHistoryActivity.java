/*
 * Lists the supported cameras held by the app's Container in a grid, or shows the noVideos view
 * when none qualify. onCreate looks up both views and sets up the action bar with a help icon.
 * loadCameras then builds the camera list and toggles visibility, and only after that is the
 * adapter created from that list. The help icon sends an analytics event and opens
 * TutorialVideoHistory.
 */
package mobile.alfred.com.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.VideoHistoryAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.DrawerOnTopActivity;
import mobile.alfred.com.ui.tutorial.TutorialVideoHistory;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.SmartDevice;

public class VideoHistoryActivity extends DrawerOnTopActivity {
    /**
     * Created and filled once by loadCameras; the adapter is built from this same list.
     */
    private ArrayList<SmartDevice> cameras;
    private RecyclerView devicesList;
    private VideoHistoryActivity activity;
    private RelativeLayout noVideosView;
    private Container container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_history);
        setCurrentScreen("video history");
        noVideosView = (RelativeLayout) findViewById(R.id.noVideos);
        devicesList = (RecyclerView) findViewById(R.id.devices_listview);
        // Runs before activity is assigned, which works because the help listener reads activity
        // only when clicked.
        setupActionBar();
        activity = this;
        container = ((GideonApplication) activity.getApplication()).getContainer();
        // Must follow the view lookups, since it sets their visibility, and precede the adapter,
        // which takes the list it creates.
        loadCameras();
        VideoHistoryAdapter adapter = new VideoHistoryAdapter(activity, cameras);

        devicesList.setHasFixedSize(true);
        LinearLayoutManager layoutManager;
        // The isTablet boolean resource chooses 4 columns over 2.
        if (getResources().getBoolean(R.bool.isTablet)) {
            layoutManager = new GridLayoutManager(activity, 4);
        }else{
            layoutManager = new GridLayoutManager(activity, 2);
        }
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        devicesList.setLayoutManager(layoutManager);
        devicesList.setAdapter(adapter);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(
                android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_tricks);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        CustomTextViewSemiBold barTitle = (CustomTextViewSemiBold) bar.getCustomView().findViewById(R.id.title);
        barTitle.setText(getResources().getString(R.string.video_history).toUpperCase());
        // Looked up through the activity's own findViewById, not through the bar's custom view as
        // the title is.
        ImageView help = (ImageView) findViewById(R.id.imageView28);

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TutorialVideoHistory.class);
                ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("tutorial")
                        .setAction("click_video_history_button")
                        .setLabel("button_pressed")
                        .build());
                startActivity(intent);
            }
        });

    }

    /**
     * Keeps devices whose type is Camera and whose brand is Insteon, IPCamera, Motorola or Belkin,
     * all compared case-insensitively, so a device of type camera with brand belkin qualifies. It
     * then shows the grid when at least one device qualifies and noVideos otherwise.
     */
    private void loadCameras() {
        cameras = new ArrayList<SmartDevice>();
        for (SmartDevice device: container.getDevices()) {
            if(device.getType().equalsIgnoreCase("Camera")) {
                if(device.getBrand().equalsIgnoreCase("Insteon") || device.getBrand().equalsIgnoreCase("IPCamera") || device.getBrand().equalsIgnoreCase("Motorola") || device.getBrand().equalsIgnoreCase("Belkin")) {
                    cameras.add(device);
                }
            }
        }
        if(cameras.size() == 0) {
            noVideosView.setVisibility(View.VISIBLE);
            devicesList.setVisibility(View.GONE);
        }else{
            noVideosView.setVisibility(View.GONE);
            devicesList.setVisibility(View.VISIBLE);
        }
    }

}
