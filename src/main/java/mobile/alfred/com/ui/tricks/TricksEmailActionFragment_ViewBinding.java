/*
 * Connects TricksEmailActionFragment's four annotated view fields to views found by id in the
 * inflated layout.
 */
package mobile.alfred.com.ui.tricks;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;

import butterknife.internal.Utils;

public class TricksEmailActionFragment_ViewBinding implements Unbinder {
	private TricksEmailActionFragment target;

	@UiThread
	public TricksEmailActionFragment_ViewBinding(TricksEmailActionFragment target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if a view is missing or of another type, so binding fails
		// immediately instead of leaving a null field.
		target.layoutUsersEmail = Utils.findRequiredViewAsType(source, R.id.layoutUsersEmail, "field 'layoutUsersEmail'", LinearLayout.class);
		target.toLayout = Utils.findRequiredViewAsType(source, R.id.toLayout, "field 'toLayout'", LinearLayout.class);
		target.usersRecyclerView = Utils.findRequiredViewAsType(source, R.id.users, "field 'usersRecyclerView'", RecyclerView.class);
		target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", CustomEditTextRegular.class);
	}

	@Override
	public void unbind() {}
}
