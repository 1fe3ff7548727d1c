/*
 * Decides when to ask for an app rating, keeping a launch count, a first-launch time and a
 * dontshowagain flag in the private "apprater" preferences. app_launched counts each launch and,
 * after 7 launches and 7 days, opens showRateDialog with its own editor. The buttons and
 * remindMeLater then write through that same editor. Rating or declining sets dontshowagain, while
 * deferring or closing the dialog resets both counters.
 */
package mobile.alfred.com.alfredmobile.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;

import unnamed.User;
import unnamed.UpdateUserTask;

public class AppRater {

    private static final String APP_PNAME = "mobile.alfred.com.alfredmobile";

    private static final int DAYS_UNTIL_PROMPT = 7;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Mirrors the stored first-launch time in milliseconds. remindMeLater sets it to the time of
     * the reset.
     */
    private static long date_firstLaunch; //ms

    public static void app_launched(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once "dontshowagain" is set by the rate or "No, thanks" button, launches are no longer counted.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A value of 0 means no time is stored yet, so the first counted launch records the
        // current time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait for enough launches and at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The day span is computed in int arithmetic: 7 days is 604,800,000 ms, and
            // DAYS_UNTIL_PROMPT must stay at or below 24 to fit in an int. Example: the seventh
            // launch on day 3 shows nothing, but later launches keep counting, and the first
            // launch from day 7 on shows the dialog.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(activity, editor);
            }
        }
        
        // The dialog does not block, so the new count and date are applied here. The button
        // handlers apply their own changes later.
        editor.apply();
    }

    public static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor) {

        new MaterialDialog.Builder(activity)
				.title("Would you like to rate Gideon?")
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .positiveText("Rate me!").neutralText("Remind me later").negativeText("No, thanks")
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
						remindMeLater(editor);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
						remindMeLater(editor);
                    }
                })
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						// Tries the store app's market link first and falls back to the web page
						// when no activity handles that link.
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
						} catch (ActivityNotFoundException e) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
						}
						editor.putBoolean("dontshowagain", true);
						editor.apply();
						dialog.dismiss();
						// Marks the cached user as rated and sends it with UpdateUserTask.
						GideonApplication application = (GideonApplication) activity.getApplication();
						User user = application.getContainer().getUser();
						user.setRated(true);
						new UpdateUserTask(activity, user).execute();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.apply();
						}
					}

					@Override
					public void onNeutral(MaterialDialog dialog) {
						super.onNeutral(dialog);
						remindMeLater(editor);
						editor.apply();
					}
				}).show();
    }

	/**
	 * Restarts the wait: the next prompt needs 7 more launches and 7 more days, counted from now.
	 */
	private static void remindMeLater(SharedPreferences.Editor editor) {
		date_firstLaunch = System.currentTimeMillis();
		editor.putLong("date_firstlaunch", date_firstLaunch);
		editor.putLong("launch_count", 0);
		editor.apply();
	}
}
