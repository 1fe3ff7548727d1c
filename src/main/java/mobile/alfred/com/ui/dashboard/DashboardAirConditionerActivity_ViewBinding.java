/*
 * Binds the air conditioner dashboard activity's view fields to views in an inflated layout, and
 * clears them again. The constructor looks up each view by id under source, checks it against the
 * expected type and stores it in the activity's matching field. unbind sets every one of those
 * fields back to null. The activity's layout must already be inflated under source when the
 * constructor runs, and unbind may be called only once per instance.
 */
package mobile.alfred.com.ui.dashboard;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

import butterknife.internal.Utils;

/**
 * One instance serves one activity, from construction until unbind.
 */
public class DashboardAirConditionerActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect a second call.
   */
  private DashboardAirConditionerActivity target;

  /**
   * Must run on the UI thread once the layout is inflated. Each lookup fails at once with the
   * quoted field name in its message if the id is absent or the view has another type, so the
   * layout and the field types must stay in step.
   */
  @UiThread
  public DashboardAirConditionerActivity_ViewBinding(DashboardAirConditionerActivity target,
      View source) {
    this.target = target;

    target.synchronizing = Utils.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
    target.layoutDeviceOffline = Utils.findRequiredViewAsType(source, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
    target.customNameView = Utils.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
    target.roomView = Utils.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main, "field 'mainLayout'", LinearLayout.class);
    // The activity's backArrow field is bound to the view whose id is imageView27.
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.imageView27, "field 'backArrow'", ImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // This is the activity's own view field named target, bound to the temperature view. It is not
    // this binding's target field.
    target.target = Utils.findRequiredViewAsType(source, R.id.temperature, "field 'target'", CustomTextViewBold.class);
    target.unit = Utils.findRequiredViewAsType(source, R.id.unit, "field 'unit'", CustomTextViewBold.class);
    target.ambient = Utils.findRequiredViewAsType(source, R.id.ambient, "field 'ambient'", CustomTextViewRegular.class);
    target.watts = Utils.findRequiredViewAsType(source, R.id.watt, "field 'watts'", CustomTextViewRegular.class);
    target.upFan = Utils.findRequiredViewAsType(source, R.id.fan_up, "field 'upFan'", ImageView.class);
    target.downFan = Utils.findRequiredViewAsType(source, R.id.fan_down, "field 'downFan'", ImageView.class);
    target.onBtn = Utils.findRequiredViewAsType(source, R.id.onBtn, "field 'onBtn'", CustomTextViewSemiBold.class);
    target.offBtn = Utils.findRequiredViewAsType(source, R.id.offBtn, "field 'offBtn'", CustomTextViewSemiBold.class);
    target.fanBtn = Utils.findRequiredViewAsType(source, R.id.fanBtn, "field 'fanBtn'", CustomTextViewSemiBold.class);
    target.coolBtn = Utils.findRequiredViewAsType(source, R.id.coolBtn, "field 'coolBtn'", CustomTextViewSemiBold.class);
    target.ecoBtn = Utils.findRequiredViewAsType(source, R.id.ecoBtn, "field 'ecoBtn'", CustomTextViewSemiBold.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local and then nulled before the fields are cleared, so a second
    // call throws instead of silently succeeding.
    DashboardAirConditionerActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Dropping these references keeps the activity from holding on to views it no longer shows.
    // Activity code must not use these fields after unbind.
    target.synchronizing = null;
    target.layoutDeviceOffline = null;
    target.customNameView = null;
    target.nameView = null;
    target.roomView = null;
    target.mainLayout = null;
    target.backArrow = null;
    target.swipeRefreshLayout = null;
    target.target = null;
    target.unit = null;
    target.ambient = null;
    target.watts = null;
    target.upFan = null;
    target.downFan = null;
    target.onBtn = null;
    target.offBtn = null;
    target.fanBtn = null;
    target.coolBtn = null;
    target.ecoBtn = null;
  }
}
