/*
 * Refreshes the current home's data behind a non-cancelable progress dialog. The home and user ids
 * come from intent extras, and HomeDataUpdateTask is started with this activity.
 * cancelNotificationAndGoHome is public: it cancels the notification with id 2020, clears the
 * container's update and dialog-showing flags, and opens PagerHomeTabActivity, clearing the
 * activities above it before finishing.
 */
package mobile.alfred.com.ui.dialog;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.PagerHomeTabActivity;

import unnamed.HomeDataUpdateTask;

public class DialogUpdateHome extends Activity {

    private ProgressDialog progressDialog;
    private Container container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String currentHomeId = getIntent().getStringExtra("currentHomeId");
        String userId = getIntent().getStringExtra("userId");

        container = ((GideonApplication) getApplication()).getContainer();

        showProgress(getString(R.string.home_updating));

        // execute() uses AsyncTask's default executor, unlike CallGetUserHomeDataPopup, which
        // passes its own pool.
        new HomeDataUpdateTask(this, currentHomeId, userId).execute();
    }

    public void cancelNotificationAndGoHome() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted under id 2020 by this app; others stay.
        notificationManager.cancel(2020);

        container.setContainerToUpdate(false);
        container.setDialogUpdateIsShowing(false);

        Intent intent = new Intent(this, PagerHomeTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        container.setContainerToUpdate(false);
        startActivity(intent);
        finish();
    }

    /**
     * Any exception from dismiss is ignored, so it can be called even if the window is already
     * gone.
     */
    public void dismissProgress() {
        // hide progress dialog
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {}
    }

    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }

}
