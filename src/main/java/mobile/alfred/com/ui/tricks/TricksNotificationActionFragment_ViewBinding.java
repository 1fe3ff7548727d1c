/*
 * Copies the fragment's four bound views out of the inflated layout into its fields and clears
 * them again on unbind. findRequiredViewAsType throws if an id is absent or its view has another
 * type.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;

import butterknife.internal.Utils;

public class TricksNotificationActionFragment_ViewBinding implements Unbinder {
  private TricksNotificationActionFragment target;

  @UiThread
  public TricksNotificationActionFragment_ViewBinding(TricksNotificationActionFragment target,
                                                      View source) {
    this.target = target;

    target.layoutUsersEmail = Utils.findRequiredViewAsType(source, R.id.layoutUsersEmail, "field 'layoutUsersEmail'", LinearLayout.class);
    target.toLayout = Utils.findRequiredViewAsType(source, R.id.toLayout, "field 'toLayout'", LinearLayout.class);
    target.usersRecyclerView = Utils.findRequiredViewAsType(source, R.id.users, "field 'usersRecyclerView'", RecyclerView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", CustomEditTextRegular.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    TricksNotificationActionFragment target = this.target;
    // A second unbind throws rather than silently doing nothing, because target is nulled on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutUsersEmail = null;
    target.toLayout = null;
    target.usersRecyclerView = null;
    target.editText = null;
  }
}
