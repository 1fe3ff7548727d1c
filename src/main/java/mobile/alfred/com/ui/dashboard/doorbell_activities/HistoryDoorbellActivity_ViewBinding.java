package mobile.alfred.com.ui.dashboard.doorbell_activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;

import unnamed.ViewFinder;

public class HistoryDoorbellActivity_ViewBinding implements Unbinder {
  private HistoryDoorbellActivity target;

  @UiThread
  public HistoryDoorbellActivity_ViewBinding(HistoryDoorbellActivity target, View source) {
    this.target = target;

    target.recyclerViewHistoryData = ViewFinder.findRequiredViewAsType(source, R.id.cardList, "field 'recyclerViewHistoryData'", RecyclerView.class);
    target.noHistory = ViewFinder.findRequiredViewAsType(source, R.id.noHistory, "field 'noHistory'", RelativeLayout.class);
  }

}
