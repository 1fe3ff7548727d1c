/*
 * Callback whose one method receives a MaterialDialog instance.
 */
package unnamed;

import com.afollestad.materialdialogs.MaterialDialog;

public interface MaterialDialogCallback {
	void onDialogAction(MaterialDialog dialog);
}
