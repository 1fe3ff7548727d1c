/*
 * Shows the products held in the cart as RecyclerView cards, each with brand name, discount, a
 * price in the shop currency and a brand logo. The currency is read once from the application's
 * shared Container when the adapter is built, so a later change there is not seen by an adapter
 * that already exists. Tapping a card stores its product in the Container and opens
 * DetailPromoCodeActivity. Tapping the trash icon removes the product from the Container's cart
 * list, not from this adapter's list, and then asks CartActivity to refresh the screen.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.shop.CartActivity;
import mobile.alfred.com.ui.shop.DetailPromoCodeActivity;

import unnamed.Product;

public class AllCouponInCartAdapter extends
        RecyclerView.Adapter<AllCouponInCartAdapter.PromoViewHolder> {

    /**
     * Rows drawn by this adapter, indexed by adapter position; the trash action never edits this
     * list directly.
     */
    private List<Product> promos;
    private CartActivity context;
    private Container container;
    private String currency;

    public AllCouponInCartAdapter(CartActivity context,
                                List<Product> promos) {
        this.context = context;
        this.promos = promos;
        // The application object must be a GideonApplication, or this cast throws
        // ClassCastException.
        container = ((GideonApplication)context.getApplicationContext()).getContainer();
        currency = container.getShopCurrency();
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // attaching the view, because RecyclerView attaches rows itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.cart_item, viewGroup, false);

        return new PromoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PromoViewHolder viewHolder, int i) {
        final Product product = promos.get(i);
        viewHolder.nameDiscount.setText(product.getBrand());
        viewHolder.discountValue.setText("- " + product.getDiscountPercent() + "%");
        // The match ignores case, so "usd" shows getPriceUsd() with the label "USD". Any value
        // other than these five currencies, including an empty string, falls through to the yen
        // price and the label "JPY".
        if(currency.equalsIgnoreCase("EUR")){
            viewHolder.price.setText(product.getPriceEur()+"");
            viewHolder.currency.setText("EUR");
        }else if(currency.equalsIgnoreCase("GBP")){
            viewHolder.price.setText(product.getPriceGbp()+"");
            viewHolder.currency.setText("GBP");
        }else if(currency.equalsIgnoreCase("USD")){
            viewHolder.price.setText(product.getPriceUsd()+"");
            viewHolder.currency.setText("USD");
        }else if(currency.equalsIgnoreCase("AUD")){
            viewHolder.price.setText(product.getPriceAud()+"");
            viewHolder.currency.setText("AUD");
        }else if(currency.equalsIgnoreCase("CAD")){
            viewHolder.price.setText(product.getPriceCad()+"");
            viewHolder.currency.setText("CAD");
        }else {
            viewHolder.price.setText(product.getPriceJpy()+"");
            viewHolder.currency.setText("JPY");
        }
        viewHolder.discountValue.setText("- " + product.getDiscountPercent() + "%");

        // The brand is lowercased and trimmed first, so " WiFiPlug " matches "wifiplug". Other
        // brands set no image here.
        switch (product.getBrand().toLowerCase().trim()) {
            case "wifiplug": viewHolder.logoCard.setImageResource(R.drawable.shop_wifiplug);break;
            case "myfox": viewHolder.logoCard.setImageResource(R.drawable.shop_myfox);break;
            case "flic": viewHolder.logoCard.setImageResource(R.drawable.shop_flic);break;
        }
        viewHolder.allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailPromoCodeActivity.class);
                // The product reaches the detail screen only through the shared Container, because
                // the Intent carries no extras; it is stored before the activity starts.
                container.setCouponForDetail(product);
                context.startActivity(intent);
            }
        });
        viewHolder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(Object) drops only the first element equal to this product. The edited
                // list is written back to the Container before refreshCart() redraws from it.
                ArrayList<Product> items = container.getCartItems();
                items.remove(product);
                container.setCartItems(items);
                context.refreshCart();
            }
        });
    }

    @Override
    public int getItemCount() {
        return promos.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so later binds of a recycled row do
     * not search the view hierarchy again.
     */
    public static class PromoViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoCard;
        private CustomTextViewBold nameDiscount;
        private CustomTextViewRegular discountValue;
        private CustomTextViewRegular price;
        private CustomTextViewBold currency;
        private CardView allLayout;
        private ImageView trash;

        public PromoViewHolder(View view) {
            super(view);
            logoCard = (ImageView) view
                    .findViewById(R.id.logoCard);
            trash = (ImageView) view.findViewById(R.id.trash);
            allLayout = (CardView) view.findViewById(R.id.allLayout);
            price = (CustomTextViewRegular)view.findViewById(R.id.price);
            nameDiscount = (CustomTextViewBold)view.findViewById(R.id.nameDiscount);
            discountValue = (CustomTextViewRegular)view.findViewById(R.id.discountValue);
            currency = (CustomTextViewBold) view.findViewById(R.id.currency);
        }
    }
}
