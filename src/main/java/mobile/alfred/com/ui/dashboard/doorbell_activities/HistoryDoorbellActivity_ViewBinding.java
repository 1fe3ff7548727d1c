/*
 * Connects HistoryDoorbellActivity's list and empty-state fields to views found in a source view,
 * and clears them on unbind. A missing view or a wrong type makes findRequiredViewAsType throw,
 * naming the field. Because the target is nulled on the first unbind, a second call throws
 * IllegalStateException.
 */
package mobile.alfred.com.ui.dashboard.doorbell_activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;

import butterknife.internal.Utils;

public class HistoryDoorbellActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which also marks the binding as already cleared.
   */
  private HistoryDoorbellActivity target;

  @UiThread
  public HistoryDoorbellActivity_ViewBinding(HistoryDoorbellActivity target, View source) {
    this.target = target;

    target.recyclerViewHistoryData = Utils.findRequiredViewAsType(source, R.id.cardList, "field 'recyclerViewHistoryData'", RecyclerView.class);
    target.noHistory = Utils.findRequiredViewAsType(source, R.id.noHistory, "field 'noHistory'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryDoorbellActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewHistoryData = null;
    target.noHistory = null;
  }
}
