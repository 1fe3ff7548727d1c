/*
 * Shows camera cards for CameraGroupActivity, each with a name and a live preview drawn on a
 * SurfaceView. Binding chooses the preview by brand. Myfox and Nest show a text placeholder.
 * Netatmo starts a DeviceStatusTask on the adapter's own thread pool. For every other brand, a
 * device URL ending in .m3u8 goes to an ExoPlayer HLS player, and any other non-empty URL goes to
 * LibVLC. Each player created is also added to the activity's player lists. onBindViewHolder
 * writes the current device and holder into fields that setVideo and its helpers read, so those
 * helpers act on the row bound most recently.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.exoplayer.AspectRatioFrameLayout;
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
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.exoplayer.player.DemoPlayer;
import mobile.alfred.com.alfredmobile.custom.exoplayer.player.HlsRendererBuilder;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;
import mobile.alfred.com.ui.dashboard.CameraGroupActivity;
import mobile.alfred.com.ui.dashboard.DashboardCameraActivity;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import unnamed.DeviceStatusTask;
import unnamed.SmartDevice;

public class CameraGroupCardAdapter extends
        RecyclerView.Adapter<CameraGroupCardAdapter.DeviceViewHolder> {

    /**
     * One cookie manager shared by every instance of this adapter; it accepts cookies only from
     * the server that sent the response.
     */
    private static CookieManager defaultCookieManager = new CookieManager();

    static {
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private List<SmartDevice> devices;
    private CameraGroupActivity activity = null;
    private SmartDevice device;
    /**
     * Its handleMessage does nothing; the only use is its removal from LibVLC's EventHandler in
     * releasePlayer. A no-argument Handler binds to the constructing thread's Looper, so the
     * adapter must be built on a thread that has one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private final ThreadPoolExecutor threadPoolExecutor;
    private Container container;
    /**
     * Holder of the row bound most recently; the player helpers read it instead of taking a holder
     * parameter.
     */
    private DeviceViewHolder viewHolder;

    public CameraGroupCardAdapter(CameraGroupActivity activity,
                                  List<SmartDevice> devices) {
        this.devices = devices;
        this.activity = activity;
        BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<>(80);
        // This pool runs 60 core threads with up to 80 queued tasks. Only when the queue is full
        // does it add threads, up to 80. Every thread, core ones included, ends after 10 s idle.
        // Example: 60 running plus 80 queued plus 20 extra threads is 160 tasks. The 161st is
        // rejected with RejectedExecutionException.
        threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, poolWorkQueue);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The Application must be a GideonApplication for this cast to succeed.
        container = ((GideonApplication)activity.getApplication()).getContainer();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.cameragroup_card_view, viewGroup, false);

        return new DeviceViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder viewHolder, final int position) {
        // Overwrites the shared device and holder fields, so setVideo below works on this row.
        device = devices.get(position);
        this.viewHolder = viewHolder;
        viewHolder.nameDevice.setText(device.getName());

        // The reference check installs the shared manager as the process default only when another
        // handler, or none, is set.
        if (CookieHandler.getDefault() != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }
        viewHolder.videoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler reads the device at the index captured when the row was bound,
                // at the moment of the tap.
                deviceClickListener(position);
            }
        });
        setVideo(position);
    }

    public void setVideo(final int position) {
        // The brand match is case-sensitive, and a Netatmo row starts only a status fetch, not a
        // player.
        switch (device.getBrand()) {
            case "Myfox":
                viewHolder.textPreview.setVisibility(View.VISIBLE);
                break;
            case "Nest":
                viewHolder.textPreview.setVisibility(View.VISIBLE);
                break;
            case "Netatmo":
                // The task runs on the adapter's pool instead of AsyncTask's serial executor, so
                // several cards can fetch status at the same time.
                new DeviceStatusTask(activity, device, container.getUser().getId()).executeOnExecutor(threadPoolExecutor);
                viewHolder.textPreview.setVisibility(View.INVISIBLE);
                break;
            default:
                viewHolder.textPreview.setVisibility(View.INVISIBLE);
                startIpCamera();
                break;
        }
    }

    public void startIpCamera() {
        String path = null;

        // Only these four brands supply a stream URL. For every other brand the path stays null
        // and no player starts.
        switch (device.getBrand()) {
            case "Insteon":
            case "Motorola":
            case "IPCamera":
            case "Belkin":
                path = device.getUrl();
                break;

            default:
                break;
        }


        if (path == null)
            path = "";

        if (path.endsWith(".m3u8"))
            manageM3u8(path);
        else if (!path.equalsIgnoreCase("")) {
            Log.d("CAMERA_PATH", "" + path);
            createPlayer(path);
        }
    }

    private void manageM3u8(String m3U8) {
        // Only these brands play HLS. An Insteon or Motorola URL ending in .m3u8 therefore starts
        // no player at all.
        if (device.getBrand().equalsIgnoreCase("Netatmo") || device.getBrand().equalsIgnoreCase("IPCamera") || device.getBrand().equalsIgnoreCase("Belkin"))
            prepareHLSPlayer(true, Uri.parse(m3U8).toString());
    }

    private void prepareHLSPlayer(boolean playWhenReady, String url) {
        // The holder's earlier HLS player is released before a new one replaces it.
        if (viewHolder.hlsPlayer != null) {
            viewHolder.hlsPlayer.release();
            viewHolder.hlsPlayer = null;
        }
        DemoPlayer plyr = new DemoPlayer(
                getRendererBuilder(url));
        viewHolder.hlsPlayer = plyr;
        activity.getDemoPlayers().add(plyr);
        // The player is prepared before the row's surface is attached. playWhenReady true starts
        // playback as soon as enough media is buffered.
        plyr.prepare();
        Surface s = viewHolder.mSurface.getHolder().getSurface();
        plyr.setSurface(s);
        plyr.setPlayWhenReady(playWhenReady);
    }

    private void createPlayer(String mMrl) {
        // Releases the player this row started before, if any.
        releasePlayer();
        try {
            // Create LibVLC
            ArrayList<String> options = new ArrayList<String>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            // Each VLC player gets its own LibVLC instance built with these options.
            final LibVLC libvlc = new LibVLC(options);

            // Create media player
            MediaPlayer mMediaPlayer = new MediaPlayer(libvlc);
            viewHolder.mediaPlayer = mMediaPlayer;
            // The activity keeps the row's live player in its list.
            activity.getMediaPlayers().add(mMediaPlayer);

            final IVLCVout vout = mMediaPlayer.getVLCVout();
            // Video is drawn into the row's SurfaceView, and the activity receives the video
            // output callbacks.
            vout.setVideoView(viewHolder.mSurface);
            vout.addCallback(activity);
            vout.attachViews();

            final Media mMedia = new Media (libvlc, Uri.parse(mMrl));
            mMediaPlayer.setMedia(mMedia);
            mMediaPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    private DemoPlayer.RendererBuilder getRendererBuilder(String url) {
        // Util.getUserAgent joins the given name with the app's version and device details to form
        // the HTTP User-Agent.
        String userAgent = Util.getUserAgent(activity, "ExoPlayerDemo");

        return new HlsRendererBuilder(activity, userAgent, url);
    }

    private void releasePlayer() {
        // The handler is removed first. The row's VLC player is then detached from its surface,
        // released and taken out of the activity's list, so the activity no longer holds it.
        EventHandler em = EventHandler.getInstance();
        em.removeHandler(mHandler);
        if (viewHolder.mediaPlayer != null) {
            viewHolder.mediaPlayer.getVLCVout().detachViews();
            viewHolder.mediaPlayer.release();
            activity.getMediaPlayers().remove(viewHolder.mediaPlayer);
            viewHolder.mediaPlayer = null;
        }
    }

    private void deviceClickListener(int pos) {
        final SmartDevice value = devices.get(pos);
        Intent intent = null;
        boolean armSupported = false;
        // Only the "Camera" type builds an Intent; tapping any other type does nothing.
        switch (value.getType()) {
            case "Camera":
                String[] abis = null;
                // API 21 and later report every supported ABI; older devices report a single
                // CPU_ABI. armSupported becomes true if any reported ABI is one of the three ARM
                // names, so an x86-only device gives false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    abis = Build.SUPPORTED_ABIS;

                } else {
                    abis = new String[]{Build.CPU_ABI};
                }


                for (String abi : abis) {
                    if (abi.equalsIgnoreCase("armeabi-v7a") || abi.equalsIgnoreCase("arm64-v8a") || abi.equalsIgnoreCase("armeabi")) {
                        armSupported = true;
                    }
                }
                intent = new Intent(activity, DashboardCameraActivity.class);
                break;
        }
        if (intent != null) {
            // The ARM check only gates Myfox cameras, which show a Toast instead of opening. Every
            // other brand opens DashboardCameraActivity with the same four extras.
            if (value.getBrand().equalsIgnoreCase("Myfox") && value.getType().equalsIgnoreCase("Camera")) {
                if (armSupported) {
                    intent.putExtra("device_name", DeviceProduct.getPrettyProduct(value));
                    intent.putExtra("device_custom_name", value.getName());
                    intent.putExtra("device_room_id", value.getRoomId());
                    intent.putExtra("device_id", value.getId());
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "My Fox camera not supported on this phone", Toast.LENGTH_LONG).show();
                }
            } else {
                intent.putExtra("device_name", DeviceProduct.getPrettyProduct(value));
                intent.putExtra("device_custom_name", value.getName());
                intent.putExtra("device_room_id", value.getRoomId());
                intent.putExtra("device_id", value.getId());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * The adapter switches to the new list reference, and every row is redrawn.
     */
    public void swapItems(List<SmartDevice> devices) {
        this.devices = devices;
        this.notifyDataSetChanged();
    }

    /**
     * Besides the views, the holder keeps the row's HLS and VLC players, so a recycled holder
     * brings its old player into the next bind.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        protected CustomTextViewRegular nameDevice;
        protected AspectRatioFrameLayout videoFrame;
        protected SurfaceView mSurface;
        protected CustomTextViewItalic textPreview;
        protected DemoPlayer hlsPlayer;
        protected MediaPlayer mediaPlayer;

        public DeviceViewHolder(View view) {
            super(view);
            nameDevice = (CustomTextViewRegular) view
                    .findViewById(R.id.nameGroup);
            videoFrame = (AspectRatioFrameLayout) view.findViewById(R.id.video_frame);
            mSurface = (SurfaceView) view.findViewById(R.id.vlc_surface);
            textPreview = (CustomTextViewItalic) view.findViewById(R.id.textPreview);
        }
    }
}
