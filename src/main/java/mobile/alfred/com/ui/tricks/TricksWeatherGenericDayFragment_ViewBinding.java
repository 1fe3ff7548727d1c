/*
 * Looks up eleven views of TricksWeatherGenericDayFragment's layout by id and stores them in that
 * fragment's fields, then sets them back to null on unbind. Five RelativeLayouts (daysOfWeek,
 * timeFrame, checkAt, location, weather) are each followed by a CustomTextViewRegular (chosenDays,
 * chosenTF, chosenCheckAt, chosenLocation, chosenWeather), and switchRepeat is a Switch.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class TricksWeatherGenericDayFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null value afterwards is how unbind detects a
   * repeated call.
   */
  private TricksWeatherGenericDayFragment target;

  /**
   * Every lookup is required. A missing id or a view of another class makes construction throw, so
   * all eleven ids must exist in the view passed as source.
   */
  @UiThread
  public TricksWeatherGenericDayFragment_ViewBinding(TricksWeatherGenericDayFragment target,
      View source) {
    this.target = target;

    target.daysOfWeek = Utils.findRequiredViewAsType(source, R.id.daysOfWeek, "field 'daysOfWeek'", RelativeLayout.class);
    target.chosenDays = Utils.findRequiredViewAsType(source, R.id.chosenDays, "field 'chosenDays'", CustomTextViewRegular.class);
    target.switchRepeat = Utils.findRequiredViewAsType(source, R.id.switchRepeat, "field 'switchRepeat'", Switch.class);
    target.timeFrame = Utils.findRequiredViewAsType(source, R.id.timeFrame, "field 'timeFrame'", RelativeLayout.class);
    target.chosenTF = Utils.findRequiredViewAsType(source, R.id.chosenTF, "field 'chosenTF'", CustomTextViewRegular.class);
    target.checkAt = Utils.findRequiredViewAsType(source, R.id.checkAt, "field 'checkAt'", RelativeLayout.class);
    target.chosenCheckAt = Utils.findRequiredViewAsType(source, R.id.chosenCheckAt, "field 'chosenCheckAt'", CustomTextViewRegular.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", RelativeLayout.class);
    target.chosenLocation = Utils.findRequiredViewAsType(source, R.id.chosenLocation, "field 'chosenLocation'", CustomTextViewRegular.class);
    target.weather = Utils.findRequiredViewAsType(source, R.id.weather, "field 'weather'", RelativeLayout.class);
    target.chosenWeather = Utils.findRequiredViewAsType(source, R.id.chosenWeather, "field 'chosenWeather'", CustomTextViewRegular.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy keeps the target reachable after this.target is nulled, so its fields can
    // still be cleared.
    TricksWeatherGenericDayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.daysOfWeek = null;
    target.chosenDays = null;
    target.switchRepeat = null;
    target.timeFrame = null;
    target.chosenTF = null;
    target.checkAt = null;
    target.chosenCheckAt = null;
    target.location = null;
    target.chosenLocation = null;
    target.weather = null;
    target.chosenWeather = null;
  }
}
