/*
 * Drives the shop screen: onCreate builds a two-page pager with sliding tabs, a cart button and a
 * custom action bar, then reloadAll shows one progress dialog and starts a coupon task and an
 * order task on a private thread pool. The tasks report back through showPromos, showOrders and
 * showError, which hand the lists to the pager adapter's fragments. The promosLoaded and
 * ordersLoaded flags make the progress dialog close only once both results are in. Shop state
 * lives in the application's Container: the chosen currency, the cart items counted in the badge,
 * and the update flag that onResume checks before reloading and jumping to page 1. The currency
 * dialog writes its choice into Container through six radio listeners, each of which unchecks the
 * other five buttons.
 */
package mobile.alfred.com.ui.shop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.shamanland.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.SlidingTabLayout;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.OrdersComparator;
import mobile.alfred.com.ui.DrawerOnTopActivity;

import unnamed.AllPromoFragment;
import unnamed.GetAllCouponTask;
import unnamed.GetAllOrderTask;
import unnamed.MyOrdersFragment;
import unnamed.ShopPagerAdapter;
import unnamed.Product;
import unnamed.Order;
import unnamed.User;

/**
 * Shop screen with two tabs, promotions (index 0) and my coupons (index 1). It also has a cart
 * button with an item-count badge and a currency picker in the action bar. Load results arrive
 * through showPromos, showOrders and showError.
 */
public class ShopPromoActivity extends DrawerOnTopActivity implements AllPromoFragment.OnFragmentInteractionListener, MyOrdersFragment.OnFragmentInteractionListener {

    /**
     * Taken from the application object, so it is the same object that onResume and the currency
     * dialog's dismiss listener fetch again; it holds the user, the cart items, the shop currency
     * and the update flag.
     */
    private Container container;
    /**
     * Read from container once in onCreate; its id is passed to both order loads, in reloadAll and
     * reloadOrders.
     */
    private User user;
    /**
     * Replaced on each showProgress call, so dismissProgress acts only on the latest dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Badge text and its wrapper layout; onResume looks both up again and hides the wrapper when
     * the cart is empty.
     */
    private CustomTextViewRegular cartCountView;
    private RelativeLayout itemsLayout;
    private ViewPager pager;
    private ShopPagerAdapter pagerAdapter;
    /**
     * Cleared by reloadAll and set by showPromos and showOrders; whichever result arrives second
     * finds the other flag set and closes the progress dialog.
     */
    private boolean promosLoaded = false;
    private boolean ordersLoaded = false;
    /**
     * Only showError sets this, and nothing in this class clears it, so after the first error
     * later calls only close the progress dialog.
     */
    private boolean errorShown = false;
    /**
     * Self reference for the anonymous listeners, where this would mean the listener, and for
     * dialog contexts.
     */
    private ShopPromoActivity activity;
    private ThreadPoolExecutor executor;
    /**
     * A new dialog is built on every tap of the currency icon, and this field and the six listener
     * fields are reassigned each time. The posted re-attach runnables read the listener fields
     * when they run, so they pick up the listeners of the latest dialog.
     */
    private Dialog currencyDialog;
    private CompoundButton.OnCheckedChangeListener  usdListener,gbpListener,audListener,jpyListener,eurListener,cadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_promo);
        setCurrentScreen("shop");
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        // Threads beyond the 60 core ones start only once the 80-slot queue is full, so up to 60
        // tasks run at once before any of them waits. At most 80 threads plus 80 queued tasks are
        // held, and a further submission is rejected with RejectedExecutionException under the
        // default policy. All threads, core ones included, end after 10 idle seconds.
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);
        setupActionBar();
        activity = this;
        // Must come after activity is assigned on the line above, since it reads the application
        // through it.
        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();
        cartCountView = (CustomTextViewRegular) findViewById(R.id.numberItemsInCart);
        itemsLayout = (RelativeLayout) findViewById(R.id.items);
        pager = (ViewPager) findViewById(R.id.pager);
        // The title order fixes the page indices that onBackPressed, onResume and the page
        // listener test: 0 is promotions and 1 is coupons.
        String[] titles = {getString(R.string.promotions), getString(R.string.my_coupons)};
        pagerAdapter = new ShopPagerAdapter(getSupportFragmentManager(), titles);
        pager.setAdapter(pagerAdapter);
        final SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabs.setDividerColors(Color.TRANSPARENT);
        tabs.setTitleColor(Color.BLACK);
        tabs.setBackgroundResource(R.drawable.blushadow);
        tabs.setFittingChildren(true);
        tabs.setTabType(SlidingTabLayout.TabType.TEXT);
        tabs.setCustomTabView(R.layout.slider_tab_homesettings, R.id.tabtext, 0);
        tabs.setViewPager(pager);
        tabs.setBoldness(0);
        // reloadAll reads activity, container and user, so it must stay after the lines that
        // assign them.
        reloadAll();
        FloatingActionButton goToCart = (FloatingActionButton) findViewById(R.id.goToCart);
        goToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // activity is used because this, inside the listener, would be the listener
                // itself.
                Intent goToCart = new Intent(activity, CartActivity.class);
                startActivity(goToCart);
            }
        });
        // The pager is ignored from the start, even on page 0. The side menu swipe over the pager
        // only works once a page change selects page 0 again and clears the ignored views.
        getResideMenu().addIgnoredView(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // the side menu swipe is only allowed on the first page
                if(i!=0) {
                    getResideMenu().addIgnoredView(pager);
                }else{
                    getResideMenu().clearIgnoredViews();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onBackPressed(){
        // On page 1, back returns to page 0 instead of leaving. When leaving with a currency
        // chosen, the cart in container is emptied before finishing; with none, the default back
        // handling applies.
        if(pager.getCurrentItem()==1){
            pager.setCurrentItem(0);
        }else{
            if(container.getShopCurrency()!=null){
                container.setCartItems(null);
                finish();
            }else
                super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When another screen has set the update flag, the orders fragment's firstLoad is set and
        // both lists reload. The flag is then cleared so this happens only once, and the pager
        // moves to the coupons page.
        if(container.isShopToUpdate()){
            pagerAdapter.getOrdersFragment().firstLoad = true;
            reloadAll();
            container.setShopToUpdate(false);
            pager.setCurrentItem(1);
        }
        // The views and container are fetched again rather than taken from the fields. For
        // example, a cart of 3 items shows the text 3 in a visible badge, and an empty cart hides
        // the badge.
        cartCountView = (CustomTextViewRegular) findViewById(R.id.numberItemsInCart);
        itemsLayout = (RelativeLayout) findViewById(R.id.items);
        container = ((GideonApplication) getApplication()).getContainer();
        if(container.getCartItems().size()>0){
            itemsLayout.setVisibility(View.VISIBLE);
            cartCountView.setText(container.getCartItems().size()+"");
        }else{
            itemsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both flags and shows a single progress dialog for two loads running on the pool.
     * showOrders sets ordersLoaded and showPromos sets promosLoaded, and whichever result arrives
     * second closes the dialog.
     */
    public void reloadAll(){
        promosLoaded = false;
        ordersLoaded = false;
        showProgress(activity.getString(R.string.wait_a_moment));
        // Both tasks go to executor, whose 60 core threads let them run at the same time, so their
        // results can arrive in either order.
        new GetAllCouponTask(this).executeOnExecutor(executor);
        new GetAllOrderTask(this,user.getId()).executeOnExecutor(executor);
    }

    /**
     * Sets promosLoaded without showing progress, so the next showOrders closes any open progress
     * dialog at once instead of waiting for showPromos.
     */
    public void reloadOrders(){
        promosLoaded = true;
        new GetAllOrderTask(this,user.getId()).executeOnExecutor(executor);
    }

    private void setupActionBar() {
        // The custom layout replaces the standard bar content; the title, back arrow and currency
        // icon are all looked up inside it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        Drawable d = getResources().getDrawable(R.drawable.blu_gideon_drawable);
        actionBar.setBackgroundDrawable(d);
        // The title view is found inside the custom view by the support library's title id.
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(
                android.support.v4.R.id.title);
        title.setText(R.string.shop);
        ImageButton backArrow = (ImageButton)actionBar.getCustomView().findViewById(R.id.back);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as back with a currency chosen: the cart in container is emptied before
                // finishing.
                container.setCartItems(null);
                finish();
            }
        });
        ImageView currencyIcon = (ImageView) actionBar.getCustomView().findViewById(R.id.imageView28);
        currencyIcon.setImageResource(R.drawable.options_white);
        currencyIcon.setVisibility(View.VISIBLE);
        // Each tap builds a fresh currency dialog rather than reusing the previous one.
        currencyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCurrencyDialog();
            }
        });
    }

    private void showCurrencyDialog(){
        currencyDialog = new Dialog(activity);
        // With a transparent window background, only the content layout set below is drawn.
        currencyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = currencyDialog.getWindow();
        // wlp is the window's own attribute object, so the 0.7 dim amount set on it is carried by
        // the copy taken next and applied by setAttributes, dimming what lies behind the popup.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = .7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        currencyDialog.setContentView(R.layout.popup_choose_currency);
        // This runs on any dismissal, by the update button or otherwise. It re-reads container and
        // passes null to the promo fragment's setPromos.
        currencyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.d("onDismissCalled","yessa");
                container = ((GideonApplication) activity.getApplication()).getContainer();
                pagerAdapter.getPromoFragment().setPromos(null);
            }
        });
        // The updateAccount button only closes the dialog; the radio listeners have already stored
        // the currency as soon as a button changed.
        CustomButtonSemiBold update = (CustomButtonSemiBold) currencyDialog.findViewById(R.id.updateAccount);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currencyDialog.dismiss();
            }
        });
        final RadioButton eur = (RadioButton)currencyDialog.findViewById(R.id.eur);
        final RadioButton usd = (RadioButton)currencyDialog.findViewById(R.id.usd);
        final RadioButton gbp = (RadioButton)currencyDialog.findViewById(R.id.gbp);
        final RadioButton aud = (RadioButton)currencyDialog.findViewById(R.id.aud);
        final RadioButton cad = (RadioButton)currencyDialog.findViewById(R.id.cad);
        final RadioButton jpy = (RadioButton)currencyDialog.findViewById(R.id.jpy);
        // First pass: the saved currency's button is clicked while the buttons, fresh from
        // setContentView, have no listener from this dialog, so it is only checked and container
        // is not written. A null or unknown code clicks nothing.
        String curr = container.getShopCurrency();
        if (curr != null) {
            switch (curr){
                case "eur":
                    eur.performClick();
                    break;
                case "usd":
                    usd.performClick();
                    break;
                case "gbp":
                    gbp.performClick();
                    break;
                case "aud":
                    aud.performClick();
                    break;
                case "jpy":
                    jpy.performClick();
                    break;
                case "cad":
                    cad.performClick();
                    break;
            }
        }
        // Each listener stores its currency and unchecks the other buttons with their
        // listeners detached, re-attaching them on the next UI pass.
         eurListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                container.setShopCurrency("eur");
                usd.setOnCheckedChangeListener(null);
                gbp.setOnCheckedChangeListener(null);
                aud.setOnCheckedChangeListener(null);
                cad.setOnCheckedChangeListener(null);
                jpy.setOnCheckedChangeListener(null);
                usd.setChecked(false);
                gbp.setChecked(false);
                aud.setChecked(false);
                cad.setChecked(false);
                jpy.setChecked(false);
                // Each re-attach runs later through the view's message queue, after this callback
                // has returned, so none of the setChecked(false) calls above reach a listener.
                usd.post(new Runnable() {
                    @Override
                    public void run() {
                        usd.setOnCheckedChangeListener(usdListener);
                    }
                });
                cad.post(new Runnable() {
                    @Override
                    public void run() {
                        cad.setOnCheckedChangeListener(cadListener);
                    }
                });
                gbp.post(new Runnable() {
                    @Override
                    public void run() {
                        gbp.setOnCheckedChangeListener(gbpListener);
                    }
                });
                aud.post(new Runnable() {
                    @Override
                    public void run() {
                        aud.setOnCheckedChangeListener(audListener);
                    }
                });
                jpy.post(new Runnable() {
                    @Override
                    public void run() {
                        jpy.setOnCheckedChangeListener(jpyListener);
                    }
                });
            }
        };
         usdListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                container.setShopCurrency("usd");
                eur.setOnCheckedChangeListener(null);
                gbp.setOnCheckedChangeListener(null);
                cad.setOnCheckedChangeListener(null);
                aud.setOnCheckedChangeListener(null);
                jpy.setOnCheckedChangeListener(null);
                eur.setChecked(false);
                gbp.setChecked(false);
                cad.setChecked(false);
                aud.setChecked(false);
                jpy.setChecked(false);
                eur.post(new Runnable() {
                    @Override
                    public void run() {
                        eur.setOnCheckedChangeListener(eurListener);
                    }
                });
                cad.post(new Runnable() {
                    @Override
                    public void run() {
                        cad.setOnCheckedChangeListener(cadListener);
                    }
                });
                gbp.post(new Runnable() {
                    @Override
                    public void run() {
                        gbp.setOnCheckedChangeListener(gbpListener);
                    }
                });
                aud.post(new Runnable() {
                    @Override
                    public void run() {
                        aud.setOnCheckedChangeListener(audListener);
                    }
                });
                jpy.post(new Runnable() {
                    @Override
                    public void run() {
                        jpy.setOnCheckedChangeListener(jpyListener);
                    }
                });
            }
        };
        gbpListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                container.setShopCurrency("gbp");
                eur.setOnCheckedChangeListener(null);
                cad.setOnCheckedChangeListener(null);
                usd.setOnCheckedChangeListener(null);
                aud.setOnCheckedChangeListener(null);
                jpy.setOnCheckedChangeListener(null);
                eur.setChecked(false);
                cad.setChecked(false);
                usd.setChecked(false);
                aud.setChecked(false);
                jpy.setChecked(false);
                eur.post(new Runnable() {
                    @Override
                    public void run() {
                        eur.setOnCheckedChangeListener(eurListener);
                    }
                });
                cad.post(new Runnable() {
                    @Override
                    public void run() {
                        cad.setOnCheckedChangeListener(cadListener);
                    }
                });
                usd.post(new Runnable() {
                    @Override
                    public void run() {
                        usd.setOnCheckedChangeListener(usdListener);
                    }
                });
                aud.post(new Runnable() {
                    @Override
                    public void run() {
                        aud.setOnCheckedChangeListener(audListener);
                    }
                });
                jpy.post(new Runnable() {
                    @Override
                    public void run() {
                        jpy.setOnCheckedChangeListener(jpyListener);
                    }
                });
            }
        };
        audListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                container.setShopCurrency("aud");
                eur.setOnCheckedChangeListener(null);
                cad.setOnCheckedChangeListener(null);
                gbp.setOnCheckedChangeListener(null);
                usd.setOnCheckedChangeListener(null);
                jpy.setOnCheckedChangeListener(null);
                eur.setChecked(false);
                cad.setChecked(false);
                gbp.setChecked(false);
                usd.setChecked(false);
                jpy.setChecked(false);
                eur.post(new Runnable() {
                    @Override
                    public void run() {
                        eur.setOnCheckedChangeListener(eurListener);
                    }
                });
                cad.post(new Runnable() {
                    @Override
                    public void run() {
                        cad.setOnCheckedChangeListener(cadListener);
                    }
                });
                gbp.post(new Runnable() {
                    @Override
                    public void run() {
                        gbp.setOnCheckedChangeListener(gbpListener);
                    }
                });
                usd.post(new Runnable() {
                    @Override
                    public void run() {
                        usd.setOnCheckedChangeListener(usdListener);
                    }
                });
                jpy.post(new Runnable() {
                    @Override
                    public void run() {
                        jpy.setOnCheckedChangeListener(jpyListener);
                    }
                });
            }
        };
        jpyListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                container.setShopCurrency("jpy");
                eur.setOnCheckedChangeListener(null);
                gbp.setOnCheckedChangeListener(null);
                cad.setOnCheckedChangeListener(null);
                aud.setOnCheckedChangeListener(null);
                usd.setOnCheckedChangeListener(null);
                eur.setChecked(false);
                cad.setChecked(false);
                gbp.setChecked(false);
                aud.setChecked(false);
                usd.setChecked(false);
                eur.post(new Runnable() {
                    @Override
                    public void run() {
                        eur.setOnCheckedChangeListener(eurListener);
                    }
                });
                cad.post(new Runnable() {
                    @Override
                    public void run() {
                        cad.setOnCheckedChangeListener(cadListener);
                    }
                });
                gbp.post(new Runnable() {
                    @Override
                    public void run() {
                        gbp.setOnCheckedChangeListener(gbpListener);
                    }
                });
                aud.post(new Runnable() {
                    @Override
                    public void run() {
                        aud.setOnCheckedChangeListener(audListener);
                    }
                });
                usd.post(new Runnable() {
                    @Override
                    public void run() {
                        usd.setOnCheckedChangeListener(usdListener);
                    }
                });
            }
        };
        cadListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                container.setShopCurrency("cad");
                eur.setOnCheckedChangeListener(null);
                gbp.setOnCheckedChangeListener(null);
                aud.setOnCheckedChangeListener(null);
                usd.setOnCheckedChangeListener(null);
                jpy.setOnCheckedChangeListener(null);
                eur.setChecked(false);
                jpy.setChecked(false);
                gbp.setChecked(false);
                aud.setChecked(false);
                usd.setChecked(false);
                eur.post(new Runnable() {
                    @Override
                    public void run() {
                        eur.setOnCheckedChangeListener(eurListener);
                    }
                });
                jpy.post(new Runnable() {
                    @Override
                    public void run() {
                        jpy.setOnCheckedChangeListener(jpyListener);
                    }
                });
                gbp.post(new Runnable() {
                    @Override
                    public void run() {
                        gbp.setOnCheckedChangeListener(gbpListener);
                    }
                });
                aud.post(new Runnable() {
                    @Override
                    public void run() {
                        aud.setOnCheckedChangeListener(audListener);
                    }
                });
                usd.post(new Runnable() {
                    @Override
                    public void run() {
                        usd.setOnCheckedChangeListener(usdListener);
                    }
                });
            }
        };
        // Listeners are attached only after the first pass and after all six fields are assigned,
        // so any re-attach runnable posted by a listener finds a listener in every field.
        cad.setOnCheckedChangeListener(cadListener);
        eur.setOnCheckedChangeListener(eurListener);
        usd.setOnCheckedChangeListener(usdListener);
        gbp.setOnCheckedChangeListener(gbpListener);
        aud.setOnCheckedChangeListener(audListener);
        jpy.setOnCheckedChangeListener(jpyListener);
        // Second pass: the stored code maps to a button index, and that button is clicked again
        // now that listeners are attached. For example, cad gives 1 and clicks cad, while an
        // unknown code keeps -1 and clicks nothing. curr was read before the first pass, and no
        // listener was attached to change the stored value since then, so it matches what this
        // condition tests.
        if(container.getShopCurrency()!=null){
            int value = -1;
            switch (curr){
                case "eur":
                    value = 0;
                    break;
                case "usd":
                    value = 2;
                    break;
                case "gbp":
                    value = 3;
                    break;
                case "aud":
                    value = 4;
                    break;
                case "jpy":
                    value = 5;
                    break;
                case "cad":
                    value = 1;
                    break;
            }
            switch (value){
                case 0:
                    eur.performClick();
                    break;
                case 1:
                    cad.performClick();
                    break;
                case 2:
                    usd.performClick();
                    break;
                case 3:
                    gbp.performClick();
                    break;
                case 4:
                    aud.performClick();
                    break;
                case 5:
                    jpy.performClick();
                    break;
            }
        }
        currencyDialog.show();
    }

    /**
     * It may be called with no dialog or with one already closed. Any exception thrown while
     * checking or closing is caught and dropped, so callers carry on.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception exception) {
        }
    }

    public void showOrders(ArrayList<Order> orders) {
        // The flag is set before the check, so the order in which the two results arrive does not
        // matter. If promos are already in, the dialog closes here; otherwise showPromos closes
        // it.
        ordersLoaded = true;
        if(promosLoaded)
            dismissProgress();
        // Sorted in place with OrdersComparator before the fragment receives the list.
        Collections.sort(orders, new OrdersComparator());
        // With no orders fragment in the adapter, the list is not delivered and an error dialog is
        // shown instead; dismissing it finishes the activity.
        if(pagerAdapter.getOrdersFragment()!=null)
            pagerAdapter.getOrdersFragment().setOrders(orders);
        else{
            new MaterialDialog.Builder(activity)
                    .title(getResources().getString(R.string.error))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .content(activity.getResources().getString(R.string.error))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            activity.finish();
                        }
                    })
                    .positiveText(getResources().getString(R.string.ok))
                    .show();
        }

    }

    public void showPromos(ArrayList<Product> items) {
        // Mirror of showOrders: the dialog closes here only when the orders have already arrived.
        promosLoaded = true;
        if(ordersLoaded)
            dismissProgress();
        pagerAdapter.getPromoFragment().setPromos(items);
    }

    public void showProgress(String message) {
        // Each call builds a new dialog. Touching outside does not cancel it, but a cancel such as
        // the back key finishes the whole activity.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
        progressDialog.setMessage(message);
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(ContextCompat.getColor(this, R.color.blu_gideon), 5.0f);
        progressDialog.setIndeterminateDrawable(progressDrawable);
        progressDialog.show();
    }


    public void showError(String errorMessage) {
        // Only the first error in this activity's life gets a dialog, and an empty message is
        // replaced with the generic error text.
        if (!errorShown) {
            errorShown = true;
            if (errorMessage.equalsIgnoreCase(""))
                errorMessage = getResources().getString(R.string.there_was_an_error);
            new MaterialDialog.Builder(activity)
                    .title(getResources().getString(R.string.error))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .content(errorMessage)
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .positiveText(getResources().getString(R.string.ok))
                    .show();
        }
        // The progress dialog closes on every call, even when no error dialog is shown.
        dismissProgress();
    }

    /**
     * Returns the adapter built in onCreate; through it, the promo and orders fragments can be
     * reached.
     */
    public ShopPagerAdapter getPagerAdapter(){
        return pagerAdapter;
    }

    /**
     * The order id goes straight to markCouponUsed on the orders fragment, which must exist at this
     * point.
     */
    public void markCouponUsed(String orderId){
        pagerAdapter.getOrdersFragment().markCouponUsed(orderId);
    }
}
