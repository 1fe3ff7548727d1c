package mobile.alfred.com.ui.dashboard;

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

import unnamed.ViewFinder;

/**
 * Assigns the doorbell activity's view fields from the inflated layout. Each lookup is required
 * and type-checked, so the declared field types must match the layout, including mainLayout as a
 * RelativeLayout.
 */
public class DashboardDoorbellActivity_ViewBinding implements Unbinder {
    private DashboardDoorbellActivity target;

    @UiThread
    public DashboardDoorbellActivity_ViewBinding(DashboardDoorbellActivity target, View source) {
        this.target = target;

        target.seekBarVolume = ViewFinder.findRequiredViewAsType(source, R.id.seekBarVolume, "field 'seekBarVolume'", SeekBar.class);
        target.synchronizing = ViewFinder.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
        target.layoutDeviceOffline = ViewFinder.findRequiredViewAsType(source, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
        target.customNameView = ViewFinder.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
        target.nameView = ViewFinder.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
        target.volume = ViewFinder.findRequiredViewAsType(source, R.id.volume, "field 'volume'", CustomTextViewBold.class);
        target.roomView = ViewFinder.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
        target.mainLayout = ViewFinder.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
        // Field names and ids differ here: backArrow is imageView27, swipeRefreshLayout is
        // refresh, and nameView is deviceNameView. Layout id changes must be copied here.
        target.backArrow = ViewFinder.findRequiredViewAsType(source, R.id.imageView27, "field 'backArrow'", ImageView.class);
        target.swipeRefreshLayout = ViewFinder.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.levelBattery = ViewFinder.findRequiredViewAsType(source, R.id.levelBattery, "field 'levelBattery'", CustomTextViewBold.class);
        target.historyButton = ViewFinder.findRequiredViewAsType(source, R.id.historyButton, "field 'historyButton'", ImageView.class);
        target.deviceHealthButton = ViewFinder.findRequiredViewAsType(source, R.id.deviceHealthButton, "field 'deviceHealthButton'", ImageView.class);
        target.linkedChimesButton = ViewFinder.findRequiredViewAsType(source, R.id.linkedChimesButton, "field 'linkedChimesButton'", ImageView.class);
    }
}
