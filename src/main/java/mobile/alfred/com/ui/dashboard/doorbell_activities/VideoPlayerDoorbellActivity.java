/*
 * Plays the recorded video of one doorbell event full-screen through LibVLC. onCreate hides the
 * action bar and system bars and reads the event id from the "id_history" extra. It takes the
 * token of the first linked account of the current home whose brand matches, builds the recording
 * URL and hands it to startStream. startStream builds the LibVLC instance and media player,
 * attaches their video output to the bound SurfaceView and starts playback; LibVLC then reports
 * the video size through onNewLayout, which resizes the surface. onBackPressed and onStop stop
 * playback and release LibVLC, while onDestroy detaches the video output and releases the player.
 */
package mobile.alfred.com.ui.dashboard.doorbell_activities;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import unnamed.LinkedAccount;

public class VideoPlayerDoorbellActivity extends AppCompatActivity implements SurfaceHolder.Callback, IVLCVout.Callback,
        LibVLC.HardwareAccelerationError{

    @BindView(R.id.vlc_surface)
    SurfaceView mSurface;

    /**
     * Created in startStream, then released and set to null in onBackPressed or onStop, so the
     * null checks there let either one run after the other.
     */
    private LibVLC libVlc;
    private MediaPlayer mediaPlayer;
    /**
     * Last video size reported by onNewLayout, in pixels.
     */
    private int height, width;
    private SurfaceHolder holder;

    private VideoPlayerDoorbellActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_doorbell);
        ButterKnife.bind(this);
        this.getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        activity = this;
        // The event id is joined into the recording path as it is, so a missing extra puts the
        // text null into the URL.
        String historyId = getIntent().getStringExtra("id_history");
        holder = this.mSurface.getHolder();
        holder.addCallback(this);

        Container container = ((GideonApplication) activity.getApplication()).getContainer();
        List<LinkedAccount> linkedAccounts = container.getCurrentHome().getAccounts();
        String authToken = "";
        // Stops at the first account whose brand matches, ignoring case; if none matches, the
        // token stays empty and the URL is still built and played.
        for (LinkedAccount linkedAccount : linkedAccounts){
            if (linkedAccount.getBrand().equalsIgnoreCase("Ring")){
                authToken = linkedAccount.getToken();
                break;
            }
        }
        String url = EncryptedConfigLoader.servicesUrl() + "clients_api/dings/"+ historyId + "/recording?auth_token="+ authToken + "&api_version=9";
        // the auth token is left out of the log
        Log.d("PATH", "https://api.ring.com/clients_api/dings/" + historyId + "/recording");
        startStream(url);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // A zero width or height leaves the stored size and the surface untouched.
        if(width* height == 0)
            return;

        // store video size
        this.width = width;
        this.height = height;
        setVideoSize(this.width, this.height);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void eventHardwareAccelerationError() {
        // The toast is posted to the UI thread, so it is built there whatever thread LibVLC calls
        // this from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Error with hardware acceleration, retry.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    private void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Sizes whose product is 0 or 1 (for example 1 x 1) are stored but not applied to the
        // surface.
        if (this.width * this.height <= 1) {
            return;
        }

        // set display size
        if (holder != null) {
            // Makes the surface buffer match the decoded frame size, for example 1280 x 720.
            holder.setFixedSize(this.width, this.height);
        }

        // Setting the unchanged layout params again requests a new layout pass, and invalidate
        // redraws the view with the new buffer size.
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    private void startStream(String media) {
        try
        {
            // The "opening stream" toast appears only for a non-empty media string; the length is
            // logged either way.
            if (media.length() > 0)
            {
                Toast.makeText(this, activity.getResources().getString(R.string.opening_stream), Toast.LENGTH_LONG).show();
            }

            Log.d("media.length()",media.length()+"");

            // Create LibVLC
            ArrayList<String> options = new ArrayList<String>();
            // The audio output module and time stretching are passed to LibVLC as command-line
            // style options.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            libVlc = new LibVLC(options);
            // Hardware decoding failures come back to eventHardwareAccelerationError.
            libVlc.setOnHardwareAccelerationError(this);
            holder.setKeepScreenOn(true);

            // Create media player
            mediaPlayer = new MediaPlayer(libVlc);

            // Set up video output
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            vout.addCallback(this);
            // The views are attached before the media is set and played, so decoded frames have a
            // surface to go to; with the callback added above, layout changes reach onNewLayout.
            vout.attachViews();

            Media m = new Media(libVlc, Uri.parse(media));

            mediaPlayer.setMedia(m);
            mediaPlayer.play();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.error_creating_player), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onBackPressed() {
        if(mediaPlayer != null){
            mediaPlayer.stop();
        }
        if(libVlc != null){
            libVlc.release();
            libVlc = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        // Runs each time the activity leaves the screen; LibVLC is set to null so that a later
        // onBackPressed or a second onStop skips the release.
        super.onStop();
        if(mediaPlayer != null){
            mediaPlayer.stop();
        }
        if(libVlc != null){
            libVlc.release();
            libVlc = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this activity as the video output callback and detaches the surface before
        // releasing the player, and nulls the field so the block runs once.
        if(mediaPlayer != null){
            mediaPlayer.getVLCVout().removeCallback(this);
            mediaPlayer.getVLCVout().detachViews();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
