/*
 * Connects DeviceStatusDoorbellActivity's annotated fields to views inside a source view, and
 * clears them again on unbind. Utils.findRequiredViewAsType throws if a view id is missing or the
 * view has a different type, and the quoted field name goes into its error message. unbind nulls
 * all six fields and forgets the target, so a second call throws IllegalStateException.
 */
package mobile.alfred.com.ui.dashboard.doorbell_activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class DeviceStatusDoorbellActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which also marks the binding as already cleared.
   */
  private DeviceStatusDoorbellActivity target;

  @UiThread
  public DeviceStatusDoorbellActivity_ViewBinding(DeviceStatusDoorbellActivity target, View source) {
    this.target = target;

    target.updatedAtLayout = Utils.findRequiredViewAsType(source, R.id.updatedAtLayout, "field 'updatedAtLayout'", RelativeLayout.class);
    target.wifi_name = Utils.findRequiredViewAsType(source, R.id.wifi_name, "field 'wifi_name'", CustomTextViewRegular.class);
    target.latest_signal_category = Utils.findRequiredViewAsType(source, R.id.latest_signal_category, "field 'latest_signal_category'", CustomTextViewRegular.class);
    target.updated_at = Utils.findRequiredViewAsType(source, R.id.updated_at, "field 'updated_at'", CustomTextViewRegular.class);
    target.firmware = Utils.findRequiredViewAsType(source, R.id.firmware, "field 'firmware'", CustomTextViewRegular.class);
    target.firmware_out_of_date = Utils.findRequiredViewAsType(source, R.id.firmware_out_of_date, "field 'firmware_out_of_date'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceStatusDoorbellActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are nulled, so a repeated unbind hits the check
    // above instead of writing to the activity again.
    this.target = null;

    target.updatedAtLayout = null;
    target.wifi_name = null;
    target.latest_signal_category = null;
    target.updated_at = null;
    target.firmware = null;
    target.firmware_out_of_date = null;
  }
}
