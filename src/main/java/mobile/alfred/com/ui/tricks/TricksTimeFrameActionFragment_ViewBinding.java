/*
 * Binds and releases the four views of TricksTimeFrameActionFragment for ButterKnife. The
 * constructor looks up each field by id in the fragment's inflated root, which
 * ButterKnife.bind(this, rootView) passes in from onCreateView, and unbind sets them back to null.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class TricksTimeFrameActionFragment_ViewBinding implements Unbinder {
    private TricksTimeFrameActionFragment target;

    @UiThread
    public TricksTimeFrameActionFragment_ViewBinding(TricksTimeFrameActionFragment target, View source) {
        this.target = target;

        // Each lookup requires a view of the given type under that id, so a layout that doesn't
        // match fails when binding.
        target.fromLayout = Utils.findRequiredViewAsType(source, R.id.fromLayout, "field 'fromLayout'", RelativeLayout.class);
        target.fromText = Utils.findRequiredViewAsType(source, R.id.fromText, "field 'fromText'", CustomTextViewRegular.class);
        target.toLayout = Utils.findRequiredViewAsType(source, R.id.toLayout, "field 'toLayout'", RelativeLayout.class);
        target.toText = Utils.findRequiredViewAsType(source, R.id.toText, "field 'toText'", CustomTextViewRegular.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TricksTimeFrameActionFragment target = this.target;
        // Clearing target on the first call makes a second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fromLayout = null;
        target.fromText = null;
        target.toLayout = null;
        target.toText = null;
    }
}
