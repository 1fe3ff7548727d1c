/*
 * Shows the camera devices from the application container as cards in a grid of four columns on
 * tablets and two otherwise. Each onResume releases and drops the VLC media players of the
 * previous pass, then rebuilds the camera list from the device list, sorts it and hands it to the
 * adapter. The player lists are exposed through getters; pause and stop release the demo players
 * and stop the media players unless back was pressed, and destroy releases both kinds. The
 * IVLCVout callbacks do nothing.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CameraGroupCardAdapter;
import mobile.alfred.com.alfredmobile.custom.exoplayer.player.DemoPlayer;
import mobile.alfred.com.alfredmobile.util.comparators.DevicesComparator;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.MediaPlayer;

import unnamed.SmartDevice;

public class CameraGroupActivity extends Activity implements IVLCVout.Callback{
    /**
     * Device list taken once in onCreate and scanned again on every resume.
     */
    private ArrayList<SmartDevice> devices;
    private CameraGroupCardAdapter adapter;
    /**
     * The same list object the adapter was built with; it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<SmartDevice> cameras;
    private CameraGroupActivity activity;
    private ArrayList<DemoPlayer> demoPlayers;
    private ArrayList<MediaPlayer> mediaPlayers;
    private RecyclerView recyclerView;
    /**
     * Set once back is pressed and never reset, so the pause and stop hooks that follow leave the
     * players to onDestroy.
     */
    private boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_group_actvity);

        activity = this;

        ImageView back = (ImageView)this.findViewById(R.id.backarrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        demoPlayers = new ArrayList<>();
        mediaPlayers = new ArrayList<>();

        recyclerView = (RecyclerView) this.findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager;
        // The bool resource picks four columns on tablets and two on phones.
        if(getResources().getBoolean(R.bool.isTablet)) {
            layoutManager = new GridLayoutManager(activity, 4);
        } else {
            layoutManager = new GridLayoutManager(activity, 2);
        }
        // GridLayoutManager extends LinearLayoutManager, so the vertical orientation applies to
        // the grid.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        devices = ((GideonApplication)activity.getApplication()).getContainer().getDevices();
        cameras = new ArrayList<>();

        // The adapter starts with an empty list; cards appear after the first onResume fills it.
        adapter = new CameraGroupCardAdapter(activity,cameras);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressed = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        cameras.clear();
        // Demo players are released in onPause unless back was pressed, so here their list is only
        // emptied; media players are released before their list is cleared.
        demoPlayers.clear();
        for (MediaPlayer player : mediaPlayers) {
            if (player != null)
                player.release();
        }
        mediaPlayers.clear();
        for(SmartDevice smartDevice:devices){
            // Only devices typed "Camera", matched regardless of case, become cards.
            if(smartDevice.getType().equalsIgnoreCase("Camera")){
                cameras.add(smartDevice);
            }
        }
        Collections.sort(cameras,new DevicesComparator());
        // The refilled, sorted list is handed to the adapter so the grid shows the current
        // cameras.
        adapter.swapItems(cameras);
    }

    @Override
    public void onStop(){
        super.onStop();
        // After a back press the activity is finishing, and onDestroy releases both lists instead.
        if(!backPressed) {
            for (DemoPlayer player : demoPlayers) {
                if (player != null)
                    player.release();
            }

            for (MediaPlayer player : mediaPlayers) {
                if (player != null)
                    player.stop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every player still in the lists is released, both demo and media players; the lists
        // themselves are not cleared.
        for(DemoPlayer player : demoPlayers){
            if(player != null)
                player.release();
        }

        for(MediaPlayer player : mediaPlayers){
            if(player != null)
                player.release();
        }
    }

    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    @Override
    public void onPause(){
        super.onPause();
        // The same release and stop as in onStop, skipped after a back press.
        if(!backPressed) {
            for (DemoPlayer player : demoPlayers) {
                if (player != null)
                    player.release();
            }

            for (MediaPlayer player : mediaPlayers) {
                if (player != null)
                    player.stop();
            }
        }
    }

    /**
     * Returns the live list, not a copy. Players added to it are stopped by this activity's pause
     * and stop hooks, and released by its resume and destroy hooks.
     */
    public ArrayList<MediaPlayer> getMediaPlayers() {
        return mediaPlayers;
    }

    public ArrayList<DemoPlayer> getDemoPlayers() {
        return demoPlayers;
    }
}
