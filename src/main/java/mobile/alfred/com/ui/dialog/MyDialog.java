package mobile.alfred.com.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.alfredmobile.R;

/**
 * Shows the "message" extra in an error dialog. Because it finishes on dismiss, any way of closing
 * the dialog also ends this activity.
 */
public class MyDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String message = getIntent().getStringExtra("message");
        new MaterialDialog.a(this)
                .a(getResources().getDrawable(R.drawable.errore))
                .a(getResources().getString(R.string.oops))
                .a(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                })
                .b(getResources().getColor(R.color.blu_gideon))
                .d(getResources().getColor(R.color.blu_gideon))
                .i(getResources().getColor(R.color.grey_gideon))
                .b(message)
                .c(getResources().getString(R.string.ok)).c();
    }
}
