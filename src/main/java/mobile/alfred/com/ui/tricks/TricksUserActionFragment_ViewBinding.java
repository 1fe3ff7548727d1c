package mobile.alfred.com.ui.tricks;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import unnamed.ViewFinder;

public class TricksUserActionFragment_ViewBinding implements Unbinder {
  private TricksUserActionFragment target;

  @UiThread
  public TricksUserActionFragment_ViewBinding(TricksUserActionFragment target, View source) {
    this.target = target;

    target.spinnerState = ViewFinder.findRequiredViewAsType(source, R.id.spinnerState, "field 'spinnerState'", Spinner.class);
    target.recyclerView = ViewFinder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.selectAll = ViewFinder.findRequiredViewAsType(source, R.id.selectAll, "field 'selectAll'", CustomTextViewRegular.class);
  }
}
