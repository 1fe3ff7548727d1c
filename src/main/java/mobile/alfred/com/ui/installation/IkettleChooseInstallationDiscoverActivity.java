/*
 * Lets the user either install a kettle or discover one already on the network, each by starting a
 * child activity for a result. A successful child result is passed on unchanged to this activity's
 * own caller, and then this activity finishes. Any other result shows an error dialog, unless the
 * child's data carries the "back" flag. This activity's own back action returns RESULT_CANCELED
 * with that same flag, so a parent that uses the same check can skip its error dialog. A guide
 * button opens a web page.
 */
package mobile.alfred.com.ui.installation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;

public class IkettleChooseInstallationDiscoverActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_ikettle_choose_installation_discover);

        // The guide button sends an ACTION_VIEW intent for a fixed web address, so whichever app
        // handles that link opens it.
        CustomButtonSemiBold guide = (CustomButtonSemiBold) findViewById(R.id.guide);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("http://www.homeapp.example/smarter-ikettle/"));
                startActivity(sendIntent);
            }
        });

    }
    public void installOnClick(View view) {

        // Request code 1. onActivityResult never checks request codes, so the install and
        // discovery children are handled the same way.
        Intent i = new Intent(this, IKettleInstallationActivity.class);
        startActivityForResult(i, 1);
    }
    public void discoverOnClick(View view) {
        Intent i = new Intent(this, IkettleDiscoveryActivity.class);
        startActivityForResult(i, 2);
    }
    /**
     * Replaces the default action bar with a custom layout and hides its right-hand text. The
     * custom back image calls onBackPressed, so it returns the same cancelled result as the
     * hardware back key.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar actionBar = this.getSupportActionBar();

        CustomTextViewSemiBold tv = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(R.id.title);
        CustomTextViewItalic manage = (CustomTextViewItalic)actionBar.getCustomView().findViewById(R.id.textRight);
        manage.setVisibility(View.INVISIBLE);
        ImageView imageBack = (ImageView)actionBar.getCustomView().findViewById(R.id.back);

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PREMUTO", "GO BACK");
                onBackPressed();
            }
        });
        tv.setText(R.string.install_ikettle);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("activity result2", "req " + requestCode + " " + resultCode + " " + data);
        // On success the child's data intent is forwarded as is, so the caller gets exactly what
        // the install or discovery screen produced.
        if (resultCode == RESULT_OK) {

            setResult(RESULT_OK, data);
            finish();
        } else {
            // Show an error unless the child activity was left with the back button
            if((data != null) ? !data.getBooleanExtra("back", false) : true) {
                // Reached when the result is not OK and either the data is null or it lacks
                // back=true. A null intent therefore counts as an error.
                new MaterialDialog
                        .Builder(this)
                        .content(getResources().getString(R.string.there_was_an_error))
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .title(getResources().getString(R.string.warning))
                        .positiveText(getResources().getString(R.string.ok))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .show();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item goes through onBackPressed, so it gives the same cancelled result, and
            // the transition animation is turned off.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(0, 0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {

        // The "back" extra set to true is the flag that onActivityResult checks to tell a
        // deliberate exit from a failure.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("back", true);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }
}
