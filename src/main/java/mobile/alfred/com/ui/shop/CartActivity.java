/*
 * Shows the shopping cart held in the application's Container as a single-column RecyclerView.
 * onResume and refreshCart copy the container's current items into the list the adapter was given,
 * then notify the adapter. When that list is empty, the return and checkout panels are hidden and
 * the empty-cart panel is shown. Nothing here shows those panels again. Checkout opens
 * ChoosePaymentOrPayPalActivity and closes the cart.
 */
package mobile.alfred.com.ui.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AllCouponInCartAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;

import unnamed.Product;

public class CartActivity extends AppCompatActivity {


    /**
     * The adapter holds this same list object, so refreshes clear and refill it in place instead
     * of replacing it; otherwise the adapter would keep showing stale rows.
     */
    private ArrayList<Product> cartItems;
    private RecyclerView couponList;
    private AllCouponInCartAdapter couponAdapter;
    private Container appContainer;
    private RelativeLayout noItemsLayout;
    private RelativeLayout returnToShopLayout;
    private RelativeLayout checkoutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        setupActionBar();

        appContainer = ((GideonApplication) CartActivity.this.getApplication()).getContainer();
        cartItems = appContainer.getCartItems();

        couponList = (RecyclerView) findViewById(R.id.listCouponInCart);
        // Tells the RecyclerView that its own size does not depend on how many items the adapter
        // holds.
        couponList.setHasFixedSize(true);
        // A grid with one span behaves as a plain vertical list.
        LinearLayoutManager llm = new GridLayoutManager(this, 1);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        couponList.setLayoutManager(llm);

        couponAdapter = new AllCouponInCartAdapter(this, cartItems);
        couponList.setAdapter(couponAdapter);

        noItemsLayout = (RelativeLayout) findViewById(R.id.noItems);
        returnToShopLayout = (RelativeLayout) findViewById(R.id.returnToShopLayout);
        checkoutLayout = (RelativeLayout) findViewById(R.id.checkoutLayout);

    }

    /**
     * Handles only the empty case. It hides the return and checkout panels and shows the
     * empty-cart panel, and it never reverses this when items come back.
     */
    private void updateEmptyState() {
        if (cartItems.size() == 0) {
            returnToShopLayout.setVisibility(View.GONE);
            checkoutLayout.setVisibility(View.GONE);
            noItemsLayout.setVisibility(View.VISIBLE);
        }
    }

    public void returnToShop(View v) {
        finish();
    }

    /**
     * Because the cart finishes here, pressing Back on the payment screen does not return to it.
     */
    public void checkout(View view) {
        startActivity(new Intent(this, ChoosePaymentOrPayPalActivity.class));
        finish();
    }

    /**
     * Reloads the container and its items on every resume, so changes made to the container while
     * this screen was in the background appear when it returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        appContainer = ((GideonApplication) CartActivity.this.getApplication()).getContainer();
        cartItems.clear();
        cartItems.addAll(appContainer.getCartItems());
        couponAdapter.notifyDataSetChanged();
        if (cartItems.size() == 0) {
            returnToShopLayout.setVisibility(View.GONE);
            checkoutLayout.setVisibility(View.GONE);
            updateEmptyState();
        }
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
        title.setText(R.string.my_cart);

        ImageButton mBackButton = (ImageButton) abs.getCustomView().findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CartActivity.this.finish();
            }
        });

    }

    /**
     * Does the same reload as onResume without fetching the container again, so it relies on
     * appContainer having been set in onCreate or onResume.
     */
    public void refreshCart() {
        cartItems.clear();
        cartItems.addAll(appContainer.getCartItems());
        couponAdapter.notifyDataSetChanged();
        updateEmptyState();
    }
}
