package mobile.alfred.com.ui.tricks;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import unnamed.ViewFinder;

public class TricksExceptionTimePageFragment_ViewBinding implements Unbinder {
  private TricksExceptionTimePageFragment target;

  @UiThread
  public TricksExceptionTimePageFragment_ViewBinding(TricksExceptionTimePageFragment target,
      View source) {
    this.target = target;

    target.delayLayout = ViewFinder.findRequiredViewAsType(source, R.id.delayLayout, "field 'delayLayout'", RelativeLayout.class);
    target.delayText = ViewFinder.findRequiredViewAsType(source, R.id.delayText, "field 'delayText'", CustomTextViewRegular.class);
  }
}
