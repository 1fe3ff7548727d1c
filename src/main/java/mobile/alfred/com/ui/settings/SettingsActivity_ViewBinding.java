package mobile.alfred.com.ui.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import unnamed.ViewFinder;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    // Kept so the binding still refers to the activity it filled.
    this.target = target;

    // Each lookup casts the view with this id to the given class, so the layout's view type must
    // match. The string names the field it fills.
    target.homeSettings = ViewFinder.findRequiredViewAsType(source, R.id.homeSettings, "field 'homeSettings'", RelativeLayout.class);
    target.accountSetting = ViewFinder.findRequiredViewAsType(source, R.id.accountSetting, "field 'accountSetting'", RelativeLayout.class);
    target.connectedAccounts = ViewFinder.findRequiredViewAsType(source, R.id.connectedAccounts, "field 'connectedAccounts'", RelativeLayout.class);
    target.connectedDevicesGuide = ViewFinder.findRequiredViewAsType(source, R.id.connectedDevicesGuide, "field 'connectedDevicesGuide'", RelativeLayout.class);
    target.voiceControlGuide = ViewFinder.findRequiredViewAsType(source, R.id.voiceControlGuide, "field 'voiceControlGuide'", RelativeLayout.class);
    target.rateOurApp = ViewFinder.findRequiredViewAsType(source, R.id.rateOurApp, "field 'rateOurApp'", RelativeLayout.class);
    target.emailUs = ViewFinder.findRequiredViewAsType(source, R.id.emailUs, "field 'emailUs'", RelativeLayout.class);
    target.aboutUs = ViewFinder.findRequiredViewAsType(source, R.id.aboutUs, "field 'aboutUs'", RelativeLayout.class);
    target.shareOnFacebook = ViewFinder.findRequiredViewAsType(source, R.id.shareOnFacebook, "field 'shareOnFacebook'", RelativeLayout.class);
    target.shareOnTwitter = ViewFinder.findRequiredViewAsType(source, R.id.shareOnTwitter, "field 'shareOnTwitter'", RelativeLayout.class);
    target.followUsOnTwitter = ViewFinder.findRequiredViewAsType(source, R.id.followUsOnTwitter, "field 'followUsOnTwitter'", RelativeLayout.class);
    // Unlike the rows above, logout must be a CustomTextViewRegular in the layout, not a
    // RelativeLayout.
    target.logout = ViewFinder.findRequiredViewAsType(source, R.id.logout, "field 'logout'", CustomTextViewRegular.class);
  }
}
