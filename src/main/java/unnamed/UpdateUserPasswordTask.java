/*
 * Changes the user's password on the server, then closes the calling transparent activity with
 * RESULT_OK on success or RESULT_CANCELED otherwise. The old password is hashed with the salt
 * stored in the Container and the new one with a freshly generated salt. Both hashes, the new salt
 * and the user id go in one request. The stored salt is replaced by the new one only after a 200.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.SimpleTransparentActivity;

public class UpdateUserPasswordTask extends AsyncTask<Void, Void, OperationResult> {

    private String oldPassword;

    private String newPassword;

    private String confirmPassword;

    private SimpleTransparentActivity activity;

    private static GideonController controller;

    private String newSalt;

    public UpdateUserPasswordTask(SimpleTransparentActivity activity, String oldPassword, String newPassword, String confirmPassword) {
        this.activity = activity;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(activity));

        // A fresh nonce is made on each run and kept in a field so that onPostExecute can store it
        // after success.
        newSalt = TokenUtils.generateNonce();

        // From this line the field refers to the hash of the new password instead of the plain
        // text.
        newPassword = TokenUtils.md5Of(newPassword, newSalt);

        Container container = ((GideonApplication) activity.getApplication()).getContainer();

        String salt = container.getSalt();

        // The old password is hashed with the salt currently held in the Container, not with the
        // new salt.
        oldPassword = TokenUtils.md5Of(oldPassword, salt);

        try {
            return controller.userAuthUpdatePsw(oldPassword, newSalt, container.getUser().getId(), newPassword).execute();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        Log.d("updateUserPsw result", ""+result);

        if (result == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();

        } else {
            // A 500, any other non-200 code, and a null result all end the same way:
            // RESULT_CANCELED, then finish.
            switch (result.getCode()) {

                case 200:
                    ((GideonApplication) activity.getApplication()).getContainer().setSalt(newSalt);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    break;

                case 500:
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                    break;

                default:
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                    break;
            }

        }
    }
}
