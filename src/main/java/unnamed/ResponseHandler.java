/*
 * Turns a request response into user feedback through two entry points that share the same code
 * groups. A null response, a null code or an unlisted code gets generic error handling, and 200
 * counts as success. For 400, 408, 409 and 500, the server message goes to a dialog when there is
 * an activity, or to a toast built from the context otherwise. Only handleDeviceCommandResponse
 * starts a status reload after a dialog, and handleResponseError never reloads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;

public class ResponseHandler {


    /**
     * Shows the outcome of a device command; on errors the device data is reloaded.
     */
    public static void handleDeviceCommandResponse(ResponseWrapper res, Activity activity, Context context, SmartDevice device, String userId) {
        // The null code is checked first, because switching on a null code would throw.
        if (res == null || res.getCode() == null) {
            ErrorManager.genericErrorAndReloadData(activity, context, device, userId);
        } else {
            switch (res.getCode()) {
                case 200:
                    // The success toast needs a context, so a call that passes only an activity
                    // shows nothing on 200.
                    if (context != null) {
                        Toast.makeText(context, context.getResources().getString(R.string.done), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 400:
                case 500:
                case 409:
                case 408:

                    // With an activity, a dialog is shown and a status reload follows. Without
                    // one, only a toast built from context is shown and nothing is reloaded.
                    if (activity != null) {
                        ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), "" + ServerErrorMessages.getPrettyMessage(null, activity, res.getMessage()));
                        reloadDeviceStatus(activity, device, userId);
                    } else {
                        Toast.makeText(context, "" + ServerErrorMessages.getPrettyMessage(context, null, res.getMessage()), Toast.LENGTH_LONG).show();
                    }

                    break;
                case 429:

                    if (activity != null) {
                        ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), "" + ServerErrorMessages.getPrettyMessage(null, activity, res.getMessage()));
                        reloadDeviceStatus(activity, device, userId);
                    } else {
                        // Without an activity, 429 shows the fixed daily_usage string instead of
                        // the server message.
                        Toast.makeText(context, context.getResources().getString(R.string.daily_usage), Toast.LENGTH_LONG).show();
                    }

                    break;
                default:
                    ErrorManager.genericErrorAndReloadData(activity, context, device, userId);
                    break;
            }
        }
    }

    /**
     * The reload is a status read that shows no toast.
     */
    private static void reloadDeviceStatus(Activity activity, SmartDevice device, String userId) {
        CommandSender.sendDeviceCommandNoContext(activity, device, userId);
    }


    /**
     * Reports errors only: success is a no-op and nothing is reloaded. Unlike handleDeviceCommandResponse,
     * 429 is grouped with the other errors here.
     */
    public static void handleResponseError(ResponseWrapper res, Activity activity, Context context) {
        // Checked before the switch for the same reason as in handleDeviceCommandResponse.
        if (res == null || res.getCode() == null) {
            showGenericErrorToast(activity, context);
        } else {
            switch (res.getCode()) {
                case 200:
                    // Success stays silent here.
                    break;
                case 400:
                case 500:
                case 409:
                case 408:
                case 429:

                    if (activity != null) {
                        ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), "" + ServerErrorMessages.getPrettyMessage(null, activity, res.getMessage()));
                    } else {
                        Toast.makeText(context, ServerErrorMessages.getPrettyMessage(context, null, res.getMessage()), Toast.LENGTH_LONG).show();
                    }

                    break;
                default:
                    showGenericErrorToast(activity, context);
                    break;
            }
        }
    }

    private static void showGenericErrorToast(Activity activity, Context context) {

        // The activity path shows the oops title with the plain error string. The context path
        // passes that string through getPrettyMessage, as it would a server message.
        if (activity != null) {
            ErrorManager.showMessage(activity, activity.getResources().getString(R.string.oops), activity.getResources().getString(R.string.error));
        } else {
            Toast.makeText(context, ServerErrorMessages.getPrettyMessage(context, null, context.getResources().getString(R.string.error)), Toast.LENGTH_LONG).show();
        }

    }
}
