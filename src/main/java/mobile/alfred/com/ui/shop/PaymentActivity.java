/*
 * Collects card details, confirms the cart and its total, and turns the card into a Braintree
 * payment nonce that is handed to a background payment task. The submit button creates a
 * BraintreeFragment from the Container's shop client token and validates the CardForm; a valid
 * form opens a confirmation dialog listing the cart. Confirming calls submitPayment, which shows a
 * progress dialog and tokenizes the card. Braintree then calls onPaymentMethodNonceCreated, which
 * passes the nonce, total, SKUs, user id and currency to MakePaymentTask on this activity's thread
 * pool, or it calls onError or onCancel, which close the progress dialog. The braintreeClient made
 * in the submit tap must exist before submitPayment runs.
 */
package mobile.alfred.com.ui.shop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.cardform.view.CardForm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterItems;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.ExpandableHeightListView;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.cardform.OnCardFormSubmitListener;
import com.braintreepayments.cardform.OnCardFormValidListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import unnamed.MakePaymentTask;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.Card;
import unnamed.Product;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import unnamed.User;

public class PaymentActivity extends AppCompatActivity implements PaymentMethodNonceCreatedListener, BraintreeErrorListener, BraintreeCancelListener {

    /**
     * Self reference used as the Context inside anonymous listeners, where this would mean the
     * listener.
     */
    private PaymentActivity activity;

    private CustomButtonSemiBold submitButton;

    private CardForm cardForm;

    private ProgressDialog progressDialog;

    /**
     * Created anew on every submit tap. Card.tokenize uses the one from the latest tap, and its
     * results come back through this activity's listener methods.
     */
    private BraintreeFragment braintreeClient;
    /**
     * Pool that runs MakePaymentTask; its sizing is set in onCreate.
     */
    private ThreadPoolExecutor executor;

    private User user;
    private ArrayList<Product> cartItems;
    /**
     * Application-wide shared state that supplies the user, the cart, the shop currency and the
     * client token.
     */
    private Container container;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        activity = this;

        container = ((GideonApplication) activity.getApplication()).getContainer();

        setupActionBar();

        user = container.getUser();

        cartItems = container.getCartItems();


        LinkedBlockingQueue<Runnable> queue;
        queue = new LinkedBlockingQueue<Runnable>( 80 );
        // Pool of 60 core threads, at most 80, with a queue of 80. ThreadPoolExecutor adds threads
        // beyond the core only once the queue is full. So while earlier tasks are still running,
        // tasks 61 to 140 wait in the queue and tasks 141 to 160 get extra threads. A further task
        // is rejected with RejectedExecutionException. Any idle thread ends after 10 seconds.
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue );
        // Lets even the 60 core threads end after 10 idle seconds, so a pool left idle holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);

        setupCardForm();

        submitButton = (CustomButtonSemiBold) findViewById(R.id.submitBtn);
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The fragment is built before validation, so an InvalidArgumentException
                        // here ends the tap with an error toast and no dialog, even when the card
                        // is valid.
                        braintreeClient = BraintreeFragment.newInstance(activity, container.getClientTokenShop());
                         /* Running validation on the fly when user clicks on submit*/
                        cardForm.validate();
                        // An invalid form opens nothing; the user must correct it and tap again.
                        if (cardForm.isValid()) {
                                showConfirmDialog();
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                }
            });

        }

    }


    /**
     * Builds a dialog with a transparent background that dims the screen behind it by 0.7. It
     * lists the Container's cart through AdapterItems and shows the total followed by the
     * upper-cased currency, for example "14.75 EUR". It offers a confirm button and a close
     * button; close only dismisses.
     */
    private void showConfirmDialog() {
        final Dialog dialog = new Dialog(activity);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.dimAmount = (float) 0.7;
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.popup_confirm_purchase);

        CustomButtonSemiBold dialogButton = (CustomButtonSemiBold) dialog.findViewById(R.id.updateAccount);

        final CustomTextViewRegular orderTotal = (CustomTextViewRegular) dialog.findViewById(R.id.orderTotal);

        ExpandableHeightListView listView = (ExpandableHeightListView) dialog.findViewById(R.id.listItems);
        CustomButtonSemiBold dialogCloseButton = (CustomButtonSemiBold) dialog.findViewById(R.id.noClose);

        AdapterItems adapterItems = new AdapterItems(activity, android.R.layout.simple_list_item_1, container.getCartItems());

        listView.setAdapter(adapterItems);

        final double price = calculateTotal(container.getCartItems());

        Log.d("PRICE", ""+price);

        orderTotal.setText(price + " "+container.getShopCurrency().toUpperCase());

        // With more than three items, the list height is fixed at 5.5 rows, using the first row
        // measured with unbounded specs: a 100-pixel row gives 550 pixels. With three or fewer
        // items, the layout's own height stays.
        if (adapterItems.getCount() > 3) {
            View item = adapterItems.getView(0, null, listView);
            item.measure(0, 0);
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (5.5 * item.getMeasuredHeight());
            listView.setLayoutParams(layoutParams);

        }
        // Dismisses first, then starts tokenizing with the braintreeClient made in the submit tap.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitPayment();
            }
        });

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Sends card number, CVV, expiry month and expiry year; no postal code. The result arrives in
     * onPaymentMethodNonceCreated or onError. The progress dialog stays up until onError or onCancel
     * dismisses it.
     */
    private void submitPayment() {

        final CardBuilder cardRequest = new CardBuilder();
        cardRequest.cardNumber(cardForm.getCardNumber())
                .cvv(cardForm.getCvv())
                .expirationMonth(cardForm.getExpirationMonth())
                .expirationYear(cardForm.getExpirationYear());

        showProgress(activity.getString(R.string.processing_the_payment));

        // Returns nothing here; the outcome arrives later through onPaymentMethodNonceCreated,
        // onError or onCancel.
        Card.tokenize(braintreeClient, cardRequest);

    }

    /**
     * Card number, expiry and CVV are required and postal code is not, matching the fields
     * submitPayment sends; the keyboard action is labelled "Purchase". The form listeners only log
     * and hide the keyboard, so payment starts only from the submit button.
     */
    private void setupCardForm() {
        cardForm = (CardForm) findViewById(R.id.bt_card_form);
        cardForm.cardRequired(true).expirationRequired(true).cvvRequired(true).postalCodeRequired(false).actionLabel("Purchase").setup(activity);
        cardForm.setOnCardFormSubmitListener(new OnCardFormSubmitListener() {
            @Override
            public void onCardFormSubmit() {
                Log.d("PaymentActivity", "should submit");
            }
        });

        cardForm.setOnCardFormValidListener(new OnCardFormValidListener() {
            @Override
            public void onCardFormValid(boolean isValid) {
                Log.d("PaymentActivity", "valid change " + isValid);
            }
        });
        cardForm.setOnCardFormSubmitListener(new OnCardFormSubmitListener() {
            @Override
            public void onCardFormSubmit() {
                Utils.hideKeyboard(activity);
            }
        });
    }

    /**
     * Back goes to ChoosePaymentOrPayPalActivity and finishes this screen, instead of returning to
     * whatever screen was below. The action bar's back arrow calls this method too.
     */
    @Override
    public void onBackPressed() {
            startActivity(new Intent(PaymentActivity.this, ChoosePaymentOrPayPalActivity.class));
            finish();
    }

    /**
     * Same custom action bar setup as the other shop screens, using the layout with a back arrow
     * and the checkout title.
     */
    private void setupActionBar() {
        /** ENABLING THE ACTION BAR, SETTING CUSTOM LAYOUT */
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        /** SUPPORT ACTION BAR -> GET THE ACTION BAR*/
        ActionBar mActionBar = getSupportActionBar();

        /** SET BACKGROUND */
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

        /** GET THE VIEWS IN THE LAYOUT THAT WE INISIATED ABOVE */
        CustomTextViewSemiBold myTitleTextView = (CustomTextViewSemiBold) mActionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        final ImageButton myBack = (ImageButton) mActionBar.getCustomView().findViewById(R.id.back);

        myTitleTextView.setText(R.string.checkout);

        myBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Sums each item's price for the shop currency, matched without regard to case. Any code other
     * than GBP, AUD, CAD, EUR or JPY uses the USD price. An empty cart gives 0.0. A null or
     * non-numeric price throws from the BigDecimal constructor and is not caught here. Example: 10.5 and
     * 4.25 give 14.75.
     */
    private double calculateTotal(ArrayList<Product> cartItems) {
        String currency = container.getShopCurrency();
        BigDecimal result = BigDecimal.ZERO;
        for (Product cartItem : cartItems) {
            if (currency.equalsIgnoreCase("gbp")){
                result = result.add(new BigDecimal(cartItem.getPriceGbp()));
            } else if (currency.equalsIgnoreCase("aud")){
                result = result.add(new BigDecimal(cartItem.getPriceAud()));
            } else if (currency.equalsIgnoreCase("cad")){
                result = result.add(new BigDecimal(cartItem.getPriceCad()));
            } else if (currency.equalsIgnoreCase("eur")){
                result = result.add(new BigDecimal(cartItem.getPriceEur()));
            } else if (currency.equalsIgnoreCase("jpy")){
                result = result.add(new BigDecimal(cartItem.getPriceJpy()));
            } else {
                result = result.add(new BigDecimal(cartItem.getPriceUsd()));
            }
        }
        return  result.doubleValue();

    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentNonce) {
        // The nonce is a one-time token standing for the card; only it, never the card number,
        // goes to MakePaymentTask.
        String nonce = paymentNonce.getNonce();
        Log.d("PaymentActivity", "nonce received");

        ArrayList<String> itemNames = getItemNames();
        JSONArray returnArray;
        try {
            // The SKUs are written as a JSON array of strings, e.g. ["A1","B2"], and parsed back,
            // so every SKU stays a string exactly as stored.
            returnArray = new JSONArray(new JSONArray(itemNames).toString());

            // The total is sent as text: 14.75 becomes "14.75".
            double price = calculateTotal(cartItems);
            // Arguments in order: this activity, the nonce, the total as text, the SKU array as
            // JSON text, the user id and the shop currency. Running on executor means the payment
            // call does not run on the UI thread.
            new MakePaymentTask(activity, nonce, String.valueOf(price), returnArray.toString(), user.getId(), container.getShopCurrency()).executeOnExecutor(executor);


        } catch (JSONException e) {
            // On a JSON error the stack trace is printed, the progress dialog closes with an error
            // toast, and no payment task starts.
            e.printStackTrace();
            dismissProgress();
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Collects every cart item's SKU in cart order, keeping duplicates. An empty cart gives an
     * empty list, which is sent as "[]".
     */
    private ArrayList<String> getItemNames() {
        ArrayList<String> returnString = new ArrayList<>();

        for (Product cartItem : cartItems) {
            returnString.add(cartItem.getSku());
        }
        return returnString;
    }


    @Override
    public void onError(Exception error) {
        dismissProgress();
        Toast.makeText(activity, "" + error, Toast.LENGTH_LONG).show();
        Log.d("PaymentActivity", "errore " + error.getMessage());
    }

    /**
     * Public with a single View parameter, the shape a layout onClick handler needs. It opens the
     * gateway's merchant verification page through ACTION_VIEW in whatever app handles web links.
     */
    public void brainTreeVerificationClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.braintreegateway.com/merchants/MERCHANT_ID/verified"));
        startActivity(intent);
    }

    /*
     * Dismisses progress dialog if it's showing
     */

    public void dismissProgress() {

        // The null check covers calls made before showProgress has ever run; any exception thrown
        // while dismissing is swallowed.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /*
     * Shows a non-cancelable progress dialog with the given message
     */


    public void showProgress(String message) {
        // Each call makes a new dialog, and the field keeps only the latest one, which is the one
        // dismissProgress closes.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED,
                10));

        // Neither the back key nor an outside tap closes it, so only dismissProgress ends it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();
    }

    /**
     * Finishing here means back from the completed screen does not return to the card form.
     */
    public void openCompletedScreen() {
        startActivity(new Intent(activity, PaymentCompletedActivity.class));
        finish();
    }

    /**
     * Called when the user cancels on the Braintree side. It only closes the progress dialog, so
     * the card form stays up for another try.
     */
    @Override
    public void onCancel(int statusCode) {
        dismissProgress();

    }

    /**
     * Shows the given product names in an out-of-stock dialog. Any dismissal clears the
     * Container's cart to null and finishes this activity.
     */
    public void showOutOfStockDialog(String productNames) {
        new MaterialDialog.Builder(this)
                .title(activity.getString(R.string.out_of_stock))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(productNames)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        container.setCartItems(null);

                        finish();
                    }
                })
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(activity.getString(R.string.ok))
                .show();
    }
}
