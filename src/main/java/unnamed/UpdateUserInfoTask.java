/*
 * Sends the user's notification id, operating system, a fixed version value and device id to the
 * server in the background. The result is only logged.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;

public class UpdateUserInfoTask extends AsyncTask<Void, Void, OperationResult> {


    private String notificationId;

    private User user;

    private Context context;

    private String androidId;

    public UpdateUserInfoTask(Context context, User user, String notificationId, String androidId){
        this.user = user;
        this.notificationId = notificationId;
        this.context = context;
        this.androidId = androidId;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        GideonController controller = Controllers.getGideonController(new EncryptedConfigLoader(context));
        try {
            // An empty notification id sends an empty OS as well, while any other id sends
            // "android". A null id throws here and is caught below, giving a null result.
            String operating_system = notificationId.equals("") ? "" : "android";
            Log.d("updateUserInfo_send","notificationID " + notificationId + "\nuserID " + user.getId() + "\nOS " + operating_system + "\nappVersion " + 216 +"\nandroid_id "+androidId);
            // The version slot always receives the string "216", the same value the log line
            // labels appVersion.
            return controller.userUpdateInfo(notificationId, operating_system, String.valueOf(216), user.getId(),androidId).execute();
        }
        catch (Exception e) {
            // Every exception is caught and only its message is logged; a message of null is
            // logged as the text "null".
            Log.d("updateUserInfo_erorre",e.getMessage()+"");
        }
        return null;
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        Log.d("updateUserInfo", "" + result);
    }

}
