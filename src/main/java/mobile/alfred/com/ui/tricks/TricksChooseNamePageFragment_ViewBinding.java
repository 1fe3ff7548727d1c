package mobile.alfred.com.ui.tricks;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import unnamed.ViewFinder;

public class TricksChooseNamePageFragment_ViewBinding implements Unbinder {
  private TricksChooseNamePageFragment target;

  @UiThread
  public TricksChooseNamePageFragment_ViewBinding(TricksChooseNamePageFragment target,
      View source) {
    this.target = target;

    target.saveTrick = ViewFinder.findRequiredViewAsType(source, R.id.saveTrick, "field 'saveTrick'", CustomButtonSemiBold.class);
    target.nameTrick = ViewFinder.findRequiredViewAsType(source, R.id.nameTrick, "field 'nameTrick'", CustomEditTextRegular.class);
    target.descriptionTrick = ViewFinder.findRequiredViewAsType(source, R.id.descriptionTrick, "field 'descriptionTrick'", CustomEditTextRegular.class);
    target.editImage = ViewFinder.findRequiredViewAsType(source, R.id.editImage, "field 'editImage'", CustomTextViewRegular.class);
    target.imageTrick = ViewFinder.findRequiredViewAsType(source, R.id.imageTrick, "field 'imageTrick'", ImageView.class);
  }

}
