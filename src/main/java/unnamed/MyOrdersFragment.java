/*
 * Shows the user's coupon orders in a single-column list, by default only the unpurchased ones,
 * with a button that toggles to showing every order. The first setOrders call keeps its list as
 * allOrders. Later calls filter the passed list while the button text contains "SEE", and show
 * allOrders otherwise. The button's text is the only toggle state: a click flips the text and
 * calls setOrders again with allOrders. markCouponUsed changes an order inside allOrders without
 * redrawing.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.MyOrderAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.shop.ShopPromoActivity;

/**
 * A {@link Fragment} showing the user's coupon orders.
 */
public class MyOrdersFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String argument1;
    private String argument2;

    private OnFragmentInteractionListener listener;

    private View rootView;
    private RecyclerView recyclerView;
    private ShopPromoActivity activity;

    private Container container;
    private RelativeLayout emptyLayout;

    public MyOrderAdapter ordersAdapter;
    private ArrayList<Order> orders;
    private CustomTextViewRegular seeAllButton;
    /**
     * Assigned only on the first setOrders call; the show-all branch and markCouponUsed read it,
     * so both need setOrders to have run at least once.
     */
    private ArrayList<Order> allOrders;
    private String logTag = "OrdersShopFragment";
    /**
     * Public, so a caller can set it back to true to make the next setOrders replace allOrders.
     */
    public boolean firstLoad = true;

    public MyOrdersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.my_codes_shop, container, false);
        activity = (ShopPromoActivity) getActivity();
        this.container = ((GideonApplication) activity.getApplication()).getContainer();

        orders = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listPromo);
        recyclerView.setHasFixedSize(true);
        // A grid with span count 1, scrolling vertically, lays orders out as a single column.
        LinearLayoutManager lm = new GridLayoutManager(activity, 1);
        lm.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        ordersAdapter = new MyOrderAdapter(activity, orders);
        recyclerView.setAdapter(ordersAdapter);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.noCoupon);
        seeAllButton = (CustomTextViewRegular) rootView.findViewById(R.id.seeAllOrders);
        // Stays hidden until updateVisibility decides, after the first setOrders call.
        seeAllButton.setVisibility(View.GONE);

        seeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is the toggle: "SEE ALL COUPONS" becomes "HIDE PURCHASED\nCOUPONS",
                // which has no "SEE", and anything else switches back. setOrders reads this new
                // text to pick its mode.
                if (seeAllButton.getText().toString().contains("SEE"))
                    seeAllButton.setText("HIDE PURCHASED\nCOUPONS");
                else seeAllButton.setText("SEE ALL COUPONS");

                // Goes through the activity's pager adapter, so it calls setOrders on the
                // MyOrdersFragment that adapter created last, passing this instance's allOrders.
                activity.getPagerAdapter().getOrdersFragment().setOrders(allOrders);
            }
        });


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * seeAll is true once the button text no longer contains "SEE". For example, on first load
     * with o1 purchased "false" and o2 "true" and the button reading "SEE ALL COUPONS", only o1 is
     * listed and the button shows because o2 exists. After a click, both orders are listed.
     */
    public void setOrders(ArrayList<Order> ordersToAdd) {
        final boolean seeAll = !seeAllButton.getText().toString().contains("SEE");

        // Starts true so that show-all mode always keeps the button visible; filter mode resets it
        // below.
        boolean showSeeAllOrdersButton = true;

        if (firstLoad) {
            this.allOrders = ordersToAdd;
            firstLoad = false;
        }
        orders.clear();
        ArrayList<Order> orderToAdd = new ArrayList<>();

        if (!seeAll) {
            Log.d(logTag, "1");
            // In filter mode the button is shown only if at least one purchased order exists to
            // reveal.
            showSeeAllOrdersButton = false;
            for (Order o : ordersToAdd) {
                Log.d(logTag, "1.1 " + o);
                // getPurchased must be non-null. Only "false", in any letter case, counts as
                // unpurchased; every other value counts as purchased.
                if (o.getPurchased().equalsIgnoreCase("false")) {
                    orderToAdd.add(o);
                    Log.d(logTag, "1.2");
                }
                else {
                    Log.d(logTag, "1.3");
                    showSeeAllOrdersButton = true;
                }
            }
        }

        else {
            Log.d(logTag, "2");
            // Show-all mode ignores the argument and lists allOrders.
            orderToAdd.addAll(allOrders);
        }
        orders.addAll(orderToAdd);
        ordersAdapter.notifyDataSetChanged();

        Log.d(logTag, "size_orderToAdd: " + orderToAdd.size());
        Log.d(logTag, "seeAllOrdersTextToView: " + showSeeAllOrdersButton);

        updateVisibility(this.orders, showSeeAllOrdersButton);
    }

    /**
     * An empty list with the button wanted shows only the button, so purchased orders can still be
     * revealed. An empty list without it shows the empty layout. A non-empty list shows the list,
     * hides the empty layout and sets the button per the flag.
     */
    private void updateVisibility(ArrayList<Order> ordersToAdd, boolean seeAllOrdersVisibility) {
        if (ordersToAdd.size() == 0) {
            recyclerView.setVisibility(View.GONE);

            if (seeAllOrdersVisibility) {
                seeAllButton.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            else {
                seeAllButton.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            if (seeAllOrdersVisibility) seeAllButton.setVisibility(View.VISIBLE);
            else seeAllButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the first order in allOrders whose id matches ignoring case. Nothing is redrawn here;
     * a later setOrders in filter mode that is passed allOrders then leaves that order out.
     */
    public void markCouponUsed(String id) {
        for(Order order : allOrders) {
            if (order.getId().equalsIgnoreCase(id)) {
                order.setPurchased("true");
                break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Must be implemented by the activity hosting this fragment; checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
    }
}
