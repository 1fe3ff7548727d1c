/*
 * Copies listActions from the inflated layout into the sort fragment and sets it back to null on
 * unbind. A second unbind throws IllegalStateException because target has already been cleared.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;

import butterknife.internal.Utils;

public class TricksSortActionsFragment_ViewBinding implements Unbinder {
  private TricksSortActionsFragment target;

  @UiThread
  public TricksSortActionsFragment_ViewBinding(TricksSortActionsFragment target, View source) {
    this.target = target;

    target.listActions = Utils.findRequiredViewAsType(source, R.id.listActions, "field 'listActions'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    TricksSortActionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listActions = null;
  }
}
