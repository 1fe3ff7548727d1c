/*
 * Connects NewActionFragment's RecyclerView field to the view with id items in the inflated
 * layout, and clears it on unbind.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;

import butterknife.internal.Utils;

public class NewActionFragment_ViewBinding implements Unbinder {
  private NewActionFragment target;

  @UiThread
  public NewActionFragment_ViewBinding(NewActionFragment target, View source) {
    this.target = target;

    target.conditionsActionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.items, "field 'conditionsActionsRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewActionFragment target = this.target;
    // Unbinding twice throws, because the first call sets the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.conditionsActionsRecyclerView = null;
  }
}
