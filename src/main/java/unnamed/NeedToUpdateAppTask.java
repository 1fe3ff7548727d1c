/*
 * Asks the server for the minimum Android version code and tells the caller whether this build
 * needs an update. Four constructors bind the task to a splash, sign-up or login activity, or to
 * an FCM listener service; each sets exactly one of those four caller fields. handleResult
 * dispatches to whichever is set, checking them in that order. sendRequest builds the controller
 * from the activity when there is one, and from the service otherwise. Any failure during the
 * request becomes a null result.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.service.fcm.MyFcmListenerService;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.intro.SplashActivity;
import mobile.alfred.com.ui.login.LoginActivity;
import mobile.alfred.com.ui.login.SignUpActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedToUpdateAppTask extends AsyncTask<Void, Void, OperationResult> {

    private Activity activity;
    private SplashActivity splashActivity;
    private LoginActivity loginActivity;
    private SignUpActivity signUpActivity;
    private MyFcmListenerService fcmService;
    private static GideonController gideonController;
    /**
     * Set only by the LoginActivity constructor and passed back unchanged in that activity's
     * callbacks; it stays 0 for the other callers.
     */
    private int requestCode;

    public NeedToUpdateAppTask(SplashActivity activity) {
        this.splashActivity = activity;
        this.activity = splashActivity;
    }

    public NeedToUpdateAppTask(SignUpActivity activity) {
        this.signUpActivity = activity;
        this.activity = signUpActivity;
    }

    public NeedToUpdateAppTask(LoginActivity activity,int requestCode) {
        this.loginActivity = activity;
        this.activity = loginActivity;
        this.requestCode = requestCode;
    }

    public NeedToUpdateAppTask(MyFcmListenerService fcmService) {
        this.fcmService = fcmService;
    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        handleResult(result);
    }

    /**
     * activity is null only for the service constructor, so in that case the config loader is
     * built from the service.
     */
    protected OperationResult sendRequest(Void... params) {
        gideonController =
                Controllers.getGideonController(activity!=null ? new EncryptedConfigLoader(activity) :
                        new EncryptedConfigLoader(fcmService));
        try {
            return fetchNeedToUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private OperationResult fetchNeedToUpdate() {
        try {
            return gideonController.userNeedToUpdateApp().execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void handleResult(OperationResult result) {
        Log.d("result_needToUpdateApp", ""+result);

        if (result != null) {
            Integer code = result.getCode();
            String message;
            switch (code) {
                // A 200 response must hold a JSON object whose "android" value parses as an int.
                // The caller is told an update is needed only when that value is greater than 216:
                // for example, 217 gives true, and 216 or 100 gives false.
                case 200:
                    String json = (String) result.getOutputObject();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        message = jsonObject.getString("android");
                        Log.d("needToUpdateApp_VERSION", ""+message);
                        // 216 is this build's version code
                        if(216<Integer.parseInt(message)){
                            if(splashActivity!=null) splashActivity.handleVersionCheck(true);
                            else if (signUpActivity!=null) signUpActivity.onNeedToUpdateChecked(true);
                            else if(loginActivity!=null) loginActivity.onVersionCheckResult(true, requestCode);
                            else fcmService.needToUpdateCompleted(true);
                        } else{
                            if(splashActivity!=null) splashActivity.handleVersionCheck(false);
                            else if (signUpActivity!=null) signUpActivity.onNeedToUpdateChecked(false);
                            else if(loginActivity!=null) loginActivity.onVersionCheckResult(false, requestCode);
                            else fcmService.needToUpdateCompleted(false);
                        }

                    } catch (JSONException jexc) {
                        // A JSON error, any non-200 code or a null result shows the caller's
                        // update dialog instead of a true/false callback. Only the splash, sign-up
                        // and login activities are checked for this dialog.
                        jexc.printStackTrace();
                        if(splashActivity!=null) splashActivity.showUpdateDialog();
                        else if (signUpActivity!=null) signUpActivity.showNeedToUpdateDialog();
                        else loginActivity.showUpdateRequiredDialog(requestCode);
                    }
                    break;
                default:
                    if(splashActivity!=null) splashActivity.showUpdateDialog();
                    else if (signUpActivity!=null) signUpActivity.showNeedToUpdateDialog();
                    else loginActivity.showUpdateRequiredDialog(requestCode);
                    break;
            }
        } else {
            if(splashActivity!=null) splashActivity.showUpdateDialog();
            else if (signUpActivity!=null) signUpActivity.showNeedToUpdateDialog();
            else loginActivity.showUpdateRequiredDialog(requestCode);
        }
    }
}
