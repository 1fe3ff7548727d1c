package mobile.alfred.com.ui.tricks;

import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import unnamed.ViewFinder;

public class TricksFaceRecognitionConditionFragment_ViewBinding implements Unbinder {
  private TricksFaceRecognitionConditionFragment target;

  @UiThread
  public TricksFaceRecognitionConditionFragment_ViewBinding(
      TricksFaceRecognitionConditionFragment target, View source) {
    this.target = target;

    target.rrFaceDetected = ViewFinder.findRequiredViewAsType(source, R.id.rrFaceDetected, "field 'rrFaceDetected'", RelativeLayout.class);
    target.rrUnknownFaceDetected = ViewFinder.findRequiredViewAsType(source, R.id.rrUnknownFaceDetected, "field 'rrUnknownFaceDetected'", RelativeLayout.class);
    target.spunta = ViewFinder.findRequiredViewAsType(source, R.id.spunta, "field 'spunta'", ImageView.class);
    // The field name and the id differ here: switchAnyTime is bound to switchTimeSlot.
    target.switchAnyTime = ViewFinder.findRequiredViewAsType(source, R.id.switchTimeSlot, "field 'switchAnyTime'", SwitchCompat.class);
    target.timeSlot = ViewFinder.findRequiredViewAsType(source, R.id.timeSlot, "field 'timeSlot'", LinearLayout.class);
    target.chooseFrom = ViewFinder.findRequiredViewAsType(source, R.id.chooseFrom, "field 'chooseFrom'", CustomTextViewRegular.class);
    target.chooseTo = ViewFinder.findRequiredViewAsType(source, R.id.chooseTo, "field 'chooseTo'", CustomTextViewRegular.class);
    // noCompatibleDevices is bound to R.id.noFaces, so look for the id, not the field name.
    target.noCompatibleDevices = ViewFinder.findRequiredViewAsType(source, R.id.noFaces, "field 'noCompatibleDevices'", RelativeLayout.class);
    target.restOfLayout = ViewFinder.findRequiredViewAsType(source, R.id.restOfLayout, "field 'restOfLayout'", LinearLayout.class);
    target.person = ViewFinder.findRequiredViewAsType(source, R.id.person, "field 'person'", CustomTextViewRegular.class);
  }
}
