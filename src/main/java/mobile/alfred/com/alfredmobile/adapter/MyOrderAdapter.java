/*
 * Shows the user's promo-code orders as cards in a RecyclerView. Each bound card shows the
 * discount, price, currency, code and brand logo. Tapping a card opens a detail dialog, and the
 * copy icon puts the code on the clipboard. Long-pressing an order whose purchased flag is "false"
 * asks for confirmation, then shows the activity's progress indicator and runs
 * SetOrderPurchasedTask on the adapter's own thread pool. The activity serves as the context for
 * dialogs, resources, toasts and the clipboard.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.shop.ShopPromoActivity;

import unnamed.Order;
import unnamed.SetOrderPurchasedTask;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.PromoViewHolder>{

    private ShopPromoActivity context;
    private List<Order> promos;
    /**
     * Created once per adapter and shared by every mark-as-purchased task it starts.
     */
    private ThreadPoolExecutor threadPoolExecutor;

    public MyOrderAdapter(ShopPromoActivity context, List<Order> promos) {
        this.context = context;
        this.promos = promos;

        // Up to 60 tasks run at once and the next 80 wait in the queue. Only then do extra threads
        // start, up to 80. With 80 running and 80 queued, the 161st submission is rejected.
        // Idle threads stop after 10 seconds.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
        // Without this call, the 60 core threads would never time out and would stay alive after
        // the adapter goes idle.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the XML layout params apply, and false leaves attaching the view
        // to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promocode_purchased_item, parent, false);
        PromoViewHolder promoViewHolder = new PromoViewHolder(view);
        return promoViewHolder;
    }

    @Override
    public void onBindViewHolder(PromoViewHolder holder, int position) {
        final Order promo = promos.get(position);
        // A discount of 15 shows as "- 15%".
        holder.discountValue.setText("- " + promo.getDiscountPercent() + "%");
        holder.price.setText(promo.getPrice()+"");
        holder.currency.setText(promo.getCurrency().toUpperCase()+"");
        holder.code.setText(promo.getPromoCode());

        final PromoViewHolder holderDetail = holder;
        // The logo is cleared first, so a brand outside the three known ones shows none rather
        // than the previous row's logo.
        holderDetail.logoCard.setImageDrawable(null);
        setLogo(holderDetail.logoCard, promo);

        // The listener is replaced on every bind, so a recycled card opens the detail for its
        // current order.
        holder.allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupDetail(promo);
            }
        });

        // The purchased flag is compared as text. Only "false", in any case, gets the long press,
        // and "true" shows the badge below. Any other value gets neither.
        if(promo.getPurchased().equalsIgnoreCase("false")) {
            holder.allLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.mark_item_as_purchased)
                            .content(R.string.see_all_coupon)
                            .titleColor(context.getResources().getColor(R.color.blu_gideon))
                            .contentColor(context.getResources().getColor(R.color.blu_gideon))
                            .negativeColor(context.getResources().getColor(R.color.blu_gideon))
                            .positiveText("yes")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    super.onPositive(materialDialog);
                                    context.showProgress(context.getResources().getString(R.string.wait_a_moment));
                                    // Passes the order id and true, and runs on this adapter's
                                    // pool rather than a shared default executor, so several marks
                                    // can run at once.
                                    new SetOrderPurchasedTask(context, promo.getId(), true).executeOnExecutor(threadPoolExecutor);
                                }
                            })
                            .icon(context.getResources().getDrawable(R.drawable.errore))
                            .show();
                    // Returning true consumes the long press, so lifting the finger does not
                    // also fire the click listener.
                    return true;
                }
            });

        } else {
            // Clearing the listener stops a recycled card from an unpurchased order from keeping
            // the long press.
            holder.allLayout.setOnLongClickListener(null);
        }

        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(promo);
            }
        });

        if(promo.getPurchased().equalsIgnoreCase("true"))
            holder.purchased.setVisibility(View.VISIBLE);
        else
            holder.purchased.setVisibility(View.GONE);

    }

    /**
     * Copies the code as plain text and confirms with a short toast; the card, the popup's tap and
     * its long press all call this.
     */
    private void copyToClipboard(Order promo) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        clipboard.setText(promo.getPromoCode());
        Toast.makeText(context, context.getResources().getString(R.string.copied_to_clipboard),Toast.LENGTH_SHORT).show();
    }


    @Override
    public int getItemCount() {
        return promos.size();
    }

    /**
     * A new dialog is built on every tap. The transparent window background lets the layout's own
     * shape show, and the rest of the screen is dimmed.
     */
    private void showPopupDetail(final Order promo) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.getAttributes().dimAmount = 0.7f;
        // Setting dimAmount alone does not notify the window. Copying the attributes into new
        // params and calling setAttributes makes the window apply the change.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        // The content view must be set before the findViewById calls, or they return null.
        dialog.setContentView(R.layout.popup_detail_order);

        CustomButtonSemiBold gotItButton = (CustomButtonSemiBold) dialog.findViewById(R.id.gotit);

        CustomTextViewRegular brandController = (CustomTextViewRegular) dialog.findViewById(R.id.brand);
        CustomTextViewRegular descriptionController = (CustomTextViewRegular) dialog.findViewById(R.id.description);
        CustomTextViewRegular discountValueController = (CustomTextViewRegular) dialog.findViewById(R.id.discountValue);
        CustomTextViewRegular priceController = (CustomTextViewRegular) dialog.findViewById(R.id.price);
        CustomTextViewBold codeController = (CustomTextViewBold) dialog.findViewById(R.id.code);
        CustomTextViewBold currencyController = (CustomTextViewBold) dialog.findViewById(R.id.currency);
        ImageView logoCardController = (ImageView) dialog.findViewById(R.id.logo);
        codeController.setText(promo.getPromoCode());
        codeController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(promo);
            }
        });

        // Returning false leaves the long press unconsumed, so the click listener also runs on
        // release and copies again.
        codeController.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyToClipboard(promo);
                return false;
            }
        });
        // The popup's ImageView is new, so it needs no clearing before an unknown brand leaves it
        // empty.
        setLogo(logoCardController,promo);
        brandController.setText(promo.getBrand());
        descriptionController.setText(promo.getDescription());
        discountValueController.setText("- " + promo.getDiscountPercent() + "%");
        priceController.setText(promo.getPrice() + "");
        currencyController.setText(promo.getCurrency().toUpperCase() + "");

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The brand is lowercased and trimmed before matching, so " MyFox " selects the myfox logo. An
     * unknown brand leaves the image as it was, which is why binding clears it first.
     */
    private void setLogo(ImageView logoCard, Order deal) {

        switch (deal.getBrand().toLowerCase().trim()) {
            case "flic":
                logoCard.setImageResource(R.drawable.shop_flic);
                break;
            case "wifiplug":
                logoCard.setImageResource(R.drawable.shop_wifiplug);
                break;
            case "myfox":
                logoCard.setImageResource(R.drawable.shop_myfox);
                break;
            default:
                break;
        }
    }

    /**
     * Caches the card's views, looked up once per inflated card, so binding does not search the
     * view tree again.
     */
    public static class PromoViewHolder extends RecyclerView.ViewHolder {
        private CardView allLayout;
        private ImageView logoCard;
        private CustomTextViewRegular discountValue;
        private CustomTextViewRegular price;
        private CustomTextViewBold code;
        private CustomTextViewBold currency;
        private ImageView copy;
        private ImageView purchased;

        public PromoViewHolder(View itemView) {
            super(itemView);
            this.purchased = (ImageView) itemView.findViewById(R.id.purchased);
            this.copy = (ImageView) itemView.findViewById(R.id.copy);
            this.logoCard = (ImageView) itemView.findViewById(R.id.logoCard);
            this.allLayout = (CardView) itemView.findViewById(R.id.allLayout);
            this.price = (CustomTextViewRegular) itemView.findViewById(R.id.price);
            this.code = (CustomTextViewBold) itemView.findViewById(R.id.code);
            this.currency = (CustomTextViewBold) itemView.findViewById(R.id.currency);
            this.discountValue = (CustomTextViewRegular) itemView.findViewById(R.id.discountValue);
        }
    }
}
