/*
 * Binds the home alarm screen's views: the constructor finds each of the 14 views by id under the
 * given root and assigns it to the matching package-visible field of the activity, and unbind sets
 * all of those fields back to null. Each entry mirrors a @BindView annotation in
 * DashboardHomeAlarmActivity, so a changed id or view type must change in both places.
 */
package mobile.alfred.com.ui.dashboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

import butterknife.internal.Utils;

public class DashboardHomeAlarmActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind call.
   */
  private DashboardHomeAlarmActivity target;

  @UiThread
  public DashboardHomeAlarmActivity_ViewBinding(DashboardHomeAlarmActivity target, View source) {
    this.target = target;

    // The order of assignment does not matter; each lookup is independent.
    target.synchronizing = Utils.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
    target.alarmOnBtn = Utils.findRequiredViewAsType(source, R.id.armBtn, "field 'alarmOnBtn'", ImageButton.class);
    target.alarmOffBtn = Utils.findRequiredViewAsType(source, R.id.disarmBtn, "field 'alarmOffBtn'", ImageButton.class);
    target.soundAlarmBtn = Utils.findRequiredViewAsType(source, R.id.panicModeBtn, "field 'soundAlarmBtn'", ImageButton.class);
    target.nightModeBtn = Utils.findRequiredViewAsType(source, R.id.partialBtn, "field 'nightModeBtn'", ImageButton.class);
    target.alarmStatusTextView = Utils.findRequiredViewAsType(source, R.id.alarmStatusTextView, "field 'alarmStatusTextView'", CustomTextViewSemiBold.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", CustomTextViewSemiBold.class);
    target.layoutDeviceOffline = Utils.findRequiredViewAsType(source, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
    target.customNameView = Utils.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
    target.roomView = Utils.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout22, "field 'mainLayout'", RelativeLayout.class);
    // The back arrow is bound by the layout id imageView27, not by a descriptive id.
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.imageView27, "field 'backArrow'", ImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardHomeAlarmActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from keeping references to the views; using any of
    // them after unbind throws a NullPointerException.
    target.synchronizing = null;
    target.alarmOnBtn = null;
    target.alarmOffBtn = null;
    target.soundAlarmBtn = null;
    target.nightModeBtn = null;
    target.alarmStatusTextView = null;
    target.descriptionTextView = null;
    target.layoutDeviceOffline = null;
    target.customNameView = null;
    target.nameView = null;
    target.roomView = null;
    target.mainLayout = null;
    target.backArrow = null;
    target.swipeRefreshLayout = null;
  }
}
