/*
 * Lists the known persons of a camera in a single-column list. onCreate builds an empty list with
 * its adapter, shows a progress dialog and sends a "person" command for the camera id taken from
 * the intent. The reply comes in through handleResponse. It reads the JSON array of persons
 * embedded in the camera status and passes it to showPersons, or opens an error dialog that ends
 * the screen. The persons list given to the adapter is refilled in place rather than replaced.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.NetatmoPersonAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.comparators.NetatmoPersonComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandSender;
import unnamed.NetatmoPerson;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.User;

public class NetatmoPersonsActivity extends AppCompatActivity {

	private NetatmoPersonsActivity activity;

	private RelativeLayout noFacesLayout;

	private ProgressDialog progressDialog;

	private RecyclerView personList;
	private NetatmoPersonAdapter adapter;

	/**
	 * The same list object given to the adapter in onCreate; showPersons clears and refills it,
	 * then notifies the adapter.
	 */
	private ArrayList<NetatmoPerson> persons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dashboard_netatmo_camera_settings);

		setupActionBar();

		activity = this;

		noFacesLayout = (RelativeLayout) findViewById(R.id.noFaces);

		persons = new ArrayList<>();
		personList = (RecyclerView) findViewById(R.id.list);
		personList.setHasFixedSize(true);
		// A span count of 1 makes the grid a single vertical column.
		GridLayoutManager llm = new GridLayoutManager(this, 1);
		llm.setOrientation(GridLayoutManager.VERTICAL);
		personList.setLayoutManager(llm);

		// Both extras go to the adapter, and the camera id is also the target of the person
		// request.
		String cameraId = getIntent().getStringExtra("camera_id");
		String tokenNetatmo = getIntent().getStringExtra("tokenNetatmo");

		Container container = ((GideonApplication) this.getApplication()).getContainer();
		User user = container.getUser();

		Collections.sort(persons, new NetatmoPersonComparator());

		adapter = new NetatmoPersonAdapter(this, persons, cameraId, user.getId(), tokenNetatmo);
		personList.setAdapter(adapter);
		showProgress(getResources().getString(R.string.wait_a_moment));
		requestCameraPersons(user, cameraId);

	}

	private void requestCameraPersons(User user, String cameraId) {
		// A bare device with only its id set is enough to address the command; "person" is passed
		// as the extra argument.
		SmartDevice device = new SmartDevice();
		device.setId(cameraId);

		CommandSender.sendDeviceTwoArgCommand(activity, device, user.getId(), "person");
	}

	private void setupActionBar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		ActionBar actionBar = getSupportActionBar();
		ImageView backArrow = (ImageView) actionBar.getCustomView().findViewById(R.id.back);
		CustomTextViewSemiBold title = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(R.id.title);
		title.setText(R.string.netatmo_known_persons);
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Each call creates a new dialog and overwrites the field, so hideProgress can only dismiss
	 * the most recent one.
	 */
	public void showProgress(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		int colorLight = Color.RED;
		CircularProgressDrawable drawable = new CircularProgressDrawable(colorLight, 10f);
		progressDialog.setIndeterminateDrawable(drawable);
		progressDialog.show();
	}

	public void hideProgress() {
		// Any exception from dismiss is swallowed, so hiding the dialog never throws to the
		// caller.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {

		}
	}

	public void showPersons(ArrayList<NetatmoPerson> personsLoaded) {
		// An empty result shows the no-faces placeholder and hides the list, but it does not clear
		// the entries already in the list.
		if (personsLoaded.size() == 0) {
			noFacesLayout.setVisibility(View.VISIBLE);
			personList.setVisibility(View.GONE);
		} else {
			noFacesLayout.setVisibility(View.GONE);
			personList.setVisibility(View.VISIBLE);

			// The loaded persons replace the old contents and are sorted with
			// NetatmoPersonComparator before the adapter is told to redraw.
			persons.clear();
			persons.addAll(personsLoaded);
			Collections.sort(persons, new NetatmoPersonComparator());
			adapter.notifyDataSetChanged();
		}
	}

	public void handleResponse(ResponseWrapper response) {
		MyParser parser = new MyParser();
		try {
			JSONObject responseObject = new JSONObject(response.getOutputObject().toString());
			// json_response is a JSON string inside the status object, so it is parsed a second
			// time, here as an array of persons.
			String json = parser.getCameraStatusFromJsonObject(responseObject).getJson_response();
			if (json != null) {
				JSONArray arr = new JSONArray(json);
				ArrayList<NetatmoPerson> persons = parser.getNetatmoPersonsFromJsonArray(arr);
				showPersons(persons);
			} else { //json response is null
				showError(getResources().getString(R.string.there_was_an_error));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showError(getResources().getString(R.string.there_was_an_error));
		}
	}

	public void showError(String message) {
		// An empty message is replaced with the generic error text, so the dialog never shows
		// blank content.
		if (message.equalsIgnoreCase("")) {
			message = getResources().getString(R.string.there_was_an_error);
		}
		new MaterialDialog.Builder(activity)
				.title(getResources().getString(R.string.error))
				.titleColor(getResources().getColor(R.color.blu_gideon))
				.contentColor(getResources().getColor(R.color.blu_gideon))
				.negativeColor(getResources().getColor(R.color.grey_gideon))
				.content(message)
				.icon(getResources().getDrawable(R.drawable.errore))
				.positiveText(getResources().getString(R.string.ok))
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onAny(MaterialDialog dialog) {
						super.onAny(dialog);
						finish();
					}
				})
				.show();
	}
}
