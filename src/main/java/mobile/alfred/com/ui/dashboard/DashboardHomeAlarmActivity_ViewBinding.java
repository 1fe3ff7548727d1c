package mobile.alfred.com.ui.dashboard;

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

import unnamed.ViewFinder;

public class DashboardHomeAlarmActivity_ViewBinding implements Unbinder {
  private DashboardHomeAlarmActivity target;

  /**
   * Runs on the UI thread. Every lookup is required, so the layout must contain each id with the
   * stated view type.
   */
  @UiThread
  public DashboardHomeAlarmActivity_ViewBinding(DashboardHomeAlarmActivity target, View source) {
    this.target = target;

    target.synchronizing = ViewFinder.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
    target.alarmOnBtn = ViewFinder.findRequiredViewAsType(source, R.id.armBtn, "field 'alarmOnBtn'", ImageButton.class);
    target.alarmOffBtn = ViewFinder.findRequiredViewAsType(source, R.id.disarmBtn, "field 'alarmOffBtn'", ImageButton.class);
    target.soundAlarmBtn = ViewFinder.findRequiredViewAsType(source, R.id.panicModeBtn, "field 'soundAlarmBtn'", ImageButton.class);
    target.nightModeBtn = ViewFinder.findRequiredViewAsType(source, R.id.partialBtn, "field 'nightModeBtn'", ImageButton.class);
    target.alarmStatusTextView = ViewFinder.findRequiredViewAsType(source, R.id.alarmStatusTextView, "field 'alarmStatusTextView'", CustomTextViewSemiBold.class);
    target.descriptionTextView = ViewFinder.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", CustomTextViewSemiBold.class);
    target.layoutDeviceOffline = ViewFinder.findRequiredViewAsType(source, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
    target.customNameView = ViewFinder.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
    target.nameView = ViewFinder.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
    target.roomView = ViewFinder.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
    // mainLayout is a RelativeLayout here. Changing its type in the layout means changing it both
    // here and in the activity field.
    target.mainLayout = ViewFinder.findRequiredViewAsType(source, R.id.relativeLayout22, "field 'mainLayout'", RelativeLayout.class);
    target.backArrow = ViewFinder.findRequiredViewAsType(source, R.id.imageView27, "field 'backArrow'", ImageView.class);
    target.swipeRefreshLayout = ViewFinder.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }
}
