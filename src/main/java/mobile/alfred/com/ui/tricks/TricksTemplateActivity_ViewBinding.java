/*
 * Binds and releases the views of TricksTemplateActivity for ButterKnife. The constructor looks up
 * each annotated field by its view id in the given root view, and unbind sets the same fields back
 * to null. ButterKnife.bind(activity) in onCreate creates this binding, so the fields can be used
 * right after that call.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;

import butterknife.internal.Utils;

public class TricksTemplateActivity_ViewBinding implements Unbinder {
    private TricksTemplateActivity target;

    @UiThread
    public TricksTemplateActivity_ViewBinding(TricksTemplateActivity target, View source) {
        this.target = target;

        // Each lookup requires the id to exist with the stated type, so a layout that lacks one of
        // these views fails at bind time rather than later.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.loadingTemplates = Utils.findRequiredViewAsType(source, R.id.loadingTemplates, "field 'loadingTemplates'", RelativeLayout.class);
        target.autoTextComplete = Utils.findRequiredViewAsType(source, R.id.auto_text_complete, "field 'autoTextComplete'", CustomEditTextRegular.class);
        target.recyclerViewSelectedTags = Utils.findRequiredViewAsType(source, R.id.selectedTags, "field 'recyclerViewSelectedTags'", RecyclerView.class);

        target.rLfilter = Utils.findRequiredViewAsType(source, R.id.RLfilter, "field 'rLfilter'", LinearLayout.class);
        target.progressMore = Utils.findRequiredViewAsType(source, R.id.progressMore, "field 'progressMore'", LinearLayout.class);
        target.noTemplates = Utils.findRequiredViewAsType(source, R.id.noTemplates, "field 'noTemplates'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TricksTemplateActivity target = this.target;
        // Clearing target on the first call makes a second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.loadingTemplates = null;
        target.autoTextComplete = null;
        target.recyclerViewSelectedTags = null;

        target.rLfilter = null;
        target.progressMore = null;
        target.noTemplates = null;
    }
}
