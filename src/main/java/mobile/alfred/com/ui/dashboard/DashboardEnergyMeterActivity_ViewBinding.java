/*
 * Connects the activity's @BindView fields to its layout and disconnects them again.
 * ButterKnife.bind(this) in the activity's onCreate looks this class up by name and creates it.
 * The constructor then finds each view by id in the source view and stores it in the matching
 * field. unbind clears the same fields, and it may run only once.
 */
package mobile.alfred.com.ui.dashboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.hookedonplay.decoviewlib.DecoView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class DashboardEnergyMeterActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind, which sets it back to null; that null is how a second
   * unbind call is detected.
   */
  private DashboardEnergyMeterActivity target;

  @UiThread
  public DashboardEnergyMeterActivity_ViewBinding(DashboardEnergyMeterActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted text
    // names the field in that error. Several ids differ from their field names: dayWatt fills
    // currentWattText, allWatt fills totalDayWattText, and imageView27 fills backArrow.
    target.totalWatts = Utils.findRequiredViewAsType(source, R.id.totalWatts, "field 'totalWatts'", CustomTextViewRegular.class);
    target.currentWattText = Utils.findRequiredViewAsType(source, R.id.dayWatt, "field 'currentWattText'", CustomTextViewRegular.class);
    target.totalDayWattText = Utils.findRequiredViewAsType(source, R.id.allWatt, "field 'totalDayWattText'", CustomTextViewRegular.class);
    target.decoView = Utils.findRequiredViewAsType(source, R.id.dynamicArcView, "field 'decoView'", DecoView.class);
    target.decoViewAll = Utils.findRequiredViewAsType(source, R.id.dynamicArcViewAll, "field 'decoViewAll'", DecoView.class);
    target.synchronizing = Utils.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
    target.layoutDeviceOffline = Utils.findRequiredViewAsType(source, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
    target.customNameView = Utils.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
    target.roomView = Utils.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.imageView27, "field 'backArrow'", ImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardEnergyMeterActivity target = this.target;
    // Calling unbind a second time fails here rather than silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared, so the activity no longer holds references to
    // these views.
    target.totalWatts = null;
    target.currentWattText = null;
    target.totalDayWattText = null;
    target.decoView = null;
    target.decoViewAll = null;
    target.synchronizing = null;
    target.layoutDeviceOffline = null;
    target.customNameView = null;
    target.nameView = null;
    target.roomView = null;
    target.mainLayout = null;
    target.backArrow = null;
    target.swipeRefreshLayout = null;
  }
}
