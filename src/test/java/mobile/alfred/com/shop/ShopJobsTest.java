package mobile.alfred.com.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.cardform.view.CardForm;

import java.util.ArrayList;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.settings.Accounts;
import mobile.alfred.com.ui.DrawerOnTopActivity;
import mobile.alfred.com.ui.settings.SettingsActivity;
import mobile.alfred.com.ui.shop.CartActivity;
import mobile.alfred.com.ui.shop.ChoosePaymentOrPayPalActivity;
import mobile.alfred.com.ui.shop.DetailPromoCodeActivity;
import mobile.alfred.com.ui.shop.PaymentActivity;
import mobile.alfred.com.ui.shop.PaymentCompletedActivity;
import mobile.alfred.com.ui.shop.PaymentVideoSurveillance;
import mobile.alfred.com.ui.shop.ShopPromoActivity;
import mobile.alfred.com.ui.shop.WelcomeShopActivity;
import unnamed.Product;
import unnamed.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop, cart, payment and the in-app purchase. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /** The side menu of a drawer screen, its entry with this text clicked: the screen it opens. */
    private static Intent fromSideMenu(DrawerOnTopActivity screen, String entry) {
        ListView menu = (ListView) screen.getResideMenu().getLeftMenuView().findViewById(R.id.drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (entry.equals(menu.getAdapter().getItem(i))) {
                shadowOf(menu).performItemClick(i);
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError(entry + " not in the side menu");
    }

    /** The card of the adapter position, laid out (scrolled to) in the list. */
    private static View card(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        Accounts.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The side menu's Shop opens the welcome screen; with a currency chosen the shop lists the
     * stand-in's available coupons and the user's orders; the currency picker reprices the
     * coupons; a coupon's detail puts it in the cart; an order is marked purchased.
     */
    @Test
    public void shopListsCouponsAndOrdersAndPutsACouponInTheCart() throws Exception {
        Container c = AppRun.signIn();
        c.setShopCurrency("");
        c.setCartItems(null);
        DrawerOnTopActivity settings = (DrawerOnTopActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        Intent toShop = fromSideMenu(settings, settings.getString(R.string.shop));
        assertEquals(WelcomeShopActivity.class.getName(), toShop.getComponent().getClassName());
        Activity welcome = AppRun.start(toShop);
        welcome.findViewById(R.id.eur).performClick();
        Accounts.clickHandler(welcome, "shopNow");
        assertEquals("eur", c.getShopCurrency());
        final ShopPromoActivity shop = (ShopPromoActivity) AppRun.start(shadowOf(welcome).getNextStartedActivity());
        final RecyclerView coupons = (RecyclerView) shop.findViewById(R.id.listPromo);
        assertTrue(Accounts.waitFor(() -> coupons.getAdapter().getItemCount() == 2, 5000));
        View first = card(coupons, 0);
        assertEquals("EUR", ((TextView) first.findViewById(R.id.currency)).getText().toString());

        shop.getSupportActionBar().getCustomView().findViewById(R.id.imageView28).performClick();
        Dialog currencies = ShadowDialog.getLatestDialog();
        currencies.findViewById(R.id.usd).performClick();
        currencies.findViewById(R.id.updateAccount).performClick();
        assertEquals("usd", c.getShopCurrency());
        first = card(coupons, 0);
        assertEquals("USD", ((TextView) first.findViewById(R.id.currency)).getText().toString());

        AppRun.tap(first.findViewById(R.id.allLayout));
        Intent toDetail = shadowOf(shop).getNextStartedActivity();
        assertEquals(DetailPromoCodeActivity.class.getName(), toDetail.getComponent().getClassName());
        Activity detail = AppRun.start(toDetail);
        detail.findViewById(R.id.checkoutLayout).performClick();
        assertEquals(1, c.getCartItems().size());
        assertEquals(c.getCouponForDetail().getSku(), c.getCartItems().get(0).getSku());

        final RecyclerView orders = (RecyclerView) ((View) shop.findViewById(R.id.noCoupon).getParent()).findViewById(R.id.listPromo);
        assertTrue(Accounts.waitFor(() -> orders.getAdapter().getItemCount() == 1, 5000));
        AppRun.longTap(card(orders, 0).findViewById(R.id.allLayout));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Accounts.waitFor(() -> "true".equals(Accounts.ordersOf(c.getUser().getId()).get(0).getPurchased()), 5000));
    }

    /** A coupon of the stand-in's shop, as the shop's coupon list gives it. */
    private static Product coupon(String sku, String brand, String eur) {
        return new Product().setSku(sku).setBrand(brand).setId("cp-" + brand.toLowerCase()).setPromoCode(brand.toUpperCase())
                .setDescription(brand).setDiscountPercent("10").setPriceEur(eur).setPriceUsd(eur).setPriceGbp(eur)
                .setPriceAud(eur).setPriceCad(eur).setPriceJpy(eur);
    }

    /** The detail of a coupon whose brand has no pictures in the app opens, and puts the coupon in the cart. */
    @Test
    public void couponOfAnotherBrandOpensItsDetail() throws Exception {
        Container c = AppRun.signIn();
        c.setShopCurrency("eur");
        c.setCartItems(null);
        c.setCouponForDetail(coupon("coupon_netatmo_cam", "Netatmo", "4.00"));
        Activity detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), DetailPromoCodeActivity.class));
        detail.findViewById(R.id.checkoutLayout).performClick();
        assertEquals(1, c.getCartItems().size());
        assertEquals("coupon_netatmo_cam", c.getCartItems().get(0).getSku());
    }

    /** The cart holding this coupon, checked out: the payment choice with its client token asked for. */
    private static ChoosePaymentOrPayPalActivity checkout(Container c, Product inCart) throws Exception {
        c.setShopCurrency("eur");
        ArrayList<Product> cart = new ArrayList<>();
        cart.add(inCart);
        c.setCartItems(cart);
        Activity cartScreen = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CartActivity.class));
        assertFalse("No items shown above the cart's coupon", cartScreen.findViewById(R.id.noItems).isShown());
        AppRun.tap(cartScreen.findViewById(R.id.checkoutLayout));
        final ChoosePaymentOrPayPalActivity choose = (ChoosePaymentOrPayPalActivity) AppRun.start(shadowOf(cartScreen).getNextStartedActivity());
        assertTrue(Accounts.waitFor(() -> c.getClientTokenShop() != null, 5000));
        return choose;
    }

    /** A nonce as the billing service would hand it back for a card (made here, among the tests). */
    private static PaymentMethodNonce cardNonce() {
        return new PaymentMethodNonce() {
            {
                mNonce = "fake-valid-nonce";
            }

            @Override
            public String getTypeLabel() {
                return "Test";
            }
        };
    }

    /**
     * Checkout gets the client token from payment/checkout; PayPal and the card form both run
     * to the card/PayPal billing service, which can't be reached: the app shows its error and no
     * payment is made; a nonce the processor declines shows the error too, and makes no order.
     */
    @Test
    public void checkoutRunsToTheBillingServiceWhichRefuses() throws Exception {
        final Container c = AppRun.signIn();
        int ordersBefore = Accounts.ordersOf(c.getUser().getId()).size();
        ChoosePaymentOrPayPalActivity choose = checkout(c, coupon("coupon_flic_pack", "Flic", "5.00"));
        assertEquals("sandbox_standin_eur", c.getClientTokenShop());
        assertEquals("5.0 EUR", ((TextView) choose.findViewById(R.id.orderTotal)).getText().toString());

        ShadowToast.reset();
        Accounts.clickHandler(choose, "paypal");
        assertTrue(Accounts.waitFor(() -> ShadowToast.shownToastCount() > 0, 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.braintreepayments.api.exceptions."));

        Accounts.clickHandler(choose, "creditCard");
        final PaymentActivity card = (PaymentActivity) AppRun.start(shadowOf(choose).getNextStartedActivity());
        CardForm form = (CardForm) card.findViewById(R.id.bt_card_form);
        form.getCardEditText().setText("4111111111111111");
        form.getExpirationDateEditText().setText("1230");
        form.getCvvEditText().setText("123");
        card.findViewById(R.id.submitBtn).performClick();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.updateAccount).performClick();
        assertTrue(Accounts.waitFor(() -> ShadowToast.shownToastCount() > 0, 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.braintreepayments.api.exceptions."));
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());

        choose.onPaymentMethodNonceCreated(cardNonce());
        MaterialDialog declined = (MaterialDialog) Accounts.nextDialog(ShadowDialog.getLatestDialog(), 5000);
        assertEquals(choose.getString(R.string.error), declined.getTitleView().getText().toString());
        assertEquals(ordersBefore, Accounts.ordersOf(c.getUser().getId()).size());
    }

    /**
     * Once the billing service hands back a nonce and the processor pays (both set by the test),
     * the payment goes to payment/makepayment, the coupon becomes an order of the user and
     * PaymentCompletedActivity opens.
     */
    @Test
    public void paidNonceMakesThePaymentAndCompletes() throws Exception {
        final Container c = AppRun.signIn();
        int ordersBefore = Accounts.ordersOf(c.getUser().getId()).size();
        ChoosePaymentOrPayPalActivity choose = checkout(c, coupon("coupon_myfox_alarm", "Myfox", "3.00"));
        AppRun.backend().getStore().processorPays = true;
        Intent done;
        try {
            choose.onPaymentMethodNonceCreated(cardNonce());
            done = AppRun.nextScreen(choose, 5000);
        } finally {
            AppRun.backend().getStore().processorPays = false;
        }
        assertEquals(PaymentCompletedActivity.class.getName(), done.getComponent().getClassName());
        ArrayList<Order> orders = Accounts.ordersOf(c.getUser().getId());
        assertEquals(ordersBefore + 1, orders.size());
        boolean found = false;
        for (Order o : orders) {
            found |= "MYFOX10".equals(o.getPromoCode()) && "3.00".equals(o.getPrice()) && "eur".equalsIgnoreCase(o.getCurrency());
        }
        assertTrue(found);
    }

    /** A nonce for a coupon no longer on sale ends in the out-of-stock dialog, which empties the cart. */
    @Test
    public void couponNoLongerOnSaleIsRefusedAsOutOfStock() throws Exception {
        final Container c = AppRun.signIn();
        ChoosePaymentOrPayPalActivity choose = checkout(c, coupon("coupon_wifiplug", "WiFiPlug", "6.00"));
        choose.onPaymentMethodNonceCreated(cardNonce());
        MaterialDialog refused = (MaterialDialog) Accounts.nextDialog(null, 5000);
        assertEquals(choose.getString(R.string.out_of_stock), refused.getTitleView().getText().toString());
        refused.dismiss();
        assertTrue(Accounts.waitFor(choose::isFinishing, 2000));
        assertEquals(0, c.getCartItems().size());
        assertTrue(c.isShopToUpdate());
    }

    /**
     * The video-surveillance purchase screen asks the in-app billing service for its products
     * and lists them; nothing is bought (the billing service answers unpaid and offers no purchase).
     */
    @Test
    public void videoSurveillancePlansListedAndUnpaid() throws Exception {
        Activity plans = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PaymentVideoSurveillance.class));
        final ListView list = Accounts.firstOf(plans.getWindow().getDecorView(), ListView.class);
        assertTrue(Accounts.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertTrue(((String) list.getAdapter().getItem(0)).startsWith("video_surveillance_monthly"));
        assertTrue(((String) list.getAdapter().getItem(1)).startsWith("video_surveillance_yearly"));
    }
}
