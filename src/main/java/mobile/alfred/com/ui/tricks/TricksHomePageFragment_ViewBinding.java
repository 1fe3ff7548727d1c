/*
 * ButterKnife binding for TricksHomePageFragment: the constructor finds the RecyclerView with id
 * listConditionsActions in the inflated view and stores it in the fragment, and unbind clears it.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;

import butterknife.internal.Utils;

public class TricksHomePageFragment_ViewBinding implements Unbinder {
  private TricksHomePageFragment target;

  @UiThread
  public TricksHomePageFragment_ViewBinding(TricksHomePageFragment target, View source) {
    this.target = target;

    // Throws when the view is missing or is not a RecyclerView, so the layout must contain this
    // id.
    target.mainRecyclerView = Utils.findRequiredViewAsType(source, R.id.listConditionsActions, "field 'mainRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TricksHomePageFragment target = this.target;
    // unbind may run only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainRecyclerView = null;
  }
}
