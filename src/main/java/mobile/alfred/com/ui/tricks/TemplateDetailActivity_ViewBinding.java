/*
 * Connects TemplateDetailActivity's six annotated view fields to the inflated layout. The
 * constructor looks up each id in the source view and assigns it straight into the activity's
 * package-private field, and unbind sets them all back to null.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;

import butterknife.internal.Utils;

public class TemplateDetailActivity_ViewBinding implements Unbinder {
  private TemplateDetailActivity target;

  @UiThread
  public TemplateDetailActivity_ViewBinding(TemplateDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the given field when the id is missing or
    // the view has a different type, so a layout change breaks binding at once instead of leaving
    // a null field.
    target.trickUses = Utils.findRequiredViewAsType(source, R.id.trickUses, "field 'trickUses'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", CustomTextViewBold.class);
    target.shortDescription = Utils.findRequiredViewAsType(source, R.id.shortDescription, "field 'shortDescription'", CustomTextViewBold.class);
    target.addTemplate = Utils.findRequiredViewAsType(source, R.id.addTemplate, "field 'addTemplate'", CustomButtonBold.class);
    target.types = Utils.findRequiredViewAsType(source, R.id.types, "field 'types'", CustomTextViewBold.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateDetailActivity target = this.target;
    // The target is cleared next, so a second unbind call throws here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trickUses = null;
    target.recyclerView = null;
    target.description = null;
    target.shortDescription = null;
    target.addTemplate = null;
    target.types = null;
  }
}
