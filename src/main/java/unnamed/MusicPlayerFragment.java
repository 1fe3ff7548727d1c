/*
 * Drives a remote music player screen for a network speaker whose brand string, "Sonos" or
 * "Musaic", picks which family of background tasks each action starts. Button and seek-bar
 * listeners update the icons at once, pause status polling through suspendUpdates and queue a
 * command task on one shared thread pool. A Timer started by scheduleStatusUpdates queues status
 * tasks every 3 s while canUpdate is true. Public callbacks such as onSonosTrackInfoCompleted,
 * onMusaicSongInfo, updatePlayState, updatePlayMode and setVolumeProgress take the reported state,
 * fill the views and call suspendUpdates(false) so polling resumes 5 s later. Local songs reach
 * the speaker through an embedded SongServer, whose current file is kept in step with the playing
 * track, and the host activity must be a PagerMusicPlayer that returns a device from getDevice.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.localapi.musaic.GetVolumeMusaicTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicGetStatusTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicNextTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicPauseTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicPlayTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicPlayUriTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicPreviousTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicSeekTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicSong;
import mobile.alfred.com.alfredmobile.localapi.sonos.GetVolumeSonosTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosApi;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosChangeVolumeTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosGetPlayModeTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosGetPlayerStatus;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosGetTrackInfoTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosGoToSeekTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosNextTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosPauseTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosPlayTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosPlayUriTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosPreviousTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosSetPlayModeTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosTrack;
import mobile.alfred.com.alfredmobile.server.SongServer;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class MusicPlayerFragment extends Fragment {
    private OnFragmentInteractionListener listener;
    /**
     * Gate read by each status timer tick before it queues any task; suspendUpdates writes it
     * through a delayed Handler post, and setUpdateEnabled writes it directly.
     */
    private boolean canUpdate = true;
    /**
     * Set when art is drawn from a local bitmap or through setAlbumBitmap, and cleared again by
     * showSongInfo when a new song is chosen.
     */
    boolean imageLoaded = false;
    /**
     * Handler and runnable of the latest suspendUpdates call, kept so that the next call can
     * remove a canUpdate write that is still waiting to run.
     */
    private Handler handler;
    /**
     * One pool runs every command and status task this fragment starts; it is built in
     * onCreateView, so no task can be queued before the view exists.
     */
    private ThreadPoolExecutor taskExecutor;
    private Runnable resetRunnable;
    /**
     * This phone's Wi-Fi address in dotted form; playSelectedSong puts it in the URL the speaker
     * uses to fetch a local song from songServer.
     */
    private String ipAddress;
    /**
     * Holds only the newest wait dialog, because showWaitDialog replaces it on every call; the two
     * info callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    private String host;
    private SongServer songServer;
    /**
     * Timer whose thread runs the periodic status task; scheduleStatusUpdates cancels the one
     * stored here before it creates a replacement.
     */
    private Timer updateTimer;
    private Runnable updateRunnable;
    private String port;

    private SonosApi sonosApi;
    /**
     * False until the first info callback and again after a next or previous tap; while it is
     * false, setUserVisibleHint shows the wait dialog.
     */
    private boolean infoReceived = false;
    /**
     * Last track passed to onSonosTrackInfoCompleted; it is the same object as that argument, so
     * its setters also change what the track reports.
     */
    private SonosTrack currentSonosTrack;
    private PagerMusicPlayer musicPlayer;
    private ImageView albumPreview;

    private SeekBar positionSeekBar;
    private CustomTextViewRegular titleView;
    private CustomTextViewRegular albumView;
    private ImageView albumImage;
    private ImageButton repeatButton;
    /**
     * Last play mode applied by updatePlayMode; it starts empty, and the shuffle and repeat
     * listeners send their default mode while it is empty or unknown.
     */
    private String playMode = "";
    private ImageButton shuffleButton;
    private SmartDevice device;
    /**
     * True from a shuffle or repeat tap until updatePlayMode's delayed reset runs, so a poll that
     * still carries the old mode does not redraw the buttons.
     */
    private boolean modeChanging = false;
    private SeekBar volumeSeekBar;
    private ImageView queueButton;

    private boolean spotifyPending = false;

    private ImageView playButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private CustomTextViewBold headerTitleView;
    private CustomTextViewRegular headerAuthorAlbumView;
    private ImageView headerPlayButton;
    private RelativeLayout headerLayout;

    /**
     * Local guess of the play state that the play buttons flip after each tap; updatePlayState
     * writes it only when the speaker reports "playing".
     */
    private boolean isPlaying;
    private MusaicSong currentMusaicSong;

    public MusicPlayerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up right after inflation, because every listener set up below and every
        // callback reads the view fields bound here.
        View rootView = inflater.inflate(R.layout.fragment_music_player, container, false);
        bindViews(rootView);
        // The cast throws ClassCastException if the host activity is not a PagerMusicPlayer, so
        // this fragment cannot sit in any other activity.
        musicPlayer = (PagerMusicPlayer) getActivity();
        LinkedBlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<Runnable>(80);

        // 60 core threads, 80 max, and a queue of 80. Threads beyond the 60 core ones start only
        // when the queue is full, and any idle thread ends after 10 s. Once 80 tasks run and 80
        // wait, executeOnExecutor throws RejectedExecutionException.
        taskExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, runnableQueue);
        // Lets even the 60 core threads end after 10 s idle, so a pool with no work holds no
        // threads while the screen is idle.
        taskExecutor.allowCoreThreadTimeOut(true);

        // A scrolling movement method lets a long title or album name be scrolled inside its own
        // text view instead of being cut off.
        titleView.setMovementMethod(new ScrollingMovementMethod());
        albumView.setMovementMethod(new ScrollingMovementMethod());

        device = musicPlayer.getDevice();

        // host, port and sonosApi are set only when the activity already has a device; setDevice
        // can set host and port again later on.
        if (device != null) {
            host = device.getIp();
            port = device.getPort();
            sonosApi = new SonosApi(host, port);
        }

        WifiManager wm = (WifiManager) musicPlayer.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // formatIpAddress turns the int address from WifiManager into the dotted text that is
        // placed into local song URLs.
        ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        setupClickListeners();

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every progress change, from a drag or from a setProgress call alike,
                // since fromUser is not tested; polling is paused first, then the new level goes
                // to the speaker.
                suspendUpdates(true);

                switch (device.getBrand()) {
                    case "Sonos":
                        // The level sent is the bar's raw progress, so the bar's maximum in the
                        // layout sets the range of volumes the speaker receives.
                        new SonosChangeVolumeTask(musicPlayer, seekBar.getProgress(), host, port).executeOnExecutor(taskExecutor);
                        break;
                    case "Musaic":
                        new GetVolumeMusaicTask(musicPlayer, host, seekBar.getProgress()).executeOnExecutor(taskExecutor);
                        break;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("COMINCIO", "COMINCIO");
                // Stops the sliding panel from taking the drag while the volume bar moves;
                // onStopTrackingTouch and the touch listener below turn panel touch back on.
                if (musicPlayer.getSlidingPanel() != null)
                    musicPlayer.getSlidingPanel().setTouchEnabled(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("STOPPO", "SRTOOPO");
                if (musicPlayer.getSlidingPanel() != null)
                    musicPlayer.getSlidingPanel().setTouchEnabled(true);
            }
        });

        volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Also re-enables the panel on ACTION_UP, and returning false leaves the event to
                // the SeekBar's own touch handling, so the drag still works.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (musicPlayer.getSlidingPanel() != null)
                        musicPlayer.getSlidingPanel().setTouchEnabled(true);
                }
                return false;
            }
        });

        positionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only once, when the drag ends; the bar's units differ by brand, packed
                // time digits for one and whole seconds for the other, as the two info callbacks
                // set them.
                suspendUpdates(true);
                int position = positionSeekBar.getProgress();
                switch (device.getBrand()) {
                    case "Sonos":
                        seekTo(position);
                        break;
                    case "Musaic":
                        // Musaic progress is in seconds, because onMusaicSongInfo divides
                        // milliseconds by 1000, so it is scaled back to milliseconds for the seek.
                        new MusaicSeekTask(musicPlayer, host, position * 1000).executeOnExecutor(taskExecutor);
                        break;
                }
            }
        });


        // The song server listens on the port shared with PagerMusicPlayer; a start failure is
        // only logged, and the fragment carries on without a running server.
        int sonosPort = PagerMusicPlayer.sonosPort;
        songServer = new SongServer(sonosPort);
        try {
            songServer.start();
        } catch (IOException e) {
            Log.e("DashBoardMusicPlayer", "Address already in use");
        }

        queueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicPlayer.gotoQueue();
            }
        });

        // Starts the 3 s status poll; the timer task checks canUpdate on every tick, so the
        // listeners above can pause it.
        scheduleStatusUpdates();

        // The shuffle, repeat and queue paths only send Sonos tasks, so they are hidden for
        // Musaic; INVISIBLE keeps their layout space.
        if (device.getBrand().equalsIgnoreCase("Musaic")) {
            shuffleButton.setVisibility(View.INVISIBLE);
            repeatButton.setVisibility(View.INVISIBLE);
            queueButton.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    /**
     * Turns a progress value on the packed-digit scale back into an H:MM:SS string by padding its
     * decimal digits into place. Example: 130 becomes "130", length 3, and gives "00:01:30"; 10130
     * has length 5 and gives "01:01:30". A value of seven or more digits matches no case and sends
     * an empty string. Nothing happens before the first track info sets currentSonosTrack.
     */
    private void seekTo(int position) {
        if (currentSonosTrack != null) {
            Integer.parseInt(currentSonosTrack.getDuration().replace(":", ""));


            StringBuilder finale = new StringBuilder();


            String num = "" + position;

            switch (num.length()) {
                case 0:
                    finale.append("00:00:00");
                    break;
                case 1:
                    finale.append("00:00:0" + num);
                    break;
                case 2:
                    finale.append("00:00:" + num);
                    break;
                case 3:
                    finale.append("00:0" + num.substring(0, 1) + ":" + num.substring(1));
                    break;
                case 4:
                    finale.append("00:" + num.substring(0, 2) + ":" + num.substring(2));
                    break;
                case 5:
                    finale.append("0" + num.substring(0, 1) + ":" + num.substring(1, 3) + ":" + num.substring(3));
                    break;
                case 6:
                    finale.append(num.substring(0, 2) + ":" + num.substring(2, 4) + ":" + num.substring(4));
                    break;
            }

            Log.d("TAGPRINT", "SEEK FORMAT " + finale.toString());
            new SonosGoToSeekTask(musicPlayer, host, port, finale.toString()).executeOnExecutor(taskExecutor);
        }
    }

    /**
     * Looks up every view field from the inflated layout; it must run before any listener or
     * callback uses those fields.
     */
    private void bindViews(View rootView) {
        titleView = (CustomTextViewRegular) rootView.findViewById(R.id.titleView);
        albumView = (CustomTextViewRegular) rootView.findViewById(R.id.albumView);
        headerTitleView = (CustomTextViewBold) rootView.findViewById(R.id.header_titleView);
        // A TextView marquee scrolls only while the view is selected, so both header text views
        // are selected once here and stay so.
        headerTitleView.setSelected(true);
        headerAuthorAlbumView = (CustomTextViewRegular) rootView.findViewById(R.id.header_author_albumView);
        headerAuthorAlbumView.setSelected(true);
        albumPreview = (ImageView) rootView.findViewById(R.id.albumPreview);

        albumImage = (ImageView) rootView.findViewById(R.id.albumImageView);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);

        previousButton = (ImageView) rootView.findViewById(R.id.indietroBtn);
        positionSeekBar = (SeekBar) rootView.findViewById(R.id.circularSeekBar);
        repeatButton = (ImageButton) rootView.findViewById(R.id.repeatBtn);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.textureView);
        playButton = (ImageView) rootView.findViewById(R.id.playBtn);
        nextButton = (ImageView) rootView.findViewById(R.id.avantiBtn);
        shuffleButton = (ImageButton) rootView.findViewById(R.id.shuffleBtn);
        headerPlayButton = (ImageView) rootView.findViewById(R.id.header_playBtn);
        queueButton = (ImageView) rootView.findViewById(R.id.queueBtn);
    }

    /**
     * Wires the play, next, previous, shuffle and repeat buttons; each tap sets its icons before
     * any reply arrives and sends one task picked by the device brand.
     */
    private void setupClickListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suspendUpdates(true);

                // Decides from the local isPlaying flag, not from the speaker, and flips that flag
                // after sending the command, so two quick taps alternate between play and pause.
                if (!isPlaying) {
                    playButton.setBackgroundResource(R.drawable.media_stop);
                    headerPlayButton.setBackgroundResource(R.drawable.media_list_pauseblue);

                    switch (device.getBrand()) {
                        case "Musaic":
                            new MusaicPlayTask(musicPlayer, host).executeOnExecutor(taskExecutor);
                            break;
                        case "Sonos":
                            new SonosPlayTask(musicPlayer, host, port).executeOnExecutor(taskExecutor);
                            break;
                    }
                } else {
                    playButton.setBackgroundResource(R.drawable.media_play);
                    headerPlayButton.setBackgroundResource(R.drawable.media_list_playblue);

                    switch (device.getBrand()) {
                        case "Musaic":
                            new MusaicPauseTask(musicPlayer, host).executeOnExecutor(taskExecutor);
                            break;
                        case "Sonos":
                            new SonosPauseTask(musicPlayer, host, port).executeOnExecutor(taskExecutor);
                            break;
                    }
                }
                isPlaying = !isPlaying;
            }
        });

        // The header button runs the same logic as the main play button and sets both icons, so
        // the two stay in step whichever one is tapped.
        headerPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suspendUpdates(true);

                if (!isPlaying) {
                    headerPlayButton.setBackgroundResource(R.drawable.media_list_pauseblue);
                    playButton.setBackgroundResource(R.drawable.media_stop);

                    switch (device.getBrand()) {
                        case "Musaic":
                            new MusaicPlayTask(musicPlayer, host).executeOnExecutor(taskExecutor);
                            break;
                        case "Sonos":
                            new SonosPlayTask(musicPlayer, host, port).executeOnExecutor(taskExecutor);
                            break;
                    }
                } else {
                    headerPlayButton.setBackgroundResource(R.drawable.media_list_playblue);
                    playButton.setBackgroundResource(R.drawable.media_play);

                    switch (device.getBrand()) {
                        case "Musaic":
                            new MusaicPauseTask(musicPlayer, host).executeOnExecutor(taskExecutor);
                            break;
                        case "Sonos":
                            new SonosPauseTask(musicPlayer, host, port).executeOnExecutor(taskExecutor);
                            break;
                    }
                }
                isPlaying = !isPlaying;
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setBackgroundResource(R.drawable.media_stop);
                // Clearing infoReceived makes setUserVisibleHint show the wait dialog until the
                // next track info arrives from the speaker.
                infoReceived = false;

                switch (device.getBrand()) {
                    case "Musaic":
                        new MusaicNextTask(host).executeOnExecutor(taskExecutor);
                        break;
                    case "Sonos":
                        new SonosNextTask(host, port).executeOnExecutor(taskExecutor);
                        // The info request is queued right after next on a pool with many threads,
                        // so the two tasks can run at the same time; polling then keeps the track
                        // info refreshed.
                        new SonosGetTrackInfoTask(musicPlayer, host, port).executeOnExecutor(taskExecutor);
                        break;
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setBackgroundResource(R.drawable.media_stop);
                infoReceived = false;

                switch (device.getBrand()) {
                    case "Musaic":
                        new MusaicPreviousTask(host).executeOnExecutor(taskExecutor);
                        break;
                    case "Sonos":

                        // The dialog stays open until onSonosTrackInfoCompleted dismisses it;
                        // touching outside it does not close it.
                        showWaitDialog(getResources().getString(R.string.wait_a_moment));

                        new SonosPreviousTask(host, port).executeOnExecutor(taskExecutor);
                        new SonosGetTrackInfoTask(musicPlayer, host, port).executeOnExecutor(taskExecutor);
                        break;
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks updatePlayMode from redrawing the icons with the mode reported before
                // this change has reached the speaker.
                modeChanging = true;
                Log.d("CURRENT_MODE", "AAA" + playMode);
                // Toggles shuffle and keeps the repeat part: REPEAT_ALL and SHUFFLE swap, NORMAL
                // and SHUFFLE_NOREPEAT swap, and REPEAT_ONE and SHUFFLE_REPEAT_ONE swap. playMode
                // itself is not changed here; the next accepted updatePlayMode stores the new
                // value.
                switch (playMode) {
                    case "REPEAT_ALL":
                        shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle_clicked));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "SHUFFLE").executeOnExecutor(taskExecutor);
                        break;
                    case "NORMAL":
                        shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle_clicked));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "SHUFFLE_NOREPEAT").executeOnExecutor(taskExecutor);
                        break;
                    case "SHUFFLE_NOREPEAT":
                        shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "NORMAL").executeOnExecutor(taskExecutor);
                        break;
                    case "REPEAT_ONE":
                        shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle_clicked));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "SHUFFLE_REPEAT_ONE").executeOnExecutor(taskExecutor);
                        break;
                    case "SHUFFLE":
                        shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "REPEAT_ALL").executeOnExecutor(taskExecutor);
                        break;
                    case "SHUFFLE_REPEAT_ONE":
                        shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "REPEAT_ONE").executeOnExecutor(taskExecutor);
                        break;
                    // Reached while playMode is still empty before the first poll, or holds an
                    // unknown value; it turns shuffle on without repeat and resets the repeat icon
                    // to match.
                    default:
                        shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle_clicked));

                        repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "SHUFFLE_NOREPEAT").executeOnExecutor(taskExecutor);
                        break;
                }
            }
        });


        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeChanging = true;
                Log.d("CURRENT_MODE", "AAAA" + playMode);
                // Steps the repeat part through off, all, one and back to off while keeping
                // shuffle: NORMAL to REPEAT_ALL to REPEAT_ONE to NORMAL, and SHUFFLE_NOREPEAT to
                // SHUFFLE to SHUFFLE_REPEAT_ONE to SHUFFLE_NOREPEAT.
                switch (playMode) {
                    case "REPEAT_ALL":
                        repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat_once));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "REPEAT_ONE").executeOnExecutor(taskExecutor);
                        break;
                    case "NORMAL":
                        repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat_clicked));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "REPEAT_ALL").executeOnExecutor(taskExecutor);
                        break;
                    case "SHUFFLE_NOREPEAT":
                        repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat_clicked));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "SHUFFLE").executeOnExecutor(taskExecutor);
                        break;
                    case "REPEAT_ONE":
                        repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "NORMAL").executeOnExecutor(taskExecutor);
                        break;
                    case "SHUFFLE":
                        repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat_once));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "SHUFFLE_REPEAT_ONE").executeOnExecutor(taskExecutor);
                        break;
                    case "SHUFFLE_REPEAT_ONE":
                        repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "SHUFFLE_NOREPEAT").executeOnExecutor(taskExecutor);
                        break;
                    // Same fallback as the shuffle listener: an empty or unknown mode becomes
                    // repeat all with shuffle off, and both icons are set to match.
                    default:
                        repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat_clicked));

                        shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle));
                        new SonosSetPlayModeTask(musicPlayer, host, port, "REPEAT_ALL").executeOnExecutor(taskExecutor);
                        break;
                }
            }

        });
    }

    /**
     * Starts or restarts the poll: on the UI thread it cancels any earlier Timer, then schedules a
     * task that runs at once and every 3000 ms on a new Timer thread. Each tick does nothing while
     * canUpdate is false; otherwise it queues four Sonos status tasks or one Musaic status task.
     * Calling it again replaces the timer rather than adding a second one.
     */
    public void scheduleStatusUpdates() {
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (updateTimer != null) {
                    updateTimer.cancel();
                    // purge drops the cancelled tasks from the old timer's queue so they are not
                    // kept in memory.
                    updateTimer.purge();
                }
                updateTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (canUpdate) {
                            try {
                                switch (device.getBrand()) {
                                    case "Sonos":
                                        new SonosGetTrackInfoTask(musicPlayer, host, port).executeOnExecutor(taskExecutor);
                                        new SonosGetPlayerStatus(musicPlayer, host, port).executeOnExecutor(taskExecutor);
                                        new GetVolumeSonosTask(musicPlayer, host, port).executeOnExecutor(taskExecutor);
                                        new SonosGetPlayModeTask(musicPlayer, host, port).executeOnExecutor(taskExecutor);
                                        break;

                                    case "Musaic":
                                        // Musaic status reads device.getIp() directly; setDevice
                                        // copies the same value into host.
                                        new MusaicGetStatusTask(musicPlayer, device.getIp()).executeOnExecutor(taskExecutor);
                                        break;
                                }
                            } catch (Exception e) {
                                Log.e("routine update", "Queue full");
                            }
                        }
                    }
                };
                updateTimer.schedule(timerTask, 0, 3000);
            }
        };

        musicPlayer.runOnUiThread(updateRunnable);
    }

    /**
     * Fails fast with a clear message when the activity does not implement
     * OnFragmentInteractionListener; onDetach drops the reference again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Each call creates a new dialog and stores only the newest one in progressDialog; it shows a
     * red circular spinner and is not closed by touching outside.
     */
    private void showWaitDialog(String message) {
        progressDialog = new ProgressDialog(musicPlayer);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));

        progressDialog.show();
    }

    /**
     * Handles each track report, from the regular polls and from next or previous: closes the wait
     * dialog, schedules polling to resume in 5 s, swaps a raw track URI in the title for readable
     * metadata, then updates the texts, the song server's file, the position bar and the album
     * art.
     */
    public void onSonosTrackInfoCompleted(SonosTrack track) {
        infoReceived = true;

        // Any exception thrown while dismissing the dialog is swallowed, so the rest of the update
        // still runs.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }

        boolean matchedSong = false;

        suspendUpdates(false);

        if (track != null) {
            // Same object as track, so every setter below also changes what track's getters return
            // further down in this method.
            currentSonosTrack = track;
            Log.d("sonosTrackInfoTaskCompleted", "" + track);
            // First source of metadata is the track the activity last played: a title that
            // contains its id gets that track's name, album, artist, art and URI.
            if (musicPlayer.getCurrentTrack() != null) {
                Log.d("sonosTrackInfoTaskCompleted", "trackplayed: " + musicPlayer.getCurrentTrack());
                Track trackplayed = musicPlayer.getCurrentTrack();
                String trackId = trackplayed.getTrackId();
                if (trackId != null) {
                    if (track.getTitle().contains(trackId)) {
                        currentSonosTrack.setTitle(trackplayed.getName());
                        currentSonosTrack.setAlbum(trackplayed.getAlbumName());
                        currentSonosTrack.setArtist(trackplayed.getArtistName());
                        currentSonosTrack.setAlbum_art(trackplayed.getAlbumImgUrl());
                        currentSonosTrack.setUri(trackplayed.getUri());
                        matchedSong = true;
                    } else if (track.getTitle().contains("x-sonos-spotify:spotify:track:")) {
                        trackId = track.getTitle().replace("x-sonos-spotify:spotify:track:", "");
                        trackId = trackId.replace("?sid=9&flags=32", "");
                        Container c = ((GideonApplication) musicPlayer.getApplication()).getContainer();
                        String serviceName = musicPlayer.getMusicSource();
                        if (serviceName == null) {
                            serviceName = "Spotify";
                        }
                        new GetTrackByIdTask(musicPlayer, trackId, c.getUser().getId(), serviceName, musicPlayer.getDevice().getId()).executeOnExecutor(taskExecutor);
                    }
                }
            } else {
                // With no played track, a raw URI title is replaced by a localized placeholder
                // with blank album and artist while the lookup runs, so the screen never shows the
                // URI.
                if (track.getTitle() != null && track.getTitle().contains("x-sonos-spotify:spotify:track:")) {
                    String trackId = track.getTitle().replace("x-sonos-spotify:spotify:track:", "");
                    trackId = trackId.replace("?sid=9&flags=32", "");
                    Container c = ((GideonApplication) musicPlayer.getApplication()).getContainer();
                    currentSonosTrack.setTitle(getString(R.string.retriving_song_info));
                    currentSonosTrack.setAlbum("");
                    currentSonosTrack.setArtist("");
                    String serviceName = musicPlayer.getMusicSource();
                    if (serviceName == null) {
                        serviceName = "Spotify";
                    }
                    new GetTrackByIdTask(musicPlayer, trackId, c.getUser().getId(), serviceName, musicPlayer.getDevice().getId()).executeOnExecutor(taskExecutor);

                    spotifyPending = false;
                }
            }

            // Last source is the activity's search results: each result whose id, minus the
            // prefix, appears in the title overwrites the metadata, and with no break the last
            // match wins.
            if (!matchedSong && track.getTitle() != null && track.getTitle().contains("x-sonos-spotify:spotify:track:") &&
                    musicPlayer.getMusicSearchResult() != null &&
                    musicPlayer.getMusicSearchResult().getTracks() != null) {
                for (Track playedTrack : musicPlayer.getMusicSearchResult().getTracks()) {
                    String playedTrackId = playedTrack.getTrackId().replace("x-sonos-spotify:spotify:track:", "");
                    if (track.getTitle().contains(playedTrackId)) {
                        currentSonosTrack.setTitle(playedTrack.getName());
                        currentSonosTrack.setAlbum(playedTrack.getAlbumName());
                        currentSonosTrack.setArtist(playedTrack.getArtistName());
                        currentSonosTrack.setAlbum_art(playedTrack.getAlbumImgUrl());
                        currentSonosTrack.setUri(playedTrack.getUri());
                    }
                }
            }

            // Texts change only once the title no longer holds a raw track URI, after one of the
            // matches above or for a plain title; each setText is skipped when the text already
            // matches ignoring case, so the 3 s polls leave unchanged views alone.
            if (currentSonosTrack.getTitle() != null && !currentSonosTrack.getTitle().contains("x-sonos-spotify:spotify:track:")) {

                // The title reads "title - artist", or the title alone when the artist is null or
                // the literal string "null".
                if (track.getArtist() != null) {
                    if (!track.getArtist().equalsIgnoreCase("null")) {
                        if (!("" + (titleView.getText().toString())).equalsIgnoreCase((track.getTitle() + " - " + track.getArtist()))) {
                            titleView.setText(track.getTitle() + " - " + track.getArtist());
                            Log.d("################## 1", track.getTitle() + " - " + track.getArtist());
                        }
                    } else {
                        if (!("" + (titleView.getText().toString())).equalsIgnoreCase((track.getTitle()))) {
                            titleView.setText(track.getTitle());
                            Log.d("################## 1", track.getTitle());
                        }
                    }
                } else {
                    if (!("" + (titleView.getText().toString())).equalsIgnoreCase((track.getTitle()))) {
                        titleView.setText(track.getTitle());
                        Log.d("################## 1", track.getTitle());
                    }
                }

                if (!("" + (albumView.getText().toString())).equalsIgnoreCase((track.getAlbum()))) {
                    albumView.setText(track.getAlbum());
                }

                if (!("" + (headerTitleView.getText().toString())).equalsIgnoreCase((track.getTitle()))) {
                    Log.d("CAMBIO", "ora");
                    headerTitleView.setText(track.getTitle());
                }

                // The subtitle joins artist and album with " - " only when both are present;
                // artist "A" with album "B" gives "A - B", and a "null" artist gives just "B".
                String author = "";
                String album = "";
                if (track.getArtist() != null && !track.getArtist().equals("null")) {
                    author = track.getArtist();
                }

                if (track.getAlbum() != null && !track.getAlbum().equals("null")) {
                    album = track.getAlbum();
                }

                String subtitle = "" + (headerAuthorAlbumView.getText().toString());

                if (!author.equals("") && !album.equals("")) {
                    album = (" - ") + album;
                }

                if (!subtitle.equalsIgnoreCase((author + album))) {
                    headerAuthorAlbumView.setText(author + album);
                }

            }

            if (currentSonosTrack.getUri() != null) {
                String trackUri = currentSonosTrack.getUri();
                Log.d("SetSongUri", "MYURI " + trackUri);
                // This matches the form playSelectedSong builds for local songs, and the file path is
                // handed to songServer. indexOf finds the ':' before sonosPort, and + 5 skips five
                // characters from there. That covers the ':' and the port only when the port has
                // four digits.
                if (trackUri.contains("http://192.168") && (trackUri.contains("/storage/") || trackUri.contains("/emulated/"))) {
                    String uri = trackUri.substring((trackUri.indexOf(":" +
                            PagerMusicPlayer.sonosPort) + 5));
                    Log.d("SetSongUri", "entrato");
                    songServer.setSong_uri(uri);
                }
            }

            // The bar uses packed time digits, not seconds: relTime "0:01:30" becomes 130 and
            // duration "0:03:25" becomes 325, the same scale seekTo turns back into a time string.
            String relTime = track.getRelTime();
            if (relTime != null) {
                int position = Integer.parseInt(relTime.replace(":", ""));
                String duration = track.getDuration();
                // A zero duration from the speaker is replaced by a value computed from the
                // activity's current track, turned into a string so the same parse below handles
                // it.
                if (duration.equals("0:00:00") && musicPlayer.getCurrentTrack() != null) {
                    duration = "" + musicPlayer.getCurrentTrack().getDurationMs() / 10 / 60.0;
                }
                if (duration != null) {
                    // parseDouble accepts both the packed digits and the decimal string from the
                    // fallback above, and the cast truncates the result to an int.
                    int sizeMax = ((int) Double.parseDouble(duration.replace(":", "")));
                    positionSeekBar.setMax(sizeMax);
                    // Progress is left untouched when the maximum is 0, so an unknown duration
                    // does not move the bar.
                    if (sizeMax != 0) {
                        positionSeekBar.setProgress(position);
                        positionSeekBar.invalidate();
                    }
                }
            }

            String audioPath = track.getAlbum_art();
            if (audioPath != null) {
                Log.d("albumart", "" + audioPath);
                //local album art is handled differently than http album art
                if (audioPath.contains("emulated") || audioPath.contains("storage")) {
                    // A local file path as art means the bitmap comes from MediaStore by matching
                    // the track title; if nothing matches, the old art stays, though imageLoaded
                    // is still set.
                    Bitmap albumImageBitmap = loadLocalAlbumArt(track.getTitle());
                    if (albumImageBitmap != null) {
                        albumPreview.setImageBitmap(albumImageBitmap);
                        albumImage.setImageBitmap(albumImageBitmap);
                        albumImage.setAdjustViewBounds(true);
                        albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    imageLoaded = true;
                } else {
                    String mUrl = track.getAlbum_art();
                    if (track.getUri().contains("spotify:") || track.getUri().contains("http://")) {
                        if (track.getUri().contains("/getaa?") || audioPath.contains("/getaa?")) {
                            mUrl = "http://" + host + ":" + port + audioPath;
                        }
                    } else {
                        mUrl = "http://" + host + ":" + port + audioPath;
                    }
                    // Picasso delivers the bitmap to the target on the main thread; a failed load
                    // shows the two placeholder images instead.
                    Picasso.with(musicPlayer).load(mUrl).into(new Target() {

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            albumPreview.setImageBitmap(bitmap);
                            albumImage.setImageBitmap(bitmap);
                            albumImage.setAdjustViewBounds(true);
                            albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {
                            albumPreview.setImageResource(R.drawable.music_nophotosx);
                            albumImage.setImageResource(R.drawable.music_nophoto);
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {

                        }

                    });
                }
            }
        } else {
            Log.d("MusicPlayerFragment", "SonosTrack info null");
        }

    }

    /**
     * Draws a finished bitmap in both art views and marks the art as loaded; a null bitmap leaves
     * the current art as it is.
     */
    public void setAlbumBitmap(Bitmap bitmap) {
        Log.d("TAGPRINT", "IMAGE COMPLETED ");
        if (bitmap != null) {
            albumPreview.setImageBitmap(bitmap);
            albumImage.setImageBitmap(bitmap);
            imageLoaded = true;
            albumImage.setAdjustViewBounds(true);
            albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Sets the icons from a reported state, compared in lower case; only "playing" writes
     * isPlaying, "stopped" and "paused" change icons alone, and unknown states change nothing.
     */
    public void updatePlayState(String play_state) {
        switch (play_state.toLowerCase()) {
            case "playing":
                isPlaying = true;
                playButton.setBackgroundResource(R.drawable.media_stop);
                headerPlayButton.setBackgroundResource(R.drawable.media_list_pauseblue);
                break;
            case "stopped":
                playButton.setBackgroundResource(R.drawable.media_play);
                headerPlayButton.setBackgroundResource(R.drawable.media_list_playblue);
                break;
            case "paused":
                playButton.setBackgroundResource(R.drawable.media_play);
                headerPlayButton.setBackgroundResource(R.drawable.media_list_playblue);
                break;
        }
    }

    /**
     * The payload is not read; like the other event callbacks below, this only lets polling resume
     * 5 s later.
     */
    public void onPlayerEvent(Boolean payload) {
        suspendUpdates(false);
    }

    /**
     * Moves the volume bar; its change listener reacts to every change, so this also sends the
     * level back to the speaker and pauses polling.
     */
    public void setVolumeProgress(Integer payload) {

        volumeSeekBar.setProgress(payload);
        volumeSeekBar.invalidate();
    }

    /**
     * Lets polling resume 5 s after a track change is reported.
     */
    public void onTrackChanging() {
        suspendUpdates(false);
    }

    /**
     * Lets polling resume 5 s after a next-track event.
     */
    public void onNextTrack() {
        suspendUpdates(false);
    }

    /**
     * Lets polling resume 5 s after a previous-track event.
     */
    public void onPreviousTrack() {
        suspendUpdates(false);
    }

    /**
     * Shows the chosen song at once through showSongInfo, then sends a play-by-URI task for the
     * device brand.
     */
    public void playSelectedSong(SongItem selectedSongItem, String source) {
        showSongInfo(selectedSongItem);
        String selectedSongUri = selectedSongItem.getUri();

        if (source.equals("local") && !selectedSongUri.startsWith("http://")) {

            // A local song gets a URL pointing at this phone's Wi-Fi address and sonosPort, where
            // songServer listens, so the player fetches the file from this app. A song already
            // queued has that URL already.
            selectedSongUri = "http://" + ipAddress + ":" + PagerMusicPlayer.sonosPort + selectedSongUri;
        }
        Log.d("SELECTED SONG URI", selectedSongUri);

        switch (device.getBrand()) {
            case "Sonos":
                SonosPlayUriTask playUriTask = new SonosPlayUriTask(musicPlayer, host, port, selectedSongUri);
                playUriTask.executeOnExecutor(taskExecutor);
                break;
            case "Musaic":
                new MusaicPlayUriTask(musicPlayer, host, selectedSongUri, selectedSongItem).executeOnExecutor(taskExecutor);
                break;

        }
    }

    /**
     * Fills the screen from a chosen song before the speaker reports back: the play icons show
     * playing, the texts follow the same rules as the track callbacks, the position bar goes to 0
     * and the art comes from the item's formatted URI.
     */
    public void showSongInfo(SongItem selectedSongItem) {
        Log.d("TAGPRINT", "PLAY SELECTED SONG " + selectedSongItem.getUri().toString());
        imageLoaded = false;

        playButton.setBackgroundResource(R.drawable.media_stop);
        headerPlayButton.setBackgroundResource(R.drawable.media_list_pauseblue);

        Log.d("SETSONGURI2", "MYURU " + selectedSongItem.getUri().toString());
        // Points the song server at the item's URI as given; playSelectedSong adds the http prefix
        // only afterwards, and only to its own copy of the URI.
        songServer.setSong_uri(selectedSongItem.getUri().toString());

        if (selectedSongItem.getAuthor() != null) {
            if (!selectedSongItem.getAuthor().equalsIgnoreCase("null")) {
                Log.d("################## 2", selectedSongItem.getSongTitle() + " - " + selectedSongItem.getAuthor());
                if (!("" + (titleView.getText().toString())).equalsIgnoreCase((selectedSongItem.getSongTitle() + " - " + selectedSongItem.getAuthor())))
                    titleView.setText(selectedSongItem.getSongTitle() + " - " + selectedSongItem.getAuthor());
            } else {
                Log.d("################## 2", selectedSongItem.getSongTitle());
                if (!("" + (titleView.getText().toString())).equalsIgnoreCase((selectedSongItem.getSongTitle())))
                    titleView.setText(selectedSongItem.getSongTitle());
            }
        } else {
            Log.d("################## 2", selectedSongItem.getSongTitle());
            if (!("" + (titleView.getText().toString())).equalsIgnoreCase((selectedSongItem.getSongTitle())))
                titleView.setText(selectedSongItem.getSongTitle());
        }


        if (!("" + (headerTitleView.getText().toString())).equalsIgnoreCase((selectedSongItem.getSongTitle()))) {
            Log.d("CAMBIO", "ora2");
            headerTitleView.setText(selectedSongItem.getSongTitle());
        }

        String author = "";
        String album = "";
        if (selectedSongItem != null && selectedSongItem.getAuthor() != null && !selectedSongItem.getAuthor().equals("null")) {
            author = selectedSongItem.getAuthor();
        }

        if (selectedSongItem != null && selectedSongItem.getAlbum() != null && !selectedSongItem.getAlbum().equals("null")) {
            album = selectedSongItem.getAlbum();
        }

        String subtitle = "" + (headerAuthorAlbumView.getText().toString());

        if (!author.equals("") && !album.equals("")) {
            album = (" - ") + album;
        }

        if (!subtitle.equalsIgnoreCase((author + album))) {
            headerAuthorAlbumView.setText(author + album);
        }
        // The album text is only replaced for a real album; a null or "null" album leaves the old
        // text, whereas the header subtitle above drops it.
        if (selectedSongItem.getAlbum() != null) {
            if (!selectedSongItem.getAlbum().equalsIgnoreCase("null")) {
                if (!("" + (albumView.getText().toString())).equalsIgnoreCase((selectedSongItem.getAlbum())))
                    albumView.setText(selectedSongItem.getAlbum());
            }
        }

        positionSeekBar.setProgress(0);

        Log.d("IP", host);

        Bitmap bitmap = selectedSongItem.getAlbumArt();


        if (bitmap != null || selectedSongItem.getFormattedUri() == null) {
            albumPreview.setImageResource(R.drawable.music_nophotosx);
            albumImage.setImageResource(R.drawable.music_nophoto);

            albumImage.setAdjustViewBounds(true);
            albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else if (bitmap == null) {

            Log.d("TAGPRINT", "URL IMMAGINE " + selectedSongItem.getFormattedUri().toString());


            // Concatenation turns the URI into text; an empty result shows the placeholders, and
            // anything else is loaded with Picasso.
            String uriString = "" + selectedSongItem.getFormattedUri();

            if (uriString.equals(""))

            {
                albumPreview.setImageResource(R.drawable.music_nophotosx);
                albumImage.setImageResource(R.drawable.music_nophoto);

                albumImage.setAdjustViewBounds(true);
                albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                Picasso.with(musicPlayer)
                        .load(uriString)
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom from) {
                                albumPreview.setImageBitmap(b);
                                albumImage.setImageBitmap(b);

                                albumImage.setAdjustViewBounds(true);
                                albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                albumPreview.setImageResource(R.drawable.music_nophotosx);
                                albumImage.setImageResource(R.drawable.music_nophoto);
                                albumImage.setAdjustViewBounds(true);
                                albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }

                        });
            }
        }
        playButton.setBackgroundResource(R.drawable.media_stop);
        headerPlayButton.setBackgroundResource(R.drawable.media_list_pauseblue);
    }

    /**
     * Puts the position bar back to 0 and lets polling resume 5 s later.
     */
    public void resetProgress() {
        positionSeekBar.setProgress(0);
        suspendUpdates(false);
    }

    /**
     * Applies a reported play mode to the shuffle and repeat icons and stores it for the next tap.
     * While modeChanging is set, the value is dropped and a reset is posted for 2 s later; for
     * example a tap at 0 s, a poll with the old mode at 1 s, the reset at 3 s, and the poll at 4 s
     * applies the new mode. Each ignored report posts another reset, and unknown values are stored
     * but change no icon.
     */
    public void updatePlayMode(String value) {
        if (modeChanging) {
            // new Handler() binds to the calling thread's Looper, so this branch needs a thread
            // that has one, such as the UI thread.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    modeChanging = false;
                }
            }, 2000);
        } else {
            playMode = value;
            switch (playMode) {
                case "REPEAT_ALL":
                    shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle));
                    repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat_clicked));
                    break;
                case "NORMAL":
                    shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle));
                    repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat));
                    break;
                case "SHUFFLE_NOREPEAT":
                    shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle_clicked));
                    repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat));
                    break;
                case "REPEAT_ONE":
                    shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle));
                    repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat_once));
                    break;
                case "SHUFFLE":
                    shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle_clicked));
                    repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat_clicked));
                    break;
                case "SHUFFLE_REPEAT_ONE":
                    shuffleButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_shuffle_clicked));
                    repeatButton.setBackground(musicPlayer.getResources().getDrawable(R.drawable.media_repeat_once));
                    break;
                default:
                    break;
            }
        }
    }

    public void onVolumeEvent(Boolean payload) {
    }

    /**
     * Musaic counterpart of the track callback: closes the dialog, resumes polling in 5 s, and
     * applies volume, play state, texts, the song server's file, the position and the art from one
     * status report.
     */
    public void onMusaicSongInfo(MusaicSong song) {
        infoReceived = true;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        suspendUpdates(false);

        if (song != null) {
            // The reported volume goes through setVolumeProgress, so the volume listener fires too
            // and sends the level back to the speaker.
            setVolumeProgress(Integer.valueOf(song.getVolume()));
            updatePlayState(song.getPlay_state());

            currentMusaicSong = song;

            // A null artist leaves the title text untouched here, while the other brand's callback
            // shows the title alone in that case.
            if (song.getArtist() != null) {
                if (!song.getArtist().equalsIgnoreCase("null")) {
                    if (!("" + (titleView.getText().toString())).equalsIgnoreCase((song.getTitle() + " - " + song.getArtist()))) {
                        titleView.setText(song.getTitle() + " - " + song.getArtist());
                        Log.d("################## 1", song.getTitle() + " - " + song.getArtist());
                    }
                } else {
                    if (!("" + (titleView.getText().toString())).equalsIgnoreCase((song.getTitle()))) {
                        titleView.setText(song.getTitle());
                        Log.d("################## 1", song.getTitle());
                    }
                }
            }

            if (!("" + (albumView.getText().toString())).equalsIgnoreCase((song.getAlbum()))) {
                albumView.setText(song.getAlbum());
            }

            if (!("" + (headerTitleView.getText().toString())).equalsIgnoreCase((song.getTitle()))) {
                Log.d("CAMBIO", "ora");
                headerTitleView.setText(song.getTitle());
            }

            String author = "";
            String album = "";
            if (song != null && song.getArtist() != null && !song.getArtist().equals("null")) {
                author = song.getArtist();
            }

            if (song != null && song.getAlbum() != null && !song.getAlbum().equals("null")) {
                album = song.getAlbum();
            }

            String subtitle = "" + (headerAuthorAlbumView.getText().toString());

            if (!author.equals("") && !album.equals("")) {
                album = (" - ") + album;
            }

            if (!subtitle.equalsIgnoreCase((author + album))) {
                headerAuthorAlbumView.setText(author + album);
            }

            // URLs containing "spotify" are skipped; a local-song URL hands its path to the song
            // server with the same fixed +5 offset as the track callback.
            if (currentMusaicSong.getUrl() != null) {
                if (!currentMusaicSong.getUrl().contains("spotify")) {
                    String trackUri = currentMusaicSong.getUrl();
                    Log.d("SetSongUri", "MYURI " + trackUri);
                    if (trackUri.contains("http://192.168") && (trackUri.contains("/storage/") || trackUri.contains("/emulated/"))) {
                        String uri = trackUri.substring((trackUri.indexOf(":" +
                                PagerMusicPlayer.sonosPort) + 5));
                        Log.d("SetSongUri", "entrato");
                        songServer.setSong_uri(uri);
                    }
                }
            }

            // Duration and position arrive in milliseconds and the bar uses whole seconds; integer
            // division truncates, so 205500 ms gives 205.
            int sizeMax = song.getDuration() / 1000;
            positionSeekBar.setMax(sizeMax);
            int position = currentMusaicSong.getPosition() / 1000;
            positionSeekBar.setProgress(position);
            positionSeekBar.invalidate();

            //album art print
            if (song.getArtwork_url() != null) {
                String audioPath = song.getArtwork_url();

                Log.d("albumart", "" + audioPath);
                // local album art is handled differently than http album art
                if (audioPath.contains("emulated") || audioPath.contains("storage")) {
                    Bitmap albumImageBitmap = loadLocalAlbumArt(song.getTitle());
                    if (albumImageBitmap != null) {
                        albumPreview.setImageBitmap(albumImageBitmap);
                        albumImage.setImageBitmap(albumImageBitmap);
                        albumImage.setAdjustViewBounds(true);
                        albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    imageLoaded = true;
                } else {
                    String mUrl = song.getArtwork_url();
                    // Same art rule as the track callback, but tested on the song URL and the
                    // artwork URL.
                    if (song.getUrl().contains("spotify") || song.getUrl().contains("http://")) {
                        if (song.getUrl().contains("/getaa?") || audioPath.contains("/getaa?")) {
                            mUrl = "http://" + host + ":" + port + audioPath;
                        }
                    } else {
                        mUrl = "http://" + host + ":" + port + audioPath;
                    }
                    Picasso.with(musicPlayer).load(mUrl).into(new Target() {

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            albumPreview.setImageBitmap(bitmap);
                            albumImage.setImageBitmap(bitmap);
                            albumImage.setAdjustViewBounds(true);
                            albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {
                            albumPreview.setImageResource(R.drawable.music_nophotosx);
                            albumImage.setImageResource(R.drawable.music_nophoto);
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {

                        }

                    });
                }
            }


        }
    }

    public void onSongChanged() {
        suspendUpdates(false);
    }

    /**
     * With visible true it refreshes musicPlayer from the activity, sends a Sonos play task
     * whatever the brand when the activity holds a selected playable, and shows the player
     * controls.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            musicPlayer = (PagerMusicPlayer) getActivity();

            if (musicPlayer != null && musicPlayer.getSelectedPlayable() != null) {
                playButton.setBackgroundResource(R.drawable.media_stop);
                SonosPlayTask playTask = new SonosPlayTask(musicPlayer, host, port);
                playTask.executeOnExecutor(taskExecutor);
            }
            musicPlayer.showPlayerControls();
        }

    }

    /**
     * Empty interface; onAttach only checks that the host activity implements it.
     */
    public interface OnFragmentInteractionListener {
    }

    public Timer getUpdateTimer() {
        return updateTimer;
    }

    /**
     * Whatever timer is stored here is cancelled by the next scheduleStatusUpdates run before that
     * run starts its own timer.
     */
    public void setUpdateTimer(Timer updateTimer) {
        this.updateTimer = updateTimer;
    }

    /**
     * Only stores the runnable; scheduleStatusUpdates overwrites this field with its own runnable
     * on every call.
     */
    public void setUpdateRunnable(Runnable updateRunnable) {
        this.updateRunnable = updateRunnable;
    }

    /**
     * Schedules a write to canUpdate: true blocks polling on the next pass of the message loop,
     * false allows it again after 5000 ms. The pending write from the previous call is removed
     * first, so only the latest call takes effect; for example, a play tap at 0 s, track info at 1
     * s with its enable due at 6 s, then a seek at 3 s cancels that enable and polling stays off.
     */
    public void suspendUpdates(final boolean state) {
        if (handler != null) {
            // Removes from the previous handler, which is where the old runnable was posted; a new
            // Handler is made on each call, so it needs a thread with a Looper.
            handler.removeCallbacks(resetRunnable);
        }
        resetRunnable = new Runnable() {
            @Override
            public void run() {
                if (state) {
                    canUpdate = false;
                } else {
                    canUpdate = true;
                }
            }
        };
        handler = new Handler();

        if (state) {
            // Even with no delay the write is posted, so canUpdate turns false only after the
            // current message finishes.
            handler.postDelayed(resetRunnable, 0);
        } else {
            handler.postDelayed(resetRunnable, 5000);
        }
    }

    /**
     * Writes the flag at once; a write still pending from suspendUpdates can override it later.
     */
    public void setUpdateEnabled(boolean enabled) {
        canUpdate = enabled;
    }

    /**
     * From API 23 reading external storage needs a runtime grant; without it null is returned and
     * no permission is requested. Earlier versions grant the permission at install time.
     */
    private Bitmap loadLocalAlbumArt(String lookup) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (musicPlayer.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            } else {
                return queryLocalAlbumArt(lookup);
            }
        } else {
            return queryLocalAlbumArt(lookup);
        }
    }

    /**
     * Queries every external audio title with its album id and, for each row whose title equals
     * lookup ignoring case, loads that album's art bitmap; the last successful match wins.
     * loadInBackground runs the query on the calling thread.
     */
    private Bitmap queryLocalAlbumArt(String lookup) {
        Bitmap image = null;
        //Columns to return
        String[] projection = {
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID};

        String sortOrder = "";

        CursorLoader loaderLocal = new CursorLoader(
                musicPlayer, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder);
        Cursor localMusicList = loaderLocal.loadInBackground();

        if (localMusicList.moveToFirst()) {
            do {
                final Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");
                String fileName = localMusicList.getString(0);
                // Album art is read from the albumart content URI with the row's album id appended
                // to it.
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(localMusicList.getString(1)));
                if (lookup.toLowerCase().equals(fileName.toLowerCase())) {
                    try {
                        image = MediaStore.Images.Media.getBitmap(musicPlayer.getContentResolver(), albumArtUri);
                    } catch (FileNotFoundException exception) {
                        exception.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } while (localMusicList.moveToNext());

        }
        // The cursor is closed after the full scan, whether or not any row matched the lookup.
        localMusicList.close();
        return image;
    }

    /**
     * Shows the wait dialog when the page becomes visible to the user before any info has arrived.
     * isVisible is true only when the fragment is added, not hidden and its view is shown, so a
     * hint given before onCreateView does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        Log.d("SONO IN", "setUserVisibleHint");

        super.setUserVisibleHint(visible);
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (visible) {
                Log.d("SONO IN", "setUserVisibleHint IF");
                if (!infoReceived) {
                    showWaitDialog(musicPlayer.getResources().getString(R.string.wait_a_moment));
                }
            }
        }
    }

    public RelativeLayout getHeaderLayout() {
        return headerLayout;
    }

    public SeekBar getVolumeSeekBar() {
        return volumeSeekBar;
    }

    /**
     * Switches the target device; the brand switches read the new device at once, and host and
     * port go to every task created after this call, so the device must not be null.
     */
    public void setDevice(SmartDevice device) {
        this.device = device;
        host = device.getIp();
        port = device.getPort();
    }
}
