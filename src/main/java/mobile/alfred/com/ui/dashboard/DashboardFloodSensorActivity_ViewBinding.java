/*
 * Connects the flood sensor dashboard's annotated view fields to the views of a layout. The
 * constructor looks up each id under source, checks the view's type and stores it on the target.
 * unbind nulls the same fields so the activity no longer holds the views. Each instance binds one
 * target and can be unbound only once.
 */
package mobile.alfred.com.ui.dashboard;

import android.support.annotation.CallSuper;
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

import butterknife.internal.Utils;

public class DashboardFloodSensorActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here is how a second unbind is detected.
   */
  private DashboardFloodSensorActivity target;

  /**
   * Runs on the UI thread after the layout exists, since every lookup is required to succeed.
   */
  @UiThread
  public DashboardFloodSensorActivity_ViewBinding(DashboardFloodSensorActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the quoted field when the id is absent
    // from source or the view has another type.
    target.listViewSettings = Utils.findRequiredViewAsType(source, R.id.listViewSettings, "field 'listViewSettings'", ListView.class);
    target.statusFlood = Utils.findRequiredViewAsType(source, R.id.statusFlood, "field 'statusFlood'", CustomTextViewRegular.class);
    target.lastMeasurement = Utils.findRequiredViewAsType(source, R.id.lastMeasurement, "field 'lastMeasurement'", CustomTextViewRegular.class);
    target.localEnabled = Utils.findRequiredViewAsType(source, R.id.localEnabled, "field 'localEnabled'", LinearLayout.class);
    target.synchronizing = Utils.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
    target.roomView = Utils.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
    target.customNameView = Utils.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
    // Field names and ids differ here: imageSensor comes from imageWindow, and backArrow from
    // imageView27.
    target.imageSensor = Utils.findRequiredViewAsType(source, R.id.imageWindow, "field 'imageSensor'", ImageView.class);
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.imageView27, "field 'backArrow'", ImageView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    target.layoutDeviceOffline = Utils.findRequiredViewAsType(source, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.options = Utils.findRequiredViewAsType(source, R.id.options, "field 'options'", ImageView.class);
    target.localDevice = Utils.findRequiredViewAsType(source, R.id.localDevice, "field 'localDevice'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardFloodSensorActivity target = this.target;
    // A second call throws instead of clearing again; the target reference is dropped before its
    // fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewSettings = null;
    target.statusFlood = null;
    target.lastMeasurement = null;
    target.localEnabled = null;
    target.synchronizing = null;
    target.nameView = null;
    target.roomView = null;
    target.customNameView = null;
    target.imageSensor = null;
    target.backArrow = null;
    target.mainLayout = null;
    target.layoutDeviceOffline = null;
    target.swipeRefreshLayout = null;
    target.options = null;
    target.localDevice = null;
  }
}
