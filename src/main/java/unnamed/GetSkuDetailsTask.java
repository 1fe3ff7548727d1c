/*
 * Asks the in-app billing service for details of the SKUs named in the given extras on a
 * background thread, then passes the returned Bundle to the payment activity on the UI thread. A
 * RemoteException from the service yields null, so onSkuDetailsCompleted receives null in that
 * case.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.shop.PaymentVideoSurveillance;

public class GetSkuDetailsTask extends AsyncTask<Void,Void,Bundle> {

    private String tag = "PaymentVideoSurveillance";
    private PaymentVideoSurveillance activity;
    private IInAppBillingService billingService;
    private Bundle extras;

    public GetSkuDetailsTask(PaymentVideoSurveillance paymentVideoSurveillance, IInAppBillingService mService, Bundle extras) {
        this.activity = paymentVideoSurveillance;
        this.billingService = mService;
        this.extras = extras;
    }

    @Override
    protected Bundle doInBackground(Void... voids) {
        Bundle getSkuDetails = null;
        try {
            Log.d(tag, "doInBackground");
            // Queries the "inapp" product type with 3 as the API version argument; extras is
            // passed unchanged as the query bundle.
            getSkuDetails = billingService.getSkuDetails(3, activity.getPackageName(),
                    "inapp", extras);

            } catch (RemoteException e) {
            return null;
        }
        return getSkuDetails;
    }

    @Override
    protected void onPostExecute(Bundle bundle){
        Log.d(tag, "onPostExecute");
         activity.onSkuDetailsCompleted(bundle);
    }
}
