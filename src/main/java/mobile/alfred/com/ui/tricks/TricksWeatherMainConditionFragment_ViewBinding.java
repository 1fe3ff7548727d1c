/*
 * Fills TricksWeatherMainConditionFragment's specificDay and daysOfTheWeek fields from the view
 * passed in, and clears them on unbind.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;

import butterknife.internal.Utils;

public class TricksWeatherMainConditionFragment_ViewBinding implements Unbinder {
  private TricksWeatherMainConditionFragment target;

  /**
   * Both lookups are required; a missing id or a view that is not a RelativeLayout makes
   * construction throw.
   */
  @UiThread
  public TricksWeatherMainConditionFragment_ViewBinding(TricksWeatherMainConditionFragment target,
      View source) {
    this.target = target;

    target.specificDay = Utils.findRequiredViewAsType(source, R.id.specificDay, "field 'specificDay'", RelativeLayout.class);
    target.daysOfTheWeek = Utils.findRequiredViewAsType(source, R.id.daysOfTheWeek, "field 'daysOfTheWeek'", RelativeLayout.class);
  }

  /**
   * A second call throws IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    TricksWeatherMainConditionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.specificDay = null;
    target.daysOfTheWeek = null;
  }
}
