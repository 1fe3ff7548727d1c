/*
 * Runs the checkout screen. onCreate lists the cart items with their total in the shop currency
 * and starts CheckoutTask behind a blocking progress dialog. initBraintree takes a client token,
 * stores it and creates the BraintreeFragment that the PayPal button needs, while the card button
 * hands off to PaymentActivity. PayPal answers through the three Braintree listener methods, and a
 * created nonce starts MakePaymentTask with a recalculated total and the cart SKUs.
 * openPaymentCompleted and showOutOfStockDialog end the flow, either by opening the success screen
 * or by setting the container's cart to null.
 */
package mobile.alfred.com.ui.shop;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braintreepayments.api.exceptions.InvalidArgumentException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Currency;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterItems;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.ExpandableHeightListView;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import unnamed.CheckoutTask;
import unnamed.MakePaymentTask;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import unnamed.Product;
import unnamed.User;

public class ChoosePaymentOrPayPalActivity extends AppCompatActivity implements PaymentMethodNonceCreatedListener, BraintreeCancelListener, BraintreeErrorListener {

    /**
     * Null until initBraintree succeeds, and paypal does nothing while it is null.
     */
    private BraintreeFragment braintreeFragment;
    /**
     * Computed once in onCreate and used for the displayed total and the PayPal request. The
     * payment step recomputes the total from the container.
     */
    private double totalPrice;
    private ChoosePaymentOrPayPalActivity context;
    private ArrayList<Product> cartItems;
    private ProgressDialog progressDialog;
    private Container appContainer;
    private User user;
    private ThreadPoolExecutor executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payment);
        context = this;
        // The pool allows up to 60 core threads and 80 at most, with a queue of 80, and idle
        // threads stop after 10 seconds. CheckoutTask and MakePaymentTask both run on it.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);

        setupActionBar();
        appContainer = ((GideonApplication) context.getApplication()).getContainer();
        user = appContainer.getUser();
        // The dialog cannot be cancelled, so the screen stays blocked until something calls
        // dismissProgressDialog.
        showProgressDialog(context.getResources().getString(R.string.wait_a_moment));
        new CheckoutTask(context, appContainer.getShopCurrency()).executeOnExecutor(executor);

        CustomTextViewRegular orderTotal = (CustomTextViewRegular) findViewById(R.id.orderTotal);
        ExpandableHeightListView listItems = (ExpandableHeightListView) findViewById(R.id.listItems);
        AdapterItems adapter = new AdapterItems(context, android.R.layout.simple_list_item_1, appContainer.getCartItems());
        listItems.setAdapter(adapter);

        cartItems = appContainer.getCartItems();
        totalPrice = calculateTotal(cartItems);
        Log.d("PRICE", "" + totalPrice);

        // Shows the raw double, for example "14.99 EUR", without the rounding that amountText
        // applies to the PayPal amount.
        orderTotal.setText(totalPrice + " " + appContainer.getShopCurrency().toUpperCase());

        // With more than five items the list is capped at five and a half rows. The height comes
        // from measuring the first row unconstrained with measure(0, 0), so a 100 px row gives 550
        // px, and the half row hints that the list scrolls.
        if (adapter.getCount() > 5) {
            View item = adapter.getView(0, null, listItems);
            item.measure(0, 0);
            ViewGroup.LayoutParams params = listItems.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) (5.5 * item.getMeasuredHeight());
            listItems.setLayoutParams(params);
        }

    }


    /**
     * Adds up the price string for the shop currency, compared without regard to case. Any code
     * other than GBP, AUD, CAD, EUR or JPY uses the USD price. A null or non-numeric price makes
     * parseDouble throw. In eur, items priced "9.99" and "5" give about 14.99, possibly with a
     * small binary-fraction tail.
     */
    private double calculateTotal(ArrayList<Product> actualCartItems) {
        double price = 0;
        String shopCurrency = appContainer.getShopCurrency();
        for (Product couponInCart : actualCartItems) {
            if (shopCurrency.equalsIgnoreCase("gbp")) {
                price += Double.parseDouble(couponInCart.getPriceGbp());
            } else if (shopCurrency.equalsIgnoreCase("aud")) {
                price += Double.parseDouble(couponInCart.getPriceAud());
            } else if (shopCurrency.equalsIgnoreCase("cad")) {
                price += Double.parseDouble(couponInCart.getPriceCad());
            } else if (shopCurrency.equalsIgnoreCase("eur")) {
                price += Double.parseDouble(couponInCart.getPriceEur());
            } else if (shopCurrency.equalsIgnoreCase("jpy")) {
                price += Double.parseDouble(couponInCart.getPriceJpy());
            } else {
                price += Double.parseDouble(couponInCart.getPriceUsd());
            }
        }
        return price;
    }

    /**
     * The null and isShowing checks let it run when no dialog is open, and exceptions from dismiss
     * are swallowed.
     */
    public void dismissProgressDialog() {
        try {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns silently until initBraintree has created the fragment. Otherwise it shows the PayPal
     * dialog and requests a one-time payment, whose result arrives in onPaymentMethodNonceCreated,
     * onCancel or onError.
     */
    public void paypal(View v) {
        if (braintreeFragment == null) {
            return;
        }
        showProgressDialog(getString(R.string.connecting_to_paypal));

        Log.d("PRICE", "" + totalPrice);
        // The amount is the total from onCreate, rounded to the currency's default fraction digits.
        // For example, 12.5 in USD becomes "12.50".
        PayPalRequest request = new PayPalRequest(amountText(totalPrice));
        request.currencyCode(appContainer.getShopCurrency().toUpperCase());
        PayPal.requestOneTimePayment(braintreeFragment, request);

    }

    /**
     * Rounds half-up to the currency's default fraction digits and prints without an exponent. JPY
     * has none, so 1234.5 becomes "1235". An unknown currency code makes Currency.getInstance
     * throw IllegalArgumentException.
     */
    private String amountText(double amount) {
        return BigDecimal.valueOf(amount)
                .setScale(Currency.getInstance(appContainer.getShopCurrency().toUpperCase()).getDefaultFractionDigits(), RoundingMode.HALF_UP)
                .toPlainString();
    }

    /**
     * Stores the token in the container before creating the fragment, so the token is kept even if
     * creation fails. An invalid token is reported through onError.
     */
    public void initBraintree(String token) {
        appContainer.setClientTokenShop(token);
        try {
            braintreeFragment = BraintreeFragment.newInstance(context, token);
        } catch (InvalidArgumentException e) {
            onError(e);
        }
    }

    public void creditCard(View v) {
        startActivity(new Intent(context, PaymentActivity.class));
        finish();
    }

    private void setupActionBar() {
        android.support.v7.app.ActionBar abs = getSupportActionBar();
        abs.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        abs.setCustomView(R.layout.abs_layout_with_backarrow);
        abs.setHomeButtonEnabled(false);
        abs.setDisplayHomeAsUpEnabled(false);
        abs.setDisplayShowCustomEnabled(true);
        abs.setDisplayShowTitleEnabled(true);

        ActionBar mActionBar = getSupportActionBar();
        Drawable d = (getResources().getDrawable(R.drawable.blu_gideon_drawable));
        mActionBar.setBackgroundDrawable(d);

        CustomTextViewSemiBold title = (CustomTextViewSemiBold) abs.getCustomView().findViewById(android.support.v4.R.id.title);
        title.setText(R.string.payment);

        ImageButton mBackButton = (ImageButton) abs.getCustomView().findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChoosePaymentOrPayPalActivity.this.finish();
            }
        });
    }


    /**
     * Each call puts a new dialog in the field, and neither Back nor a tap outside can close it.
     */
    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }


    /**
     * Returns each cart item's SKU in cart order, not a display name.
     */
    private ArrayList<String> getItemNames() {
        ArrayList<String> listdata = new ArrayList<String>();
        for (Product couponInCart : cartItems) {
            listdata.add(couponInCart.getSku());
        }
        return listdata;
    }

    public void openPaymentCompleted() {
        Intent intent = new Intent(context, PaymentCompletedActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Closes the PayPal dialog, then starts the payment with the nonce, the total recomputed from
     * the container's current cart and formatted by amountText, the SKUs as JSON, the user id and
     * the currency. The processing dialog stays until dismissProgressDialog is called.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        dismissProgressDialog();
        Log.d("onPaymentMethodNonceCreated", "" + paymentMethodNonce.getNonce());
        String paymentNonce = paymentMethodNonce.getNonce();

        ArrayList<String> items = getItemNames();
        try {
            ArrayList<Product> actualCartItems = appContainer.getCartItems();
            // The SKUs are written as a JSON array of strings, e.g. ["A1","B2"], so every SKU stays
            // a string exactly as stored. An empty cart gives [].
            JSONArray itemsJson = new JSONArray(new JSONArray(items).toString());
            double price = calculateTotal(actualCartItems);

            showProgressDialog(getString(R.string.processing_the_payment));
            new MakePaymentTask(context, paymentNonce, amountText(price), itemsJson.toString(), user.getId(), appContainer.getShopCurrency()).executeOnExecutor(executor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelled PayPal flow only closes the dialog, and the user stays on this screen.
     */
    @Override
    public void onCancel(int requestCode) {
        dismissProgressDialog();
    }

    /**
     * Also receives failures from initBraintree. The toast shows the exception's toString, that
     * is, its class name and message.
     */
    @Override
    public void onError(Exception error) {
        dismissProgressDialog();
        error.printStackTrace();
        Toast.makeText(context, "" + error, Toast.LENGTH_LONG).show();
    }

    /**
     * However the dialog is closed, the dismiss listener sets the container's cart to null and
     * finishes this screen.
     */
    public void showOutOfStockDialog(String message) {
        new MaterialDialog.Builder(this)
                .title(R.string.out_of_stock)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(message)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        appContainer.setCartItems(null);
                        finish();
                    }
                })
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(R.string.ok).show();

    }

}
