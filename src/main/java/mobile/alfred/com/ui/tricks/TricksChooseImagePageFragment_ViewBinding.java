/*
 * Binds the fragment's recyclerView field to the required RecyclerView with that id in the
 * inflated view, and unbind clears the field so the fragment no longer holds the view.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;

import butterknife.internal.Utils;

public class TricksChooseImagePageFragment_ViewBinding implements Unbinder {
  private TricksChooseImagePageFragment target;

  @UiThread
  public TricksChooseImagePageFragment_ViewBinding(TricksChooseImagePageFragment target,
      View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TricksChooseImagePageFragment target = this.target;
    // The target is cleared right after this check, so unbind can run only once; a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
