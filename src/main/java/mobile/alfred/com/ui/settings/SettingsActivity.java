/*
 * Settings hub screen built on DrawerOnTopActivity. ButterKnife binds twelve rows, and each row's
 * click calls one method that either starts an in-app screen or hands off to an outside app, with
 * a web fallback for Twitter, Facebook and the store. Each of these methods sends a Google
 * Analytics event with category "settings" and action "click_settings_item"; only the label
 * differs. Back always goes to PagerHomeTabActivity rather than finishing.
 */
package mobile.alfred.com.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.GideonUtils;
import mobile.alfred.com.ui.DrawerOnTopActivity;
import mobile.alfred.com.ui.GeneralWebView;
import mobile.alfred.com.ui.PagerHomeTabActivity;

import com.google.android.gms.analytics.HitBuilders;

public class SettingsActivity extends DrawerOnTopActivity {

    /**
     * ButterKnife fills these fields in onCreate, which is why they are not private. They are null
     * until bind runs.
     */
    @BindView(R.id.homeSettings)
    RelativeLayout homeSettings;
    @BindView(R.id.accountSetting)
    RelativeLayout accountSetting;
    @BindView(R.id.connectedAccounts)
    RelativeLayout connectedAccounts;
    @BindView(R.id.connectedDevicesGuide)
    RelativeLayout connectedDevicesGuide;
    @BindView(R.id.voiceControlGuide)
    RelativeLayout voiceControlGuide;
    @BindView(R.id.rateOurApp)
    RelativeLayout rateOurApp;
    @BindView(R.id.emailUs)
    RelativeLayout emailUs;
    @BindView(R.id.aboutUs)
    RelativeLayout aboutUs;
    @BindView(R.id.shareOnFacebook)
    RelativeLayout shareOnFacebook;
    @BindView(R.id.shareOnTwitter)
    RelativeLayout shareOnTwitter;
    @BindView(R.id.followUsOnTwitter)
    RelativeLayout followUsOnTwitter;
    @BindView(R.id.logout)
    CustomTextViewRegular logout;

    /**
     * Alias for this, used as the Context inside the click listeners.
     */
    private SettingsActivity currentActivity;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        // Bind must follow setContentView, because it looks the ids up in the inflated layout; a
        // missing id would make bind fail.
        ButterKnife.bind(this);
        setupActionBar();
        currentActivity = this;
        setCurrentScreen("settings");

        homeSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHomeSettings();
            }
        });

        accountSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAccountSettings();
            }
        });

        connectedAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openConnectedAccounts();
            }
        });

        connectedDevicesGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openConnectedDevicesGuide();
            }
        });

        voiceControlGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVoiceControlGuide();
            }
        });

        rateOurApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp();
            }
        });

        emailUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSupportEmail();
            }
        });

        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAboutUs();
            }
        });

        shareOnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnFacebook();
            }
        });

        shareOnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnTwitter();
            }
        });

        followUsOnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followOnTwitter();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

    }

    /**
     * Unlike the account screen, the home and up affordances are turned on here.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_settings);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
    }

    public void openAccountSettings() {
        Intent intent = new Intent(currentActivity, SettingsAccountActivity.class);
        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_settings_item")
                .setLabel("account_settings")
                .build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void openVoiceControlGuide() {
        Intent intent = new Intent(currentActivity, VoiceControlGuideActivity.class);
        // Passes a string extra with the value "settings" to the guide screen.
        intent.putExtra("provenienza", "settings");
        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_settings_item")
                .setLabel("voice_guide")
                .build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void openConnectedAccounts() {
        Intent intent = new Intent(currentActivity, ConnectedAccountsActivity.class);
        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_settings_item")
                .setLabel("connected_accounts")
                .build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void openConnectedDevicesGuide() {
        Intent intent = new Intent(currentActivity, GeneralWebView.class);
        // The in-app web view is started with a string extra; the same class can show other pages.
        intent.putExtra("destinazione", "guide_devices");
        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_settings_item")
                .setLabel("connected_devices_guide")
                .build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void openAboutUs() {
        Intent intent = new Intent(this, InfoGideonActivity.class);
        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_settings_item")
                .setLabel("about_us")
                .build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void openHomeSettings() {
        Intent intent = new Intent(currentActivity, HomeSettingsActivity.class);
        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_settings_item")
                .setLabel("homes_settings")
                .build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Tries the Twitter app's own URI scheme first.
     */
    public void followOnTwitter() {
        String url = "example_assistant";
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder().append("twitter://user?screen_name=").append(url).toString())));
        } catch (ActivityNotFoundException e) {
            // Used when no installed app handles the app scheme, which shows up as
            // ActivityNotFoundException. This second start is not guarded.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder().append("https://twitter.com/#!/").append(url).toString())));
        }

        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_settings_item")
                .setLabel("follow_twitter")
                .build());
    }

    public void shareOnFacebook() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        String url = "https://play.google.com/store/apps/details?id=mobile.alfred.com.alfredmobile";
        share.putExtra(android.content.Intent.EXTRA_TEXT, url);

        // Check if the Facebook app is installed
        PackageManager packManager = getPackageManager();
        // Lists every activity that accepts a plain-text ACTION_SEND. The first whose package
        // starts with the Facebook app prefix is pinned with setPackage.
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(share, 0);
        boolean resolved = false;
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                share.setPackage(resolveInfo.activityInfo.packageName);
                resolved = true;
                break;
            }
        }
        if (!resolved) {
            // Without the app, the intent is replaced by an ACTION_VIEW of the web sharer, with
            // the store link appended as the u parameter.
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + url;
            share = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_settings_item")
                .setLabel("share_facebook")
                .build());
        share.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.startActivity(share);
    }

    public void shareOnTwitter() {
        final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, "");
        tweetIntent.setType("text/plain");

        boolean resolved = false;
        // MATCH_DEFAULT_ONLY limits the results to activities that can be started implicitly.
        // setClassName then pins the exact activity found, not just its package.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo : resInfoList) {
            if (resInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(
                        resInfo.activityInfo.packageName,
                        resInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }
        if (resolved) {
            startActivity(tweetIntent);
        } else {
            Intent i = new Intent();
            i.putExtra(Intent.EXTRA_TEXT, "");
            i.setAction(Intent.ACTION_VIEW);
            // Fallback when no Twitter app matched: it opens the web tweet page in a browser and
            // then shows a toast.
            i.setData(Uri.parse(new StringBuilder().append("https://twitter.com/intent/tweet?text=").append(urlEncode("")).toString()));
            startActivity(i);
            Toast.makeText(this, "Twitter app isn\'t installed", Toast.LENGTH_LONG).show();
        }

        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_settings_item")
                .setLabel("share_twitter")
                .build());

    }

    /**
     * Returns an empty string if UTF-8 is reported as unsupported.
     */
    private String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public void logout() {
        // The analytics event is sent after the logout call returns.
        new GideonUtils().logout(currentActivity);
        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_settings_item")
                .setLabel("logout")
                .build());
    }

    public void sendSupportEmail() {
        // Needs a signed-in user, because the footer reads the user's email from it.
        Container container = ((GideonApplication) getApplication()).getContainer();

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@assistant.example", null));

        String supportSubject = "Support";
        intent.putExtra(Intent.EXTRA_SUBJECT,
                supportSubject);

        StringBuilder message = new StringBuilder();
        // The body starts with blank lines so the user types above the footer, which lists the app
        // version, the SDK level, the device model and the account email.
        message.append("\n\n\n");
        message.append("-------------------------------------");
        message.append("\nApp version: " + 216 + ";");
        message.append("\nAndroid version: " + Build.VERSION.SDK_INT + ";");
        message.append("\nHardware: " + Build.MODEL + ";");
        message.append("\nAccount: " + container.getUser().getEmail());
        intent.putExtra(Intent.EXTRA_TEXT, message.toString());

        startActivity(Intent.createChooser(intent, this.getString(R.string.send_email)));

        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_settings_item")
                .setLabel("email_us")
                .build());
    }

    public void rateApp() {
        Uri uri = Uri.parse(new StringBuilder().append("market://details?id=").append(currentActivity.getPackageName()).toString());
        Intent goToMarket = new Intent("android.intent.action.VIEW", uri);

        // With NO_HISTORY the store page does not stay in the back stack. MULTIPLE_TASK together
        // with CLEAR_WHEN_TASK_RESET keeps it apart from this app's task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            this.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Web store fallback for devices with no app that handles the market scheme. It
            // carries none of the flags above.
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder().append("http://play.google.com/store/apps/details?id=").append(currentActivity.getPackageName()).toString())));
        }
        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("settings")
                .setAction("click_settings_item")
                .setLabel("rate_app")
                .build());
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes this screen; it always starts the home pager
        // activity.
        Intent startMain = new Intent(this, PagerHomeTabActivity.class);
        startActivity(startMain);
        return;
    }
}
