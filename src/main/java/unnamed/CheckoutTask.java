/*
 * Runs a checkout request for one checkout token off the UI thread and hands the response back to
 * the checkout screen. doInBackground builds a payment controller from the encrypted config and
 * executes the call synchronously. onPostExecute then passes the response to showResult on the UI
 * thread. A 200 response carries a client token that the activity uses to start Braintree. Every
 * other outcome, including a network failure, ends in an error dialog.
 */
package unnamed;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.shop.ChoosePaymentOrPayPalActivity;

public class CheckoutTask extends AsyncTask<Void,Void,ApiResponse> {

    /**
     * Static, so it is shared by every instance of this task; each run replaces it with a newly
     * built controller before using it.
     */
    private static PaymentController paymentController;

    private ChoosePaymentOrPayPalActivity activity;

    private String checkoutToken;
    private Container container;

    public CheckoutTask(ChoosePaymentOrPayPalActivity activity, String checkoutToken) {
        this.activity = activity;
        this.checkoutToken = checkoutToken;
        this.container = ((GideonApplication) activity.getApplication()).getContainer();
    }

    @Override
    protected ApiResponse doInBackground(Void... voids) {
        paymentController = Controllers.getPaymentController(new EncryptedConfigLoader(activity));
        try {
            // An IOException from the network call is logged and becomes a null result, which
            // showResult reports with the generic error text.
            return checkout();
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    private ApiResponse checkout() throws IOException{
        return paymentController.checkout(checkoutToken).execute();
    }

    @Override
    protected void onPostExecute(ApiResponse apiResponse){
        showResult(apiResponse);
    }

    protected void showResult(ApiResponse apiResponse) {
        Log.d("CheckoutTask", "" + apiResponse);
        // The progress dialog is dismissed before the response is examined, so it closes on
        // success and failure alike.
        if(activity !=null)
        activity.dismissProgressDialog();
        if (apiResponse != null) {
            switch (apiResponse.getCode()) {
                case 200:
                    // On success the output object must be the client token as a String; any other
                    // type makes this cast throw.
                    String clientToken = (String)apiResponse.getOutputObject();
                    activity.initBraintree(clientToken);
                    break;
                case 500:
                    // Only a 500 response shows the server's own message, converted to display
                    // text by ServerErrorMessages; concatenating with an empty string turns the
                    // returned value into a String.
                    showErrorDialog("" + ServerErrorMessages.getPrettyMessage(null, activity, apiResponse.getMessage()));
                    break;
                default:
                    showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            showErrorDialog(activity.getResources().getString(R.string.there_was_an_error));
        }
    }

    public void showErrorDialog(String message){
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.error))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .content(message)
                .callback(new MaterialDialog.ButtonCallback(){

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);

                        // onAny runs for whichever button is pressed, so leaving an error dialog
                        // through a button always finishes the checkout screen.
                        activity.finish();
                    }
                })
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }
}
