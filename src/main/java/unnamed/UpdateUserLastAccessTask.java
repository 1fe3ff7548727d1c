/*
 * Reports the current time in milliseconds to the server as the user's last access, for one user
 * id. doInBackground builds the controller before calling sendLastAccess, which reads that static
 * field, so the two steps must stay in that order. The outcome is only logged.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class UpdateUserLastAccessTask extends AsyncTask<Void, Void, OperationResult> {

    private String userId;

    private static GideonController controller;

    private Context context;

    public UpdateUserLastAccessTask(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(new EncryptedConfigLoader(context));
        try {
            return sendLastAccess();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult sendLastAccess() throws IOException {
        // String.valueOf turns the milliseconds since the epoch into plain decimal digits with no
        // formatting.
        long millis = System.currentTimeMillis();
        Log.d("updateUserLastAccess", "mando " + userId + " millis " + millis);
        return controller.userLastAccess(String.valueOf(millis), userId).execute();
    }
    @Override
    protected void onPostExecute(OperationResult result) {
        Log.d("updateUserLastAccess", "result " + result);
    }
}
