/*
 * Binds the settings screen's views to fields of a SettingsActivity. The constructor looks up
 * twelve views in a source view by resource id and stores them on the target, and unbind releases
 * them again. Construction must come before unbind, and unbind can run only once per binding.
 */
package mobile.alfred.com.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind, and is null afterwards, which is how a second unbind is
   * detected.
   */
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from source or the view
    // is not of the requested class, so a layout change that drops or retypes one of these views
    // breaks construction instead of leaving a null field.
    target.homeSettings = Utils.findRequiredViewAsType(source, R.id.homeSettings, "field 'homeSettings'", RelativeLayout.class);
    target.accountSetting = Utils.findRequiredViewAsType(source, R.id.accountSetting, "field 'accountSetting'", RelativeLayout.class);
    target.connectedAccounts = Utils.findRequiredViewAsType(source, R.id.connectedAccounts, "field 'connectedAccounts'", RelativeLayout.class);
    target.connectedDevicesGuide = Utils.findRequiredViewAsType(source, R.id.connectedDevicesGuide, "field 'connectedDevicesGuide'", RelativeLayout.class);
    target.voiceControlGuide = Utils.findRequiredViewAsType(source, R.id.voiceControlGuide, "field 'voiceControlGuide'", RelativeLayout.class);
    target.rateOurApp = Utils.findRequiredViewAsType(source, R.id.rateOurApp, "field 'rateOurApp'", RelativeLayout.class);
    target.emailUs = Utils.findRequiredViewAsType(source, R.id.emailUs, "field 'emailUs'", RelativeLayout.class);
    target.aboutUs = Utils.findRequiredViewAsType(source, R.id.aboutUs, "field 'aboutUs'", RelativeLayout.class);
    target.shareOnFacebook = Utils.findRequiredViewAsType(source, R.id.shareOnFacebook, "field 'shareOnFacebook'", RelativeLayout.class);
    target.shareOnTwitter = Utils.findRequiredViewAsType(source, R.id.shareOnTwitter, "field 'shareOnTwitter'", RelativeLayout.class);
    target.followUsOnTwitter = Utils.findRequiredViewAsType(source, R.id.followUsOnTwitter, "field 'followUsOnTwitter'", RelativeLayout.class);
    target.logout = Utils.findRequiredViewAsType(source, R.id.logout, "field 'logout'", CustomTextViewRegular.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // Because target is cleared right after this check, any later call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views.
    target.homeSettings = null;
    target.accountSetting = null;
    target.connectedAccounts = null;
    target.connectedDevicesGuide = null;
    target.voiceControlGuide = null;
    target.rateOurApp = null;
    target.emailUs = null;
    target.aboutUs = null;
    target.shareOnFacebook = null;
    target.shareOnTwitter = null;
    target.followUsOnTwitter = null;
    target.logout = null;
  }
}
