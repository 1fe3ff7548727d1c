/*
 * Shows a list of products as rows of brand and price, with the price chosen for the shop currency
 * held by the application's container. The currency is read once in the constructor and used by
 * every later getView call, so a change of shop currency shows only in a newly built adapter.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;

import unnamed.Product;

public class AdapterItems extends ArrayAdapter<Product> {

    private View v;
    private Container container;
    private String currency;

    public AdapterItems(Activity context, int textViewResourceId,
                        ArrayList<Product> objects) {
        super(context, textViewResourceId, objects);

        // The cast requires the passed activity's application to be a GideonApplication; any other
        // application type throws ClassCastException here.
        container = ((GideonApplication) context.getApplication()).getContainer();
        currency = container.getShopCurrency();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        v = convertView;

        if (v == null) {

            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.coupon_item_checkout, null);

        }

        Product item = getItem(position);

        CustomTextViewRegular name = (CustomTextViewRegular) v.findViewById(R.id.name);
        CustomTextViewRegular price = (CustomTextViewRegular) v.findViewById(R.id.price);

        name.setText(item.getBrand());

        // Matching ignores case, so "Eur" and "EUR" both pick the euro price. Any other code falls
        // to the last branch, which shows getPriceAud with no currency suffix.
        if(currency.equalsIgnoreCase("eur")) {
            price.setText(item.getPriceEur() + " EUR");
        } else if (currency.equalsIgnoreCase("gbp")) {
            price.setText(item.getPriceGbp() + " GBP");
        } else if (currency.equalsIgnoreCase("jpy")) {
            price.setText(item.getPriceJpy() + " JPY");
        } else if (currency.equalsIgnoreCase("usd")) {
            price.setText(item.getPriceUsd() + " USD");
        } else {
            price.setText(item.getPriceAud());
        }

        return v;

    }
}
