/*
 * Shows a currency picker for the shop: six radio buttons, one per currency code, backed by the
 * shop currency held in the application-wide Container. onCreate first checks the button that
 * matches the stored code, then attaches a listener to each button. When a button is checked, its
 * listener stores its own code, detaches the other five buttons' listeners, unchecks those
 * buttons, and posts runnables that reattach the listeners on a later pass of the UI thread. The
 * six listener fields link the listeners to each other, so each one can restore the others.
 * shopNow moves on to ShopPromoActivity only once a currency has been stored.
 */
package mobile.alfred.com.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.DrawerOnTopActivity;

public class WelcomeShopActivity extends DrawerOnTopActivity {

    /**
     * Same Container instance that GideonApplication hands out, so a currency chosen here is read
     * later by other screens; it is assigned in onCreate before any listener exists.
     */
    private Container shopContainer;

    /**
     * Each listener is a field, not a local, because every listener and its posted runnables
     * reattach the other five by reference; the runnables read the fields when they run, by which
     * point onCreate has assigned all six.
     */
    private CompoundButton.OnCheckedChangeListener usdListener;
    private CompoundButton.OnCheckedChangeListener cadListener;
    private CompoundButton.OnCheckedChangeListener gbpListener;
    private CompoundButton.OnCheckedChangeListener audListener;
    private CompoundButton.OnCheckedChangeListener jpyListener;
    private CompoundButton.OnCheckedChangeListener eurListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain the six radio buttons and the title view looked up below; a
        // missing id gives null and fails on first use.
        setContentView(R.layout.activity_welcome_shop);
        setupActionBar();
        setCurrentScreen("shop");

        // Declared final so the anonymous listeners and runnables below can capture them.
        final RadioButton eurButton = (RadioButton)findViewById(R.id.eur);
        final RadioButton usdButton = (RadioButton)findViewById(R.id.usd);
        final RadioButton gbpButton = (RadioButton)findViewById(R.id.gbp);
        final RadioButton audButton = (RadioButton)findViewById(R.id.aud);
        final RadioButton cadButton = (RadioButton)findViewById(R.id.cad);
        final RadioButton jpyButton = (RadioButton)findViewById(R.id.jpy);

        shopContainer = ((GideonApplication)getApplication()).getContainer();

        // Restores the saved choice. No listener from this class is attached yet, so performClick
        // only checks the button and writes nothing back to the container. A null code throws
        // NullPointerException in a String switch, and any value other than the six codes matches
        // no case and leaves every button unchecked.
        switch (shopContainer.getShopCurrency()){
            case "eur":
                eurButton.performClick();
                break;
            case "usd":
                usdButton.performClick();
                break;
            case "gbp":
                gbpButton.performClick();
                break;
            case "aud":
                audButton.performClick();
                break;
            case "cad":
                cadButton.performClick();
                break;
            case "jpy":
                jpyButton.performClick();
                break;
        }

        // Example: the user taps JPY while EUR is checked. This listener stores "jpy", strips the
        // listeners from the other five, and unchecks EUR silently, so eurListener does not run
        // and overwrite the stored code. isChecked is ignored, so the body runs the same on any
        // state change that reaches it.
        jpyListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored before the other buttons change, so the container already holds the new
                // code when the cleanup steps run.
                shopContainer.setShopCurrency("jpy");
                //we should unselect the other options first
                eurButton.setOnCheckedChangeListener(null);
                gbpButton.setOnCheckedChangeListener(null);
                audButton.setOnCheckedChangeListener(null);
                usdButton.setOnCheckedChangeListener(null);
                cadButton.setOnCheckedChangeListener(null);

                // These calls happen while the five listeners are null, so unchecking a button
                // does not fire that button's handler and start a chain of listeners.
                eurButton.setChecked(false);
                gbpButton.setChecked(false);
                audButton.setChecked(false);
                usdButton.setChecked(false);
                cadButton.setChecked(false);

                // Reattachment is posted rather than done inline, so it runs only after this
                // handler has returned and the unchecks above have finished. The JPY button's own
                // listener is never removed here, and only the other five are cycled.
                cadButton.post(new Runnable() {
                    @Override
                    public void run() {
                        cadButton.setOnCheckedChangeListener(cadListener);
                    }
                });

                eurButton.post(new Runnable() {
                    @Override
                    public void run() {
                        eurButton.setOnCheckedChangeListener(eurListener);
                    }
                });

                gbpButton.post(new Runnable() {
                    @Override
                    public void run() {
                        gbpButton.setOnCheckedChangeListener(gbpListener);
                    }
                });

                audButton.post(new Runnable() {
                    @Override
                    public void run() {
                        audButton.setOnCheckedChangeListener(audListener);
                    }
                });

                usdButton.post(new Runnable() {
                    @Override
                    public void run() {
                        usdButton.setOnCheckedChangeListener(usdListener);
                    }
                });

            }
        };
        // Same pattern as jpyListener, with GBP as the kept button: it stores "gbp", detaches the
        // other five listeners, unchecks their buttons, then posts their reattachment.
        gbpListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Overwrites whatever code was stored before. Nothing here compares the old and
                // new codes, so re-checking GBP simply writes "gbp" again.
                shopContainer.setShopCurrency("gbp");
                eurButton.setOnCheckedChangeListener(null);
                usdButton.setOnCheckedChangeListener(null);
                audButton.setOnCheckedChangeListener(null);
                jpyButton.setOnCheckedChangeListener(null);
                cadButton.setOnCheckedChangeListener(null);

                // Order matters: the listener detachment just above must come first, or each
                // setChecked(false) here could run that button's listener and store its code
                // instead of "gbp".
                cadButton.setChecked(false);
                eurButton.setChecked(false);
                usdButton.setChecked(false);
                audButton.setChecked(false);
                jpyButton.setChecked(false);

                cadButton.post(new Runnable() {
                    @Override
                    public void run() {
                        cadButton.setOnCheckedChangeListener(cadListener);
                    }
                });

                eurButton.post(new Runnable() {
                    @Override
                    public void run() {
                        eurButton.setOnCheckedChangeListener(eurListener);
                    }
                });

                usdButton.post(new Runnable() {
                    @Override
                    public void run() {
                        usdButton.setOnCheckedChangeListener(usdListener);
                    }
                });

                audButton.post(new Runnable() {
                    @Override
                    public void run() {
                        audButton.setOnCheckedChangeListener(audListener);
                    }
                });

                jpyButton.post(new Runnable() {
                    @Override
                    public void run() {
                        jpyButton.setOnCheckedChangeListener(jpyListener);
                    }
                });

            }
        };
        // AUD version of the same handler. The order of buttons differs from the other listeners,
        // but each one runs the same three steps: store, detach and uncheck, then post
        // reattachment.
        audListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shopContainer.setShopCurrency("aud");
                eurButton.setOnCheckedChangeListener(null);
                gbpButton.setOnCheckedChangeListener(null);
                usdButton.setOnCheckedChangeListener(null);
                jpyButton.setOnCheckedChangeListener(null);
                cadButton.setOnCheckedChangeListener(null);

                // Unchecks the five non-AUD buttons while they have no listener, leaving AUD as
                // the only checked button in this group.
                eurButton.setChecked(false);
                gbpButton.setChecked(false);
                usdButton.setChecked(false);
                jpyButton.setChecked(false);
                cadButton.setChecked(false);

                // Each post queues on the UI thread of its own button, so the five listeners
                // return in the order they were posted, after this callback ends.
                cadButton.post(new Runnable() {
                    @Override
                    public void run() {
                        cadButton.setOnCheckedChangeListener(cadListener);
                    }
                });

                eurButton.post(new Runnable() {
                    @Override
                    public void run() {
                        eurButton.setOnCheckedChangeListener(eurListener);
                    }
                });

                gbpButton.post(new Runnable() {
                    @Override
                    public void run() {
                        gbpButton.setOnCheckedChangeListener(gbpListener);
                    }
                });

                usdButton.post(new Runnable() {
                    @Override
                    public void run() {
                        usdButton.setOnCheckedChangeListener(usdListener);
                    }
                });

                jpyButton.post(new Runnable() {
                    @Override
                    public void run() {
                        jpyButton.setOnCheckedChangeListener(jpyListener);
                    }
                });

            }
        };
        // EUR handler: stores "eur" and then clears the other five buttons in the same way as the
        // other listeners.
        eurListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shopContainer.setShopCurrency("eur");

                cadButton.setOnCheckedChangeListener(null);
                usdButton.setOnCheckedChangeListener(null);
                gbpButton.setOnCheckedChangeListener(null);
                audButton.setOnCheckedChangeListener(null);
                jpyButton.setOnCheckedChangeListener(null);

                // Done only after all five listeners are cleared, so none of these unchecks can
                // change the stored code.
                usdButton.setChecked(false);
                gbpButton.setChecked(false);
                audButton.setChecked(false);
                jpyButton.setChecked(false);
                cadButton.setChecked(false);


                // Until these runnables run, the other five buttons have no listener, so a change
                // to them in that short window would not update the container.
                cadButton.post(new Runnable() {
                    @Override
                    public void run() {
                        cadButton.setOnCheckedChangeListener(cadListener);
                    }
                });

                usdButton.post(new Runnable() {
                    @Override
                    public void run() {
                        usdButton.setOnCheckedChangeListener(usdListener);
                    }
                });

                gbpButton.post(new Runnable() {
                    @Override
                    public void run() {
                        gbpButton.setOnCheckedChangeListener(gbpListener);
                    }
                });

                audButton.post(new Runnable() {
                    @Override
                    public void run() {
                        audButton.setOnCheckedChangeListener(audListener);
                    }
                });

                jpyButton.post(new Runnable() {
                    @Override
                    public void run() {
                        jpyButton.setOnCheckedChangeListener(jpyListener);
                    }
                });

            }
        };
        // USD handler. It follows the same steps, so selecting USD after any other currency leaves
        // "usd" as the only stored code and USD as the only checked button.
        usdListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shopContainer.setShopCurrency("usd");
                //we should unselect the other options first
                cadButton.setOnCheckedChangeListener(null);
                eurButton.setOnCheckedChangeListener(null);
                gbpButton.setOnCheckedChangeListener(null);
                audButton.setOnCheckedChangeListener(null);
                jpyButton.setOnCheckedChangeListener(null);

                // No listener is attached during these unchecks, so they cannot store another code
                // over "usd".
                cadButton.setChecked(false);
                eurButton.setChecked(false);
                gbpButton.setChecked(false);
                audButton.setChecked(false);
                jpyButton.setChecked(false);

                // Restores the five listeners removed above. The USD listener itself stays
                // attached throughout.
                cadButton.post(new Runnable() {
                    @Override
                    public void run() {
                        cadButton.setOnCheckedChangeListener(cadListener);
                    }
                });

                eurButton.post(new Runnable() {
                    @Override
                    public void run() {
                        eurButton.setOnCheckedChangeListener(eurListener);
                    }
                });

                gbpButton.post(new Runnable() {
                    @Override
                    public void run() {
                        gbpButton.setOnCheckedChangeListener(gbpListener);
                    }
                });

                audButton.post(new Runnable() {
                    @Override
                    public void run() {
                        audButton.setOnCheckedChangeListener(audListener);
                    }
                });

                jpyButton.post(new Runnable() {
                    @Override
                    public void run() {
                        jpyButton.setOnCheckedChangeListener(jpyListener);
                    }
                });

            }
        };
        // CAD handler. Unlike the others, it reattaches JPY first, but the result is the same set
        // of five restored listeners.
        cadListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shopContainer.setShopCurrency("cad");
                //unselect the other options
                eurButton.setOnCheckedChangeListener(null);
                gbpButton.setOnCheckedChangeListener(null);
                audButton.setOnCheckedChangeListener(null);
                usdButton.setOnCheckedChangeListener(null);
                jpyButton.setOnCheckedChangeListener(null);

                // With their listeners removed, unchecking these five buttons runs no handler, and
                // only "cad" remains stored.
                eurButton.setChecked(false);
                gbpButton.setChecked(false);
                audButton.setChecked(false);
                usdButton.setChecked(false);
                jpyButton.setChecked(false);

                // Posting defers reattachment until after this callback and the unchecks before it
                // have completed.
                jpyButton.post(new Runnable() {
                    @Override
                    public void run() {
                        jpyButton.setOnCheckedChangeListener(jpyListener);
                    }
                });

                eurButton.post(new Runnable() {
                    @Override
                    public void run() {
                        eurButton.setOnCheckedChangeListener(eurListener);
                    }
                });

                gbpButton.post(new Runnable() {
                    @Override
                    public void run() {
                        gbpButton.setOnCheckedChangeListener(gbpListener);
                    }
                });

                audButton.post(new Runnable() {
                    @Override
                    public void run() {
                        audButton.setOnCheckedChangeListener(audListener);
                    }
                });

                usdButton.post(new Runnable() {
                    @Override
                    public void run() {
                        usdButton.setOnCheckedChangeListener(usdListener);
                    }
                });

            }
        };
        // Listeners are attached only after the preset click and after all six fields are
        // assigned, so the first user tap is the earliest event that can store a code.
        cadButton.setOnCheckedChangeListener(cadListener);
        eurButton.setOnCheckedChangeListener(eurListener);
        usdButton.setOnCheckedChangeListener(usdListener);
        gbpButton.setOnCheckedChangeListener(gbpListener);
        audButton.setOnCheckedChangeListener(audListener);
        jpyButton.setOnCheckedChangeListener(jpyListener);

    }

    /**
     * Takes a View parameter, which matches the signature of a view click handler. It reads the
     * container's current code rather than the button states.
     */
    public void shopNow(View v){
        // Moves on only when a non-empty code is stored; a null code would throw here. With no
        // code stored, the user stays on this screen and sees a long toast asking them to choose a
        // currency.
        if(!shopContainer.getShopCurrency().equalsIgnoreCase("")) {
            Intent intent = new Intent(this, ShopPromoActivity.class);
            startActivity(intent);
            // Finishing after starting the promo screen removes this picker from the back stack,
            // so Back from the promo screen does not return to it.
            finish();
        } else {Toast.makeText(this, this.getResources().getString(R.string.select_your_currency_before), Toast.LENGTH_LONG).show();}
    }

    /**
     * Uses a custom action bar view and shows the shop title in it. It must run after
     * setContentView, as onCreate does, so the support action bar exists.
     */
    private void setupActionBar() {
        // Replaces the display flags with show-custom only; the calls below then turn home,
        // home-as-up and title display back on one at a time.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_settings);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        // The custom view comes from abs_layout_settings. It must have a view with id title of
        // type CustomTextViewSemiBold, or the cast fails or setText hits null.
        View cView = bar.getCustomView();
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) cView.findViewById(R.id.title);
        title.setText(getString(R.string.shop));
    }
}
