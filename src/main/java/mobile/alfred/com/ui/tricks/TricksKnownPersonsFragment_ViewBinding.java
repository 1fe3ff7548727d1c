/*
 * ButterKnife binding for TricksKnownPersonsFragment: the constructor finds the noFaces layout and
 * the person list in the inflated view and stores them in the fragment, and unbind sets both to
 * null.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;

import butterknife.internal.Utils;

public class TricksKnownPersonsFragment_ViewBinding implements Unbinder {
  private TricksKnownPersonsFragment target;

  @UiThread
  public TricksKnownPersonsFragment_ViewBinding(TricksKnownPersonsFragment target, View source) {
    this.target = target;

    // Each lookup throws when its id is missing or has another view type, so the layout must
    // provide noFaces as a RelativeLayout and list as a RecyclerView.
    target.noFaces = Utils.findRequiredViewAsType(source, R.id.noFaces, "field 'noFaces'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TricksKnownPersonsFragment target = this.target;
    // unbind may run only once; after the first call target is null and a later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noFaces = null;
    target.recyclerView = null;
  }
}
