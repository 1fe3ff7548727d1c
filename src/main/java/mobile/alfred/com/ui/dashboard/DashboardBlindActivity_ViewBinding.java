/*
 * Fills the blind dashboard's view fields from a root view, and clears them again. The constructor
 * looks up each id in the view, casts it to the field's type and assigns it to the target, so
 * after construction every listed field holds a view. unbind sets every field back to null, and it
 * may run only once per binding.
 */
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

import butterknife.internal.Utils;

public class DashboardBlindActivity_ViewBinding implements Unbinder {
	private DashboardBlindActivity target;

	@UiThread
	public DashboardBlindActivity_ViewBinding(
			DashboardBlindActivity target, View view) {
		// The target is kept so unbind can later clear the same activity's fields.
		this.target = target;

		// findRequiredViewAsType throws if the id is missing or of another type, naming the quoted
		// field in the message.
		target.options = Utils.findRequiredViewAsType(view, R.id.options, "field 'options'", ImageView.class);
		target.modeFibaro = Utils.findRequiredViewAsType(view, R.id.modeFibaro, "field 'modeFibaro'", LinearLayout.class);
		target.localDevice = Utils.findRequiredViewAsType(view, R.id.localDevice, "field 'localDevice'", ImageView.class);
		target.localEnabled = Utils.findRequiredViewAsType(view, R.id.localEnabled, "field 'localEnabled'", LinearLayout.class);
		target.synchronizing = Utils.findRequiredViewAsType(view, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
		target.layoutDeviceOffline = Utils.findRequiredViewAsType(view, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
		target.customNameView = Utils.findRequiredViewAsType(view, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
		// Some fields are bound to ids with other names: nameView to deviceNameView, mainLayout to
		// relativeLayout22, backArrow to imageView27, swipeRefreshLayout to refresh.
		target.nameView = Utils.findRequiredViewAsType(view, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
		target.roomView = Utils.findRequiredViewAsType(view, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
		target.mainLayout = Utils.findRequiredViewAsType(view, R.id.relativeLayout22, "field 'mainLayout'", RelativeLayout.class);
		target.backArrow = Utils.findRequiredViewAsType(view, R.id.imageView27, "field 'backArrow'", ImageView.class);
		target.value = Utils.findRequiredViewAsType(view, R.id.value, "field 'value'", CustomTextViewSemiBold.class);
		target.seekBarValue = Utils.findRequiredViewAsType(view, R.id.seekBarValue, "field 'seekBarValue'", SeekBar.class);
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
	}

	@CallSuper
	public void unbind() {
		DashboardBlindActivity target = this.target;
		// A second unbind finds target already null and throws.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target first marks this binding as spent before the fields are nulled.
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
