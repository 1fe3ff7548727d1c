/*
 * Reloads the current home's data from behind a loading screen and then routes the user onward.
 * onCreate optionally shows an intent-supplied message first. Closing that message either with OK
 * or by cancelling it starts the reload, and without a message the reload starts at once. Each
 * start shows a non-cancelable progress dialog and runs HomeDataUpdateTask on this activity's own
 * thread pool, with the current home and user ids from the application container. The public
 * goToHome and showErrorAndLogout both dismiss that dialog. The first opens PagerHomeTabActivity,
 * and the second shows an error whose closing logs the user out.
 */
package mobile.alfred.com.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.GideonUtils;
import mobile.alfred.com.ui.PagerHomeTabActivity;

import unnamed.HomeDataUpdateTask;

public class CallGetUserHomeDataPopup extends Activity {

    private CallGetUserHomeDataPopup activity;
    private ProgressDialog progressDialog;
    /**
     * Pool configured like the lock screen's: 60 core threads, up to 80 threads, a queue of 80
     * tasks, and 10-second idle timeout that applies to core threads too.
     */
    private ThreadPoolExecutor executor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Optional. When absent, no message dialog is shown and the reload begins immediately.
        String message = getIntent().getStringExtra("message");

        activity = this;

        //BlockingQueue a maximum capacity,for threads execution
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(80);
        //creation of the pool with a maximum of 80 simultaneous threads
        int corePoolSize = 60;
        int maximumPoolSize = 80;
        int keepAliveTime = 10;
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, blockingQueue);
        executor.allowCoreThreadTimeOut(true);
        if (message != null) {
            new MaterialDialog.Builder(this)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            showProgress(getResources().getString(R.string.wait_a_moment));

                            Container container = ((GideonApplication) getApplication()).getContainer();

                            // The task receives this activity along with the ids read from the
                            // container at the moment of cancel, not at onCreate.
                            new HomeDataUpdateTask(activity, container.getCurrentHomeId(), container.getUser().getId(), "").executeOnExecutor(executor);
                        }
                    })
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .title(getResources().getString(R.string.oops))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .content(message)
                    .positiveText(getResources().getString(R.string.ok))
                    .callback(new MaterialDialog.ButtonCallback() {
                        // The OK path repeats the cancel path, so the same reload follows however
                        // the message is closed.
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);

                            showProgress(getResources().getString(R.string.wait_a_moment));

                            Container container = ((GideonApplication) getApplication()).getContainer();

                            new HomeDataUpdateTask(activity, container.getCurrentHomeId(), container.getUser().getId(), "").executeOnExecutor(executor);
                        }
                    })
                    .show();
        } else {
            showProgress(getResources().getString(R.string.wait_a_moment));

            Container container = ((GideonApplication) getApplication()).getContainer();

            new HomeDataUpdateTask(activity, container.getCurrentHomeId(), container.getUser().getId(), "").executeOnExecutor(executor);

        }
    }

    /**
     * Neither back nor an outside tap closes this dialog, so it stays until goToHome or
     * showErrorAndLogout dismisses it.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing PagerHomeTabActivity in the task by clearing the
     * activities above it. This popup is finished as well.
     */
    public void goToHome() {
        // hide progress dialog
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {}

        Intent intent = new Intent(this, PagerHomeTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * Hides any progress dialog first, then shows an error whose OK button and cancel both log out
     * through GideonUtils and finish this activity.
     */
    public void showErrorAndLogout() {
        // hide progress dialog
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {}

        new MaterialDialog.Builder(this)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        new GideonUtils().logout(activity);

                        finish();
                    }
                })
                .icon(getResources().getDrawable(R.drawable.errore))
                .title(getResources().getString(R.string.oops))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(getResources().getString(R.string.error_complete_user))
                .positiveText(getResources().getString(R.string.ok))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        new GideonUtils().logout(activity);

                        finish();
                    }
                })
                .show();

    }
}
