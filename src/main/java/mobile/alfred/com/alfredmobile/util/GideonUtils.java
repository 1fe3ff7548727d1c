/*
 * Holds two app-wide flows: a popup that sends the user to the store listing to update, and
 * logout, which ends the session and returns to the login chooser. Both reach shared state through
 * the container kept by the application object.
 */
package mobile.alfred.com.alfredmobile.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.login.ChooseLogInSignUp;

import unnamed.User;
import unnamed.ActivityTracker;
import unnamed.UpdateUserInfoTask;

public class GideonUtils {
    /**
     * Clears the container's need-to-update flag before showing the popup. Both cancel settings
     * follow forced, so back presses and outside taps can dismiss the dialog only when forced is
     * true.
     */
    public void showNeedToUpdatePopup(final Activity activity, final boolean forced) {
        ((GideonApplication) activity.getApplication()).getContainer().setNeedToUpdateToDisplay(false);
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.important_update))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .canceledOnTouchOutside(forced)
                .cancelable(forced)
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .content(activity.getResources().getString(R.string.update_gideon))
                .positiveText(activity.getResources().getString(R.string.update))
                .callback(new MaterialDialog.ButtonCallback(){
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The market: scheme needs an installed store app. If nothing handles the
                        // intent, the store web page is opened instead.
                        final Uri uri = Uri.parse("market://details?id=mobile.alfred.com.alfredmobile");

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=mobile.alfred.com.alfredmobile")));
                        }
                    }
                })

                .show();
    }


    /**
     * Order matters: the user, shop currency and SSID are read before eraseAll clears the
     * container, then currency and SSID are written back, so only those two values survive logout.
     */
    public void logout(Activity activity) {

        Intent i = new Intent(activity, ChooseLogInSignUp.class);
        // CLEAR_TASK together with NEW_TASK starts the login chooser as the root of a fresh task
        // and removes the activities of the old session.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        GideonApplication app=(GideonApplication)activity.getApplication();
        Container container=app.getContainer();
        User user=container.getUser();
        String currency=container.getShopCurrency();
        String ssid=container.getUserSSID();
        // The user-info update task gets the user object that was read before the container is
        // erased.
        new UpdateUserInfoTask(activity,user,"","").execute();
        container.eraseAll();
        container.setUserSSID(ssid);
        container.setShopCurrency(currency);
        new ServicesUtil().stopAllServices(activity);
        activity.startActivity(i);
        ActivityTracker.refreshForeground(app);
        NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the app notification with this fixed id, but only if the notification service is
        // available.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(432432);
        }

        activity.finish();

    }


}
