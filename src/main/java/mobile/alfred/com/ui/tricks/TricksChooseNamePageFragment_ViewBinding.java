/*
 * Connects the fragment's annotated view fields to views in an inflated layout, and disconnects
 * them again. The constructor looks up each of the five ids in source and assigns the view to the
 * matching field; unbind nulls all five fields and can run only once per binding.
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

public class TricksChooseNamePageFragment_ViewBinding implements Unbinder {
  private TricksChooseNamePageFragment target;

  /**
   * findRequiredViewAsType throws if an id is missing from source or its view has another type,
   * naming the field in the message.
   */
  @UiThread
  public TricksChooseNamePageFragment_ViewBinding(TricksChooseNamePageFragment target,
      View source) {
    this.target = target;

    target.saveTrick = Utils.findRequiredViewAsType(source, R.id.saveTrick, "field 'saveTrick'", CustomButtonSemiBold.class);
    target.nameTrick = Utils.findRequiredViewAsType(source, R.id.nameTrick, "field 'nameTrick'", CustomEditTextRegular.class);
    target.descriptionTrick = Utils.findRequiredViewAsType(source, R.id.descriptionTrick, "field 'descriptionTrick'", CustomEditTextRegular.class);
    target.editImage = Utils.findRequiredViewAsType(source, R.id.editImage, "field 'editImage'", CustomTextViewRegular.class);
    target.imageTrick = Utils.findRequiredViewAsType(source, R.id.imageTrick, "field 'imageTrick'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TricksChooseNamePageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind call hits the check above and
    // throws.
    this.target = null;

    target.saveTrick = null;
    target.nameTrick = null;
    target.descriptionTrick = null;
    target.editImage = null;
    target.imageTrick = null;
  }
}
