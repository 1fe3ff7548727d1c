/*
 * The screen builds its layout in code, a status line above a list whose rows live in the rows
 * field behind the adapter, then binds to the store's billing service. A successful binding leads
 * to requestSkuDetails from the connection callback; a failed one leads to it directly from
 * onCreate. The store's answer comes back through the public onSkuDetailsCompleted, which rebuilds
 * the rows and the status text. onDestroy unbinds only when binding succeeded.
 */
package mobile.alfred.com.ui.shop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GetSkuDetailsTask;

/**
 * The in-app purchase screen of video surveillance: it binds to the Play billing service and lists
 * the recording plans with their title, price and description as the store returns them through
 * GetSkuDetailsTask (billing API 3, type "inapp"). With no billing service, or an answer other
 * than RESULT_OK (0), it says that the plans cannot be shown.
 */
public class PaymentVideoSurveillance extends AppCompatActivity {

    private static final String TAG = "PaymentVideoSurveillance";

    /**
     * The in-app products of video surveillance.
     */
    private static final String[] SKUS = {"video_surveillance_monthly", "video_surveillance_yearly"};

    /**
     * Null until the connection arrives and again after the service disconnects, so
     * requestSkuDetails checks it before every use.
     */
    private IInAppBillingService billingService;
    /**
     * True only when bindService accepted the intent; onDestroy relies on it, since unbinding a
     * connection that was never bound throws.
     */
    private boolean bound = false;
    private TextView statusView;
    /**
     * Backing list of the adapter: it is changed in place and followed by notifyDataSetChanged,
     * never replaced.
     */
    private ArrayList<String> rows;
    private ArrayAdapter<String> adapter;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            // Binding succeeded, so this callback is the only path that asks for the product
            // details.
            requestSkuDetails();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    private void requestSkuDetails() {
        if (billingService == null) {
            statusView.setText(R.string.there_was_an_error);
            return;
        }
        Bundle extras = new Bundle();
        // The product ids are copied into an ArrayList because the ITEM_ID_LIST key is stored with
        // putStringArrayList.
        ArrayList<String> skuList = new ArrayList<>();
        for (String sku : SKUS) {
            skuList.add(sku);
        }
        extras.putStringArrayList("ITEM_ID_LIST", skuList);
        new GetSkuDetailsTask(PaymentVideoSurveillance.this, billingService, extras).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels for the current screen, e.g. a density of 2.0 gives 32 pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        statusView = new TextView(this);
        statusView.setText(R.string.wait_a_moment);
        root.addView(statusView);
        rows = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        // A height of 0 with weight 1 makes the list take all the space left under the status
        // line.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        setupActionBar();

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the store package makes the intent explicit, which newer Android versions require
        // for bindService.
        serviceIntent.setPackage("com.android.vending");
        try {
            // A SecurityException here is handled the same as a refused binding.
            bound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // No store app to bind to: the billing interface without a binder answers, if it can
            Log.d(TAG, "billing service not bound");
            // requestSkuDetails sets the error text whenever this leaves billingService null.
            billingService = IInAppBillingService.Stub.asInterface(null);
            requestSkuDetails();
        }
    }

    private void setupActionBar() {
        ActionBar abs = getSupportActionBar();
        abs.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        abs.setCustomView(R.layout.abs_layout_with_backarrow);
        abs.setHomeButtonEnabled(false);
        abs.setDisplayHomeAsUpEnabled(false);
        abs.setDisplayShowCustomEnabled(true);
        abs.setDisplayShowTitleEnabled(true);
        Drawable d = getResources().getDrawable(R.drawable.blu_gideon_drawable);
        abs.setBackgroundDrawable(d);

        CustomTextViewSemiBold title = (CustomTextViewSemiBold) abs.getCustomView().findViewById(android.support.v4.R.id.title);
        title.setText("Video surveillance");
        ImageButton backButton = (ImageButton) abs.getCustomView().findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Receives the billing answer: RESPONSE_CODE and, on 0, DETAILS_LIST with one JSON object per
     * product ({"productId", "title", "price", "description"}).
     */
    public void onSkuDetailsCompleted(Bundle bundle) {
        // Rows are cleared first, so each answer replaces the list instead of adding to it.
        rows.clear();
        // A bundle with no RESPONSE_CODE reads as -1, so it is treated as a failure too.
        if (bundle == null || bundle.getInt("RESPONSE_CODE", -1) != 0) {
            Log.d(TAG, "sku details not available: " + bundle);
            statusView.setText(R.string.there_was_an_error);
            adapter.notifyDataSetChanged();
            return;
        }
        ArrayList<String> details = bundle.getStringArrayList("DETAILS_LIST");
        if (details != null) {
            for (String detail : details) {
                try {
                    JSONObject product = new JSONObject(detail);
                    // If title is missing, the productId is used instead, and a missing price
                    // becomes an empty string; e.g. {"title":"Monthly","price":"4.99"} gives the
                    // row "Monthly - 4.99".
                    String row = product.optString("title", product.optString("productId"))
                            + " - " + product.optString("price");
                    String description = product.optString("description", "");
                    if (description.length() > 0) {
                        row += "\n" + description;
                    }
                    rows.add(row);
                } catch (JSONException e) {
                    // An entry that is not valid JSON is skipped while the others are still
                    // listed.
                    Log.d(TAG, "unreadable sku detail " + detail);
                }
            }
        }
        // An empty status line means at least one product row was built; if every entry was
        // missing or unreadable, the error text is shown instead.
        statusView.setText(rows.isEmpty() ? getString(R.string.there_was_an_error) : "");
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }
}
