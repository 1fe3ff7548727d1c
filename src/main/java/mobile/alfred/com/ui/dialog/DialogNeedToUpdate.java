package mobile.alfred.com.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;

/**
 * Forces an update prompt. Both buttons call finishAffinity, which closes every activity of this
 * task below this one as well.
 */
public class DialogNeedToUpdate extends Activity {
    private Container container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = ((GideonApplication) getApplication()).getContainer();

        showUpdateDialog();
    }

    private void showUpdateDialog() {
        // The flag is cleared before the dialog is shown, so the prompt appears once each time it
        // is set.
        container.setNeedToUpdateToDisplay(false);
        new MaterialDialog.a(this)
                .a(R.string.important_update)
                .b(getResources().getColor(R.color.blu_gideon))
                .d(getResources().getColor(R.color.blu_gideon))
                .b(false)
                .a(false)
                .i(getResources().getColor(R.color.grey_gideon))
                .a(getResources().getDrawable(R.drawable.errore))
                .b(getResources().getString(R.string.update_gideon))
                .c(getResources().getString(R.string.update))
                .e(getResources().getString(R.string.close))
                .a(new MaterialDialog.b() {
                    @Override
                    public void b(MaterialDialog materialDialog) {
                        super.b(materialDialog);

                        // The market scheme needs an app store installed. Without one,
                        // startActivity throws ActivityNotFoundException.
                        Uri uri = Uri.parse("market://details?id=mobile.alfred.com.alfredmobile");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                        finishAffinity();
                    }

                    @Override
                    public void c(MaterialDialog materialDialog) {
                        super.c(materialDialog);

                        finishAffinity();

                    }
                })
                .c();

    }
}
