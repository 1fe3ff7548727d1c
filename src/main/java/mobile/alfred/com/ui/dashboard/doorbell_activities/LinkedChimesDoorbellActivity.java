/*
 * Shows the chimes linked to a doorbell and lets the user change each chime's volume. onCreate
 * stores the user, the doorbell id and a SmartDevice request in fields, sends a "chimes" settings
 * request and sets up an empty RecyclerView. handleResponse parses the json_settings array into
 * ChimeDoorbell items, and showChimes refills the chimes list and switches the empty-state view.
 * setChimeVolume reuses the stored request and user to send a chime_volume setting, and shows the
 * progress dialog again.
 */
package mobile.alfred.com.ui.dashboard.doorbell_activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.ChimesDoorbellAdapter;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChimeDoorbell;
import unnamed.SmartDevice;
import unnamed.CommandSender;
import unnamed.ResponseWrapper;
import unnamed.User;

public class LinkedChimesDoorbellActivity extends AppCompatActivity {

    /**
     * Holds this same instance, set in onCreate, so the listeners and the command calls can reach
     * the activity.
     */
    private LinkedChimesDoorbellActivity activity;

    @BindView(R.id.cardList)
    RecyclerView recyclerViewChimes;
    @BindView(R.id.noChime)
    RelativeLayout noChime;

    private ChimesDoorbellAdapter adapter;

    private List<ChimeDoorbell> chimes;
    private ProgressDialog progressDialog;
    /**
     * The user and request are kept as fields because setChimeVolume needs them after onCreate has
     * returned.
     */
    private User user;
    private String doorbellId;
    private SmartDevice request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_chimes_doorbell);
        ButterKnife.bind(this);

        activity = this;
        Container globalContainer = ((GideonApplication) activity.getApplication()).getContainer();
        user = globalContainer.getUser();

        setupActionBar();

        doorbellId = getIntent().getStringExtra("id_doorbell");
        request = new SmartDevice();
        request.setId(doorbellId);

        showProgress(getResources().getString(R.string.wait_a_moment));
        // The "chimes" argument selects which settings block is requested; the reply is handled by
        // handleResponse.
        CommandSender.getDoorbellSettings(activity, request, user.getId(), "chimes");
        setupRecyclerView();
    }


    /**
     * Creates the chimes list and hands it to ChimesDoorbellAdapter. showChimes later changes this
     * same list, so it must not be replaced by a new list anywhere else.
     */
    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewChimes.setLayoutManager(linearLayoutManager);

        chimes = new ArrayList<>();
        adapter = new ChimesDoorbellAdapter(this, chimes);
        recyclerViewChimes.setAdapter(adapter);
    }


    /**
     * Clearing and then calling addAll keeps the adapter's list object and only swaps its
     * contents. An empty result hides the RecyclerView and shows noChime, and each branch sets
     * both views, so a later reply can switch back.
     */
    private void showChimes(ArrayList<ChimeDoorbell> chimesList) {
        dismissProgress();

        chimes.clear();
        chimes.addAll(chimesList);
        adapter.notifyDataSetChanged();

        if (chimesList.size() == 0) {
            noChime.setVisibility(View.VISIBLE);
            recyclerViewChimes.setVisibility(View.GONE);
        } else {
            noChime.setVisibility(View.GONE);
            recyclerViewChimes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs the custom bar with a back arrow that finishes the activity, and a one-line title
     * made from the linked_chimes string.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar parent = getSupportActionBar();
        parent.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        ImageView backActionBar = (ImageView) parent.getCustomView().findViewById(R.id.back);
        backActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomTextViewSemiBold title_actionBar = (CustomTextViewSemiBold) parent.getCustomView().findViewById(android.support.v4.R.id.title);
        title_actionBar.setText(getResources().getString(R.string.linked_chimes).replace("\n", " "));
    }

    /**
     * Builds a fresh dialog on each call and stores it for dismissProgress; cancelling it finishes
     * the activity. setCanceledOnTouchOutside is not called here, so a touch outside follows the
     * dialog's own default.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden; any exception thrown while
     * dismissing is swallowed.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens a new progress dialog and then sends a payload such as {"volume": 3, "chime_id":
     * "<id>"} as a string under the chime_volume type, using the request and user saved in
     * onCreate. Within this class, the only call to dismissProgress is in showChimes.
     */
    public void setChimeVolume(int volume, String id) {
        try {
            showProgress(getResources().getString(R.string.wait_a_moment));

            JSONObject input_object = new JSONObject();
            input_object.put("volume", volume);
            input_object.put("chime_id", id);

            String type = "chime_volume";
            CommandSender.setDoorbellSetting(activity, request, type, user.getId(), input_object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads json_settings as an array of chimes and passes the parsed list to showChimes. If the
     * key is missing or the JSON is malformed, the exception is only printed, showChimes is
     * skipped and the progress dialog stays up.
     */
    public void handleResponse(ResponseWrapper response) {
        try {
            JSONObject responseJSON = new JSONObject(response.getOutputObject().toString());
            JSONArray jsonListDoorbellChimes = responseJSON.getJSONArray("json_settings");

            ArrayList<ChimeDoorbell> chimesList = new MyParser().getChimesDoorbellFromJsonArray(jsonListDoorbellChimes);
            Log.d("getChimesDoorbellFromJsonArray", "" + chimesList);
            showChimes(chimesList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
