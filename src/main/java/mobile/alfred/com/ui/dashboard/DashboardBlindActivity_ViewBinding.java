package mobile.alfred.com.ui.dashboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

import unnamed.ViewFinder;

public class DashboardBlindActivity_ViewBinding implements Unbinder {
	private DashboardBlindActivity target;

	@UiThread
	public DashboardBlindActivity_ViewBinding(
			DashboardBlindActivity target, View view) {
		this.target = target;

		target.options = ViewFinder.findViewAsType(view, R.id.options, "field 'options'", ImageView.class);
		target.modeFibaro = ViewFinder.findViewAsType(view, R.id.modeFibaro, "field 'modeFibaro'", LinearLayout.class);
		target.localDevice = ViewFinder.findViewAsType(view, R.id.localDevice, "field 'localDevice'", ImageView.class);
		target.localEnabled = ViewFinder.findViewAsType(view, R.id.localEnabled, "field 'localEnabled'", LinearLayout.class);
		target.synchronizing = ViewFinder.findViewAsType(view, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
		target.layoutDeviceOffline = ViewFinder.findViewAsType(view, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
		target.customNameView = ViewFinder.findViewAsType(view, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
		target.nameView = ViewFinder.findViewAsType(view, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
		target.roomView = ViewFinder.findViewAsType(view, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
		target.mainLayout = ViewFinder.findViewAsType(view, R.id.relativeLayout22, "field 'mainLayout'", RelativeLayout.class);
		target.backArrow = ViewFinder.findViewAsType(view, R.id.imageView27, "field 'backArrow'", ImageView.class);
		target.value = ViewFinder.findViewAsType(view, R.id.value, "field 'value'", CustomTextViewSemiBold.class);
		target.seekBarValue = ViewFinder.findViewAsType(view, R.id.seekBarValue, "field 'seekBarValue'", SeekBar.class);
		target.swipeRefreshLayout = ViewFinder.findViewAsType(view, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
	}

	/**
	 * Can run only once, because target is cleared first and a second call throws
	 * IllegalStateException. After unbind every bound view field in the activity is null, so
	 * listeners must not touch them. Overrides must call super.
	 */
	@CallSuper
	public void unbind() {
		DashboardBlindActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.options = null;
		target.modeFibaro = null;
		target.localDevice = null;
		target.localEnabled = null;
		target.synchronizing = null;
		target.layoutDeviceOffline = null;
		target.customNameView = null;
		target.nameView = null;
		target.roomView = null;
		target.mainLayout = null;
		target.backArrow = null;
		target.value = null;
		target.seekBarValue = null;
		target.swipeRefreshLayout = null;
	}
}
