/*
 * Confirmation screen shown after a payment. On creation it clears the coupon, the shop client
 * token and the cart in the shared Container, so none of them carries into a later purchase. Back
 * and the layout's button both go through returnToShop, which flags the shop for refresh and then
 * finishes.
 */
package mobile.alfred.com.ui.shop;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;

public class PaymentCompletedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_completed);

        setupActionBar();

        Container container = ((GideonApplication) getApplication()).getContainer();
        container.setCouponForDetail(null);
        container.setClientTokenShop(null);
        container.setCartItems(null);
    }

    /**
     * Title-only action bar with no back arrow, showing the finish string.
     */
    private void setupActionBar() {
        /** ENABLING THE ACTION BAR, SETTING CUSTOM LAYOUT */
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_onlyitle);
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

        myTitleTextView.setText(R.string.finish);
    }

    /**
     * Public with a single View parameter, the shape a layout onClick handler needs; it does the
     * same as back.
     */
    public void goToPromoCodes(View view) {
        returnToShop();
    }

    @Override
    public void onBackPressed() {
        returnToShop();
    }

    private void returnToShop() {
        Container container = ((GideonApplication) getApplication()).getContainer();
        // The flag is set before finish, so it is already in the Container when the screen below
        // resumes.
        container.setShopToUpdate(true);

        finish();
    }
}
