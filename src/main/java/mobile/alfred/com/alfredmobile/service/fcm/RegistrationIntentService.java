package mobile.alfred.com.alfredmobile.service.fcm;

import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessagingService;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import unnamed.User;
import unnamed.UpdateUserInfoTask;

/**
 * Called by Firebase Messaging on each token refresh. It sends the token to the server and
 * subscribes to the shared topic again.
 */
public class RegistrationIntentService extends FirebaseMessagingService {

    private String TAG = RegistrationIntentService.class.getSimpleName();

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.e(TAG, "onNewToken: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);

        // Subscribe this device to the shared topic.
        FirebaseMessaging.getInstance().subscribeToTopic("mytopic");
    }

    /**
     * Sends the new token, together with the device's Android id, to the server for the signed-in user.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // This cast throws ClassCastException unless the application class is GideonApplication.
        GideonApplication application = (GideonApplication) getApplication();
        User user = application.getContainer().getUser();
        // With no signed-in user, the token is only logged, and nothing here retries sending it.
        if (user != null) {
            Log.e(TAG, "NEW_notificationID " + token);
            // The Android id is sent with the token to identify this device.
            String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            new UpdateUserInfoTask(this, user, token, android_id).execute();
        }
    }

}
