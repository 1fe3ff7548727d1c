package mobile.alfred.com.ui.dashboard.doorbell_activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import unnamed.ViewFinder;

public class DeviceStatusDoorbellActivity_ViewBinding implements Unbinder {
  private DeviceStatusDoorbellActivity target;

  @UiThread
  public DeviceStatusDoorbellActivity_ViewBinding(DeviceStatusDoorbellActivity target, View source) {
    this.target = target;

    // The quoted text names the target field and must be kept in step with it when the field is
    // renamed.
    target.updatedAtLayout = ViewFinder.findRequiredViewAsType(source, R.id.updatedAtLayout, "field 'updatedAtLayout'", RelativeLayout.class);
    target.wifi_name = ViewFinder.findRequiredViewAsType(source, R.id.wifi_name, "field 'wifi_name'", CustomTextViewRegular.class);
    target.latest_signal_category = ViewFinder.findRequiredViewAsType(source, R.id.latest_signal_category, "field 'latest_signal_category'", CustomTextViewRegular.class);
    target.updated_at = ViewFinder.findRequiredViewAsType(source, R.id.updated_at, "field 'updated_at'", CustomTextViewRegular.class);
    target.firmware = ViewFinder.findRequiredViewAsType(source, R.id.firmware, "field 'firmware'", CustomTextViewRegular.class);
    target.firmware_out_of_date = ViewFinder.findRequiredViewAsType(source, R.id.firmware_out_of_date, "field 'firmware_out_of_date'", ImageView.class);
  }

}
