/*
 * Shows a camera's event history as a list and plays a chosen event's stream in place of the list,
 * using LibVLC. onCreate reads the camera id, token and URL from the intent, builds the adapter
 * over the shared events list and sends a history request. onEventsResponse parses a response into
 * events and passes them to updateEvents, which sorts them into that same list and refreshes the
 * adapter. showVideo hides the list and starts a player on the surface, and onBackPressed brings
 * the list back and frees the player and LibVLC. The fields mediaPlayer and libVlc hold the
 * playback state and are null when nothing is playing.
 */
package mobile.alfred.com.ui.timeline;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterLastEventsCamera;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.comparators.NetatmoEventCameraComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import unnamed.CommandSender;
import unnamed.NetatmoEventCamera;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.User;

/**
 * Implements IVLCVout.Callback so LibVLC reports video sizes to onNewLayout, and
 * HardwareAccelerationError so decoding failures reach eventHardwareAccelerationError.
 */
public class TimelineNetatmoActivity extends AppCompatActivity implements IVLCVout.Callback,
		LibVLC.HardwareAccelerationError {
	public RelativeLayout layoutVideo;
	public RelativeLayout layoutSurface;
	public CustomTextViewRegular timeText;
	public CustomTextViewRegular textVideo;
	public SwipeRefreshLayout swipeRefresh;
	private ProgressDialog progressDialog;
	private RecyclerView recyclerView;
	private AdapterLastEventsCamera adapter;
	private ArrayList<NetatmoEventCamera> events;
	private ThreadPoolExecutor executor;
	private User user;
	private String cameraId;
	private SurfaceView vlcSurface;
	private int videoWidth;
	private int videoHeight;
	private SurfaceHolder surfaceHolder;
	private LibVLC libVlc;
	private MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private CustomTextViewRegular textStart, textEnd;
	/**
	 * Created on the main thread with no message handling; releasePlayer and onStop remove it from
	 * the EventHandler singleton.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private TimelineNetatmoActivity activity;
	/**
	 * streamUrl and streamPath keep the last URL and name passed to showVideo, and are empty until
	 * then.
	 */
	private String streamUrl = "";
	private String streamPath = "";
	private boolean initialized = false;
	private boolean paused = false;
	private boolean seeking = false;
	private boolean loading = false;
	private CustomButtonSemiBold downloadButton;
	private RelativeLayout layoutSeek;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_netatmo_timeline);
		setupActionBar();
		activity = this;

		// loadEvents calls user.getId(), so the container must hold a user here.
		user = ((GideonApplication) activity.getApplication()).getContainer().getUser();

		layoutSeek = (RelativeLayout) findViewById(R.id.layoutSeek);
		seekBar = (SeekBar) findViewById(R.id.seekBar5);
		recyclerView = (RecyclerView) findViewById(R.id.listview);
		textVideo = (CustomTextViewRegular) findViewById(R.id.textVideo);
		timeText = (CustomTextViewRegular) findViewById(android.support.v4.R.id.time);
		downloadButton = (CustomButtonSemiBold) findViewById(R.id.downloadVideo);
		layoutVideo = (RelativeLayout) findViewById(R.id.layoutVideo);
		layoutSurface = (RelativeLayout) findViewById(R.id.layoutSurface);
		textStart = (CustomTextViewRegular) findViewById(R.id.customTextViewRegular14);
		textEnd = (CustomTextViewRegular) findViewById(R.id.customTextViewRegular13);

		recyclerView.setHasFixedSize(true);
		vlcSurface = (SurfaceView) findViewById(R.id.vlc_surface);
		surfaceHolder = vlcSurface.getHolder();
		// A GridLayoutManager with one span and vertical orientation lays the events out as a
		// single-column list.
		LinearLayoutManager lm = new GridLayoutManager(this, 1);
		lm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(lm);

		events = new ArrayList<>();

		cameraId = getIntent().getStringExtra("cameraID");
		String token = getIntent().getStringExtra("token");
		String url = getIntent().getStringExtra("url");
		boolean isLocal = getIntent().getBooleanExtra("isLocal", false);
		// The url extra must contain "/live", or substring fails with index -1; only the text
		// before its first occurrence is kept, so "abc/live/x" gives "abc".
		String vpnUrl = url.substring(0, url.indexOf("/live"));

		// The adapter holds this same events list, which updateEvents changes in place, so the
		// field must never be replaced by a new list.
		adapter = new AdapterLastEventsCamera(TimelineNetatmoActivity.this, events, token, vpnUrl, isLocal);
		recyclerView.setAdapter(adapter);

		// This pool runs up to 60 threads before it queues work, and the queue holds 80 tasks.
		// After that it grows to 80 threads. With 80 running and 80 queued, a further submit is
		// rejected with RejectedExecutionException. Any idle thread stops after 10 seconds.
		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
		executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
		executor.allowCoreThreadTimeOut(true);
		// The dialog is shown before the request goes out, and hideProgress is what dismisses it.
		showProgress(getResources().getString(R.string.wait_a_moment));
		loadEvents(user, cameraId);

		//Swipe to refresh history manually
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull to refresh sends the same history request again for the same camera.
				loadEvents(user, cameraId);
			}
		});

		downloadButton.setVisibility(View.GONE);
	}

	/**
	 * Builds a SmartDevice with only its id set and sends it a "history" command with the user's
	 * id; nothing comes back here, and the list changes only when updateEvents runs.
	 */
	private void loadEvents(User user, String id) {
		SmartDevice smartDevice = new SmartDevice();
		smartDevice.setId(id);
		CommandSender.sendDeviceTwoArgCommand(activity, smartDevice, user.getId(), "history");
	}

	/**
	 * Puts a custom bar in place with a title and back arrow; the arrow calls onBackPressed, so it
	 * closes an open video before it leaves the screen.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		ActionBar ab = getSupportActionBar();
		CustomTextViewSemiBold titleText = (CustomTextViewSemiBold) ab.getCustomView().findViewById(android.support.v4.R.id.title);
		titleText.setText(R.string.latest_events_netatmo);
		ImageView back = (ImageView) ab.getCustomView().findViewById(R.id.back);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	/**
	 * Each call makes a new dialog and stores it in progressDialog; touches outside it do not
	 * cancel it.
	 */
	private void showProgress(String text) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(text);
		progressDialog.setCanceledOnTouchOutside(false);
		CircularProgressDrawable mCircularProgressDrawable = new CircularProgressDrawable(Color.RED, 10f);
		progressDialog.setIndeterminateDrawable(mCircularProgressDrawable);
		progressDialog.show();
	}

	/**
	 * Safe to call when no dialog exists or it is already closed, and any exception from dismiss
	 * is ignored.
	 */
	public void hideProgress() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the shared list, sorts the argument in place with NetatmoEventCameraComparator and
	 * copies it in. The argument must not be the field's own list, since clearing first would
	 * leave nothing to copy.
	 */
	public void updateEvents(ArrayList<NetatmoEventCamera> events) {
		this.events.clear();
		Collections.sort(events, new NetatmoEventCameraComparator());
		this.events.addAll(events);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
	                        int visibleHeight, int sarNum, int sarDen) {

		// A zero width or height means there is no usable size yet, so the layout is left as it
		// is.
		if (width * height == 0)
			return;

		// store video size
		videoWidth = width;
		videoHeight = height;
		setVideoSize(videoWidth, videoHeight);

	}

	@Override
	public void onSurfacesCreated(IVLCVout vlcVout) {
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vlcVout) {
	}

	/**
	 * Handle resize of the surface
	 */
	private void setVideoSize(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		// Sizes whose product is 0 or 1 are skipped, so videoAR is never computed with a zero
		// height.
		if (videoWidth * videoHeight <= 1)
			return;
		int w = (getWindow().getDecorView().getWidth());
		int h = (getWindow().getDecorView().getHeight());

		// getWindow().getDecorView() doesn't always take orientation into
		// account, we have to correct the values
		boolean isPortrait =
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Swaps the sides when they disagree with the reported orientation, so w is the width for
		// the current rotation.
		if (w > h && isPortrait || w < h && !isPortrait) {
			int i = w;
			w = h;
			h = i;
		}

		float videoAR = (float) videoWidth / (float) videoHeight;
		float screenAR = (float) w / (float) h;
		int comparison;

		if (screenAR < videoAR)
			comparison = -1;
		else if (screenAR == videoAR)
			comparison = 0;
		else
			comparison = 1;


		if (comparison < 0)
			h = (int) (w / videoAR);
		else
			w = (int) (h * videoAR);

		// setFixedSize sets the buffer to the video's own resolution, while the layout params
		// below set how large the view is drawn.
		if (surfaceHolder != null)
			surfaceHolder.setFixedSize(videoWidth, videoHeight);

		ViewGroup.LayoutParams lp = vlcSurface.getLayoutParams();
		lp.width = w;
		lp.height = h;
		vlcSurface.setLayoutParams(lp);
		vlcSurface.invalidate();

	}

	@Override
	public void eventHardwareAccelerationError() {
		releasePlayer();
		Toast.makeText(this, "Error with hardware acceleration", Toast.LENGTH_LONG).show();
	}

	/**
	 * Removes the handler from the shared EventHandler instance and releases the media player.
	 * Releasing LibVLC happens in onBackPressed and onStop.
	 */
	private void releasePlayer() {

		EventHandler eventHandler = EventHandler.getInstance();
		// Removing a handler is harmless when it was never added, so this runs on every call.
		eventHandler.removeHandler(handler);

		// The player is stopped and unhooked from the surface before release, and the field is set
		// to null so later calls skip this block.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			IVLCVout vout = mediaPlayer.getVLCVout();
			vout.removeCallback(this);
			vout.detachViews();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (libVlc == null)
			return;

	}

	/**
	 * Frees any earlier player first so only one plays at a time, then builds a new LibVLC with
	 * OpenSL ES audio output and audio time stretching. The video output draws on vlcSurface and
	 * reports sizes to onNewLayout. Any exception is caught and shown as a toast, which may leave
	 * libVlc or mediaPlayer set from a partial setup.
	 */
	private void startPlayer(String source) {

		releasePlayer();
		try {

			// The "opening stream" toast is shown only for a non-empty source.
			if (source.length() > 0)
				Toast.makeText(TimelineNetatmoActivity.this, activity.getResources().getString(R.string.opening_stream), Toast.LENGTH_LONG).show();

			Log.d("media.length()", "" + source.length());
			ArrayList<String> options = new ArrayList<>();
			options.add("--aout=opensles");
			options.add("--audio-time-stretch"); // time stretching
			libVlc = new LibVLC(options);
			libVlc.setOnHardwareAccelerationError(this);
			surfaceHolder.setKeepScreenOn(true);

			// Create media player
			mediaPlayer = new MediaPlayer(libVlc);

			IVLCVout vout = mediaPlayer.getVLCVout();
			vout.setVideoView(vlcSurface);
			vout.addCallback(this);
			vout.attachViews();

			Media m = new Media(libVlc, Uri.parse(source));
			mediaPlayer.setMedia(m);

			mediaPlayer.play();
			Log.d("mMediaPlayer.isSeekable()", "" + mediaPlayer.isSeekable());
			// The seek controls stay hidden for every stream.
			layoutSeek.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(TimelineNetatmoActivity.this, "Error creating player!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Turns the screen into video mode: swipe refresh is turned off so a pull on the video cannot
	 * reload the list, then playback starts.
	 */
	public void showVideo(String url, String name) {

		layoutVideo.setVisibility(View.VISIBLE);
		swipeRefresh.setEnabled(false);
		recyclerView.setVisibility(View.GONE);
		streamUrl = url;
		streamPath = name;
		startPlayer(url);
	}

	@Override
	public void onBackPressed() {
		// While a video is visible, back returns to the list instead of closing the screen.
		if (layoutVideo.getVisibility() == View.VISIBLE) {
			layoutVideo.setVisibility(View.GONE);
			swipeRefresh.setEnabled(true);
			recyclerView.setVisibility(View.VISIBLE);
			// releasePlayer stops and releases the player before LibVLC is released. Nulling
			// libVlc stops onStop from releasing it a second time.
			releasePlayer();
			if (libVlc != null) {
				libVlc.release();
				libVlc = null;
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mediaPlayer != null)
			mediaPlayer.stop();
		if (libVlc != null) {
			libVlc.release();
			libVlc = null;
			EventHandler.getInstance().removeHandler(handler);
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the player before the activity is torn down.
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * Expects the response output to be a JSON object with a "json_response" string that holds a
	 * JSON array of events. A JSONException shows the error dialog, whose Retry sends the request
	 * again.
	 */
	public void onEventsResponse(ResponseWrapper response) {
		MyParser parser = new MyParser();
		try {
			JSONObject body = new JSONObject(response.getOutputObject().toString());
			String data = body.getString("json_response");
			ArrayList<NetatmoEventCamera> cameras = parser.getNetatmoEventCameraFromJsonArray(new JSONArray(data));
			updateEvents(cameras);
		} catch (JSONException e) {
			showError(getResources().getString(R.string.there_was_an_error));
			Log.e("ERRORE", "" + e.getMessage());
		}
	}

	/**
	 * An empty message is replaced by the generic error text. Retry sends the history request
	 * again, and the OK button closes the screen.
	 */
	public void showError(String error) {

		if (error.equalsIgnoreCase(""))
			error = getResources().getString(R.string.there_was_an_error);

		new MaterialDialog.Builder(activity)
				.title(getResources().getString(R.string.error))
				.titleColor(getResources().getColor(R.color.blu_gideon))
				.contentColor(getResources().getColor(R.color.blu_gideon))
				.negativeColor(getResources().getColor(R.color.grey_gideon))
				.content(error)
				.icon(getResources().getDrawable(R.drawable.errore))
				.positiveText("Retry")
				.negativeText(getResources().getString(R.string.ok))
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog materialDialog) {
						super.onPositive(materialDialog);
						loadEvents(user, cameraId);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						finish();
					}
				})
				.show();
	}
}
