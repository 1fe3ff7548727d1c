/*
 * Binds EditImageTrickActivity's views for ButterKnife: the constructor finds recyclerView and
 * saveTrick in source and stores them in the target's fields, failing if either is missing or of
 * another type. unbind clears those fields and the target.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;

import butterknife.internal.Utils;

public class EditImageTrickActivity_ViewBinding implements Unbinder {
    private EditImageTrickActivity target;

    @UiThread
    public EditImageTrickActivity_ViewBinding(EditImageTrickActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.saveTrick = Utils.findRequiredViewAsType(source, R.id.saveTrick, "field 'saveTrick'", CustomButtonSemiBold.class);
    }

    @Override
    public void unbind() {
        // A second unbind does nothing, because target is null after the first.
        if (target == null) {
            return;
        }
        target.recyclerView = null;
        target.saveTrick = null;
        target = null;
    }

}
