/*
 * Fetches one user's orders from the payment service in the background and shows them on the promo
 * screen. On the UI thread, showResult parses a 200 response as a JSON array and converts it to
 * Order objects through MyParser. Other codes, a parse failure or a network failure each show an
 * error message on the activity. No progress or refresh indicator is touched here.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.shop.ShopPromoActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class GetAllOrderTask extends AsyncTask<Void,Void,ApiResponse> {

    /**
     * Static and shared by all instances; each run replaces it before the request.
     */
    private static PaymentController paymentController;

    private ShopPromoActivity activity;
    private final String userId;

    public GetAllOrderTask(ShopPromoActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    protected ApiResponse doInBackground(Void... voids) {
        paymentController = Controllers.getPaymentController(new EncryptedConfigLoader(activity));
        try {
            return fetchOrders();
        }catch (IOException e){
            e.printStackTrace();
        }
        // Reached only after an IOException; the null result leads to the generic error message.
        return null;
    }

    private ApiResponse fetchOrders() throws IOException{
        // The user id is logged with each request.
        Log.d("mando", "getAllOrder "+userId);
        return paymentController.getOrder(userId).execute();
    }

    @Override
    protected void onPostExecute(ApiResponse apiResponse){
        showResult(apiResponse);
    }

    protected void showResult(ApiResponse apiResponse) {
        Log.d("result_getAllProcessedOrders", "" + apiResponse);
        if (apiResponse != null) {
            switch (apiResponse.getCode()) {
                case 200:
                    try {
                        String resultOrders = (String)apiResponse.getOutputObject();
                        // The output must be a String holding a JSON array; an object body or
                        // malformed text throws JSONException, which is answered with the generic
                        // message.
                        JSONArray myOrders = new JSONArray(resultOrders);
                        MyParser parser = new MyParser();

                        ArrayList<Order> orders = parser.getOrdersFromJsonArray(myOrders);

                        activity.showOrders(orders);

                    }catch (JSONException e){
                        e.printStackTrace();
                        activity.showError(activity.getResources().getString(R.string.there_was_an_error));
                    }
                    break;
                case 500:
                    // Only a 500 response shows the server's own message, made readable by
                    // ServerErrorMessages.
                    activity.showError("" + ServerErrorMessages.getPrettyMessage(null, activity, apiResponse.getMessage()));
                    break;
                default:
                    activity.showError(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            activity.showError(activity.getResources().getString(R.string.there_was_an_error));
        }
    }

}
