/*
 * Connects LinkedChimesDoorbellActivity's chime list and empty-state fields to views found in a
 * source view, and clears them on unbind. A missing view or a wrong type makes
 * findRequiredViewAsType throw, naming the field. Because the target is nulled on the first
 * unbind, a second call throws IllegalStateException.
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

public class LinkedChimesDoorbellActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which also marks the binding as already cleared.
   */
  private LinkedChimesDoorbellActivity target;

  @UiThread
  public LinkedChimesDoorbellActivity_ViewBinding(LinkedChimesDoorbellActivity target, View source) {
    this.target = target;

    target.recyclerViewChimes = Utils.findRequiredViewAsType(source, R.id.cardList, "field 'recyclerViewChimes'", RecyclerView.class);
    target.noChime = Utils.findRequiredViewAsType(source, R.id.noChime, "field 'noChime'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LinkedChimesDoorbellActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewChimes = null;
    target.noChime = null;
  }
}
