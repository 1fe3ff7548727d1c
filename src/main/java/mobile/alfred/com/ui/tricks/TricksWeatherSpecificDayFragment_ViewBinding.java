package mobile.alfred.com.ui.tricks;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import unnamed.ViewFinder;

public class TricksWeatherSpecificDayFragment_ViewBinding implements Unbinder {
  private TricksWeatherSpecificDayFragment target;

  @UiThread
  public TricksWeatherSpecificDayFragment_ViewBinding(TricksWeatherSpecificDayFragment target,
      View source) {
    this.target = target;

    // Changing a field name, type or id in the fragment or layout requires changing the matching
    // line here.
    target.chooseDay = ViewFinder.findRequiredViewAsType(source, R.id.chooseDay, "field 'chooseDay'", RelativeLayout.class);
    target.chosenDay = ViewFinder.findRequiredViewAsType(source, R.id.chosenDay, "field 'chosenDay'", CustomTextViewRegular.class);
    target.timeFrame = ViewFinder.findRequiredViewAsType(source, R.id.timeFrame, "field 'timeFrame'", RelativeLayout.class);
    target.chosenTF = ViewFinder.findRequiredViewAsType(source, R.id.chosenTF, "field 'chosenTF'", CustomTextViewRegular.class);
    target.checkEvery = ViewFinder.findRequiredViewAsType(source, R.id.checkEvery, "field 'checkEvery'", RelativeLayout.class);
    target.chosenCheckEvery = ViewFinder.findRequiredViewAsType(source, R.id.chosenCheckEvery, "field 'chosenCheckEvery'", CustomTextViewRegular.class);
    target.startingFrom = ViewFinder.findRequiredViewAsType(source, R.id.startingFrom, "field 'startingFrom'", RelativeLayout.class);
    target.chosenStartingFrom = ViewFinder.findRequiredViewAsType(source, R.id.chosenStartingFrom, "field 'chosenStartingFrom'", CustomTextViewRegular.class);
    target.location = ViewFinder.findRequiredViewAsType(source, R.id.location, "field 'location'", RelativeLayout.class);
    target.chosenLocation = ViewFinder.findRequiredViewAsType(source, R.id.chosenLocation, "field 'chosenLocation'", CustomTextViewRegular.class);
    target.weather = ViewFinder.findRequiredViewAsType(source, R.id.weather, "field 'weather'", RelativeLayout.class);
    target.chosenWeather = ViewFinder.findRequiredViewAsType(source, R.id.chosenWeather, "field 'chosenWeather'", CustomTextViewRegular.class);
  }
}
