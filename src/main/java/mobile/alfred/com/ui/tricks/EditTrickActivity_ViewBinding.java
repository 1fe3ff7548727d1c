/*
 * Connects EditTrickActivity's @BindView fields to the views in its layout, and clears them again
 * on unbind.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class EditTrickActivity_ViewBinding implements Unbinder {
  private EditTrickActivity target;

  @UiThread
  public EditTrickActivity_ViewBinding(EditTrickActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the given
    // type, so a wrong layout fails at bind time.
    target.imageTrick = Utils.findRequiredViewAsType(source, R.id.imageTrick, "field 'imageTrick'", ImageView.class);
    target.editImage = Utils.findRequiredViewAsType(source, R.id.editImage, "field 'editImage'", CustomTextViewRegular.class);
    target.nameTrick = Utils.findRequiredViewAsType(source, R.id.nameTrick, "field 'nameTrick'", CustomEditTextRegular.class);
    target.descriptionTrick = Utils.findRequiredViewAsType(source, R.id.descriptionTrick, "field 'descriptionTrick'", CustomEditTextRegular.class);
    target.saveTrick = Utils.findRequiredViewAsType(source, R.id.saveTrick, "field 'saveTrick'", CustomButtonSemiBold.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditTrickActivity target = this.target;
    // A second unbind throws instead of passing silently, because the target is set to null on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageTrick = null;
    target.editImage = null;
    target.nameTrick = null;
    target.descriptionTrick = null;
    target.saveTrick = null;
  }
}
