/*
 * Fills the ten view fields of TricksFaceRecognitionConditionFragment from the given root view,
 * looking each one up by id with a type check, and sets all ten back to null in unbind. unbind may
 * run only once per binding.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class TricksFaceRecognitionConditionFragment_ViewBinding implements Unbinder {
  private TricksFaceRecognitionConditionFragment target;

  @UiThread
  public TricksFaceRecognitionConditionFragment_ViewBinding(
      TricksFaceRecognitionConditionFragment target, View source) {
    this.target = target;

    target.rrFaceDetected = Utils.findRequiredViewAsType(source, R.id.rrFaceDetected, "field 'rrFaceDetected'", RelativeLayout.class);
    target.rrUnknownFaceDetected = Utils.findRequiredViewAsType(source, R.id.rrUnknownFaceDetected, "field 'rrUnknownFaceDetected'", RelativeLayout.class);
    target.spunta = Utils.findRequiredViewAsType(source, R.id.spunta, "field 'spunta'", ImageView.class);
    // The switch field is bound to the id switchTimeSlot, so the field name and the id differ.
    // When the fragment's switchAnyTime is checked, any time is allowed.
    target.switchAnyTime = Utils.findRequiredViewAsType(source, R.id.switchTimeSlot, "field 'switchAnyTime'", SwitchCompat.class);
    target.timeSlot = Utils.findRequiredViewAsType(source, R.id.timeSlot, "field 'timeSlot'", LinearLayout.class);
    target.chooseFrom = Utils.findRequiredViewAsType(source, R.id.chooseFrom, "field 'chooseFrom'", CustomTextViewRegular.class);
    target.chooseTo = Utils.findRequiredViewAsType(source, R.id.chooseTo, "field 'chooseTo'", CustomTextViewRegular.class);
    // noCompatibleDevices is bound to the noFaces view, which onViewCreated shows when onCreate
    // found no matching device.
    target.noCompatibleDevices = Utils.findRequiredViewAsType(source, R.id.noFaces, "field 'noCompatibleDevices'", RelativeLayout.class);
    target.restOfLayout = Utils.findRequiredViewAsType(source, R.id.restOfLayout, "field 'restOfLayout'", LinearLayout.class);
    // Every field is looked up before any is used, so a layout missing one of these ids fails at
    // bind time and not later in a listener.
    target.person = Utils.findRequiredViewAsType(source, R.id.person, "field 'person'", CustomTextViewRegular.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TricksFaceRecognitionConditionFragment target = this.target;
    // The target is copied into a local variable before being cleared, so a second unbind sees
    // null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means a listener that reaches them after unbind gets null rather than a
    // view from the destroyed layout.
    target.rrFaceDetected = null;
    target.rrUnknownFaceDetected = null;
    target.spunta = null;
    target.switchAnyTime = null;
    target.timeSlot = null;
    target.chooseFrom = null;
    target.chooseTo = null;
    target.noCompatibleDevices = null;
    target.restOfLayout = null;
    target.person = null;
  }
}
