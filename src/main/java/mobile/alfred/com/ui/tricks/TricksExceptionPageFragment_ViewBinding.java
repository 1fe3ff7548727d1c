/*
 * Assigns the four views of TricksExceptionPageFragment by id, checking that each exists and has
 * the expected type.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import butterknife.internal.Utils;

public class TricksExceptionPageFragment_ViewBinding implements Unbinder {
	private TricksExceptionPageFragment target;

	@UiThread
	public TricksExceptionPageFragment_ViewBinding(TricksExceptionPageFragment target, View source) {
		this.target = target;

		// Each lookup throws if its id is absent or holds another view type. unbind does nothing,
		// so the fragment keeps these references.
		target.userLayout = Utils.findRequiredViewAsType(source, R.id.userLayout, "field 'userLayout'", RelativeLayout.class);
		target.delayLayout = Utils.findRequiredViewAsType(source, R.id.delayLayout, "field 'delayLayout'", RelativeLayout.class);
		target.timeLayout = Utils.findRequiredViewAsType(source, R.id.timeLayout, "field 'timeLayout'", RelativeLayout.class);
		target.noMore = Utils.findRequiredViewAsType(source, R.id.noMore, "field 'noMore'", CustomTextViewRegular.class);
	}

	@Override
	public void unbind() {}
}
