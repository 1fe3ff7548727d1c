/*
 * Shows one coupon product taken from the application's shared Container (its description, price
 * in the shop currency, discount, a brand banner, three remote images and a store address) and
 * lets the user add it to the cart or remove it. onCreate reads the coupon and the cart from the
 * Container, then calls setupActionBar and fills the views. It wires two click handlers: one folds
 * and unfolds the details block, the other toggles the coupon's presence in the cart and writes
 * the list back to the Container. The coupon must be read before setupActionBar runs, because the
 * title is built from its brand. The cart is shared state that PaymentActivity later reads from
 * the same Container.
 */
package mobile.alfred.com.ui.shop;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import com.squareup.picasso.Callback;
import unnamed.Product;

public class DetailPromoCodeActivity extends AppCompatActivity {

    /**
     * Coupon shown on this screen, set once in onCreate from the Container and used by the title,
     * the price, the brand switch and both cart checks.
     */
    private Product coupon;
    /**
     * Starts false, so the first tap on the header opens the details block and swaps in the up
     * arrow.
     */
    private boolean detailsExpanded = false;

    /**
     * Reference to the Container's cart list; the checkout click handler fetches it again before
     * every change.
     */
    private ArrayList<Product> cartItems;
    private CustomButtonSemiBold addToCartButton;
    private ImageView actionImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_promo_code);

        final Container container = ((GideonApplication) getApplication()).getContainer();
        coupon = container.getCouponForDetail();

        cartItems = container.getCartItems();

        // Must come after coupon is assigned, since the action bar title reads the coupon's brand.
        setupActionBar();
        Log.d("selectedCoupon", "" + coupon);

        CustomTextViewBold firstText = (CustomTextViewBold) findViewById(R.id.firstText);
        CustomTextViewRegular discountValue = (CustomTextViewRegular) findViewById(R.id.discountValue);
        CustomTextViewRegular priceText = (CustomTextViewRegular) findViewById(R.id.price);
        CustomTextViewRegular description = (CustomTextViewRegular) findViewById(R.id.description);
        CustomTextViewRegular descriptionAbout = (CustomTextViewRegular) findViewById(R.id.descriptionAbout);

        CustomTextViewBold currencyText = (CustomTextViewBold) findViewById(R.id.currency);
        CustomTextViewBold aboutText = (CustomTextViewBold) findViewById(R.id.about);

        final ImageView arrowImage = (ImageView) findViewById(R.id.arrow);
        final LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.details);

        RelativeLayout detailsToOpenClose = (RelativeLayout) findViewById(R.id.openCloseDetail);

        // Each tap flips detailsExpanded and sets the block and arrow to match. Closed hides the
        // block and shows the down arrow; open shows the block and the up arrow.
        detailsToOpenClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailsExpanded) {
                    detailsExpanded = false;
                    detailsLayout.setVisibility(View.GONE);
                    arrowImage.setImageResource(R.drawable.go_down);
                } else {
                    detailsExpanded = true;
                    detailsLayout.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.go_up);
                }
            }
        });

        final ImageView imageFirst = (ImageView) findViewById(R.id.firstImage);
        ImageView imageSecond = (ImageView) findViewById(R.id.secondImage);
        ImageView imageThird = (ImageView) findViewById(R.id.thirdImage);

        final ProgressBar progressfirst = (ProgressBar) findViewById(R.id.progressFirst);
        final ProgressBar progressSecond = (ProgressBar) findViewById(R.id.progressSecond);
        final ProgressBar progressThird = (ProgressBar) findViewById(R.id.progressThird);

        CustomTextViewRegular urlText = (CustomTextViewRegular) findViewById(R.id.url);
        description.setText(coupon.getDescription());

        // The shop currency picks which price field is shown, compared without regard to case, so
        // "eur" shows the EUR price labelled EUR. Any code outside the five named ones, for
        // example "CHF", falls to the last branch and shows the JPY price labelled JPY.
        String currency = container.getShopCurrency();

        if (currency.equalsIgnoreCase("EUR")){
            priceText.setText(""+coupon.getPriceEur());
            currencyText.setText("EUR");
        } else if (currency.equalsIgnoreCase("GBP")){
            priceText.setText(""+coupon.getPriceGbp());
            currencyText.setText("GBP");
        } else if (currency.equalsIgnoreCase("USD")){
            priceText.setText(""+coupon.getPriceUsd());
            currencyText.setText("USD");
        } else if (currency.equalsIgnoreCase("AUD")){
            priceText.setText(""+coupon.getPriceAud());
            currencyText.setText("AUD");
        } else if (currency.equalsIgnoreCase("CAD")){
            priceText.setText(""+coupon.getPriceCad());
            currencyText.setText("CAD");
        } else {
            priceText.setText(""+coupon.getPriceJpy());
            currencyText.setText("JPY");
        }

        // For example, a discount of 20 is shown as "- 20%".
        discountValue.setText("- "+coupon.getDiscountPercent()+"%");

        firstText.setText(coupon.getBrand() + " coupon");
        ImageView imageView = (ImageView) findViewById(R.id.logo);
        aboutText.setText("About "+coupon.getBrand());


        // These stay empty when the brand matches no case below, and the empty first URL then
        // skips loadImages.
        String firstImageUrl = "";
        String secondImageUrl = "";
        String thirdImageUrl = "";

        // The brand is lower-cased and trimmed before matching, so a brand stored with capitals or
        // surrounding spaces still reaches its case. Each of the three cases sets all three image
        // addresses, the banner drawable, the store address text and the about text. A brand
        // matching none leaves those views as the layout has them and the addresses empty.
        switch (coupon.getBrand().toLowerCase().trim()) {
            case "flic":
                firstImageUrl = "http://shop-assets.example/coupon/flicuno.png";
                secondImageUrl = "http://shop-assets.example/coupon/flicdue.png";
                thirdImageUrl = "http://shop-assets.example/coupon/flictre.png";
                imageView.setBackgroundResource(R.drawable.shopbanner_flic);
                urlText.setText("https://flic.io/store");
                descriptionAbout.setText(R.string.flic_shop);
                break;

            case "myfox":
                firstImageUrl = "http://shop-assets.example/coupon/myfoxuno.png";
                secondImageUrl = "http://shop-assets.example/coupon/myfoxdue.png";
                thirdImageUrl = "http://shop-assets.example/coupon/myfoxtre.png";
                imageView.setBackgroundResource(R.drawable.shopbanner_myfox);
                urlText.setText("https://www.getmyfox.com/uk/store.html");
                descriptionAbout.setText(R.string.myfox_shop);
                break;

            case "wifiplug":
                firstImageUrl = "http://shop-assets.example/coupon/wifipluguno.png";
                secondImageUrl = "http://shop-assets.example/coupon/wifiplugdue.png";
                thirdImageUrl = "http://shop-assets.example/coupon/wifiplugtre.png";
                imageView.setBackgroundResource(R.drawable.shopbanner_wifiplug);
                urlText.setText("http://www.wifiplug.co.uk/store/c1/Featured_Products.html");
                descriptionAbout.setText(R.string.wifi_plug_shop);
                break;
        }

        // Only the first address is tested, because every case sets all three together.
        if (!firstImageUrl.isEmpty()) {
            loadImages(imageFirst, imageSecond, imageThird, progressfirst, progressSecond, progressThird, firstImageUrl, secondImageUrl, thirdImageUrl);
        }

        final RelativeLayout checkoutLayout = (RelativeLayout) findViewById(R.id.checkoutLayout);

        addToCartButton = (CustomButtonSemiBold) findViewById(R.id.addAction);
        actionImage = (ImageView) findViewById(R.id.imageView36);

        // The initial button state follows whether the cart already holds this coupon, using
        // List.contains and so Product's equals. When it is in the cart, the button offers removal
        // on a grey background with the go-to-shop icon; otherwise it offers adding on a green
        // background with the add icon.
        if (cartItems.contains(coupon)) {
            addToCartButton.setText(R.string.remove_from_cart);
            addToCartButton.setTextColor(getResources().getColor(R.color.blu_gideon));
            checkoutLayout.setBackground(getResources().getDrawable(R.drawable.custom_button_grey));
            actionImage.setImageResource(R.drawable.gotoshop);
        } else {
            addToCartButton.setText(R.string.add_to_cart);
            addToCartButton.setTextColor(getResources().getColor(R.color.grey_gideon));
            checkoutLayout.setBackground(getResources().getDrawable(R.drawable.green_gideon_row_clicked));
            actionImage.setImageResource(R.drawable.addtocart);
        }

        checkoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is fetched again from the Container on every tap, so it reflects
                // changes made since onCreate. The tap then runs the opposite branch to the
                // current state: add and switch to the remove look, or remove and switch back.
                // remove takes out only the first element equal to the coupon. Both branches store
                // the list back with setCartItems before updating the views.
                cartItems = container.getCartItems();
                if (!cartItems.contains(coupon)) {
                    cartItems.add(coupon);
                    container.setCartItems(cartItems);
                    addToCartButton.setText(R.string.remove_from_cart);
                    addToCartButton.setTextColor(getResources().getColor(R.color.blu_gideon));
                    Log.d("ITEMS IN CART", "" + container.getCartItems());
                    actionImage.setImageResource(R.drawable.gotoshop);
                    checkoutLayout.setBackground(getResources().getDrawable(R.drawable.custom_button_grey));
                } else {
                    cartItems.remove(coupon);
                    container.setCartItems(cartItems);
                    addToCartButton.setText(R.string.add_to_cart);
                    addToCartButton.setTextColor(getResources().getColor(R.color.grey_gideon));
                    Log.d("ITEMS IN CART", "" + container.getCartItems());
                    actionImage.setImageResource(R.drawable.addtocart);
                    checkoutLayout.setBackground(getResources().getDrawable(R.drawable.green_gideon_row_clicked));
                }
            }
        });
    }

    /**
     * Loads the three addresses into the three image views with Picasso, each paired with its own
     * progress bar. Before each load, cancelRequest drops any pending request for that view, so an
     * older load cannot land on it later. On success the matching progress bar is hidden; onError
     * does nothing, so after a failed load the bar stays visible.
     */
    private void loadImages(ImageView imageFirst, ImageView imageSecond, ImageView imageThird, final ProgressBar progressfirst, final ProgressBar progressSecond, final ProgressBar progressThird, String firstImageUrl, String secondImageUrl, String thirdImageUrl) {
        Picasso.with(this).cancelRequest(imageFirst);
        Picasso.with(this)
                .load(firstImageUrl)
                .into(imageFirst, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressfirst.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
        Picasso.with(this).cancelRequest(imageSecond);
        Picasso.with(this)
                .load(secondImageUrl)
                .into(imageSecond, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressSecond.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });

        Picasso.with(this).cancelRequest(imageThird);
        Picasso.with(this)
                .load(thirdImageUrl)
                .into(imageThird, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressThird.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Puts a custom layout into the support action bar, paints it with the app's blue drawable,
     * sets the title and makes the layout's back button behave like the system back. The title
     * needs coupon to be set already.
     */
    private void setupActionBar() {
        /** ENABLING THE ACTION BAR, SETTING CUSTOM LAYOUT */
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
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

        // For a brand "Acme" the title is "Acme " followed by the coupon-details string.
        myTitleTextView.setText(coupon.getBrand() + " "+getString(R.string.coupon_details));

        myBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

}
