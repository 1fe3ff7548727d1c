/*
 * Finds twelve views in the layout of TricksWeatherSpecificDayFragment and stores them in that
 * fragment's fields; unbind sets them back to null. Six RelativeLayouts (chooseDay, timeFrame,
 * checkEvery, startingFrom, location, weather) are each paired with a CustomTextViewRegular
 * (chosenDay, chosenTF, chosenCheckEvery, chosenStartingFrom, chosenLocation, chosenWeather).
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class TricksWeatherSpecificDayFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null value marks the binding as already cleared.
   */
  private TricksWeatherSpecificDayFragment target;

  /**
   * Every lookup is required. A layout missing any of the twelve ids, or holding one as another
   * view class, makes the constructor throw before the fragment can use its fields.
   */
  @UiThread
  public TricksWeatherSpecificDayFragment_ViewBinding(TricksWeatherSpecificDayFragment target,
      View source) {
    this.target = target;

    target.chooseDay = Utils.findRequiredViewAsType(source, R.id.chooseDay, "field 'chooseDay'", RelativeLayout.class);
    target.chosenDay = Utils.findRequiredViewAsType(source, R.id.chosenDay, "field 'chosenDay'", CustomTextViewRegular.class);
    target.timeFrame = Utils.findRequiredViewAsType(source, R.id.timeFrame, "field 'timeFrame'", RelativeLayout.class);
    target.chosenTF = Utils.findRequiredViewAsType(source, R.id.chosenTF, "field 'chosenTF'", CustomTextViewRegular.class);
    target.checkEvery = Utils.findRequiredViewAsType(source, R.id.checkEvery, "field 'checkEvery'", RelativeLayout.class);
    target.chosenCheckEvery = Utils.findRequiredViewAsType(source, R.id.chosenCheckEvery, "field 'chosenCheckEvery'", CustomTextViewRegular.class);
    target.startingFrom = Utils.findRequiredViewAsType(source, R.id.startingFrom, "field 'startingFrom'", RelativeLayout.class);
    target.chosenStartingFrom = Utils.findRequiredViewAsType(source, R.id.chosenStartingFrom, "field 'chosenStartingFrom'", CustomTextViewRegular.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", RelativeLayout.class);
    target.chosenLocation = Utils.findRequiredViewAsType(source, R.id.chosenLocation, "field 'chosenLocation'", CustomTextViewRegular.class);
    target.weather = Utils.findRequiredViewAsType(source, R.id.weather, "field 'weather'", RelativeLayout.class);
    target.chosenWeather = Utils.findRequiredViewAsType(source, R.id.chosenWeather, "field 'chosenWeather'", CustomTextViewRegular.class);
  }

  /**
   * The local copy lets the fields be cleared after this.target is nulled; calling unbind twice
   * throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    TricksWeatherSpecificDayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chooseDay = null;
    target.chosenDay = null;
    target.timeFrame = null;
    target.chosenTF = null;
    target.checkEvery = null;
    target.chosenCheckEvery = null;
    target.startingFrom = null;
    target.chosenStartingFrom = null;
    target.location = null;
    target.chosenLocation = null;
    target.weather = null;
    target.chosenWeather = null;
  }
}
