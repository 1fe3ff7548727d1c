/*
 * Fills the @BindView fields of DashboardDoorbellActivity when its ButterKnife.bind(this) runs,
 * and clears them again in unbind. Each of the fourteen annotated fields has one lookup here using
 * the same id as its annotation. A field added in the activity therefore needs a line in both
 * methods.
 */
package mobile.alfred.com.ui.dashboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class DashboardDoorbellActivity_ViewBinding implements Unbinder {
    private DashboardDoorbellActivity target;

    /**
     * Every lookup is required: a missing id or a view of the wrong type throws an
     * IllegalStateException that names the field. Note that nameView comes from deviceNameView,
     * backArrow from imageView27 and swipeRefreshLayout from refresh.
     */
    @UiThread
    public DashboardDoorbellActivity_ViewBinding(DashboardDoorbellActivity target, View source) {
        this.target = target;

        target.seekBarVolume = Utils.findRequiredViewAsType(source, R.id.seekBarVolume, "field 'seekBarVolume'", SeekBar.class);
        target.synchronizing = Utils.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
        target.layoutDeviceOffline = Utils.findRequiredViewAsType(source, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
        target.customNameView = Utils.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
        target.volume = Utils.findRequiredViewAsType(source, R.id.volume, "field 'volume'", CustomTextViewBold.class);
        target.roomView = Utils.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
        target.backArrow = Utils.findRequiredViewAsType(source, R.id.imageView27, "field 'backArrow'", ImageView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.levelBattery = Utils.findRequiredViewAsType(source, R.id.levelBattery, "field 'levelBattery'", CustomTextViewBold.class);
        target.historyButton = Utils.findRequiredViewAsType(source, R.id.historyButton, "field 'historyButton'", ImageView.class);
        target.deviceHealthButton = Utils.findRequiredViewAsType(source, R.id.deviceHealthButton, "field 'deviceHealthButton'", ImageView.class);
        target.linkedChimesButton = Utils.findRequiredViewAsType(source, R.id.linkedChimesButton, "field 'linkedChimesButton'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DashboardDoorbellActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.seekBarVolume = null;
        target.synchronizing = null;
        target.layoutDeviceOffline = null;
        target.customNameView = null;
        target.nameView = null;
        target.volume = null;
        target.roomView = null;
        target.mainLayout = null;
        target.backArrow = null;
        target.swipeRefreshLayout = null;
        target.levelBattery = null;
        target.historyButton = null;
        target.deviceHealthButton = null;
        target.linkedChimesButton = null;
    }
}
