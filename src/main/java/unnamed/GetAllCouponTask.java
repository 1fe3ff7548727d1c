/*
 * Loads the available coupons from the payment service in the background and shows them as Product
 * entries on the promo screen. doInBackground runs the coupon call synchronously. showResult then
 * runs on the UI thread: it first stops the promo fragment's pull-to-refresh indicator, then
 * parses a 200 response or reports an error. The coupon JSON is one object keyed by SKU, and each
 * value holds a promo code, prices in six currencies and product details. On success the list goes
 * to the activity; the progress is dismissed only on the failure paths.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.shop.ShopPromoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAllCouponTask extends AsyncTask<Void,Void,ApiResponse> {

    /**
     * Static and shared by all instances; rebuilt at the start of each run.
     */
    private static PaymentController paymentController;

    private ShopPromoActivity activity;

    public GetAllCouponTask(ShopPromoActivity activity){
        this.activity = activity;
    }

    @Override
    protected ApiResponse doInBackground(Void... voids) {
        paymentController = Controllers.getPaymentController(new EncryptedConfigLoader(activity));
        try {
            // An IOException is logged and turned into null, which showResult handles as a generic
            // error.
            return fetchCoupons();
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    private ApiResponse fetchCoupons() throws IOException{
        Log.d("mando", "getAllCoupon");
        return paymentController.getCoupons().execute();
    }

    @Override
    protected void onPostExecute(ApiResponse apiResponse){
        showResult(apiResponse);
    }

    protected void showResult(ApiResponse apiResponse) {
        Log.d("result_getAllCoupon", "" + apiResponse);
        try {
            // Reaching the refresh layout goes through the pager adapter and the fragment; any
            // exception on the way is ignored so the response is still handled.
            activity.getPagerAdapter().getPromoFragment().refreshLayout.setRefreshing(false);
        }catch (Exception e){

        }
        if (apiResponse != null) {
            switch (apiResponse.getCode()) {
                case 200:

                    try {
                        // The output object must be a String holding a JSON object; malformed text
                        // throws JSONException, which the catch below turns into the generic
                        // error.
                        JSONObject myJsonObject = new JSONObject((String)apiResponse.getOutputObject());
                        ArrayList<Product> productItems = new ArrayList<>();
                        Iterator<String> iter = myJsonObject.keys();
                        // las keys del json de coupones no son estaticas: hay que coger cada key
                        // (el sku) y a partir de esto obtener el json que va dentro

                        while(iter.hasNext()) {
                            // Example: a body {"abc": {...}} yields one Product whose SKU is
                            // "abc", with every other field read from the nested object.
                            String nextKey = iter.next();
                            JSONObject myJsonObjectStringified = myJsonObject.getJSONObject(nextKey);
                            Product product = new Product();
                            product.setSku(nextKey);
                            // getString throws JSONException when a field is missing, so one
                            // incomplete coupon makes the whole list fail and no promos are shown.
                            product.setPromoCode(myJsonObjectStringified.getString("promo_code"));
                            product.setPriceEur(myJsonObjectStringified.getString("price_eur"));
                            product.setPriceJpy(myJsonObjectStringified.getString("price_jpy"));
                            product.setPriceAud(myJsonObjectStringified.getString("price_aud"));
                            product.setPriceCad(myJsonObjectStringified.getString("price_cad"));
                            product.setPriceUsd(myJsonObjectStringified.getString("price_usd"));
                            product.setPriceGbp(myJsonObjectStringified.getString("price_gbp"));
                            product.setId(myJsonObjectStringified.getString("id"));
                            product.setBrand(myJsonObjectStringified.getString("brand"));
                            product.setDescription(myJsonObjectStringified.getString("description"));
                            product.setDiscountPercent(myJsonObjectStringified.getString("discount_percent"));

                            productItems.add(product);
                        }
                        // Reached only after every entry has parsed; this success path does not
                        // dismiss the progress.
                        activity.showPromos(productItems);

                    }catch(JSONException e){
                        e.printStackTrace();
                        activity.showError(activity.getResources().getString(R.string.there_was_an_error));
                        activity.dismissProgress();
                    }
                    break;
                // Only 500 shows the server's message. Every failure path also dismisses the
                // progress, though the order of the two calls differs between branches.
                case 500:
                    activity.showError("" + ServerErrorMessages.getPrettyMessage(null, activity, apiResponse.getMessage()));
                    activity.dismissProgress();
                    break;
                default:
                    activity.dismissProgress();
                    activity.showError(activity.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        } else {
            activity.dismissProgress();
            activity.showError(activity.getResources().getString(R.string.there_was_an_error));
        }
    }

}
