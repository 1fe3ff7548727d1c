package mobile.alfred.com.ui.tricks;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;

import unnamed.ViewFinder;

public class TricksWeatherMainConditionFragment_ViewBinding implements Unbinder {
  private TricksWeatherMainConditionFragment target;

  @UiThread
  public TricksWeatherMainConditionFragment_ViewBinding(TricksWeatherMainConditionFragment target,
      View source) {
    this.target = target;

    target.specificDay = ViewFinder.findRequiredViewAsType(source, R.id.specificDay, "field 'specificDay'", RelativeLayout.class);
    target.daysOfTheWeek = ViewFinder.findRequiredViewAsType(source, R.id.daysOfTheWeek, "field 'daysOfTheWeek'", RelativeLayout.class);
  }
}
