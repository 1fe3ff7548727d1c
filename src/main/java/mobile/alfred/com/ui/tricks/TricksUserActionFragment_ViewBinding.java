/*
 * Fills the three @BindView fields of TricksUserActionFragment from the inflated layout, and
 * clears them again on unbind.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class TricksUserActionFragment_ViewBinding implements Unbinder {
  private TricksUserActionFragment target;

  /**
   * Each lookup is required: an id missing from the layout, or a view of another class, makes
   * construction throw.
   */
  @UiThread
  public TricksUserActionFragment_ViewBinding(TricksUserActionFragment target, View source) {
    this.target = target;

    target.spinnerState = Utils.findRequiredViewAsType(source, R.id.spinnerState, "field 'spinnerState'", Spinner.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.selectAll = Utils.findRequiredViewAsType(source, R.id.selectAll, "field 'selectAll'", CustomTextViewRegular.class);
  }

  /**
   * Fields and target are nulled; a second call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    TricksUserActionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinnerState = null;
    target.recyclerView = null;
    target.selectAll = null;
  }
}
