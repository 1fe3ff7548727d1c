/*
 * Runs the music dashboard for one smart speaker. It reads the device, custom name and room from
 * the launching intent, looks the device up in the app container and, for a Sonos brand, starts a
 * UID lookup on its own thread pool. A pager with swiping turned off holds pages at indices 0, 2,
 * 4 and 6: the first page, the chooser, the music-service search and the queue. A sliding panel
 * holds the player fragment, and back navigation collapses that panel before it walks back through
 * those indices. Background tasks report through public callbacks that forward results to the
 * player or pager fragments and dismiss the shared progress dialog. The progress and error
 * dialogs, the static pending Spotify request code, the stored search result and the Sonos update
 * flag are shared across these callbacks.
 */
package mobile.alfred.com.ui.dashboard;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.MusicPagerAdapter;
import mobile.alfred.com.alfredmobile.adapter.SpinnerMusicFeatureAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomViewPager;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicSong;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosClearQueueTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosGetQueueTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosGetUidTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosTrack;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.LinkedAccount;
import unnamed.SmartDevice;
import unnamed.Home;
import unnamed.Playlist;
import unnamed.DeviceGroup;
import unnamed.MusicSearchResult;
import unnamed.Track;
import unnamed.User;
import unnamed.SongItem;
import unnamed.UpdateDeviceTask;
import unnamed.DeviceDiscoveryTask;
import unnamed.RefreshSpotifyTokenTask;
import unnamed.ChooseMusicFragment;
import unnamed.ChooseMusicSongFragment;
import unnamed.ChooseQueueFragment;
import unnamed.MusicPlayerFragment;
import unnamed.SonosSearchFragment;
import unnamed.ActionCallbackHolder;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Implements the listener interfaces of five fragments and of the action callback holder, so those
 * fragments and background tasks call back into this activity directly.
 */
public class PagerMusicPlayer extends AppCompatActivity implements ChooseMusicFragment.OnFragmentInteractionListener, ChooseMusicSongFragment.OnFragmentInteractionListener, ChooseQueueFragment.OnQueueInteractionListener, MusicPlayerFragment.OnFragmentInteractionListener, SonosSearchFragment.OnFragmentInteractionListener, ActionCallbackHolder.ActionCallbackListener {
    public static int sonosPort = 6062;
    /**
     * Static, so every instance shares it. It records which request waits on a Spotify token
     * refresh: 1337 resumes the queue navigation and 1338 repeats the last search. -1 means none,
     * and setSpotifyAccount, showErrorDialog and showOopsDialog set it back to -1.
     */
    public static int pendingRequestCode = -1;
    public boolean searchActive = false;
    /**
     * Requested with code 200 from the permission popup, and onRequestPermissionsResult checks
     * that same code.
     */
    private static final String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private CustomViewPager viewPager;
    private Spinner spinner;
    /**
     * Self-reference, so anonymous listeners and tasks can reach this activity without a qualified
     * this.
     */
    private PagerMusicPlayer activity;
    private SlidingUpPanelLayout slidingPanel;
    private RelativeLayout playerLayout;
    private MusicPagerAdapter pagerAdapter;
    private MusicSearchResult searchResult;
    private ArrayList<String> chooserOptions;
    /**
     * Application-wide store of the user, homes, rooms, devices and accounts, fetched once in
     * onCreate.
     */
    private Container appContainer;
    private Track currentTrack;
    /**
     * selectedPlayable is set by gotoPlayer; pendingPlayable changes only through its setter.
     */
    private SongItem selectedPlayable, pendingPlayable;
    private CustomTextViewRegular deviceNameView;
    private CustomTextViewRegular roomView;
    private CustomTextViewBold customNameView;
    private CustomTextViewSemiBold nameLabel;
    /**
     * Created and added only when there is no saved state. After the activity is recreated this
     * field stays null, which is why most callbacks check it before use.
     */
    private MusicPlayerFragment playerFragment;
    private ImageView localDeviceIcon;
    private SeekBar volumeSeekBar;
    /**
     * Matched by id in loadSelectedDevice; it stays null when no container device has that id.
     */
    private SmartDevice device;
    private String deviceType;
    private Home home;
    private String deviceId, roomId;
    private String musicSource;
    private LinkedAccount spotifyAccount;
    private ProgressDialog progressDialog;
    /**
     * Runs every background task started from this screen.
     */
    private ThreadPoolExecutor executor;
    /**
     * Kept so that later calls can test isShowing and avoid stacking a second dialog. errorDialog
     * also holds the success dialog built in onSonosUpdated.
     */
    private MaterialDialog sonosNotFoundDialog, errorDialog;
    private RelativeLayout titleLayout;
    private AlertDialog volumeDialog;
    /**
     * Changed only through setSonosUid; getSonosUid starts another lookup while it is null or
     * empty.
     */
    private String sonosUid;
    /**
     * Dismisses the volume popup. It is posted 3000 ms after each volume change and removed while
     * the user drags the slider.
     */
    private Runnable hideVolumeTask;
    private Handler handler;
    /**
     * updatingSonos is true from the start of a rediscovery until onSonosUpdated or
     * showSonosError, and it suppresses the not-found dialog. expanded tracks whether the player
     * panel is fully open, so that back collapses it first.
     */
    private boolean updatingSonos, expanded = false;
    private CustomTextViewItalic clearQueueButton;
    /**
     * Page index that was showing before showQueuePage moved to page 6. Back from the queue
     * returns to 2 or 4, and to 0 for anything else.
     */
    private int previousItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_music_player);
        getSupportActionBar().hide();
        activity = this;
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Swiping is off, so pages change only through the setCurrentItem calls in this class.
        viewPager.setPagingEnabled(false);
        clearQueueButton = (CustomTextViewItalic) findViewById(R.id.clearQueue);
        clearQueueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a wait dialog, then clears the queue at the device's address on the pool.
                // executor is assigned later in onCreate, but a click can only arrive after
                // onCreate returns.
                showProgress(getResources().getString(R.string.wait_a_moment));
                new SonosClearQueueTask(activity, activity.getDevice().getIp(), activity.getDevice().getPort(), false).executeOnExecutor(executor, new Void[0]);
            }
        });
        deviceNameView = (CustomTextViewRegular)findViewById(R.id.deviceNameView);
        customNameView = (CustomTextViewBold)findViewById(R.id.customNameView);
        roomView = (CustomTextViewRegular)findViewById(R.id.roomView);
        ImageView back = (ImageView)findViewById(R.id.imageView27);
        titleLayout = (RelativeLayout)findViewById(android.support.v4.R.id.title);
        nameLabel = (CustomTextViewSemiBold)findViewById(R.id.nameFragment);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackNavigation();
            }
        });
        Intent i = getIntent();
        // The container must be read before loadSelectedDevice and the account loop below, which
        // both read it.
        appContainer = ((GideonApplication) activity.getApplication()).getContainer();
        // The queue holds at most 80 waiting tasks. With 60 core threads busy, tasks queue first;
        // once the queue is full, up to 80 threads run. Beyond 80 running plus 80 queued, execute
        // rejects the task.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10L, TimeUnit.SECONDS, queue);
        // Core threads also die after 10 s idle, so a closed dashboard leaves no threads behind.
        executor.allowCoreThreadTimeOut(true);
        localDeviceIcon = (ImageView)findViewById(R.id.localDevice);
        playerLayout = (RelativeLayout) findViewById(R.id.sliding_layout_player);
        // Returning true consumes every touch on the player area, so none is passed on to its
        // parent views.
        playerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        home = appContainer.getCurrentHome();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getDrawable(int, Theme) exists only from API 21; older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.arrow_back, null));
        } else {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.arrow_back));
        }
        // The spinner position indexes this list, so position 1 selects "Artists".
        chooserOptions = new ArrayList<>();
        chooserOptions.add("Songs");
        chooserOptions.add("Artists");
        chooserOptions.add("Albums");
        spinner = new Spinner(this.activity);
        SpinnerMusicFeatureAdapter spinnerMusicFeatureAdapter = new SpinnerMusicFeatureAdapter(this, R.layout.list_item_places_autocomplete, chooserOptions);
        spinner.setAdapter(spinnerMusicFeatureAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first child is the selected label view, and it exists only after the spinner
                // has drawn one, hence the null check.
                if (parent.getChildAt(0) != null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.blu_gideon));
                }
               // Passes the chosen category to the chooser fragment. slidingPanel is assigned
               // further down in onCreate, so this relies on the callback arriving after onCreate
               // returns.
               pagerAdapter.getChooseFragment().setCategory(chooserOptions.get(position));
               slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_sliding);
        // Adds the player fragment only on a fresh start. On a restored activity playerFragment
        // stays null, and the panel handlers respond to that by finishing.
        if (savedInstanceState == null) {
            playerFragment = new MusicPlayerFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(frameLayout.getId(), playerFragment);
            fragmentTransaction.commit();
        }
        // The four extras device_name, device_custom_name, device_room_id and device_id are all
        // read without checks.
        String name = i.getExtras().getString("device_name");
        String customName = i.getExtras().getString("device_custom_name");
        roomId = i.getExtras().getString("device_room_id");
        deviceId = i.getExtras().getString("device_id");
        deviceNameView.setText(name);
        // The room id must match a room in the container, since its name is read right away.
        DeviceGroup room = appContainer.getRoomById(roomId);
        String roomLabel = room.getName();
        roomView.setText(roomLabel);
        customNameView.setText(customName);
        // Must run after appContainer and executor are set, because it reads the device list and
        // may start a UID task.
        loadSelectedDevice();
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("DashboardMusicPlayer", "onPanelSlide, offset " + slideOffset);
            }

            // The panel reports each new state here; it is passed on to the handler for that state.
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    onPanelExpanded(panel);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    onPanelCollapsed(panel);
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    onPanelAnchored(panel);
                } else if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    onPanelHidden(panel);
                }
            }

            // Full expansion hides the title and header and switches the window to fullscreen;
            // collapsing reverses each of these steps.
            private void onPanelExpanded(View panel) {
                Log.i("DashboardMusicPlayer", "onPanelExpanded");
                setTitleVisibility(false);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                // Without a player fragment the panel has nothing to show, so the activity closes.
                if (playerFragment == null) {
                    activity.finish();
                } else {
                    playerFragment.getHeaderLayout().setVisibility(View.GONE);
                    expanded = true;
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            private void onPanelCollapsed(View panel) {
                Log.i("DashboardMusicPlayer", "onPanelCollapsed");
                setTitleVisibility(true);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                if (playerFragment == null) {
                    activity.finish();
                } else {
                    playerFragment.getHeaderLayout().setVisibility(View.VISIBLE);
                    expanded = false;
                }
            }

            private void onPanelAnchored(View panel) {
                Log.i("DashboardMusicPlayer", "onPanelAnchored");
            }

            private void onPanelHidden(View panel) {
                Log.i("DashboardMusicPlayer", "onPanelHidden");
            }
        });
        // Takes the first linked account whose brand matches Spotify, ignoring case. With none,
        // spotifyAccount and musicSource stay null.
        for (LinkedAccount a : appContainer.getCurrentHome().getAccounts()) {
            if (a.getBrand().equalsIgnoreCase("Spotify")) {
                spotifyAccount = a;
                // The music service the library calls name as their account brand.
                musicSource = a.getBrand();
                Log.d("SPOTIFY_ACCOUNT", spotifyAccount.getAdditionalId() + "");
                break;
            }
        }
        // Builds the volume dialog now, because setVolumeLevel assumes it and its seek bar already
        // exist when a key is pressed.
        setupVolumePopup();
            // Runtime permissions exist only from API 23; below that the install-time grant
            // applies and no dialog is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasWriteContactsPermission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                }
            }
        localDeviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocalDeviceDialog();
            }
        });
        // Runs last, so the local-only dialog opens over the fully built screen when Wi-Fi is off.
        updateLocalDeviceState();
        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("dashboard")
                .setAction("open_dashboard").setLabel(device.getProduct()).build());
    }
    /**
     * Explains why storage access is needed and asks for it with request code 200. Cancelling the
     * dialog closes the activity, and the dialog is not shown while the activity is finishing.
     */
    private void showPermissionDialog()
    {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The dim level is set on the window's attributes, which are then copied into a fresh
        // LayoutParams and applied, so the change takes effect.
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        dialog.setContentView(R.layout.popup_permission_memory);
        CustomTextViewRegular local = (CustomTextViewRegular)dialog.findViewById(R.id.localDeviceTop);
        local.setText(getResources().getString(R.string.sonos_error));
        CustomButtonSemiBold ok = (CustomButtonSemiBold)dialog.findViewById(R.id.updateAccount);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result arrives in onRequestPermissionsResult under code 200.
                activity.requestPermissions(storagePermissions,200);
                dialog.dismiss();
            }
        });
        if (!this.isFinishing()) {
            dialog.show();
        }
    }
    /**
     * Hides the local-only icon when Wi-Fi is connected. Otherwise it shows the icon and opens the
     * local-only dialog at once.
     */
    private void updateLocalDeviceState() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            localDeviceIcon.setVisibility(View.GONE);
        } else {
            localDeviceIcon.setVisibility(View.VISIBLE);
            showLocalDeviceDialog();
        }
    }
    private void setTitleVisibility(boolean visible) {
        if (visible) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Modal dialog that neither back nor an outside touch can cancel. Its only button dismisses it
     * and then runs onBackPressed, which collapses the player or steps back one page.
     */
    private void showLocalDeviceDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_local_device);
        CustomTextViewRegular local = (CustomTextViewRegular)dialog.findViewById(R.id.textView33);
        local.setText(getResources().getString(R.string.sonos_works_only_locally));
        CustomButtonSemiBold ok = (CustomButtonSemiBold)dialog.findViewById(R.id.closeDialog);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        dialog.show();
    }
    /**
     * Each call builds a new dialog and overwrites progressDialog, so the dismiss helpers can only
     * reach the most recent one.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        // Red circular spinner with a 10-pixel stroke in place of the default indeterminate
        // drawable.
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }
    public String getMusicSource() {
        return musicSource;
    }
    public void setMusicSource(String musicSource) {
        this.musicSource = musicSource;
    }
    public LinkedAccount getSpotifyAccount() {
        return spotifyAccount;
    }
    public SlidingUpPanelLayout getSlidingPanel() {
        return slidingPanel;
    }
    /**
     * Matches ids ignoring case and stops at the first hit. For a Sonos brand the UID lookup runs
     * on the pool. Its result is not used here; sonosUid changes only through setSonosUid.
     */
    private void loadSelectedDevice() {
        for (SmartDevice d : appContainer.getDevices()) {
            if (d.getId().equalsIgnoreCase(deviceId)) {
                device = d;
                deviceType = device.getBrand();
                break;
            }
        }
        if (deviceType.equalsIgnoreCase("Sonos")) {
           new SonosGetUidTask(this.activity, device.getIp(), device.getPort()).executeOnExecutor(executor, new Void[0]);
        }
    }
    public SmartDevice getDevice() {
        return device;
    }
    public Spinner getSpinner() {
        return spinner;
    }
    /**
     * The action-bar up button stops the player's status timer before navigating, so no update
     * fires while the screen is being left.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                if (playerFragment != null) {
                    Timer timer = playerFragment.getUpdateTimer();
                    if (timer != null) {
                        timer.cancel();
                        // purge drops the cancelled tasks from the timer's queue, and the
                        // fragment's timer is then set to null so that a new one is scheduled
                        // later.
                        timer.purge();
                        playerFragment.setUpdateTimer((Timer) null);
                    }
                }
                handleBackNavigation();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Collapses the panel and hides the clear-queue button, then steps back according to the
     * current page index. Indices not handled below do nothing.
     */
    private void handleBackNavigation() {
        if (slidingPanel != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        Log.d("Onback", viewPager.getCurrentItem() + "");
        clearQueueButton.setVisibility(View.INVISIBLE);
        switch (viewPager.getCurrentItem()) {
            case 0:
                // Calls the superclass directly, so this class's expanded check is skipped and the
                // default back behaviour normally finishes the activity.
                super.onBackPressed();
                break;
            // Page 2 returns to 0 unless the chooser is filtered. In that case it reapplies the
            // spinner's current category and stays on the page.
            case 2: {
                if (pagerAdapter.getChooseFragment() == null) {
                    viewPager.setCurrentItem(0,false);
                } else if (!pagerAdapter.getChooseFragment().isFiltered()) {
                    viewPager.setCurrentItem(0,false);
                } else {
                    pagerAdapter.getChooseFragment().setCategory((String) spinner.getSelectedItem());
                }
                break;
            }
            case 4: {
                SonosSearchFragment searchMusicServiceFragment = pagerAdapter.getSearchMusicServiceFragment();
                if (searchMusicServiceFragment == null) {
                    viewPager.setCurrentItem(0,false);
                } else if (searchMusicServiceFragment.getPreviousItems() != null) {
                    searchMusicServiceFragment.restorePreviousItems();
                } else if (pagerAdapter.getSearchMusicServiceFragment().getUserSongsListView().getVisibility() == View.GONE) {
                    pagerAdapter.getSearchMusicServiceFragment().getUserSongsListView().setVisibility(View.VISIBLE);
                    pagerAdapter.getSearchMusicServiceFragment().getSongListView().setVisibility(View.GONE);
                } else {
                    viewPager.setCurrentItem(0,false);
                }
                break;
            }
            case 6:
                Log.d("QUIIIIIIIII", previousItem + "");
                // default is listed first, but Java takes it only when no case matches. So 2 and 4
                // return to themselves and anything else goes to 0.
                switch (previousItem) {
                    default:
                        viewPager.setCurrentItem(0,false);
                        break;
                    case 2:
                        viewPager.setCurrentItem(2,false);
                        break;
                    case 4:
                        viewPager.setCurrentItem(4,false);
                        break;
                }
                break;
            default:
                break;
        }
    }
    public void showChooseTab() {
        viewPager.setCurrentItem(2,false);
    }
    /**
     * Remembers the item and starts it on the player with the "local" source tag. It then opens
     * the panel fully, and the panel listener sets expanded.
     */
    public void gotoPlayer(SongItem playable) {
        selectedPlayable = playable;
        Log.d("ChooseMusic", "gotoplayer " + playable);
        playerFragment.playSelectedSong(playable, "local");
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }
    public SongItem getSelectedPlayable() {
        return selectedPlayable;
    }
    /**
     * Forwards Sonos track info only when both the pager adapter and the player fragment exist;
     * otherwise the info is dropped.
     */
    public void onSonosTrackInfo(SonosTrack track) {
        if (pagerAdapter != null) {
            if (playerFragment != null) {
                playerFragment.onSonosTrackInfoCompleted(track);
            }
        }
    }
    public void setAlbumArt(Bitmap albumArt) {
        playerFragment.setAlbumBitmap(albumArt);
    }
    /**
     * Back first collapses an expanded player. expanded is cleared here as well, so a second press
     * reaches page navigation even before the panel listener reports COLLAPSED.
     */
    @Override
    public void onBackPressed() {
        if (expanded) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            expanded = false;
        } else {
            handleBackNavigation();
        }
    }
    public void setStatusText(String statusText) {
        if (playerFragment != null) {
            playerFragment.updatePlayState(statusText);
        }
    }
    public void setPlaying(Boolean isPlaying) {
        playerFragment.onPlayerEvent(isPlaying);
    }
    @Override
    protected void onPause() {
        if (playerFragment != null) {
            Timer timer = playerFragment.getUpdateTimer();
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            playerFragment.setUpdateRunnable((Runnable) null);
            playerFragment.setUpdateTimer((Timer) null);
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        Log.d("ONRESUME","qui");
        if (playerFragment != null) {
            // Restarts the status updates that onPause stopped.
            playerFragment.scheduleStatusUpdates();
        }
        super.onResume();
    }
    @Override
    protected void onStop() {
        // Repeats the pause cleanup; each step is skipped or harmless when the timer is already
        // null.
        if (playerFragment != null) {
            Timer timer = playerFragment.getUpdateTimer();
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            playerFragment.setUpdateTimer((Timer) null);
            playerFragment.setUpdateRunnable((Runnable) null);
        }
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Same cleanup again, so no timer outlives the activity even if pause and stop were
        // skipped.
        if (playerFragment != null) {
            Timer timer = playerFragment.getUpdateTimer();
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            playerFragment.setUpdateTimer((Timer) null);
            playerFragment.setUpdateRunnable((Runnable) null);
        }
        super.onDestroy();
    }
    public void setVolume(Integer volume) {
        if (playerFragment != null) {
            playerFragment.setVolumeProgress(volume);
        }
    }
    public void refreshPlayback() {
        if (pagerAdapter != null) {
            if (playerFragment != null) {
                playerFragment.onTrackChanging();
            }
        }
    }
    public void onPlayRequestSent() {
        playerFragment.onNextTrack();
    }
    public void onPauseSent() {
        playerFragment.onPreviousTrack();
    }
    public void onPlaySent() {
        playerFragment.resetProgress();
    }
    public void onSongQueued(Boolean added) {
        // Dismissal can throw once the activity window is gone, so every exception here is
        // ignored.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {

        }
        if (playerFragment != null) {
            playerFragment.onVolumeEvent(added);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1337 is the Spotify request code; any other result is only passed to the superclass.
        if (requestCode == 1337) {
            handleSpotifyResult(resultCode);
        }
    }
    /**
     * On success it keeps the last Spotify-branded account, since this loop does not break as the
     * one in onCreate does, and moves to page 4. Any other result shows the Spotify error dialog.
     */
    private void handleSpotifyResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            for (LinkedAccount a : appContainer.getCurrentHome().getAccounts()) {
                if (a.getBrand().equalsIgnoreCase("Spotify")) {
                    spotifyAccount = a;
                }
            }
            gotoQueue();
        } else {
            errorDialog = new MaterialDialog.Builder(activity)
                    .title(getResources().getString(R.string.error))
                    .content(R.string.spotify_error)
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .positiveText(getResources().getString(R.string.ok))
                    .build();
            errorDialog.show();
        }
    }
    /**
     * Moves to page 4, the search page that case 4 of handleBackNavigation handles, and hides the
     * clear-queue button that only page 6 shows.
     */
    public void gotoQueue() {
        clearQueueButton.setVisibility(View.INVISIBLE);
        viewPager.setCurrentItem(4,false);
    }
    /**
     * Stores the result even when the search fragment does not exist yet, so getMusicSearchResult
     * can still return it later.
     */
    public void showSearchResults(MusicSearchResult searchResult) {
        activity.setMusicSearchResult(searchResult);
        if (pagerAdapter.getSearchMusicServiceFragment() != null) {
            pagerAdapter.getSearchMusicServiceFragment().showSearchResults(searchResult);
        }
    }
    public MusicPlayerFragment getPlayerFragment() {
        return playerFragment;
    }
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {

        }
    }
    /**
     * Takes a refreshed Spotify account and puts it in place of every Spotify account in the
     * current home, keeping the other accounts in order. It then resumes the request saved in
     * pendingRequestCode and clears the code to -1.
     */
    public void setSpotifyAccount(LinkedAccount spotifyAccount) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {

        }
        if (spotifyAccount != null) {
            // Normalises the id by parsing it as a long and printing it back, so "007" becomes
            // "7". A non-numeric id throws NumberFormatException.
            spotifyAccount.setAdditionalId("" + Long.parseLong(spotifyAccount.getAdditionalId()));
        }
        List<LinkedAccount> accountList = appContainer.getCurrentHome().getAccounts();
        // A home with no account list gets an empty one, so the new account becomes its only
        // entry.
        if (accountList == null) {
            accountList = new ArrayList<>();
        }
        // Removing from a copy while iterating the original avoids a
        // ConcurrentModificationException.
        ArrayList<LinkedAccount> updatedList = new ArrayList<>(accountList);
        for (LinkedAccount a : accountList) {
            if (a.getBrand().equalsIgnoreCase("Spotify")) {
                updatedList.remove(a);
            }
        }
        spotifyAccount.setBrand("Spotify");
        spotifyAccount.setToken(spotifyAccount.getToken());
        updatedList.add(spotifyAccount);
        User user = appContainer.getUser();
        appContainer.getCurrentHome().setAccounts(updatedList);
        appContainer.setUser(user);
        this.spotifyAccount = spotifyAccount;
        // Codes other than 1337 and 1338, including -1, resume nothing.
        switch (pendingRequestCode) {
            case 1337:
                gotoQueue();
                break;
            case 1338: {
                if (pagerAdapter.getSearchMusicServiceFragment() != null) {
                    String query = pagerAdapter.getSearchMusicServiceFragment().getLastQuery();
                    // A last query that starts with the "@#@" marker names a category rather than
                    // a search. For example "@#@pop" opens category "pop". replace removes every
                    // occurrence of the marker, not only the leading one.
                    if (!query.startsWith("@#@")) {
                        pagerAdapter.getSearchMusicServiceFragment().search(pagerAdapter.getSearchMusicServiceFragment().getLastQuery());
                    } else {
                        query = query.replace("@#@", "");
                        pagerAdapter.getSearchMusicServiceFragment().openCategory(query);
                    }
                }
                break;
            }
        }
        activity.pendingRequestCode = -1;
    }
    /**
     * Needs the search fragment to exist, as do the two track and playlist methods after it.
     */
    public void showArtistTracks(ArrayList<Track> tracks) {
        pagerAdapter.getSearchMusicServiceFragment().showArtistTracks(tracks);
    }
    public void showAlbumTracks(ArrayList<Track> tracks) {
        pagerAdapter.getSearchMusicServiceFragment().showAlbumTracks(tracks);
    }
    /**
     * Reuses the stored search result when there is one, so its playlists survive and only the
     * track list is replaced. showSearchResults then stores it and passes it on, and the fragment
     * is also told to show the tracks.
     */
    public void showSavedTracks(ArrayList<Track> tracks) {
        MusicSearchResult searchResult = null;
        if (getMusicSearchResult() != null) {
            searchResult = getMusicSearchResult();
        } else {
            searchResult = new MusicSearchResult();
        }
        searchResult.setTracks(tracks);
        showSearchResults(searchResult);
        pagerAdapter.getSearchMusicServiceFragment().showTracks(tracks);
    }
    /**
     * Same merge as showSavedTracks, applied to playlists. The result is only stored, and only the
     * fragment's playlist view is updated.
     */
    public void showPlaylists(ArrayList<Playlist> playlists) {
        MusicSearchResult searchResult = null;
        if (getMusicSearchResult() != null) {
            searchResult = getMusicSearchResult();
        } else {
            searchResult = new MusicSearchResult();
        }
        searchResult.setPlaylists(playlists);
        setMusicSearchResult(searchResult);
        pagerAdapter.getSearchMusicServiceFragment().showPlaylists(playlists);
    }
    public void showPlaylistTracks(ArrayList<Track> tracks) {
        MusicSearchResult searchResult = null;
        if (getMusicSearchResult() != null) {
            searchResult = getMusicSearchResult();
        } else {
            searchResult = new MusicSearchResult();
        }
        // Replaces the stored result's tracks with this playlist's tracks, so any earlier track
        // list there is replaced.
        searchResult.setTracks(tracks);
        setMusicSearchResult(searchResult);
        pagerAdapter.getSearchMusicServiceFragment().showPlaylistTracks(tracks);
    }
    public MusicSearchResult getMusicSearchResult() {
        return searchResult;
    }
    public void setMusicSearchResult(MusicSearchResult searchResult) {
        this.searchResult = searchResult;
    }
    public Track getCurrentTrack() {
        return currentTrack;
    }
    public void setCurrentTrack(Track currentTrack) {
        this.currentTrack = currentTrack;
    }
    public SongItem getPendingPlayable() {
        return pendingPlayable;
    }
    public void setPendingPlayable(SongItem pendingPlayable) {
        this.pendingPlayable = pendingPlayable;
    }
    /**
     * Queue reply from a task: closes the progress dialog, collapses the panel and hands the items
     * to the queue fragment.
     */
    public void showQueuePlayer(ArrayList<SongItem> items) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {

        }
        if (slidingPanel != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        pagerAdapter.getQueuePlayerFragment().setQueue(items);
    }
    public void showQueuePage() {
        Log.d("GOTOQUEUE", viewPager.getCurrentItem() + "");
        // Records the current page before jumping to 6 so that back can return to it.
        previousItem = viewPager.getCurrentItem();
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        if (viewPager != null) {
            // Page 6 is the only page that shows the clear-queue button; every other navigation
            // hides it again.
            clearQueueButton.setVisibility(View.VISIBLE);
            this.viewPager.setCurrentItem(6,false);
        }
    }
    /**
     * Returns the cached UID at once. When it is null or empty, a new lookup also starts, so this
     * caller still gets that null or empty value and only a later call can see a value set through
     * setSonosUid.
     */
    public String getSonosUid() {
        boolean uidIsNull = sonosUid == null || sonosUid.equals("");
        if (uidIsNull) {
            if (device != null) {
                new SonosGetUidTask(activity, device.getIp(), device.getPort()).executeOnExecutor(executor, new Void[0]);
            }
        }
        return sonosUid;
    }
    public void setSonosUid(String sonosUid) {
        this.sonosUid = sonosUid;
    }
    public ArrayList<String> getChooserOptions() {
        return chooserOptions;
    }
    /**
     * Clears any pending Spotify request and shows the error unless an error dialog is already up,
     * in which case the new message is dropped rather than queued. It then closes the progress
     * dialog.
     */
    public void showErrorDialog(String message) {
        activity.pendingRequestCode = -1;
        boolean showing = errorDialog != null ? errorDialog.isShowing() : false;
        if (!showing) {
            errorDialog = new MaterialDialog.Builder(activity)
                    .title(getResources().getString(R.string.error))
                    .content(message)
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .positiveText(getResources().getString(R.string.ok))
                    .build();
            errorDialog.show();
        }
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {

        }
    }
    /**
     * Unlike showErrorDialog, it neither keeps nor checks a dialog, so repeated calls stack one
     * dialog each.
     */
    public void showOopsDialog(String message) {
        activity.pendingRequestCode = -1;
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.oops))
                .content(message)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok))
                .show();
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {

        }
    }
    public boolean isSearchActive() {
        return searchActive;
    }
    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (playerFragment != null) {
                int max = (playerFragment.getVolumeSeekBar().getProgress() + 3);
                if (max > 100) max = 100;
                setVolumeLevel(max);
            }
            // The key is consumed even without a player fragment, so the system volume never
            // changes on this screen.
            return true;
        }
        else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (playerFragment != null) {
                int min = (playerFragment.getVolumeSeekBar().getProgress() - 3);
                if (min < 0) min = 0;
                setVolumeLevel(min);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Builds the volume popup once. Its key listener handles volume keys while the dialog has
     * focus, because the activity's onKeyDown does not receive them then.
     */
    public void setupVolumePopup() {
        volumeDialog = new AlertDialog.Builder(activity).create();
        handler = new Handler();
        hideVolumeTask = new Runnable() {
            @Override
            public void run() {
                if (volumeDialog.isShowing()) {
                    volumeDialog.dismiss();
                }
            }
        };
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout volumePopup = (LinearLayout) inflater.inflate(R.layout.volume_popup_sonos, null);
        volumeSeekBar = (SeekBar)volumePopup.findViewById(R.id.seekBar2);
        volumeSeekBar.setMax(100);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, including those made by setVolumeLevel, is copied to the player's
                // seek bar. That is where the next key press reads its starting value.
                playerFragment.getVolumeSeekBar().setProgress(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The hide timer is paused while the user drags and restarted 3 seconds after the
                // finger lifts.
                handler.removeCallbacks(hideVolumeTask);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.postDelayed(hideVolumeTask, 3000L);
            }
        });
        volumeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removes a pending hide, so a later show is not closed early by an old timer.
                handler.removeCallbacks(hideVolumeTask);
            }
        });
        volumeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on; every other event, for any key, is consumed here.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                    int max = (playerFragment.getVolumeSeekBar().getProgress() + 3);
                    if (max > 100) max = 100;
                    setVolumeLevel(max);
                    return true;
                }
                else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                    int min = (playerFragment.getVolumeSeekBar().getProgress() - 3);
                    if (min < 0) min = 0;
                    setVolumeLevel(min);
                    return true;
                }
                // Keys other than volume on a key-down are left to the dialog's default handling,
                // such as back.
                return false;
            }
        });
        volumeDialog.setView(volumePopup);
    }
    /**
     * Shows the popup if it is hidden and moves its slider, which also updates the player's seek
     * bar, then restarts the 3-second hide timer. Requires setupVolumePopup to have run, since
     * volumeSeekBar and handler are set there.
     */
    public void setVolumeLevel(int level) {
        Log.d("MAX", level + "");
        boolean showing = volumeDialog != null ? volumeDialog.isShowing() : false;
        if (!showing) {
            volumeDialog.show();
        }
        volumeSeekBar.setProgress(level);
        handler.removeCallbacks(hideVolumeTask);
        handler.postDelayed(hideVolumeTask, 3000L);
    }
    /**
     * Header layout for the player: device name, room and custom name. showSearchControls swaps
     * all three for the single page label.
     */
    public void showPlayerControls() {
        deviceNameView.setVisibility(View.VISIBLE);
        roomView.setVisibility(View.VISIBLE);
        nameLabel.setVisibility(View.GONE);
        customNameView.setVisibility(View.VISIBLE);
    }
    public void showSearchControls() {
        deviceNameView.setVisibility(View.GONE);
        roomView.setVisibility(View.GONE);
        nameLabel.setVisibility(View.VISIBLE);
        customNameView.setVisibility(View.GONE);
    }
    /**
     * Shows a free title in the label slot and hides the custom name; the device name and room
     * keep their current visibility.
     */
    public void showTitle(String name) {
        nameLabel.setVisibility(View.VISIBLE);
        customNameView.setVisibility(View.GONE);
        nameLabel.setText(name);
    }
    public void setNameVisibility(int visibility) {
        nameLabel.setVisibility(visibility);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                boolean showAlert = false;
                // permissions and grantResults are parallel arrays, so the same index pairs each
                // permission with its result. An empty result, as when the request is interrupted,
                // shows no alert.
                for (int index = 0; index < permissions.length; index++){
                    String s = permissions[index];
                    if (s.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)||s.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        if (grantResults[index] == PackageManager.PERMISSION_DENIED){
                            Log.d("####","negato");
                            showAlert = true;
                        }
                    }
                }
                if (showAlert) {
                    new MaterialDialog.Builder(this)
                            .content(getResources().getString(R.string.sonos_error))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.warning))
                            .positiveText(getResources().getString(R.string.enable_now))
                            .cancelable(false).canceledOnTouchOutside(false)
                            .negativeText(getResources().getString(R.string.exit))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // Opens this app's system details screen, where the user can
                                    // grant the permission by hand; the activity closes behind it.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    activity.finish();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    activity.finish();
                                }
                            })
                            .show();
                }
                break;
        }
    }
    public void setSpotifyStatus(String statusText) {
        // Text containing "error" anywhere is ignored (case-sensitive); any other text updates the
        // player's play mode.
        if (!statusText.contains("error")) {
            if (playerFragment != null) {
                playerFragment.updatePlayMode(statusText);
            }
        }
    }
    /**
     * Stops the player's status updates, then offers to rediscover the speaker. The offer is
     * skipped while a not-found or error dialog is showing or a rediscovery is already running.
     */
    public void showSonosNotFound() {
        playerFragment.setUpdateEnabled(false);
        boolean showing = sonosNotFoundDialog != null ? sonosNotFoundDialog.isShowing() : false;
        boolean errorShown = errorDialog != null ? errorDialog.isShowing() : false;
        if (!showing && !updatingSonos && !errorShown) {
            sonosNotFoundDialog = new MaterialDialog.Builder(activity)
                    .title(getResources().getString(R.string.sonosnotfound))
                    .content(getResources().getString(R.string.nosonosmessage))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Set before discovery starts, so further not-found reports stay
                            // silent until onSonosUpdated or showSonosError clears it.
                            updatingSonos = true;
                            showProgress(activity.getResources().getString(R.string.wait_a_moment));
                            // Searches for this device again by its brand and proprietary id on
                            // the pool.
                            new DeviceDiscoveryTask(activity, 9901, deviceType, device.getProprietaryId())
                                    .executeOnExecutor(executor, new Void[0]);
                        }
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            activity.finish();
                        }
                    })
                    .negativeText(getResources().getString(R.string.exit))
                    .positiveText(getResources().getString(R.string.yes)).build();
            sonosNotFoundDialog.show();
        }
    }
    /**
     * Copies the newly found address and port onto the existing device object, hands it to the
     * player and saves it with an update task on the pool.
     */
    public void updateDevice(SmartDevice newDevice) {
        device.setIp(newDevice.getIp());
        device.setPort(newDevice.getPort());
        device.setPort(newDevice.getPort());
        playerFragment.setDevice(device);
        new UpdateDeviceTask(activity, device).executeOnExecutor(executor, new Void[0]);
    }
    /**
     * Reloads the device from the container's rooms, by room id and then by device id. The loops
     * do not break, so the last match wins.
     */
    public void onSonosUpdated() {
        List<DeviceGroup> rooms = appContainer.getRooms();
        if (rooms != null) {
            DeviceGroup selectedRoom = null;
            for (DeviceGroup r : rooms) {
                if (r.getId().equals(roomId)) {
                    selectedRoom = r;
                }
            }
            for (SmartDevice d : selectedRoom.getDevices()) {
                if (d.getId().equals(deviceId)) {
                    device = d;
                    deviceType = device.getBrand();
                }
            }
        }
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {

        }
        updatingSonos = false;
        // The success dialog is stored in errorDialog, so showSonosNotFound and showErrorDialog
        // treat it as an open dialog while it shows.
        errorDialog = new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.success))
                .content(getResources().getString(R.string.updatecompleted))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.success))
                .positiveText(getResources().getString(R.string.ok))
                .build();
        errorDialog.show();
    }
    public void setUpdating(boolean updating) {
        updatingSonos = updating;
    }
    /**
     * Ends the rediscovery state first, so a later not-found report can show its dialog again.
     */
    public void showSonosError() {
        setUpdating(false);
        showErrorDialog(getString(R.string.sonos_error_2));
    }
    /**
     * Saves the request code in the static pendingRequestCode, shows progress and refreshes the
     * token on the pool. setSpotifyAccount reads the saved code to resume that request.
     */
    public void updateSpotify(int requestCode) {
        activity.pendingRequestCode = requestCode;
        showProgress(getString(R.string.updating_spotify));
        new RefreshSpotifyTokenTask(activity, spotifyAccount).executeOnExecutor(executor, new Void[0]);
    }
    /**
     * A true result fetches the speaker's queue from the device's address; false shows the generic
     * error through showOopsDialog.
     */
    public void onQueueLoaded(Boolean result, boolean isFromCallback) {
        if (result) {
            new SonosGetQueueTask(activity, activity.getDevice().getIp(), activity.getDevice().getPort()).executeOnExecutor(executor, new Void[0]);
        } else {
            showOopsDialog(getResources().getString(R.string.error));
        }
    }
    public Home getHome() {
        return home;
    }
    /**
     * Forwards the song info only when both the pager adapter and the player fragment exist.
     */
    public void showMusaicStatus(MusaicSong musaicSong) {
        if (pagerAdapter != null &&  playerFragment != null) {
            playerFragment.onMusaicSongInfo(musaicSong);
        }
    }
    public void resetPlayer() {
        playerFragment.onSongChanged();
    }
    /**
     * Same steps as showQueuePlayer, but the items go to the queue fragment's Musaic queue.
     */
    public void showMusaicQueue(ArrayList<MusaicSong> items) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {

        }
        if (slidingPanel != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        pagerAdapter.getQueuePlayerFragment().setMusaicQueue(items);
    }
}
