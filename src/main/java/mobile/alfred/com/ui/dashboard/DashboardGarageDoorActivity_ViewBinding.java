/*
 * Fills the activity's bound view fields by looking up each layout id in the source view and
 * casting it to the field's type, and sets them back to null on unbind. ButterKnife.bind(this) in
 * the activity's onCreate creates an instance of this class for that activity, so the views exist
 * before readIntentExtras writes to them.
 */
package mobile.alfred.com.ui.dashboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

import butterknife.internal.Utils;

public class DashboardGarageDoorActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
     */
    private DashboardGarageDoorActivity target;

    @UiThread
    public DashboardGarageDoorActivity_ViewBinding(DashboardGarageDoorActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException when the id is missing or the view
        // has the wrong type; the description string names the field, because several ids differ
        // from the field names, such as serranda for shutter.
        target.backArrow = Utils.findRequiredViewAsType(source, R.id.imageView27, "field 'backArrow'", ImageView.class);
        target.synchronizing = Utils.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
        target.layoutDeviceOffline = Utils.findRequiredViewAsType(source, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
        target.customNameView = Utils.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
        target.roomView = Utils.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.openGarageDoor = Utils.findRequiredViewAsType(source, R.id.openBtn, "field 'openGarageDoor'", CustomTextViewSemiBold.class);
        target.closeGarageDoor = Utils.findRequiredViewAsType(source, R.id.closeBtn, "field 'closeGarageDoor'", CustomTextViewSemiBold.class);
        target.shutter = Utils.findRequiredViewAsType(source, R.id.serranda, "field 'shutter'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local and the field cleared before the views are nulled, so a
        // second unbind throws instead of clearing again.
        DashboardGarageDoorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity's view fields are null, so any later use of them in the activity
        // throws NullPointerException.
        target.backArrow = null;
        target.synchronizing = null;
        target.layoutDeviceOffline = null;
        target.customNameView = null;
        target.nameView = null;
        target.roomView = null;
        target.mainLayout = null;
        target.swipeRefreshLayout = null;
        target.openGarageDoor = null;
        target.closeGarageDoor = null;
        target.shutter = null;
    }
}
