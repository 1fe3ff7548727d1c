/*
 * Sets an order's purchased flag on the payment service in the background and refreshes the promo
 * screen's orders on success. A 200 response marks the order's coupon as used and reloads the
 * orders. A 504 response is ignored. Any other code, or a network failure, shows an error dialog
 * that, unlike those of the checkout and payment tasks, leaves the activity open.
 */
package unnamed;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.shop.ShopPromoActivity;

public class SetOrderPurchasedTask extends AsyncTask<Void,Void,ApiResponse> {

    /**
     * Static and shared by all instances; rebuilt at the start of each run.
     */
    private static PaymentController paymentController;

    private ShopPromoActivity activity;
    private String orderId;
    private boolean purchased;

    public SetOrderPurchasedTask(ShopPromoActivity activity, String orderId, boolean purchased) {
        this.activity = activity;
        this.orderId = orderId;
        this.purchased = purchased;
    }

    @Override
    protected ApiResponse doInBackground(Void... voids) {
        paymentController = Controllers.getPaymentController(new EncryptedConfigLoader(activity));
        try{
            return setOrderPurchased();
        }catch (IOException e){
            // An IOException is logged and ends in null, which shows the generic error dialog.
            e.printStackTrace();
        }
        return null;
    }

    private ApiResponse setOrderPurchased() throws IOException{
        // Sends the order id and the flag through the controller's getOrderPurchased call and runs
        // it synchronously on the background thread.
        return paymentController.getOrderPurchased(orderId, purchased).execute();
    }

    @Override
    protected void onPostExecute(ApiResponse apiResponse){
        showResult(apiResponse);
    }

    protected void showResult(ApiResponse apiResponse) {
        Log.d("result_setOrderPurchased", "" + apiResponse);
        if (apiResponse != null) {
            switch (apiResponse.getCode()) {
                case 200:
                    // The changed order is marked purchased before the orders
                    // reload.
                    activity.markCouponUsed(orderId);
                    activity.reloadOrders();
                    break;
                // A 504 response ends the task with no message and no reload.
                case 504:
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
        // No callback or dismiss listener is set, so closing the dialog leaves the screen as it
        // was.
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.error))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .content(message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .positiveText(activity.getResources().getString(R.string.ok))
                .show();
    }
}
