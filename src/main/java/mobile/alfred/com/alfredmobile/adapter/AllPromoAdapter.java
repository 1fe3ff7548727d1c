/*
 * Lists promo products for ShopPromoActivity as cards showing brand, discount, a price in the
 * chosen currency and a brand logo. The Container comes in through the constructor and supplies
 * the starting currency. updateCurrencyValue can replace that currency later, but only rows bound
 * after the change pick it up. Tapping a card stores the product in the Container and opens
 * DetailPromoCodeActivity, which gets no Intent extras.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.shop.DetailPromoCodeActivity;
import mobile.alfred.com.ui.shop.ShopPromoActivity;

import unnamed.Product;

public class AllPromoAdapter extends
        RecyclerView.Adapter<AllPromoAdapter.PromoViewHolder> {

    /**
     * Products shown, one per row, indexed by adapter position.
     */
    private List<Product> promos;
    private ShopPromoActivity context;
    private Container container;
    /**
     * Currency code that decides which price getter and label every bind uses.
     */
    private String currency;

    public AllPromoAdapter(ShopPromoActivity context,
                                List<Product> promos,Container container) {
        this.context = context;
        this.promos = promos;
        // The currency is taken from the Container once here. updateCurrencyValue is the only way
        // this adapter changes it afterwards.
        this.currency = container.getShopCurrency();
        Log.d("currencyChose",""+currency);
        this.container = container;

    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.promocode_item, viewGroup, false);

        return new PromoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PromoViewHolder viewHolder, int i) {
        final Product product = promos.get(i);
        viewHolder.nameDiscount.setText(product.getBrand());
        viewHolder.discountValue.setText("- " + product.getDiscountPercent() + "%");
        // The match ignores case. Any code other than EUR, GBP, USD, AUD or CAD, for example
        // "chf", shows the JPY price and label.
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
        switch (product.getBrand().toLowerCase().trim()) {
            // The logo is set as the view's background, behind any image content. Brands other
            // than these three get no logo.
            case "wifiplug": viewHolder.logoCard.setBackgroundResource(R.drawable.shop_wifiplug);break;
            case "myfox": viewHolder.logoCard.setBackgroundResource(R.drawable.shop_myfox);break;
            case "flic": viewHolder.logoCard.setBackgroundResource(R.drawable.shop_flic);break;
            // Resource id 0 clears the background, so a recycled row that last showed another
            // brand's logo does not keep it.
            default: viewHolder.logoCard.setBackgroundResource(0);break;
        }
        viewHolder.allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailPromoCodeActivity.class);
                // The coupon is passed to the next screen through the shared Container, so it is
                // stored before startActivity runs.
                container.setCouponForDetail(product);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return promos.size();
    }

    /**
     * Caches the row's views once at inflation, so binding a recycled row only sets text, images
     * and listeners.
     */
    public static class PromoViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoCard;
        private CustomTextViewBold nameDiscount;
        private CustomTextViewRegular discountValue;
        private CustomTextViewRegular price;
        private CustomTextViewBold currency;
        private CardView allLayout;

        public PromoViewHolder(View view) {
            super(view);
            logoCard = (ImageView) view
                    .findViewById(R.id.logoCard);
            allLayout = (CardView) view.findViewById(R.id.allLayout);
            price = (CustomTextViewRegular)view.findViewById(R.id.price);
            nameDiscount = (CustomTextViewBold)view.findViewById(R.id.nameDiscount);
            currency = (CustomTextViewBold) view.findViewById(R.id.currency);
            discountValue = (CustomTextViewRegular)view.findViewById(R.id.discountValue);
        }
    }

    /**
     * Only the field changes here. Rows already on screen keep their old price until they are
     * bound again, so a caller wanting an immediate update must also notify the adapter, for
     * example with notifyDataSetChanged().
     */
    public void updateCurrencyValue(String currency){
        this.currency = currency;
    }
}
