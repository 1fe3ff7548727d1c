/*
 * Shows a static voice-control guide under a custom action bar; the bar's back arrow and the
 * system back key both go through navigateBack, which reopens SettingsActivity when the screen was
 * opened from settings and otherwise just finishes.
 */
package mobile.alfred.com.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

public class VoiceControlGuideActivity extends AppCompatActivity {


    /**
     * Replaced in onCreate by the "provenienza" extra, so it is null when that extra is absent.
     */
    private String source = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_control_guide);
        setupActionBar();

        source = getIntent().getStringExtra("provenienza");
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        final ActionBar bar = getSupportActionBar();
        CustomTextViewSemiBold titleText = (CustomTextViewSemiBold)bar.getCustomView().findViewById(R.id.title);
        titleText.setText(R.string.speak_with_gideon);

        ImageView back = (ImageView) bar.getCustomView().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void navigateBack() {
        // A null source, or any value other than "settings" ignoring case, only finishes this
        // screen.
        if(source!=null){
            if(source.equalsIgnoreCase("settings")){
                Intent intent = new Intent(this, SettingsActivity.class);
                // NO_HISTORY keeps the new settings screen off the back stack once the user leaves
                // it, NO_ANIMATION skips the transition, and finish then closes this guide.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }else{
                finish();
            }
        }else{
            finish();
        }
    }

    /**
     * Overridden without calling super, so back never finishes directly; navigateBack decides
     * where to go.
     */
    public void onBackPressed() {
        navigateBack();
    }
}
