package mobile.alfred.com.ui.dashboard.doorbell_activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;

import unnamed.ViewFinder;

public class LinkedChimesDoorbellActivity_ViewBinding implements Unbinder {
  private LinkedChimesDoorbellActivity target;

  @UiThread
  public LinkedChimesDoorbellActivity_ViewBinding(LinkedChimesDoorbellActivity target, View source) {
    this.target = target;

    target.recyclerViewChimes = ViewFinder.findRequiredViewAsType(source, R.id.cardList, "field 'recyclerViewChimes'", RecyclerView.class);
    target.noChime = ViewFinder.findRequiredViewAsType(source, R.id.noChime, "field 'noChime'", RelativeLayout.class);
  }

}
