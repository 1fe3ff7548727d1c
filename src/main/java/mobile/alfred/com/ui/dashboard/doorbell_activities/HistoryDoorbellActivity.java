/*
 * Lists a doorbell's recorded history. onCreate sends a "history" settings request for the
 * intent's doorbell id, shows a progress dialog, and sets up a vertical RecyclerView with dividers
 * whose HistoryDoorbellAdapter is handed the historyList field. When handleResponse gets the
 * reply, MyParser turns the json_settings array into HistoryDataDoorbell entries, and showHistory
 * refills that same list, notifies the adapter and switches between the list and the empty
 * placeholder. openVideoPlayer opens the player screen for one entry id.
 */
package mobile.alfred.com.ui.dashboard.doorbell_activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.HistoryDoorbellAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.CommandSender;
import unnamed.ResponseWrapper;
import unnamed.HistoryDataDoorbell;
import unnamed.User;

public class HistoryDoorbellActivity extends AppCompatActivity {

    /**
     * Holds this same instance, set in onCreate, so the cancel listener can finish the activity.
     */
    private HistoryDoorbellActivity activity;

    @BindView(R.id.cardList)
    RecyclerView recyclerViewHistoryData;
    @BindView(R.id.noHistory)
    RelativeLayout noHistory;

    private HistoryDoorbellAdapter adapter;

    /**
     * This is the list given to the adapter's constructor. showHistory changes its contents in
     * place and never assigns a new list, so the field and the adapter keep pointing at the same
     * object.
     */
    private ArrayList<HistoryDataDoorbell> historyList;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_doorbell);
        ButterKnife.bind(this);

        setupActionBar();

        activity = this;
        Container container = ((GideonApplication) activity.getApplication()).getContainer();
        User user = container.getUser();

        // Reads the doorbell id and name and a history flag from the intent; the flag is false
        // when the extra is absent. The name and the flag are only passed on to the adapter.
        String device_ID = getIntent().getStringExtra("id_doorbell");
        String name_doorbell = getIntent().getStringExtra("name_doorbell");
        boolean history_enabled = getIntent().getBooleanExtra("history", false);

        showProgress(getResources().getString(R.string.wait_a_moment));

        SmartDevice request = new SmartDevice();
        request.setId(device_ID);
        // The "history" argument selects which settings block is requested; the reply is shown by
        // handleResponse.
        CommandSender.getDoorbellSettings(activity, request, user.getId(), "history");

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewHistoryData.setLayoutManager(llm);

        // Starts empty, so the RecyclerView shows no rows until a reply fills it.
        historyList = new ArrayList<>();
        // The current home id from the container is passed straight to the adapter and is not used
        // anywhere else in this class.
        String current_home_id = container.getCurrentHomeId();

        adapter = new HistoryDoorbellAdapter(this, name_doorbell, historyList, history_enabled, current_home_id);
        recyclerViewHistoryData.setAdapter(adapter);

        // The divider uses the same vertical orientation as the layout manager, so lines are drawn
        // between the stacked rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerViewHistoryData.getContext(), llm.getOrientation());
        recyclerViewHistoryData.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Builds a fresh dialog on each call and stores it for dismissProgress. A touch outside does
     * not cancel it, and any cancel finishes the activity.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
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
     * Installs the custom bar with a back arrow that finishes the activity, and a one-line title
     * made from the device_history string.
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
        title_actionBar.setText(getResources().getString(R.string.device_history).replace("\n", " "));
    }

    /**
     * Clearing and then calling addAll keeps the adapter's list object and only swaps its
     * contents. The parameter shadows the field, so the size check reads the parsed list, which
     * has the same size as the field after the copy. Each branch sets both views, so a later
     * non-empty reply can switch back from the noHistory layout.
     */
    private void showHistory(ArrayList<HistoryDataDoorbell> historyList) {
        dismissProgress();

        this.historyList.clear();
        this.historyList.addAll(historyList);
        adapter.notifyDataSetChanged();

        if (historyList.size() == 0) {
            noHistory.setVisibility(View.VISIBLE);
            recyclerViewHistoryData.setVisibility(View.GONE);
        } else {
            noHistory.setVisibility(View.GONE);
            recyclerViewHistoryData.setVisibility(View.VISIBLE);
        }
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
     * Starts VideoPlayerDoorbellActivity on top of this screen and passes the entry id as the
     * id_history extra; no result is awaited.
     */
    public void openVideoPlayer(String id_history) {
        Intent intent = new Intent(this, VideoPlayerDoorbellActivity.class);
        intent.putExtra("id_history", id_history);
        startActivity(intent);
    }

    /**
     * Here json_settings is read as an array, not as an object as on the health screen. If the key
     * is missing or the JSON is malformed, the exception is only printed, showHistory is skipped
     * and the progress dialog stays up.
     */
    public void handleResponse(ResponseWrapper response) {
        try {
            JSONObject responseJSON = new JSONObject(response.getOutputObject().toString());
            JSONArray jsonListDoorbellHistory = responseJSON.getJSONArray("json_settings");

            ArrayList<HistoryDataDoorbell> historyList = new MyParser().getHistoryDataDoorbellFromJsonArray(jsonListDoorbellHistory);
            Log.d("getHistoryDataDoorbellFromJsonArray", "" + historyList);

            showHistory(historyList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
