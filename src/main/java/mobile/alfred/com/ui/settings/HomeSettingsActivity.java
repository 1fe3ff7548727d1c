/*
 * Lists the homes of the container's user and opens a detail screen for the one tapped. Each
 * onResume fetches the shared container from the application, shows a progress dialog and starts a
 * HomesLoadTask on this activity's thread pool; pull-to-refresh starts the same task without the
 * dialog. Results are applied through the public methods: setHomes refills and sorts the list the
 * adapter holds, while showRetryDialog and showErrorDialog close the progress dialog and let the
 * user reload or leave. Back, the back arrow, a cancelled progress dialog and both error dialogs
 * all end in returnToSettings.
 */
package mobile.alfred.com.ui.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.HomeSettingsAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.HomeComparator;

import unnamed.Home;
import unnamed.HomesLoadTask;

public class HomeSettingsActivity extends AppCompatActivity {
	
	/**
	 * Same object as HomeSettingsActivity.this; the anonymous listeners and dialog callbacks use
	 * it to reach the activity.
	 */
	private HomeSettingsActivity activity;
	private HomeSettingsAdapter adapter;
	/**
	 * The adapter holds this exact list, so it is only changed in place (clear and addAll in
	 * setHomes); assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<Home> homes;
	/**
	 * Null until the first onResume; loadHomes and the item click both read it, which works
	 * because onResume runs before the user can tap a row or pull to refresh.
	 */
	private Container container;
	
	/**
	 * Holds only the most recently created dialog; showProgressDialog overwrites it, so
	 * dismissProgressDialog can close only that one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Runs every HomesLoadTask started from loadHomes, so overlapping loads, such as a resume
	 * followed by a pull-to-refresh, can run at the same time.
	 */
	private ThreadPoolExecutor executor;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	/*
	=============================================================================================================
	=============================================================================================================
		CICLO DI VITA ACTIVITY
	=============================================================================================================
	=============================================================================================================
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_home_settings);
		
		setupActionBar();
		
		activity = this;

		LinkedBlockingQueue<Runnable> linkedBlockingDeque = new LinkedBlockingQueue<Runnable>(80);
   		// The first 60 tasks each get their own thread before anything is queued. The queue holds
   		// 80 more, and only when it is full does the pool grow toward 80 threads. A 161st
   		// concurrent task is therefore rejected with RejectedExecutionException. All threads,
   		// core ones included, end after 10 seconds idle.
   		executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, linkedBlockingDeque);
   		executor.allowCoreThreadTimeOut(true);

		// Instanzio l'arrayList delle case
		homes = new ArrayList<Home>();
		
		// Trovo un riferimento al ListView
		ListView listHomes = (ListView) findViewById(R.id.listHomes);
		
		Collections.sort(homes, new HomeComparator());	
		
		// Initialize the adapter
		adapter = new HomeSettingsAdapter(HomeSettingsActivity.this,android.R.layout.simple_list_item_1, homes);
		
		// Assegno l'adapter al listView
		listHomes.setAdapter(adapter);
		listHomes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				Intent intent = new Intent(activity, SlidingTabDetailHomeSettingActivity.class);
				// The chosen home goes to the detail screen through the shared container, not as
				// an intent extra. Position indexes the same sorted list the adapter draws, so the
				// tapped row and the stored home match.
				container.setHomeForHomeSetting(homes.get(position));
				Log.d("HOME_SELEZIONATA", "" + homes.get(position));
				startActivityForResult(intent, 1);
			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		// A pull reloads without a progress dialog; setHomes is where the refresh spinner is
		// turned off.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadHomes();
			}
		});
	}

	private void loadHomes(){
		// Needs container to be set already (see onResume); the task receives this activity and
		// the user's id.
		new HomesLoadTask(this,container.getUser().getId()).executeOnExecutor(executor);
	}

	protected void onResume() {
		super.onResume();
		// Fetched again on every resume, before loadHomes, which dereferences it.
		container=((GideonApplication)getApplication()).getContainer();

		showProgressDialog(getResources().getString(R.string.wait_a_moment));
		loadHomes();
	}
	
	private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.abs_layout_account_settings);
        actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        title.setText(R.string.homes);
        
        ImageView backArrow = (ImageView) actionBar.getCustomView().findViewById(R.id.back);
        backArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    }


	
	public void showProgressDialog(String string) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(string);
		// Touches outside the dialog are ignored, but the back key still cancels it, and
		// cancelling leaves this screen for settings.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				returnToSettings();
			}
		});
		progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
		try{
			// Any exception from show is swallowed, so the load still starts even if no dialog
			// appears.
			progressDialog.show();
		}catch(Exception e){}
	}

	public void dismissProgressDialog(){
		try{
			// The null check covers a call made before any dialog was created; exceptions from
			// dismiss are ignored.
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}catch(Exception e){

		}
	}


	public void setHomes(List<Home> homes){
		swipeRefreshLayout.setRefreshing(false);
		// Clearing and refilling keeps the adapter's list instance. If the argument is this same
		// list, clear empties it first and the screen ends up with no homes.
		this.homes.clear();
		this.homes.addAll(homes);

		// Sorted with HomeComparator after every load, so the row order does not depend on the
		// order the caller supplies.
		Collections.sort(this.homes, new HomeComparator());
		adapter.notifyDataSetChanged();
	}

	public void showRetryDialog(String errorMessage){
		dismissProgressDialog();
		// The negative button (close) leaves for settings; the positive one (retry) shows a fresh
		// progress dialog and runs another load.
		new MaterialDialog.Builder(this).content(errorMessage).icon(getResources().getDrawable(R.drawable.errore)).title(activity.getString(R.string.error_)).titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
				returnToSettings();
			}

			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				showProgressDialog(activity.getString(R.string.wait_a_moment));
				loadHomes();
			}
		}).positiveText(activity.getString(R.string.retry)).negativeText(activity.getString(R.string.close)).show();
	}

	public void showErrorDialog(String errorMessage){
		dismissProgressDialog();
		// The only button, OK, goes through onBackPressed and therefore back to settings.
		new MaterialDialog.Builder(this).content(errorMessage).icon(getResources().getDrawable(R.drawable.errore)).title(getResources().getString(R.string.oops)).titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				onBackPressed();
			}
		}).positiveText(getResources().getString(R.string.ok)).show();
	}


	
	@Override
	public void onBackPressed() {
			// No super call, so the default back behaviour never runs; back always opens
			// SettingsActivity and finishes this screen.
			returnToSettings();
	}
	
	public void returnToSettings(){
		Intent intent = new Intent(this, SettingsActivity.class);
		// setFlags replaces any flags already on the intent, and addFlags then adds no-animation
		// on top; NO_HISTORY keeps SettingsActivity off the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		startActivity(intent);
		// Finishing here means this list is not left beneath SettingsActivity, so back from
		// settings does not come back to it.
		finish();
	}
}
