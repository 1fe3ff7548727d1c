/*
 * Shows a blocking prompt asking the user to update the app, backed by an activity with no layout
 * of its own. The container's need-to-update flag is cleared as soon as the prompt is built.
 * Update opens the app's store listing, and both buttons then close the app's activities with
 * finishAffinity.
 */
package mobile.alfred.com.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;

public class DialogNeedToUpdate extends Activity {
    private Container container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = ((GideonApplication) getApplication()).getContainer();

        showUpdateDialog();
    }

    private void showUpdateDialog() {
        // Cleared before showing, so the flag is reset whichever button the user later picks.
        container.setNeedToUpdateToDisplay(false);
        new MaterialDialog.Builder(this)
                .title(R.string.important_update)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .content(getResources().getString(R.string.update_gideon))
                .positiveText(getResources().getString(R.string.update))
                .negativeText(getResources().getString(R.string.close))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);

                        // The market scheme needs an app store installed. Without one, the
                        // store web page is opened.
                        Uri uri = Uri.parse("market://details?id=mobile.alfred.com.alfredmobile");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // ActivityNotFoundException means no app handles the market scheme, so the
                        // same listing is opened over https in a browser.
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=mobile.alfred.com.alfredmobile")));
                        }
                        // finishAffinity finishes this activity and the ones below it in the task
                        // that share its affinity, so the app closes behind the store page.
                        finishAffinity();
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        super.onNegative(materialDialog);

                        finishAffinity();

                    }
                })
                .show();

    }
}
