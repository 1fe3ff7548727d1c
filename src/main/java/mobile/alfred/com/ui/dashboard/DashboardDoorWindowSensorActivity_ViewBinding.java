/*
 * Connects a DashboardDoorWindowSensorActivity to its inflated views for ButterKnife. The
 * constructor looks up each view by id inside the source view, casts it to the expected type and
 * stores it in the matching activity field. unbind later sets all those fields back to null.
 * Between the two calls the binding holds the activity in target, and unbind may succeed only
 * once.
 */
package mobile.alfred.com.ui.dashboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class DashboardDoorWindowSensorActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; a null value marks the bindings as already cleared.
     */
    private DashboardDoorWindowSensorActivity target;

    /**
     * Every lookup is required: Utils.findRequiredViewAsType throws an IllegalStateException when
     * the id is missing from source or the view has a different type. The quoted field name
     * appears in that message so the failing field can be found.
     */
    @UiThread
    public DashboardDoorWindowSensorActivity_ViewBinding(DashboardDoorWindowSensorActivity target, View source) {
        this.target = target;

        target.listViewSettingsDevice = Utils.findRequiredViewAsType(source, R.id.listViewSettings, "field 'listViewSettingsDevice'", ListView.class);
        target.noAlert = Utils.findRequiredViewAsType(source, R.id.noAlert, "field 'noAlert'", CustomTextViewRegular.class);
        target.listLayout = Utils.findRequiredViewAsType(source, R.id.listLayout, "field 'listLayout'", LinearLayout.class);
        target.recentTrig = Utils.findRequiredViewAsType(source, R.id.recentTrig, "field 'recentTrig'", CustomTextViewRegular.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
        target.normalDoorWindowLayout = Utils.findRequiredViewAsType(source, R.id.normalDoorWindowLayout, "field 'normalDoorWindowLayout'", LinearLayout.class);
        target.energenieLayout = Utils.findRequiredViewAsType(source, R.id.energenieLayout, "field 'energenieLayout'", LinearLayout.class);
        target.localEnabled = Utils.findRequiredViewAsType(source, R.id.localEnabled, "field 'localEnabled'", LinearLayout.class);
        // Several fields take ids with other names: toggleArmDisarm comes from R.id.toggle, and
        // arm and disarm come from R.id.armed and R.id.disarmed. Renaming a field therefore does
        // not change which view it receives.
        target.toggleArmDisarm = Utils.findRequiredViewAsType(source, R.id.toggle, "field 'toggleArmDisarm'", RadioGroup.class);
        target.localDevice = Utils.findRequiredViewAsType(source, R.id.localDevice, "field 'localDevice'", ImageView.class);
        target.synchronizing = Utils.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
        target.arm = Utils.findRequiredViewAsType(source, R.id.armed, "field 'arm'", LinearLayout.class);
        target.disarm = Utils.findRequiredViewAsType(source, R.id.disarmed, "field 'disarm'", LinearLayout.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
        target.roomView = Utils.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
        target.customNameView = Utils.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
        target.imageWindow = Utils.findRequiredViewAsType(source, R.id.imageWindow, "field 'imageWindow'", ImageView.class);
        // backArrow is the view with id imageView27, and swipeRefreshLayout below is the one with
        // id refresh. Any layout change must keep these ids or binding fails.
        target.backArrow = Utils.findRequiredViewAsType(source, R.id.imageView27, "field 'backArrow'", ImageView.class);
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
        target.layoutDeviceOffline = Utils.findRequiredViewAsType(source, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.options = Utils.findRequiredViewAsType(source, R.id.options, "field 'options'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DashboardDoorWindowSensorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listViewSettingsDevice = null;
        target.noAlert = null;
        target.listLayout = null;
        target.recentTrig = null;
        target.listView = null;
        target.normalDoorWindowLayout = null;
        target.energenieLayout = null;
        target.localEnabled = null;
        target.toggleArmDisarm = null;
        target.localDevice = null;
        target.synchronizing = null;
        target.arm = null;
        target.disarm = null;
        target.nameView = null;
        target.roomView = null;
        target.customNameView = null;
        target.imageWindow = null;
        target.backArrow = null;
        target.mainLayout = null;
        target.layoutDeviceOffline = null;
        target.swipeRefreshLayout = null;
        target.options = null;
    }
}
