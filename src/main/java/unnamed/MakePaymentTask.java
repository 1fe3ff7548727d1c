/*
 * Sends a payment to the payment service in the background and routes the result to whichever of
 * two checkout screens started it. The payment is made up of a nonce, an amount, a currency, a SKU
 * list and a user id. Each constructor stores its screen both in a typed field and in the generic
 * activity field. showResult uses the typed field that is non-null to dismiss progress, open the
 * completion screen or show an out-of-stock dialog, and uses the generic field for error dialogs.
 * A 504 response also flags the shop in the shared container for an update.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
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
import mobile.alfred.com.ui.shop.PaymentActivity;

public class MakePaymentTask extends AsyncTask<Void,Void,ApiResponse> {

    /**
     * Static and shared by all instances; replaced at the start of every run.
     */
    private static PaymentController paymentController;

    /**
     * Set by both constructors; used wherever only Activity behaviour is needed, such as the
     * config loader and the error dialog.
     */
    private Activity activity;
    /**
     * Exactly one of this field and paymentActivity is set, depending on the constructor used; the
     * other stays null, and showResult branches on that.
     */
    private ChoosePaymentOrPayPalActivity choosePaymentActivity;
    private PaymentActivity paymentActivity;

    private String nonce;
    private String amount;
    private String skuList;
    private String userId;
    private String currency;
    private Container container;

    public MakePaymentTask(ChoosePaymentOrPayPalActivity activity, String nonce, String amount, String skuList, String userId, String currency) {
        this.activity = activity;
        this.choosePaymentActivity = activity;
        this.skuList = skuList;
        this.userId = userId;
        this.currency = currency;
        // The shared container is read only in the 504 branch, to flag the shop for an update.
        this.container = ((GideonApplication) activity.getApplication()).getContainer();
        this.nonce = nonce;
        this.amount = amount;
    }

    public MakePaymentTask(PaymentActivity activity, String nonce, String amount, String skuList, String userId, String currency) {

        this.activity = activity;
        this.paymentActivity = activity;
        this.skuList = skuList;
        this.userId = userId;
        this.currency = currency;
        this.container = ((GideonApplication) activity.getApplication()).getContainer();
        this.nonce = nonce;
        this.amount = amount;
    }



    @Override
    protected ApiResponse doInBackground(Void... voids) {

        paymentController = Controllers.getPaymentController(new EncryptedConfigLoader(activity));

        try{
            // An IOException is logged and makes the result null, which leads to the generic error
            // dialog.
            return makePayment();
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    private ApiResponse makePayment() throws IOException{
        Log.d("MakePaymentTask", "amount: "+amount+"\n"+
                "currency: "+currency+"\n"+
                "skuList "+skuList+"\n"+
                "userID: "+userId);
        // The controller takes skuList before amount, an order that differs from the constructors'
        // parameters.
        return paymentController.makePayment(nonce, skuList, amount, userId, currency).execute();
    }

    @Override
    protected void onPostExecute(ApiResponse apiResponse) {
        showResult(apiResponse);
    }

    protected void showResult(ApiResponse apiResponse) {
        Log.d("MakePaymentTask", "" + apiResponse);
        // A null paymentActivity means the task came from a ChoosePaymentOrPayPalActivity; either
        // way the progress is dismissed before the response is examined.
        if(paymentActivity!=null)
        paymentActivity.dismissProgress();
        else
            choosePaymentActivity.dismissProgressDialog();
        if (apiResponse != null) {
            switch (apiResponse.getCode()) {
                case 200:
                    if(paymentActivity!=null)
                        paymentActivity.openCompletedScreen();
                    else
                        choosePaymentActivity.openPaymentCompleted();
                    break;
                // 504 is handled as out of stock: the shop is flagged for an update in the
                // container, then the starting screen shows the server's message in its
                // out-of-stock dialog.
                case 504:
                    container.setShopToUpdate(true);
                    if(paymentActivity!=null)
                        paymentActivity.showOutOfStockDialog(ServerErrorMessages.getPrettyMessage(null, paymentActivity, apiResponse.getMessage()));
                    else
                        choosePaymentActivity.showOutOfStockDialog(ServerErrorMessages.getPrettyMessage(null, choosePaymentActivity, apiResponse.getMessage()));
                    break;
                // Only 500 shows the server's message in the error dialog; other codes and a null
                // response fall back to the generic text.
                case 500:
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
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // Any dismissal, including a back press, finishes whichever screen started
                        // the task.
                        activity.finish();
                    }
                })
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }
}
