/*
 * Shows an error dialog whose text comes from the "message" intent extra. Its dismiss listener
 * finishes the hosting activity however the dialog is closed, so the activity never outlives the
 * dialog.
 */
package mobile.alfred.com.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.alfredmobile.R;

public class MyDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String message = getIntent().getStringExtra("message");
        new MaterialDialog.Builder(this)
                .icon(getResources().getDrawable(R.drawable.errore))
                .title(getResources().getString(R.string.oops))
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                })
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(message)
                .positiveText(getResources().getString(R.string.ok)).show();
    }
}
