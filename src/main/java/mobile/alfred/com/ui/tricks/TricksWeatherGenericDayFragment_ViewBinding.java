package mobile.alfred.com.ui.tricks;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import unnamed.ViewFinder;

public class TricksWeatherGenericDayFragment_ViewBinding implements Unbinder {
  private TricksWeatherGenericDayFragment target;

  @UiThread
  public TricksWeatherGenericDayFragment_ViewBinding(TricksWeatherGenericDayFragment target,
      View source) {
    this.target = target;

    // Renaming a field or id in the fragment or layout requires the matching change on these
    // lines.
    target.daysOfWeek = ViewFinder.findRequiredViewAsType(source, R.id.daysOfWeek, "field 'daysOfWeek'", RelativeLayout.class);
    target.chosenDays = ViewFinder.findRequiredViewAsType(source, R.id.chosenDays, "field 'chosenDays'", CustomTextViewRegular.class);
    target.switchRepeat = ViewFinder.findRequiredViewAsType(source, R.id.switchRepeat, "field 'switchRepeat'", Switch.class);
    target.timeFrame = ViewFinder.findRequiredViewAsType(source, R.id.timeFrame, "field 'timeFrame'", RelativeLayout.class);
    target.chosenTF = ViewFinder.findRequiredViewAsType(source, R.id.chosenTF, "field 'chosenTF'", CustomTextViewRegular.class);
    target.checkAt = ViewFinder.findRequiredViewAsType(source, R.id.checkAt, "field 'checkAt'", RelativeLayout.class);
    target.chosenCheckAt = ViewFinder.findRequiredViewAsType(source, R.id.chosenCheckAt, "field 'chosenCheckAt'", CustomTextViewRegular.class);
    target.location = ViewFinder.findRequiredViewAsType(source, R.id.location, "field 'location'", RelativeLayout.class);
    target.chosenLocation = ViewFinder.findRequiredViewAsType(source, R.id.chosenLocation, "field 'chosenLocation'", CustomTextViewRegular.class);
    target.weather = ViewFinder.findRequiredViewAsType(source, R.id.weather, "field 'weather'", RelativeLayout.class);
    target.chosenWeather = ViewFinder.findRequiredViewAsType(source, R.id.chosenWeather, "field 'chosenWeather'", CustomTextViewRegular.class);
  }
}
