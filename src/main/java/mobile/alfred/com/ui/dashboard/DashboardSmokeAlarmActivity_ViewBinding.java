/*
 * Wires the views of the smoke alarm dashboard layout into fields of DashboardSmokeAlarmActivity
 * and releases them again. The constructor looks up each view by id in source and stores it in the
 * matching field of target, and unbind sets the same fields back to null so the activity no longer
 * holds them. unbind is meant to be called once, after the constructor has run.
 */
package mobile.alfred.com.ui.dashboard;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

import butterknife.internal.Utils;

public class DashboardSmokeAlarmActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null afterwards marks the bindings as cleared.
   */
  private DashboardSmokeAlarmActivity target;

  @UiThread
  public DashboardSmokeAlarmActivity_ViewBinding(DashboardSmokeAlarmActivity target, View source) {
    this.target  = target;

    // findRequiredViewAsType throws, naming the field from the quoted description, when the id is
    // missing from source or the view has another type, so every id here must exist in the layout
    // with that type.
    target.listViewSettingsDevice = Utils.findRequiredViewAsType(source, R.id.listViewSettings, "field 'listViewSettingsDevice'", ListView.class);
    target.options = Utils.findRequiredViewAsType(source, R.id.options, "field 'options'", ImageView.class);
    target.arrow_back = Utils.findRequiredViewAsType(source, R.id.imageView27, "field 'arrow_back'", ImageView.class);
    target.customNameView = Utils.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
    target.localDevice = Utils.findRequiredViewAsType(source, R.id.localDevice, "field 'localDevice'", ImageView.class);
    target.localEnabled = Utils.findRequiredViewAsType(source, R.id.localEnabled, "field 'localEnabled'", LinearLayout.class);
    target.synchronizing = Utils.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
    target.roomView = Utils.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
    target.layoutDeviceOffline = Utils.findRequiredViewAsType(source, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.awayBtn  = Utils.findRequiredViewAsType(source, R.id.awayBtn, "field 'awayBtn'", CustomTextViewSemiBold.class);
    target.homeBtn  = Utils.findRequiredViewAsType(source, R.id.homeBtn, "field 'homeBtn'", CustomTextViewSemiBold.class);
    target.wwn      = Utils.findRequiredViewAsType(source, R.id.wwn, "field 'wwn'", ImageView.class);
    target.homeAwayLayout = Utils.findRequiredViewAsType(source, R.id.homeAwayLayout, "field 'homeAwayLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DashboardSmokeAlarmActivity target = this.target;
    // A second call to unbind throws IllegalStateException instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is cleared, so the activity must not use these views
    // after unbind.
    target.listViewSettingsDevice = null;
    target.options = null;
    target.arrow_back = null;
    target.customNameView = null;
    target.localDevice = null;
    target.localEnabled = null;
    target.synchronizing = null;
    target.nameView = null;
    target.roomView = null;
    target.layoutDeviceOffline = null;
    target.mainLayout = null;
    target.swipeRefreshLayout = null;
    target.awayBtn  = null;
    target.homeBtn  = null;
    target.wwn      = null;
    target.homeAwayLayout = null;
  }
}
