/*
 * ButterKnife binding for TricksIFTTTFragment: the constructor finds the view with id text in the
 * inflated layout and stores it in the fragment's text field, and unbind clears it.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.R;
import android.view.View;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class TricksIFTTTFragment_ViewBinding implements Unbinder {
  private TricksIFTTTFragment target;

  @UiThread
  public TricksIFTTTFragment_ViewBinding(TricksIFTTTFragment target, View source) {
    this.target = target;

    // Throws when the view is missing or is not a CustomTextViewRegular.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", CustomTextViewRegular.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TricksIFTTTFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
