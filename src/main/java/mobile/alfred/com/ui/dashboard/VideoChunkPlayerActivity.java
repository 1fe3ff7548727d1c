/*
 * Plays the first URL of the "progressive" string-array extra with LibVLC in a landscape activity,
 * with an overlay holding a play/pause button, a seek bar and an elapsed/total time label.
 * onCreate binds the views and calls showPlayer, which calls startPlayback: that releases any old
 * player, wires every listener through setupListeners, then builds LibVLC, a MediaPlayer drawing
 * on the surface, and a Media carrying network and clock options. A 500 ms progress loop settles
 * the track length, taking the player's length or, after ten ticks without one, the "duration"
 * extra, then keeps the label and bar current. When the player reports its ended state the loop
 * sets needsReload, so the next play tap or seek release rebuilds the Media instead of resuming.
 * releasePlayer stops that loop and frees the native objects, both on destroy and from the
 * handler's event message.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VideoChunkPlayerActivity extends AppCompatActivity implements LibVLC.HardwareAccelerationError {
    private SurfaceView surface;
    private FrameLayout overlay;
    private ImageView playPauseButton;
    private SurfaceHolder surfaceHolder;
    private LibVLC libVlc;
    private MediaPlayer mediaPlayer;
    private boolean seeking;
    private int videoWidth;
    private int videoHeight;
    private SeekBar seekBar;
    private CustomTextViewRegular durationText;
    private android.os.Handler hideHandler;
    private android.os.Handler progressHandler;
    private Runnable hideRunnable;
    private Runnable progressRunnable;
    private Activity activity;
    private int duration;
    private LinearLayout container;
    /**
     * Fallback play clock in milliseconds: advanced by 500 each tick, set to the seek target and
     * reset on reload, but shown only when the player reports no length.
     */
    int elapsedMs  =0;
    /**
     * Set once the seek bar maximum is fixed; until then the progress loop only counts ticks and
     * leaves the bar and label alone.
     */
    boolean lengthKnown =false;
    /**
     * Set by the progress loop when playback ends, so the next play tap or seek release loads a
     * fresh Media from urls[0].
     */
    private boolean needsReload =false;
    /**
     * Ticks seen without a player length; it jumps to 10 as soon as a length appears, so reaching
     * 10 ends the wait either way, after about five seconds if no length ever arrives.
     */
    private int lengthCheckCount =0;
    /**
     * Only element 0 is ever played.
     */
    private String urls[];



    /**
     * Handler removed from LibVLC's EventHandler in releasePlayer.
     */
    private Handler eventHandler = new ActivityHandler(this);

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<VideoChunkPlayerActivity> activityRef;

        public ActivityHandler(VideoChunkPlayerActivity activity) {
            super();
            activityRef = new WeakReference<VideoChunkPlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoChunkPlayerActivity activity = activityRef.get();

            // A what of -1 carries the video width and height in arg1 and arg2 and skips the event
            // bundle.
            if (msg.what == -1) {
                activity.resizeVideo(msg.arg1, msg.arg2);
                return;
            }

            final Bundle data = msg.getData();

            // Other messages carry the LibVLC event code under the "event" bundle key.
            switch (data.getInt("event")) {
                case 265: // media player reached the end
                    activity.releasePlayer();
                    break;
            }
        }
    }







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();



        // The extras must hold "progressive" with at least one entry; "duration" is in
        // milliseconds, and Bundle.getInt returns 0 when it is absent.
        urls = extras.getStringArray("progressive");
        this.activity = this;
        duration = extras.getInt("duration");





        setContentView(R.layout.activity_video_chunk_player);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getSupportActionBar().hide();

        container = (LinearLayout) findViewById(R.id.vlc_container);
        surface = (SurfaceView) findViewById(R.id.vlc_surface);
        overlay = (FrameLayout) findViewById(R.id.vlc_overlay);
        playPauseButton = (ImageView) findViewById(R.id.vlc_button_play_pause);
        seekBar = (SeekBar) findViewById(R.id.vlc_seekbar);
        durationText = (CustomTextViewRegular) findViewById(R.id.vlc_duration);


        // Playback starts as soon as the views are bound.
        showPlayer();
    }










    /**
     * Runs from startPlayback after releasePlayer, so libVlc and mediaPlayer are still null while
     * this method runs.
     */
    private void setupListeners() {
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing also stops the progress loop, so elapsedMs does not advance while
                // paused.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.media_list_play));
                    progressHandler.removeCallbacks(progressRunnable);
                } else {
                    // Removing before posting keeps a single loop queued even if play is tapped
                    // repeatedly.
                    progressHandler.removeCallbacks(progressRunnable);
                    progressHandler.post(progressRunnable);
                    // After the end, a new Media with the same options replaces the old one and
                    // the fallback clock restarts from zero.
                    if (needsReload == true) {
                        needsReload = false;
                        elapsedMs = 0;
                        final Media m = new Media(libVlc, Uri.parse(urls[0]));
                        m.setHWDecoderEnabled(true, false);
                        m.addOption(":network-caching=150");
                        m.addOption(":clock-jitter=0");
                        m.addOption(":clock-synchro=0");
                        mediaPlayer.setMedia(m);
                        mediaPlayer.play();
                    }
                    else {
                        mediaPlayer.play();

                    }
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.media_list_pause));

                }
            }
        });

        progressHandler = new Handler();
        // Updates the seek bar and time text every 500 ms
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (libVlc != null) {

                    final VideoChunkPlayerActivity self = VideoChunkPlayerActivity.this;
                    Log.d("LANCIO", "2 "+mediaPlayer.getLength()+" "+duration);

                    // Any tick with a positive length forces the count to 10, so the next check
                    // fixes the bar maximum at once.
                    if (self.mediaPlayer.getLength() <= 0)
                        lengthCheckCount++;
                    else
                        lengthCheckCount =10;


                    // For example, with no player length and a duration extra of 90000, the tenth
                    // tick sets the bar maximum to 90000.
                    if(!lengthKnown && lengthCheckCount >= 10) {
                        Log.d("LANCIO", "3");
                        lengthKnown=true;
                        if (self.mediaPlayer.getLength() > 0)
                            seekBar.setMax((int) self.mediaPlayer.getLength());
                        else
                            seekBar.setMax(duration);
                    }

                    if (lengthKnown) {
                        Log.d("LANCIO", "4");
                        // 6: playback has ended
                        if (self.mediaPlayer.getPlayerState() == 6) {

                            // The play and seek listeners check this flag to reload instead of
                            // resuming.
                            needsReload=true;

                            // The ended state shows total over total and fills the bar; for a
                            // length of 125000 ms the label reads "02:05/02:05".
                            long totalLenInt;
                            if (self.mediaPlayer.getLength() > 0)
                                totalLenInt = (int)self.mediaPlayer.getLength();
                            else
                                totalLenInt = duration;

                            String totalLenSecondsStr = formatSeconds(totalLenInt);
                            String totalLenMinutesStr = formatMinutes(totalLenInt);

                            String totalLenTimeText = totalLenMinutesStr + ":" + totalLenSecondsStr;

                            String durationText = totalLenTimeText + "/" + totalLenTimeText;
                            VideoChunkPlayerActivity.this.durationText.setText(durationText);

                            seekBar.setProgress((int) totalLenInt);


                        } else {
                            Log.d("CURTIME", "tick");



                            // Advanced on every playing tick even when the player reports a
                            // length, though it is read only in the fallback case.
                            elapsedMs +=500;
                            long totalLenInt;
                            if (self.mediaPlayer.getLength() > 0)
                                totalLenInt = (int)self.mediaPlayer.getLength();
                            else
                                totalLenInt = duration;
                            Log.d("lancio", totalLenInt+" lonsec");
                            String totalLenSecondsStr = formatSeconds(totalLenInt);
                            String totalLenMinutesStr = formatMinutes(totalLenInt);




                            // getPosition is a fraction of the length; a 200000 ms track at 0.25
                            // gives 50000 ms, shown as "00:50".
                            long curTimeInt;
                            if (self.mediaPlayer.getLength() > 0)
                                curTimeInt = (int)(totalLenInt * self.mediaPlayer.getPosition());
                            else
                                curTimeInt = elapsedMs;

                            String curTimeSecondsStr = formatSeconds(curTimeInt);
                            String curTimeMinutesStr = formatMinutes(curTimeInt);






                            String totalLenTimeText = totalLenMinutesStr + ":" + totalLenSecondsStr;
                            String curTimeTimeText = curTimeMinutesStr + ":" + curTimeSecondsStr;


                            Log.d("POSITION_INT", " "+self.mediaPlayer.getPosition()+" time: "+curTimeInt+" len: "+totalLenInt);
                            // Keeps the label and bar from running past the total when the
                            // fallback clock overshoots the duration extra.
                            if (curTimeInt <= totalLenInt) {
                                Log.d("POSITION_INT", "ENTRATO");
                                String durationText = curTimeTimeText + "/" + totalLenTimeText;
                                VideoChunkPlayerActivity.this.durationText.setText(durationText);

                                seekBar.setProgress((int) curTimeInt);
                            }

                        }
                    }
                }
                // Reposts on every tick whatever the state, so only removeCallbacks stops the
                // loop.
                progressHandler.postDelayed(progressRunnable, 500);
            }
        };
        // This first tick runs synchronously while libVlc is still null, so it only schedules the
        // next tick.
        progressRunnable.run();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean byUser) {
                // The progress loop's own setProgress calls arrive with byUser false and are
                // ignored here, so they never trigger a seek.
                if (byUser) {
                    if (mediaPlayer.isSeekable()) {

                        if (i != 0) {

                            final VideoChunkPlayerActivity self = VideoChunkPlayerActivity.this;

                            float pos;

                            // Turns bar milliseconds into a fraction; 30000 on a 120000 ms track
                            // gives 0.25.
                            if (self.mediaPlayer.getLength()  > 0)
                                pos = (float) i / (float) self.mediaPlayer.getLength();
                            else
                                pos = (float) i / (float) duration;




                            Log.v("NEW POS", "pos is : "+i+" "+pos+" "+self.mediaPlayer.getLength()+" "+duration);


                            mediaPlayer.setPosition(pos);

                            // Keeps the fallback clock in step with the chosen position.
                            elapsedMs = i;



                        } else {
                            // A drag to zero seeks straight to the start.
                            mediaPlayer.setPosition(0);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (!mediaPlayer.isSeekable()) {
                    Toast.makeText(activity, R.string.seek_not_supported, Toast.LENGTH_SHORT).show();
                }
                else {
                    // After the end, the Media is rebuilt with a start time in seconds taken from
                    // the bar's milliseconds; 45000 becomes 45.0.
                    if (needsReload == true) {
                        needsReload = false;

                        final Media m = new Media(libVlc, Uri.parse(urls[0]));
                        m.setHWDecoderEnabled(true, false);
                        m.addOption(":start-time=" + (seekBar.getProgress() / 1000f));
                        m.addOption(":network-caching=150");
                        m.addOption(":clock-jitter=0");
                        m.addOption(":clock-synchro=0");
                        mediaPlayer.setMedia(m);
                        mediaPlayer.play();
                    }

                }
            }
        });

        // Hides the overlay and enters fullscreen after 3 s; while the user drags the bar it waits
        // another 3 s instead.
        hideHandler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (!seeking) {
                    overlay.setVisibility(View.GONE);
                    setFullscreen(true);
                } else {
                    hideHandler.postDelayed(hideRunnable, 3000);
                }
            }
        };
        // First hide timer, started along with playback.
        hideHandler.postDelayed(hideRunnable, 3000);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Player length if positive, else the duration extra, else 0 when no player
                // exists; taps do nothing while this is 0.
                int len = mediaPlayer != null ? mediaPlayer.getLength() > 0 ? (int)mediaPlayer.getLength() : duration : 0;

                if (len > 0) {
                    // Showing restarts the 3 s timer; hiding by tap uses INVISIBLE and does not
                    // call setFullscreen.
                    if (overlay.getVisibility() != View.VISIBLE) {
                        overlay.setVisibility(View.VISIBLE);
                        hideHandler.removeCallbacks(hideRunnable);
                        hideHandler.postDelayed(hideRunnable, 3000);
                    } else {
                        overlay.setVisibility(View.INVISIBLE);
                    }

                }
            }


        });


    }
    /**
     * Total whole minutes, zero-padded to two digits and not wrapped at an hour: 65000 ms gives
     * "01", 3725000 ms gives "62".
     */
    private String formatMinutes(long time) {
        String minutesString = "";
        int minutes = (int) (time / 1000 / 60);
        if (minutes < 10)
            minutesString += "0";
        minutesString += minutes;
        return minutesString;
    }

    /**
     * Seconds within the minute: 65000 ms gives 65 % 60 = 5, shown as "05".
     */
    private String formatSeconds(long time) {
        String secondsString = "";
        int seconds = (int) ((time / 1000) % 60);
        if (seconds < 10)
            secondsString += "0";
        secondsString += seconds;

        return secondsString;
    }




    /**
     * Returns early if a player exists and is playing; otherwise shows the container and grabs the
     * surface holder that startPlayback needs.
     */
    public void showPlayer() {
        if (libVlc != null && mediaPlayer.isPlaying())
            return;



        container.setVisibility(View.VISIBLE);

        surfaceHolder = surface.getHolder();
        startPlayback();
    }

    /**
     * True sets the window fullscreen flag and immersive-sticky system UI flags on the container;
     * false clears only the window flag and leaves the system UI flags as they were.
     */
    private void setFullscreen(boolean fullscreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    /**
     * The fullscreen flag follows the new orientation, then the surface is refitted using the last
     * reported video size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        resizeVideo(videoWidth, videoHeight);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Stores the size and returns when its product is at most 1, as after releasePlayer zeroes it.
     */
    private void resizeVideo(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (videoWidth * videoHeight <= 1)
            return;

        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps width and height when the decor view's shape disagrees with the reported
        // orientation.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) videoWidth / (float) videoHeight;
        float screenAR = (float) w / (float) h;

        // Letterbox fit: on a 1920x1080 screen (1.78) a 640x480 video (1.33) keeps height 1080 and
        // gets width 1440.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // The surface buffer takes the video's own size while the view layout takes the fitted
        // size.
        if (surfaceHolder != null)
            surfaceHolder.setFixedSize(videoWidth, videoHeight);

        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        surface.setLayoutParams(lp);
        surface.invalidate();
    }

    private void startPlayback() {
        String url = urls[0];
        // Releasing first stops any running progress loop and frees the previous native player
        // before listeners are wired again.
        releasePlayer();

        setupListeners();

        try {
            // The opening toast appears only for a non-empty URL.
            if (url.length() > 0) {

                Toast toast = Toast.makeText(this, activity.getResources().getString(R.string.opening_stream), Toast.LENGTH_LONG);
                toast.show();
            }
            //Create a new media player
            ArrayList<String> options = new ArrayList<String>();
            options.add("--audio-time-stretch");
            options.add("--aout=opensles");
            options.add("--swscale-mode=0");
            options.add("-vvv");
            libVlc = new LibVLC(options);
            libVlc.setOnHardwareAccelerationError(this);
            // Keeps the display on while this surface is shown.
            surfaceHolder.setKeepScreenOn(true);
            mediaPlayer = new MediaPlayer(libVlc);
            IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surface);
            // The surface is attached before play so video output has somewhere to draw.
            vout.attachViews();


            final Media m = new Media(libVlc, Uri.parse(url));
            m.setHWDecoderEnabled(true, false);
            m.addOption(":network-caching=150");
            m.addOption(":clock-jitter=0");
            m.addOption(":clock-synchro=0");
            mediaPlayer.setMedia(m);
            mediaPlayer.play();
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, R.string.error_creating_player, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Stops the progress loop and removes the event handler every time; native teardown runs only
     * while libVlc is set, so repeated calls do nothing more.
     */
    private void releasePlayer() {

        if (progressHandler != null && progressRunnable != null) {

            progressHandler.removeCallbacks(progressRunnable);
        }

        EventHandler.getInstance().removeHandler(eventHandler);
        if (libVlc == null)
            return;
        // Stop, detach views, then release the player before releasing LibVLC itself.
        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;
        mediaPlayer = null;

        surfaceHolder = null;
        // Zeroing the size makes resizeVideo return early until a new size arrives.
        videoWidth = 0;
        videoHeight = 0;
    }


    @Override
    public void eventHardwareAccelerationError() {

    }
}
