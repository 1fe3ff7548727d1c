/*
 * Binds the fragment's delayLayout and delayText fields to views found by id under the given root
 * view, and sets both back to null in unbind. unbind may run only once.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class TricksExceptionTimePageFragment_ViewBinding implements Unbinder {
  private TricksExceptionTimePageFragment target;

  @UiThread
  public TricksExceptionTimePageFragment_ViewBinding(TricksExceptionTimePageFragment target,
      View source) {
    this.target = target;

    // Each lookup must find a view of the stated type; a missing or mismatched view fails here,
    // and the quoted field name appears in the error.
    target.delayLayout = Utils.findRequiredViewAsType(source, R.id.delayLayout, "field 'delayLayout'", RelativeLayout.class);
    target.delayText = Utils.findRequiredViewAsType(source, R.id.delayText, "field 'delayText'", CustomTextViewRegular.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TricksExceptionTimePageFragment target = this.target;
    // A second unbind throws, because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.delayLayout = null;
    target.delayText = null;
  }
}
