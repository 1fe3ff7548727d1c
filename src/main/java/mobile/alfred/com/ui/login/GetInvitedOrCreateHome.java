/*
 * Landing screen where a signed-in user chooses between joining a home by invitation and setting
 * up a new one. Each button sends an analytics event through the application's tracker and then
 * opens GetInvitedActivity or PagerSetUpHomeActivity, leaving this screen on the back stack. Going
 * back, by the system key or the action bar's back image, returns to LoginActivity and logs the
 * user out.
 */
package mobile.alfred.com.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.GideonUtils;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.User;

public class GetInvitedOrCreateHome extends AppCompatActivity {
    private CustomButtonSemiBold getInvitedButton;
    private CustomButtonSemiBold createNewHomeButton;
    /**
     * user info
     */
    private User user;
    /**
     * Refers to this activity and serves as the Context inside the click listeners, where "this"
     * would be the listener object.
     */
    private GetInvitedOrCreateHome activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_invited_or_create_home);
        activity = this;
        // The container is read here only to get the current user.
        Container container = ((GideonApplication) activity.getApplication()).getContainer();
        setupActionBar();
        user = container.getUser();
        getInvitedButton = (CustomButtonSemiBold) findViewById(R.id.getInvited);
        createNewHomeButton = (CustomButtonSemiBold) findViewById(R.id.createNewHome);
        getInvitedButton.setOnClickListener(new View.OnClickListener() {
            // Logs the press as category "button", action "get_invited_button", then opens the
            // invitations screen; this activity is not finished, so going back from there returns
            // here.
            @Override
            public void onClick(View v) {
                ((GideonApplication) getApplication()).getTracker()
                        .send(new HitBuilders.EventBuilder()
                        .setCategory("button")
                        .setAction("get_invited_button")
                        .setLabel("button_pressed")
                        .build());
                Intent intent = new Intent(activity, GetInvitedActivity.class);
                startActivity(intent);
            }
        });
        createNewHomeButton.setOnClickListener(new View.OnClickListener() {
            // Same pattern with action "create_new_home", opening the home setup pager instead.
            @Override
            public void onClick(View v) {
                ((GideonApplication) getApplication()).getTracker()
                        .send(new HitBuilders.EventBuilder()
                        .setCategory("button")
                        .setAction("create_new_home")
                        .setLabel("button_pressed")
                        .build());
                Intent intent = new Intent(activity, PagerSetUpHomeActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back from this screen ends the session: the login screen is brought forward with
        // CLEAR_TOP, the user is logged out, and this activity is finished. super.onBackPressed is
        // not called, so the default back handling never runs.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        logoutUser();
        finish();
    }

    public void logoutUser() {
        GideonUtils gideonUtils = new GideonUtils();
        // The logout itself is carried out by GideonUtils.logout, given this activity.
        gideonUtils.logout(activity);
    }

    @SuppressWarnings("deprecation")
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar mActionBar = getSupportActionBar();
        CustomTextViewSemiBold mTitleTextView = (CustomTextViewSemiBold) mActionBar
                .getCustomView().findViewById(
                        R.id.title);
        mTitleTextView.setText(getString(R.string.welcome));
        CustomTextViewItalic t = (CustomTextViewItalic) mActionBar
                .getCustomView().findViewById(R.id.textRight);
        t.setVisibility(View.INVISIBLE);
        ImageView img = (ImageView) mActionBar.getCustomView().findViewById(R.id.back);

        mActionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.blu_gideon_drawable));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, so the bar's back image also logs the
                // user out.
                onBackPressed();
            }
        });
    }
}
