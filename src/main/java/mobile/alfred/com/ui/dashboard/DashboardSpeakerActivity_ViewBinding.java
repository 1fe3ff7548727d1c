/*
 * Binds twelve views from the given source view into fields of a DashboardSpeakerActivity, and
 * unbinds them on request, through Butterknife's Unbinder contract. The constructor looks up each
 * view by id and assigns it, and unbind later clears those same fields. The binding holds the
 * target only between these two calls.
 */
package mobile.alfred.com.ui.dashboard;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

/**
 * Several fields are bound to ids with different names: nameView comes from deviceNameView,
 * reloadData from options, backArrow from imageView27. A maintainer renaming layout ids must edit
 * these lookups.
 */
public class DashboardSpeakerActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null afterwards marks the binding as spent.
     */
    private DashboardSpeakerActivity target;

    @UiThread
    public DashboardSpeakerActivity_ViewBinding(DashboardSpeakerActivity target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType throws if the id is absent or the view has another type, so
        // a layout missing any of these twelve views fails here, naming the field in the quoted
        // description.
        target.fastUp = Utils.findRequiredViewAsType(source, R.id.fastUp, "field 'fastUp'", ImageView.class);
        target.fastDown = Utils.findRequiredViewAsType(source, R.id.fastDown, "field 'fastDown'", ImageView.class);
        target.noDevices = Utils.findRequiredViewAsType(source, R.id.noDevices, "field 'noDevices'", RelativeLayout.class);
        target.messages = Utils.findRequiredViewAsType(source, R.id.messages, "field 'messages'", RecyclerView.class);
        target.synchronizing = Utils.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'",
                CustomTextViewLightItalic.class);
        target.customNameView = Utils.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
        target.roomView = Utils.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
        target.reloadData = Utils.findRequiredViewAsType(source, R.id.options, "field 'reloadData'", ImageView.class);
        target.backArrow = Utils.findRequiredViewAsType(source, R.id.imageView27, "field 'backArrow'", ImageView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        DashboardSpeakerActivity target = this.target;
        // A second unbind call fails fast here instead of silently nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing every bound field stops the activity from keeping references to its views after
        // unbind.
        target.fastUp = null;
        target.fastDown = null;
        target.noDevices = null;
        target.messages = null;
        target.synchronizing = null;
        target.customNameView = null;
        target.nameView = null;
        target.roomView = null;
        target.mainLayout = null;
        target.reloadData = null;
        target.backArrow = null;
        target.swipeRefreshLayout = null;

        this.target = null;
    }
}
