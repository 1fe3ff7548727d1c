package mobile.alfred.com.alfredmobile.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.Executor;

import mobile.alfred.com.alfredmobile.R;
import unnamed.LinkedAccount;
import unnamed.RemoveAccountTask;
import unnamed.User;

/**
 * Handles a SmartThings account whose link is incomplete (no access data), which the dashboards
 * cannot drive. The user is asked to update the account: the old link is removed and the
 * SmartThings installation opens, so the account is linked again; the dashboard closes.
 */
public class CheckSmartThingsAccount {

    /**
     * Shows the update-account popup over the dashboard. Its button removes the account on the
     * given executor; the removal task shows its own progress, then finishes the dashboard and
     * opens the SmartThings installation.
     */
    public static void check(final Activity activity, final LinkedAccount account, final Executor executor, final User user) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        window.setAttributes(layoutParams);
        dialog.setContentView(R.layout.popup_update_account);
        // The dashboard has stopped its setup, so it cannot stay open without the account.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                activity.finish();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View updateAccount = dialog.findViewById(R.id.updateAccount);
        updateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new RemoveAccountTask(activity, account.getId(), user.getId(), "").executeOnExecutor(executor);
            }
        });
        dialog.show();
    }
}
