/*
 * Assigns TricksActivity's pager field from the layout, requiring a CustomViewPager with that id,
 * and unbind nulls the field again. Unbind works only once; a second call throws because the
 * target reference has already been cleared.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomViewPager;

import butterknife.internal.Utils;

public class TricksActivity_ViewBinding implements Unbinder {
  private TricksActivity target;

  @UiThread
  public TricksActivity_ViewBinding(TricksActivity target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", CustomViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TricksActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
  }
}
