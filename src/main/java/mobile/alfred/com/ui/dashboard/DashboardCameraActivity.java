/*
 * Shows one camera's live view and controls on a dashboard screen. It looks the camera up by room
 * and device id in the application container, then picks a path by brand. Netatmo and HLS (.m3u8)
 * URLs play through the ExoPlayer-based DemoPlayer. Other URLs play through libVLC on the same
 * SurfaceView. Nest cameras get home/away buttons instead of video. Status requests go out through
 * CommandSender, and the replies come back into onServerResponse, which hands them on to
 * onCameraStatus, onStreamUrl or handleStatus. Lifecycle work runs on short-lived threads, and
 * onResume joins the pause and stop threads before it starts anything new. The flags paused,
 * exiting, pendingStatus, notifyStatusChanges and skipStatusUpdate carry state between these
 * steps.
 */
package mobile.alfred.com.ui.dashboard;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.exoplayer.player.DemoPlayer;
import mobile.alfred.com.alfredmobile.custom.exoplayer.player.HlsRendererBuilder;
import mobile.alfred.com.alfredmobile.service.NotificationStored;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.entity.gideon.devicestatus.CameraStatus;
import mobile.alfred.com.ui.dialog.DialogUpdateHome;
import mobile.alfred.com.ui.timeline.TimelineNetatmoActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.CameraStatusTask;
import unnamed.CommandSender;
import unnamed.DeviceEvent;
import unnamed.DeviceGroup;
import unnamed.Home;
import unnamed.InsertLogEventTask;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.StartStopRecordTask;
import unnamed.User;

/**
 * Acts as its own listener for the surface, the audio capabilities, the DemoPlayer, the libVLC
 * video output and libVLC hardware-acceleration errors.
 */
public class DashboardCameraActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        AudioCapabilitiesReceiver.Listener, DemoPlayer.Listener, IVLCVout.Callback, LibVLC.HardwareAccelerationError
{
    /**
     * libVLC player for non-HLS URLs. startVlcPlayer replaces it, and the pause, stop and destroy
     * threads stop it.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * Set on the first Nest resume so that showNestControls, and the status fetch inside it, run
     * only once per instance.
     */
    private boolean nestInitialized = false;
    /**
     * awayActive and homeActive work as a pair: a click sets one and clears the other, and both
     * start false until a click or a status reply.
     */
    private boolean awayActive = false;
    private boolean homeActive = false;

    /**
     * While false, a home/away button click only changes colours and sends no command.
     * handleStatus clears it while it replays the reported status.
     */
    private boolean notifyStatusChanges = true;
    /**
     * Set when a user click sends a mode command, so that the next handleStatus call leaves the
     * buttons alone once and then clears the flag.
     */
    private boolean skipStatusUpdate = false;
    /**
     * Set on back press. Once set, onPause and onStop do not start their release threads and leave
     * the teardown to onDestroy.
     */
    private boolean exiting = false;

    private static final String[] permissions = new String[] {
        Manifest.permission.RECORD_AUDIO
    };

    /**
     * Shared by every instance. It accepts cookies only from the server that set them and is
     * installed as the process-wide CookieHandler in onCreate.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * True from the pause thread until the next onResume. While true, onCameraStatus ignores late
     * replies.
     */
    private boolean paused;
    private Thread pauseThread;
    private Thread stopThread;

    private LibVLC libVlc;
    private SurfaceView videoSurface;
    private SurfaceHolder surfaceHolder;
    private Thread destroyThread;

    /**
     * Last video size reported by libVLC. onNewLayout and setVideoSize write it.
     */
    private int videoWidth;
    private int videoHeight;

    private User user;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("surfaceCreated", "");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("surfaceChanged", "");

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("surfaceDestroyed", "");

    }

    /**
     * libVLC calls this when the video layout changes. A zero width or height means the size is
     * not known yet, so the surface is left unchanged.
     */
    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        if (width * height == 0)
            return;

        // store video size
        videoWidth = width;
        videoHeight = height;
        setVideoSize(videoWidth, videoHeight);

    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {
        Log.d("onSurfacesCreated", "");

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
        Log.d("onSurfacesDestroyed", "");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean hasRefused = false;
        for (int i = 0, len = permissions.length; i < len; i++) {
            String permission = permissions[i];
            if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Log.d("####", "negato");
                    hasRefused = true;
                }
            }
        }
        if (hasRefused) {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .content(getResources().getString(R.string.myfox_error))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .title(getResources().getString(R.string.warning))
                    .positiveText(getResources().getString(R.string.enable_now))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .negativeText(getResources().getString(R.string.exit))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @TargetApi(23)
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", DashboardCameraActivity.this.getPackageName(), null);
                            intent.setData(uri);
                            DashboardCameraActivity.this.startActivity(intent);

                            // Closes the camera screen once the settings page has been launched,
                            // so the user comes back to the dashboard rather than to a screen
                            // without permission.
                            activity.finish();
                        }
                    }).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!exiting) {
            pauseThread = new Thread() {
                @Override
                public void run() {
                    Log.d("DashboardCameraActivity", "onPause_called");
                    // Raised before the release so that any status reply arriving from now on is
                    // dropped by onCameraStatus.
                    paused = true;
                    // releasePlayer saves the DemoPlayer position in playbackPosition, so the next
                    // startPlayer can seek back to it.
                    releasePlayer();
                    if (player != null) {
                        player.setBackgrounded(true);
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    unregisterEventHandler();
                }
            };
            pauseThread.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!exiting) {
            stopThread = new Thread() {
                @Override
                public void run() {
                    Log.d("DashboardCameraActivity", "onStop_called");
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    if (libVlc != null) {
                        libVlc.release();
                        libVlc = null;
                    }
                }
            };
            stopThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyThread = new Thread() {
            @Override
            public void run() {
                Log.d("DashboardCameraActivity", "onDestroy_called");
                unregisterEventHandler();
                if (audioReceiver != null) {
                    try {
                        // Errors here are swallowed, for example when the receiver cannot be
                        // unregistered, so that the rest of the teardown still runs.
                        audioReceiver.unregister();
                    }
                    catch (Exception e) {
                        // silent
                    }
                }

                releasePlayer();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }

                // Runs inside destroyThread, which is alive at this point, so the call also sets
                // destroyThread's own interrupt flag.
                interruptThreads();
            }
        };
        destroyThread.start();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and onPause and onStop follow later on the
        // main thread. So exiting is already true when they check it.
        super.onBackPressed();
        exiting = true;
    }

    @Override
    public void eventHardwareAccelerationError() {
        unregisterEventHandler();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Error with hardware acceleration, retry.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Thread that applies the camera state for brands other than Myfox, Nest and Netatmo.
     */
    private Thread resumeThread;
    /**
     * Thread that launches the settings screen, kept so that interruptThreads can reach it.
     */
    private Thread settingsThread;

    @Override
    public void onResume() {
        super.onResume();
        awaitThread(pauseThread);
        awaitThread(stopThread);
        paused = false;
        Log.d("MYCAMERA", "" + camera);
        if (camera == null) {
            camera = findCurrentCamera();
        }
        if (camera == null) {
            return;
        }
        String brand = camera.getBrand();
        switch (brand) {
            case "Myfox":
                if (pendingStatus) {
                    startStream();
                }
                else {
                    fetchCameraStatus();
                }
                break;
            case "Nest":
                if (!nestInitialized) {
                    nestInitialized = true;
                    showNestControls();
                }
                break;
            case "Netatmo":
                showSynchronizing();
                fetchCameraStatus();
                setupPersonsButton();
                break;
            default:
                showSynchronizing();
                resumeThread = new Thread() {
                    @Override
                    public void run() {
                        applyCameraState();
                    }
                };
                resumeThread.start();
                break;
        }
    }

    private static void awaitThread(Thread thread) {
        // A null thread means that lifecycle step never ran, so there is nothing to wait for.
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Interrupts each tracked thread that is still running. The interrupt only sets a flag, and
     * the run bodies shown here never check it.
     */
    public void interruptThreads() {

        if (destroyThread != null && destroyThread.isAlive()) {
            destroyThread.interrupt();
        }
        if (resumeThread != null && resumeThread.isAlive()) {
            resumeThread.interrupt();
        }
        if (settingsThread != null && settingsThread.isAlive()) {
            settingsThread.interrupt();
        }
        if (pauseThread != null && pauseThread.isAlive()) {
            pauseThread.interrupt();
        }
    }

    private void applyCameraState() {
        // Chooses which URL to play and whether the switch can be used. If either URL is empty,
        // the switch is disabled. The stream then uses the plain URL if there is one; otherwise it
        // uses the app URL. Example: appUrl empty and url "x" gives setSwitchAndStream(false),
        // which plays "x". When both URLs are present, the switch is enabled and the "check" extra
        // decides, with false as the default.
        Intent intent = getIntent();
        if (camera.getAppUrl() == null || camera.getAppUrl().equalsIgnoreCase("")
            || camera.getUrl() == null || camera.getUrl().equalsIgnoreCase("")) {
            if (camera.getUrl() != null && (camera.getUrl() != null && !camera.getUrl().equalsIgnoreCase(""))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notificationSwitch.setEnabled(false);
                    }
                });
                setSwitchAndStream(false);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notificationSwitch.setEnabled(false);
                    }
                });
                setSwitchAndStream(true);
            }
        }
        else {
            // The "check" extra is put there by localUrlSwitchListener before it restarts the
            // activity, so the user's last choice survives the restart.
            boolean isChecked = intent.getBooleanExtra("check", false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notificationSwitch.setEnabled(true);
                }
            });
            setSwitchAndStream(isChecked);
        }
    }

    private void setSwitchAndStream(final boolean isChecked) {
        // Runs on the UI thread because it touches views and may start VLC. It sets the switch
        // with the listener detached, so the change does not restart the activity. The listener is
        // reattached in a posted runnable, after this change has been handled.
        runOnUiThread(new Runnable() {
            public void run() {
                notificationSwitch.setOnCheckedChangeListener(null);
                notificationSwitch.setChecked(isChecked);
                notificationSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        notificationSwitch.setOnCheckedChangeListener(localUrlSwitchListener);
                    }
                });
                String url;
                // Checked means the app URL and unchecked means the plain URL. A null URL becomes
                // empty and starts nothing.
                if (isChecked) {
                    url = camera.getAppUrl();
                } else {
                    url = camera.getUrl();
                }
                url = url == null ? "" : url;
                // HLS playlists go to the ExoPlayer path through onStreamUrl. Any other non-empty
                // URL goes to libVLC.
                if (url.endsWith(".m3u8")) {
                    onStreamUrl(url);
                } else if (!url.equalsIgnoreCase("")) {
                    Log.d("CAMERA_PATH", "" + url);
                    startVlcPlayer(url);
                }
            }
        });
    }

    /**
     * Needs streamUri to be set first, which onCameraStatus and onStreamUrl do before they call
     * startPlayer.
     */
    private DemoPlayer.RendererBuilder buildRendererBuilder() {
        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        return new HlsRendererBuilder(this, userAgent, streamUri.toString());
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.d("onStateChanged", "playWhenReady " + playWhenReady + " playbackState " + playbackState);
    }

    @Override
    public void onError(Exception e) {
        Log.d("onError", "");
        // Makes the next startPlayer call prepare again, even if the player object is kept.
        prepareNeeded = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d("onVideoSizeChanged", "");
    }

    /**
     * Searches the container's rooms for roomId and, within a matching room, for deviceId. Both
     * comparisons ignore case. Each matching room becomes currentRoom, and the break leaves only
     * the device loop. So if two rooms match, the later one wins and its device search decides the
     * result. Returns null when nothing matches.
     */
    private SmartDevice findCurrentCamera() {
        container = ((GideonApplication) activity.getApplication()).getContainer();
        List<DeviceGroup> roomList = container.getRooms();
        SmartDevice room_camera = null;
        for (DeviceGroup rooms : roomList) {
            if (rooms.getId().equalsIgnoreCase(roomId)) {
                currentRoom = rooms;
                List<SmartDevice> smartDeviceList = rooms.getDevices();
                for (SmartDevice smd : smartDeviceList) {
                    if (smd.getId().equalsIgnoreCase(deviceId)) {
                        room_camera = smd;
                        break;
                    }
                }
            }
        }
        return room_camera;
    }

    /**
     * Fits the surface buffer to a new video size. A product of 1 or less, such as 0x0 or 1x1, is
     * ignored.
     */
    private void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if(videoWidth * videoHeight <= 1)
            return;

        // get screen size
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        // Swaps the measured width and height when they disagree with the reported orientation.
        // Example: in portrait, a decor view of 1920x1080 becomes w=1080, h=1920.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float screenAR = (float) w / (float) h;
        float videoAR = (float) videoWidth / (float) videoHeight;

        // force surface buffer size
        if (surfaceHolder != null) {
            // Fixes the surface buffer at the video's own pixel size, for example 1280x720,
            // whatever the view's size on screen.
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
        ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
        // Setting the same layout params again, then invalidate, asks the view to lay itself out
        // and redraw with the new buffer size.
        videoSurface.setLayoutParams(lp);
        videoSurface.invalidate();
    }

    /**
     * Builds a fresh libVLC pipeline for the path. Any previous player and LibVLC instance are
     * stopped and released first, so only one of each exists at a time. Any exception while
     * building ends in an error Toast. The synchronizing label is hidden whether or not the start
     * succeeded.
     */
    private void startVlcPlayer(final String path) {
        unregisterEventHandler();
        try {
            if (path.length() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, getString(R.string.opening_stream),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Create a new media player
            final ArrayList<String> options = new ArrayList<>();
            // Sends audio out through OpenSL ES, and stretches audio time so pitch is kept when
            // playback speed drifts.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (libVlc != null) {
                libVlc.release();
                libVlc = null;
            }
            libVlc = new LibVLC(options);
            // Routes hardware-acceleration failures back to eventHardwareAccelerationError.
            libVlc.setOnHardwareAccelerationError(this);
            surfaceHolder.setKeepScreenOn(true);

            // Setting up video output
            mediaPlayer = new MediaPlayer(libVlc);
            final IVLCVout vlcVout = mediaPlayer.getVLCVout();
            // Attaches the SurfaceView as the output and registers this activity for onNewLayout,
            // which then resizes the surface through setVideoSize.
            vlcVout.setVideoView(videoSurface);
            vlcVout.addCallback(this);
            vlcVout.attachViews();

            Media media = new Media(libVlc, Uri.parse(path));
            mediaPlayer.setMedia(media);
            // The player holds the media once setMedia has run, so the local reference is released
            // straight away.
            media.release();

            mediaPlayer.play();
        }
        catch(Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, getResources().getString(R.string.error_creating_player),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
        synchronizingText.setVisibility(View.GONE);
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities capabilities) {
        if (player == null) {
            return;
        }
        boolean backgrounded = player.getBackgrounded();
        boolean playWhenReady = player.getPlayWhenReady();
        releasePlayer();
        startPlayer(playWhenReady);
        player.setBackgrounded(backgrounded);
        Log.d("onAudioCapabilitiesChanged", "");
    }

    /**
     * Makes a new player only when none exists. The new one is seeked to the saved position and
     * marked as needing prepare. A kept player is prepared again only after onError has set
     * prepareNeeded. The surface and the play flag are applied in both cases.
     */
    private void startPlayer(boolean playWhenReady) {
        if (player == null) {
            player = new DemoPlayer(buildRendererBuilder());
            player.addListener(this);
            player.seekTo(playbackPosition);
            prepareNeeded = true;

        }
        if (prepareNeeded) {
            player.prepare();
            prepareNeeded = false;
        }
        player.setSurface(videoSurface.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Saves the current position before releasing, so that the next startPlayer resumes from the
     * same point. It does nothing when no player exists.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    /**
     * Reference to this activity, used inside anonymous listeners and tasks. It is set at the
     * start of onCreate.
     */
    private DashboardCameraActivity activity;
    private ProgressDialog progressDialog;
    private LinearLayout switchLayout;
    private Container container;
    private RelativeLayout allLayout;

    private DemoPlayer player;
    /**
     * True when the DemoPlayer must be prepared again before playback. startPlayer clears it.
     */
    private boolean prepareNeeded;
    private AudioCapabilitiesReceiver audioReceiver;

    /**
     * Position saved by releasePlayer and used by startPlayer's seekTo, so a rebuilt player
     * carries on from it.
     */
    private long playbackPosition;
    private Uri streamUri;
    private CustomTextViewLightItalic synchronizingText;
    private SmartDevice camera;
    private Home currentHome;
    private DeviceGroup currentRoom;
    private String roomId;
    private String deviceId;

    private CustomTextViewRegular deviceNameText;

    private CustomTextViewRegular switchTextView;

    private RelativeLayout surveillanceLayout;

    private RelativeLayout surfaceLayout;
    private RelativeLayout titleLayout;
    private CustomButtonSemiBold eventsButton;
    private RelativeLayout offlineLayout;

    private ImageButton recordButton;

    private ImageButton settingsButton;

    /**
     * Netatmo token and stream URL from the latest camera status. The events and persons buttons
     * pass them on.
     */
    private String token, url;

    private SwitchCompat notificationSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportBar = getSupportActionBar();
        supportBar.hide();
        setContentView(R.layout.activity_dashboard_camera);
        // The executor runs the record and log tasks. It keeps up to 60 core threads, with a queue
        // of 80 waiting tasks and at most 80 threads. Past that, new tasks are rejected. Core
        // threads also time out after 10 idle seconds.
        BlockingQueue<Runnable> blockingDeque = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingDeque);
        executor.allowCoreThreadTimeOut(true);
        activity = this;
        allLayout = (RelativeLayout) findViewById(R.id.allLayout);
        offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);
        synchronizingText = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        titleLayout = (RelativeLayout) findViewById(android.support.v4.R.id.title);
        surfaceLayout = (RelativeLayout) findViewById(R.id.surfaceRL);
        CustomTextViewRegular roomView = (CustomTextViewRegular) findViewById(R.id.roomView);
        CustomTextViewBold customNameView = (CustomTextViewBold) findViewById(R.id.customNameView);
        deviceNameText = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        settingsButton = (ImageButton) findViewById(R.id.settingBtn);

        Intent dragIntent = getIntent();
        ImageView close = (ImageView) findViewById(R.id.imageView27);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        eventsButton = (CustomButtonSemiBold) findViewById(R.id.lastEvents);

        container = ((GideonApplication) activity.getApplication()).getContainer();

        String cameraName = dragIntent.getExtras().getString("device_name");
        roomId = dragIntent.getExtras().getString("device_room_id");
        String customName = dragIntent.getExtras().getString("device_custom_name");
        deviceId = dragIntent.getExtras().getString("device_id");
        String provenienza = dragIntent.getExtras().getString("provenienza");
        // Arriving from a notification clears the matching stored notifications.
        if (provenienza != null && provenienza.equalsIgnoreCase("notification")) {
            removeStoredNotifications();
        }
        deviceNameText.setText(cameraName);
        customNameView.setText(customName);
        user = container.getUser();
        currentHome = container.getCurrentHome();

        camera = findCurrentCamera();
        if (camera == null) {
            MaterialDialog errore = new MaterialDialog.Builder(activity)
                    .title(activity.getString(R.string.oops))
                    .content(getResources().getString(R.string.error_camera))
                    .positiveText(getResources().getString(R.string.reload))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The reload goes through DialogUpdateHome, which gets the current
                            // home and user ids. The flag is raised first so the container knows
                            // that dialog is showing.
                            container.setDialogUpdateIsShowing(true);
                            Intent intent = new Intent(activity, DialogUpdateHome.class);
                            intent.putExtra("currentHomeId", container.getCurrentHomeId());
                            intent.putExtra("userId", user.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).show();
            return;
        }
        else {
            CustomTextViewRegular roomTextView = roomView;
            String roomId = camera.getRoomId();
            // The room name comes from the camera's own room id, which may differ from the roomId
            // extra used to find it.
            DeviceGroup cRoom = container.getRoomById(roomId);
            roomTextView.setText(cRoom.getName());
            Log.d("camera id", camera.getId());
        }
        switchLayout = (LinearLayout) findViewById(R.id.rl_switch);
        synchronizingText = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        switchTextView = (CustomTextViewRegular) findViewById(R.id.textViewSwitch);

        notificationSwitch = (SwitchCompat) findViewById(R.id.switch1);
        // Guests see the switch but cannot change it.
        if (user.getRole().equalsIgnoreCase("guest")) {
            notificationSwitch.setEnabled(false);
        }

        surveillanceLayout = (RelativeLayout) findViewById(R.id.survRl);
        Log.d("brand", "" + camera.getBrand());
        recordButton = (ImageButton) findViewById(R.id.activateButton);
        setupSettingsButton();
        Log.d("IS RECORDING", "" + camera.getIsRecording());
        // A missing recording state counts as not recording, so the later Boolean check cannot
        // unbox null.
        if (camera.getIsRecording() == null) {
            camera.setIsRecording(false);
        }
        if (camera.getIsRecording()) {
            recordButton.setBackgroundResource(R.drawable.rec_red);
        }

        // On Netatmo, the switch controls notifications, the settings button stays hidden until a
        // status arrives, and the events button opens the timeline. The timeline gets the token
        // and URL from the last status, and isLocal is true when that URL contains "local".
        if (camera.getBrand().equals("Netatmo")) {
            settingsButton.setVisibility(View.GONE);
            switchLayout.setVisibility(View.VISIBLE);
            if (camera.getNotification() != null) {
                notificationSwitch.setChecked(camera.getNotification());
            }
            setupNotificationSwitch();
            eventsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, TimelineNetatmoActivity.class);
                    intent.putExtra("cameraID", camera.getId());
                    intent.putExtra("token", token);
                    intent.putExtra("url", url);
                    intent.putExtra("isLocal", url.contains("local"));
                    startActivity(intent);
                }
            });
        }
        // On these brands, the same switch instead chooses between the local and remote stream
        // URLs. Spaces are removed from the brand before comparing, except for Motorola.
        if (camera.getBrand().replace(" ", "").equalsIgnoreCase("Insteon") || camera.getBrand().replace(" ", "")
                .equalsIgnoreCase("IPCamera") || camera.getBrand().replace(" ", "").equalsIgnoreCase("Belkin") || camera.getBrand().equalsIgnoreCase("Motorola")) {
            switchLayout.setVisibility(View.VISIBLE);
            switchTextView.setText(getResources().getString(R.string.use_local_url));
            setupLocalUrlSwitch();
        }

        // Installs the shared cookie manager once per process, so HTTP requests from the players
        // keep cookies.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        videoSurface = (SurfaceView) findViewById(R.id.vlc_surface);
        surfaceHolder = videoSurface.getHolder();
        surfaceHolder.addCallback(this);

        setupRecordButton();
        if (camera != null) {
            ((GideonApplication)getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("dashboard").setAction("open_dashboard").setLabel(camera.getProduct()).build());
        }
    }

    /**
     * Drops each stored notification whose id equals the fixed value 234345. It collects the
     * matches first so the list is not changed while it is being read, then stores the list back
     * in the container.
     */
    private void removeStoredNotifications() {

        ArrayList<NotificationStored> notifStored = container.getNotificationStored();
        ArrayList<NotificationStored> toRemove = new ArrayList<NotificationStored>();
        for (NotificationStored notif : notifStored) {
            if (notif.getId() == 234345) {
                toRemove.add(notif);
            }
        }
        notifStored.removeAll(toRemove);
        container.setNotificationStored(notifStored);
    }

    /**
     * Builds an action event for this camera and user, stamped with the current home, its timezone
     * and the current time. The message reads "Camera <message> by <first name>". It is sent by an
     * InsertLogEventTask on the shared executor.
     */
    private void logAction(String action, String message) {

        DeviceEvent deviceEvent = new DeviceEvent();
        deviceEvent.setType("action");
        deviceEvent.setDeviceId(camera.getId());
        deviceEvent.setBrand(camera.getBrand());
        deviceEvent.setAction(action);
        deviceEvent.setDeviceType(camera.getType());
        deviceEvent.setMessage("Camera " + message + " by " + user.getFirstName());
        deviceEvent.setHomeId(container.getCurrentHomeId());
        deviceEvent.setTimestamp(System.currentTimeMillis());
        deviceEvent.setUserId(user.getId());
        deviceEvent.setTimezone(container.getCurrentHome().getTimezone());
        deviceEvent.setRoomId(camera.getRoomId());
        deviceEvent.setUserName(user.getFirstName());
        deviceEvent.setDeviceName(camera.getName());
        deviceEvent.setDeviceProduct(camera.getProduct());
        InsertLogEventTask task = new InsertLogEventTask(activity, deviceEvent);
        task.executeOnExecutor(executor);
    }

    private void setupRecordButton() {

        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v12) {

                // Only non-guests can start or stop recording. Guests get an explanatory dialog
                // instead.
                if (!user.getRole().equalsIgnoreCase("guest")) {
                    if (camera.getIsRecording() == null) {
                        camera.setIsRecording(false);
                    }
                    showProgress(getString(R.string.wait_a_moment));
                    // Toggles on the cached recording state. The button image changes at once,
                    // before the StartStopRecordTask reports back. setCameraRecording is what
                    // updates the stored state.
                    if (!camera.getIsRecording()) {

                        Toast.makeText(activity, R.string.record_10_sec, Toast.LENGTH_SHORT).show();

                        recordButton.setBackgroundResource(R.drawable.rec_red);
                        StartStopRecordTask task = new StartStopRecordTask(activity, true, camera);
                        task.executeOnExecutor(executor);
                        logAction("startRecord", camera.getName() + " recording started");
                    } else {

                        recordButton.setBackgroundResource(R.drawable.rec_grey);
                        StartStopRecordTask task = new StartStopRecordTask(activity, false, camera);
                        task.executeOnExecutor(executor);
                        logAction("stopRecord", camera.getName() + " recording stopped");
                    }
                }
                else {
                    new MaterialDialog.Builder(activity)
                            .content(getResources().getString(R.string.guest_cannot_rec_videos))
                            .title(activity.getString(R.string.oops))
                            .positiveText(android.R.string.ok)
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .show();
                }
            }
        });
    }

    private ThreadPoolExecutor executor;

    private void setupSettingsButton() {

        // Only admins get the settings button. It is visible for Motorola, IPCamera, Belkin,
        // Insteon and Myfox (compared without spaces) and invisible for other brands. For
        // non-admins it is always invisible.
        if (user.getRole().equalsIgnoreCase("admin")) {
            String brand = camera.getBrand().replace(" ", "");
            if (!brand.equalsIgnoreCase("Motorola") && !brand.equalsIgnoreCase("IPCamera") && !brand.equalsIgnoreCase("Belkin") && !brand.equalsIgnoreCase("Insteon")
                    && !brand.equalsIgnoreCase("Myfox")) {
                settingsButton.setVisibility(View.INVISIBLE);
            } else {
                settingsButton.setVisibility(View.VISIBLE);
            }
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launches the settings screen with request code 111. onActivityResult matches
                    // that code and reloads the camera.
                    settingsThread = new Thread() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(activity, DashboardCameraSettingsActivity.class);
                            intent.putExtra("camera_id", camera.getId());
                            startActivityForResult(intent, 111);
                        }
                    };
                    settingsThread.start();
                }
            });
        } else {
            settingsButton.setVisibility(View.INVISIBLE);
        }
        // For Netatmo, setupPersonsButton puts a persons-screen listener on the same button in
        // place of the settings listener, as long as the user is not a guest.
        if (camera.getBrand().equalsIgnoreCase("Netatmo")) {
            setupPersonsButton();
        }
    }

    private void setupPersonsButton() {
        if (!user.getRole().equalsIgnoreCase("guest")) {
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, NetatmoPersonsActivity.class);
                    intent.putExtra("camera_id", camera.getId());
                    intent.putExtra("tokenNetatmo", token);
                    startActivity(intent);
                }
            });
        }
    }

    private CompoundButton.OnCheckedChangeListener localUrlSwitchListener;

    /**
     * Any change restarts the activity with the new choice in the "check" extra. That is why
     * setSwitchAndStream detaches this listener while it sets the switch.
     */
    private void setupLocalUrlSwitch() {

        localUrlSwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Restart the activity so the stream reopens with the chosen URL
                Intent intent = getIntent();
                intent.putExtra("check", isChecked);
                finish();
                startActivity(intent);
            }
        };

        notificationSwitch.setOnCheckedChangeListener(localUrlSwitchListener);
    }

    private CompoundButton.OnCheckedChangeListener notificationSwitchListener;

    /**
     * A change asks for confirmation before anything is sent. OK shows progress and sends the
     * notification property as "true" or "false". Cancel puts the switch back with the listener
     * detached, and reattaches it in a posted runnable so the revert does not open the dialog
     * again.
     */
    private void setupNotificationSwitch() {

        notificationSwitchListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                String textToShow;
                if (isChecked) {
                    textToShow = getString(R.string.this_will_enable_notification);
                }
                else {
                    textToShow = getString(R.string.this_will_disable_notification);
                }

                MaterialDialog dialog = new MaterialDialog.Builder(activity)
                        .content(textToShow)
                        .positiveText(android.R.string.ok)
                        .negativeText(getString(R.string.cancel))
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .title(getString(R.string.warning))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .cancelable(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                showProgress(getString(R.string.wait_a_moment));
                                CommandSender.setDeviceProperty(activity, camera, "notification", user.getId(), isChecked ? "true" : "false");
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                notificationSwitch.setOnCheckedChangeListener(null);
                                notificationSwitch.setChecked(!isChecked);
                                notificationSwitch.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notificationSwitch.setOnCheckedChangeListener(notificationSwitchListener);
                                    }
                                });
                            }
                        }).show();
            }
        };

        notificationSwitch.setOnCheckedChangeListener(notificationSwitchListener);
    }

    public void viewClipsClick(View view) {

        startActivity(new Intent(activity, VideoHistoryActivity.class));
    }

    private void showSynchronizing() {

        synchronizingText.setVisibility(View.VISIBLE);
    }

    private CustomTextViewSemiBold awayButton;
    private CustomTextViewSemiBold homeButton;

    /**
     * Replaces the video area with the Nest layout and banner, starts the status fetch and keeps
     * the home/away buttons for later clicks. The banner opens a web page in a browser.
     */
    private void showNestControls() {

        final ImageView nestBanner = (ImageView) findViewById(R.id.wwn);
        showSynchronizing();
        fetchCameraStatus();
        surfaceLayout.setVisibility(View.GONE);
        awayButton = (CustomTextViewSemiBold) findViewById(R.id.awayBtn);
        homeButton = (CustomTextViewSemiBold) findViewById(R.id.homeBtn);
        LinearLayout nestLayout = (LinearLayout) findViewById(R.id.nestLayout);
        nestLayout.setVisibility(View.VISIBLE);
        nestBanner.setVisibility(View.VISIBLE);
        nestBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://workswith.nest.com/company/example-vendor/example-product"));
                startActivity(intent);
            }
        });
    }

    /**
     * Asks for the camera status. The reply is expected to come back through onServerResponse.
     */
    private void fetchCameraStatus() {

        CommandSender.requestCameraStatus(activity, camera, user.getId());
    }

    /**
     * True when the package manager knows the Nest app's package. A NameNotFoundException means it
     * is not installed.
     */
    private boolean isNestInstalled() {

        PackageManager packageManager = getPackageManager();
        boolean status = true;
        try {
            packageManager.getPackageInfo("com.nest.android", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            status = false;
        }
        return status;
    }

    /**
     * Opens the camera's app URL as a view intent in a new task when the Nest app is installed.
     * Otherwise it shows an explanatory message.
     */
    public void openStream(View view) {

        if (isNestInstalled()) {

            Uri uri=Uri.parse(camera.getAppUrl());
            Intent intent=new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d("SONO_IN", "APP_INSTALLED");
            startActivity(intent);
        }
        else {

            ErrorManager.showMessage(activity, getResources().getString(R.string.oops), getResources().getString(R.string.nest_app_not_installed));
        }
    }

    /**
     * A click on an inactive away button makes it active and sends the away mode, unless
     * handleStatus is replaying a status. A click on an already active button clicks home instead,
     * so the two buttons toggle.
     */
    public void awayBtnClick(View view) {
        if (!awayActive) {
            awayActive = true;
            homeActive = false;
            awayButton.setTextColor(ContextCompat.getColor(activity, R.color.green_gideon));
            homeButton.setTextColor(ContextCompat.getColor(activity, R.color.grey_gideon));
            if (notifyStatusChanges) {
                // Marks the next status reply as this client's own echo, so handleStatus will not
                // replay it.
                skipStatusUpdate = true;
                CommandSender.setCameraMode(activity, null, camera, "away", user.getId());
            }
        }
        else {
            homeButton.performClick();
        }
    }

    /**
     * Mirror of awayBtnClick for home. If home is already active, the click passes to the away
     * button.
     */
    public void homeBtnClick(View view) {
        if (!homeActive) {
            homeActive = true;
            awayActive = false;
            homeButton.setTextColor(ContextCompat.getColor(activity, R.color.green_gideon));
            awayButton.setTextColor(ContextCompat.getColor(activity, R.color.grey_gideon));
            if (notifyStatusChanges) {
                skipStatusUpdate = true;
                CommandSender.setCameraMode(activity, null, camera, "home", user.getId());
            }
        }
        else {
            awayButton.performClick();
        }
    }

    private void startStream() {
    }

    /**
     * Ignored while paused, so replies that arrive after onPause start nothing. Netatmo stores the
     * token and URL, shows its buttons, registers the audio receiver and starts HLS when a URL is
     * present. Any other brand marks the status as pending and stores the token as its app URL.
     */
    public void onCameraStatus(CameraStatus cameraStatus) {

        if (paused) {
            return;
        }

        if (camera.getBrand().equalsIgnoreCase("Netatmo")) {
            settingsButton.setVisibility(View.VISIBLE);
            eventsButton.setVisibility(View.VISIBLE);
            token = cameraStatus.getToken();
            url = cameraStatus.getUrl();
            deviceNameText.setError(null);
            synchronizingText.setVisibility(View.GONE);
            audioReceiver = new AudioCapabilitiesReceiver(this, this);
            audioReceiver.register();
            if (cameraStatus.getUrl() != null) {
                streamUri = Uri.parse(cameraStatus.getUrl());
                startPlayer(true);
            }
        } else {
            pendingStatus = true;
            camera.setAppUrl(cameraStatus.getToken());
            startStream();
        }
    }

    /**
     * The HLS path runs for Netatmo, IPCamera, Belkin and Insteon. Myfox stores the URL and marks
     * the status pending. For any other brand the call does nothing.
     */
    public void onStreamUrl(String streamUrl) {

        if (camera.getBrand().equalsIgnoreCase("Netatmo") || camera.getBrand().equalsIgnoreCase("IPCamera")
                || camera.getBrand().replace(" ", "").equalsIgnoreCase("Belkin")
                || camera.getBrand().equalsIgnoreCase("Insteon")) {
            deviceNameText.setError(null);
            synchronizingText.setVisibility(View.GONE);
            audioReceiver = new AudioCapabilitiesReceiver(this, this);
            audioReceiver.register();

            streamUri = Uri.parse(streamUrl);
            startPlayer(true);
        }
        else if (camera.getBrand().equalsIgnoreCase("Myfox")) {
            pendingStatus = true;
            camera.setAppUrl(streamUrl);
            startStream();
        }
    }

    public void showDeviceOffline() {

        synchronizingText.setVisibility(View.GONE);
        deviceNameText.setError(getResources().getString(R.string.device_offline));
    }

    /**
     * Flips the switch back to the opposite of its current state without firing the listener,
     * which is reattached after this change has been handled.
     */
    public void revertNotificationSwitch() {
        boolean value = notificationSwitch.isChecked();
        notificationSwitch.setOnCheckedChangeListener(null);
        notificationSwitch.setChecked(!value);
        notificationSwitch.post(new Runnable() {
            @Override
            public void run() {
                notificationSwitch.setOnCheckedChangeListener(notificationSwitchListener);
            }
        });
    }

    /**
     * Writes the confirmed notification state into the cached model. The room and camera are taken
     * out and put back after the update, so the room ends up last in the list. The home is then
     * replaced in the user's homes, and the user is stored in the container. The switch is set
     * again with its listener detached.
     */
    public void saveNotificationSetting() {
        boolean isChecked = notificationSwitch.isChecked();
        synchronizingText.setVisibility(View.GONE);
        container = ((GideonApplication) activity.getApplication()).getContainer();
        List<DeviceGroup> rooms = container.getRooms();

        rooms.remove(currentRoom);
        currentRoom.getDevices().remove(camera);
        notificationSwitch.setOnCheckedChangeListener(null);
        notificationSwitch.setChecked(isChecked);
        notificationSwitch.post(new Runnable() {
            @Override
            public void run() {
                notificationSwitch.setOnCheckedChangeListener(notificationSwitchListener);
            }
        });
        camera.setNotification(isChecked);
        currentRoom.getDevices().add(camera);

        rooms.add(currentRoom);

        ArrayList<Home> homes = (ArrayList<Home>) user.getHomes();

        homes.remove(currentHome);

        currentHome.setRooms(rooms);

        homes.add(currentHome);

        user.setHomes(homes);
        container.setUser(user);
    }

    /**
     * Updates the recording flag for this camera in the container's current home. Within the
     * camera's room, a copy of the device list has the matching device removed, updated and added
     * again at the end. The home is then put back into the user, and the user is stored in the
     * container.
     */
    public void setCameraRecording(boolean recStatus) {
        container = ((GideonApplication) activity.getApplication()).getContainer();
        Home currentHome = container.getCurrentHome();
        user.getHomes().remove(currentHome);
        List<DeviceGroup> deviceGroups = currentHome.getRooms();
        for (DeviceGroup mDeviceGroup : deviceGroups) {
            if (mDeviceGroup.getId().equalsIgnoreCase(camera.getRoomId())) {
                ArrayList<SmartDevice> newSmartDevices = new ArrayList<>(mDeviceGroup.getDevices());
                for (SmartDevice smd : mDeviceGroup.getDevices()) {
                    if (smd.getId().equalsIgnoreCase(camera.getId())) {
                        newSmartDevices.remove(smd);
                        smd.setIsRecording(recStatus);
                        camera.setIsRecording(recStatus);
                        newSmartDevices.add(smd);
                    }
                }
                mDeviceGroup.setDevices(newSmartDevices);
            }
        }
        currentHome.setRooms(deviceGroups);
        user.getHomes().add(currentHome);
        container.setUser(user);
    }

    public void showProgress(String message) {
        // A dialog already showing is kept as it is, so a second call does not change its message.
        boolean isShowing = progressDialog != null && progressDialog.isShowing();
        if (!isShowing) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            int colorProgress = Color.RED;
            // Indeterminate red circular spinner. The 10 passed with the colour is a
            // CircularProgressDrawable setting.
            Drawable drawable = new CircularProgressDrawable(colorProgress, 10);
            progressDialog.setIndeterminateDrawable(drawable);
            progressDialog.show();
        }
    }

    /**
     * Dismissal errors are swallowed, for example when the window has already gone.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        catch (Exception e) {
            // silent
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation 2 is landscape and 1 is portrait in Configuration. Landscape hides all
        // chrome, goes fullscreen, keeps the screen on and lets the video fill its parent.
        if (newConfig.orientation == 2) {
            titleLayout.setVisibility(View.GONE);
            surveillanceLayout.setVisibility(View.GONE);
            switchLayout.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            eventsButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            surfaceLayout.setLayoutParams(params);
        } else if (newConfig.orientation == 1) {
            titleLayout.setVisibility(View.VISIBLE);
            surveillanceLayout.setVisibility(View.VISIBLE);
            // Back in portrait, the switch is rebuilt the same way onCreate builds it. The
            // local-URL brands get the URL switch, Netatmo gets the notification switch, and other
            // brands get neither.
            if (!camera.getBrand().replace(" ", "").equalsIgnoreCase("Insteon") && !camera.getBrand().replace(" ", "")
                    .equalsIgnoreCase("IPCamera") && !camera.getBrand().equalsIgnoreCase("Motorola")
                    && !camera.getBrand().replace(" ", "").equalsIgnoreCase("Belkin")) {
                if (camera.getBrand().equals("Netatmo")) {
                    eventsButton.setVisibility(View.VISIBLE);
                    switchLayout.setVisibility(View.VISIBLE);
                    if (camera.getNotification() != null) {
                        notificationSwitch.setChecked(camera.getNotification());
                    }
                    setupNotificationSwitch();
                }
            }
            else {
                switchLayout.setVisibility(View.VISIBLE);
                switchTextView.setText(R.string.use_local_url);
                setupLocalUrlSwitch();
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            android.view.ViewGroup.LayoutParams params = surfaceLayout.getLayoutParams();
            // Restores the 200dp video height. For example, at a density of 2.0 this gives 400
            // pixels.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceLayout.setLayoutParams(params);
        }
    }

    /**
     * Set when a Myfox status or stream URL has been stored as the app URL. onResume then streams
     * instead of asking for the status again.
     */
    private boolean pendingStatus;

    public void showErrorDialog(String title, String message) {
        // Either OK or cancelling the dialog leaves the screen through onBackPressed.
        new MaterialDialog.Builder(activity)
            .content(message)
            .title(title)
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            })
            .titleColor(getResources().getColor(R.color.blu_gideon))
            .contentColor(getResources().getColor(R.color.blu_gideon))
            .negativeColor(getResources().getColor(R.color.grey_gideon))
            .icon(getResources().getDrawable(R.drawable.errore))
            .positiveText(android.R.string.ok)
            .callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    onBackPressed();
                }
            }).show();
    }

    /**
     * Applies a reported home/away status to the buttons. notifyStatusChanges is cleared around
     * the clicks, so they only change colours and send no command back. When skipStatusUpdate is
     * set, the reply is the echo of this client's own command and is skipped once.
     */
    public void handleStatus(final CameraStatus cameraStatus) {
        synchronizingText.setVisibility(View.GONE);
        if (!skipStatusUpdate) {
            notifyStatusChanges = false;
            String status = cameraStatus.getStatus();
            if (status != null) {
                if (status.equalsIgnoreCase("home")) {
                    homeButton.performClick();
                }
                else if (status.equalsIgnoreCase("away")) {
                    awayButton.performClick();
                }
            }
            notifyStatusChanges = true;
        }
        skipStatusUpdate = false;
    }

    /**
     * Hides the whole content and shows the offline layout in its place.
     */
    public void showOfflineLayout() {
        synchronizingText.setVisibility(View.GONE);
        allLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 111 is the request code used by the settings button. The camera is re-read because the
        // settings screen may have changed it in the container.
        if (requestCode == 111) {
            camera = findCurrentCamera();
        }
    }

    /**
     * Empty handler. unregisterEventHandler detaches it from libVLC's shared EventHandler.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {}
    };

    private void unregisterEventHandler() {
        final EventHandler em = EventHandler.getInstance();
        em.removeHandler(eventHandler);
    }

    public void onServerResponse(ResponseWrapper rw) {
        // Handles the reply to a status request. Any JSON failure shows the offline layout.
        try {
            if (camera.getProduct().equalsIgnoreCase("NetatmoWelcome")) {
                try {
                    String response = rw.getOutputObject().toString();
                    // Cuts the stream URL out of the reply's text, from "url=" up to ", token".
                    // Example: "...url=abc, token=xyz..." gives "abc". Any exception here, such as
                    // a missing marker making substring fail, leads to the offline layout.
                    String streamUrl = response.substring(response.indexOf("url="), response.indexOf(", token")).replace("url=", "");
                    String token = CameraStatusTask.tokenOf(response);
                    CameraStatus cameraStatus = new CameraStatus();
                    if (response.contains("isOnline=true")) {
                        cameraStatus.setIsOnline(true);
                    } else {
                        cameraStatus.setIsOnline(false);
                    }
                    cameraStatus.setUrl(streamUrl);
                    cameraStatus.setToken(token);
                    Log.d("cameraStatus", "" + cameraStatus);
                    onCameraStatus(cameraStatus);
                }
                catch (Exception e) {
                    showOfflineLayout();
                }
            }
            else {
                // Other products reply with JSON that MyParser turns into a CameraStatus. Nest
                // goes first: offline shows the offline layout, a camera that is off shows an
                // error dialog that leaves the screen, and otherwise the home/away buttons are
                // updated. For other brands, a null or offline status shows the offline layout,
                // and a valid one goes to onCameraStatus.
                JSONObject root = new JSONObject(rw.getOutputObject().toString());
                CameraStatus cameraStatus = new MyParser().getCameraStatusFromJsonObject(root);
                synchronizingText.setVisibility(View.GONE);
                String brand = camera.getBrand();
                if (brand.equalsIgnoreCase("Nest")) {
                    if (!cameraStatus.getIsOnline()) {
                        showOfflineLayout();
                    } else if (!cameraStatus.getIsOn()) {
                        showErrorDialog(getResources().getString(R.string.nestcam_not_streaming), getResources().getString(R.string.text_device_offline));
                    } else {
                        handleStatus(cameraStatus);
                    }
                } else if (cameraStatus == null) {
                    showOfflineLayout();
                } else if (!cameraStatus.getIsOnline()) {
                    showOfflineLayout();
                } else {
                    onCameraStatus(cameraStatus);
                }
            }
        } catch (JSONException e) {
            showOfflineLayout();
        }
    }
}
