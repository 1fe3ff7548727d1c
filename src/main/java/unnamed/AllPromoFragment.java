/*
 * Shows shop coupons in a two-column grid inside the shop activity, and swaps in an empty-state
 * layout when there are none. A pull-to-refresh swipe runs a new GetAllCouponTask on a thread pool
 * this fragment creates in onCreateView. setPromos is the public entry point for delivering a
 * list: it refills the list the adapter was given and toggles the empty state. The host must be a
 * ShopPromoActivity, because onCreateView casts to it, and must implement the listener interface
 * checked in onAttach.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AllPromoAdapter;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.shop.ShopPromoActivity;

/**
 * A {@link Fragment} showing all the shop coupons.
 */
public class AllPromoFragment extends Fragment {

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

    /**
     * promos is the list object handed to the adapter; setPromos refills it with clear and addAll
     * instead of reassigning it, so the adapter keeps the same reference.
     */
    public AllPromoAdapter adapter;
    public ArrayList<Product> promos;

    /**
     * Rebuilt each time onCreateView runs; it only serves the refresh tasks started by the swipe
     * listener.
     */
    private ThreadPoolExecutor executor;
    public SwipeRefreshLayout refreshLayout;

    public AllPromoFragment() {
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
        rootView = inflater.inflate(R.layout.all_codes_shop, container, false);
        activity = (ShopPromoActivity) getActivity();
        this.container = ((GideonApplication) activity.getApplication()).getContainer();

        promos = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listPromo);
        recyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, so it can be held in this variable; span
        // count 2 gives two columns that scroll vertically.
        LinearLayoutManager lm = new GridLayoutManager(activity, 2);
        lm.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        adapter = new AllPromoAdapter(activity, promos, this.container);
        recyclerView.setAdapter(adapter);

        // With 60 core threads, a queue of 80 and at most 80 threads, up to 160 refresh tasks can
        // be running or waiting at once. The 161st is rejected with RejectedExecutionException
        // under the default policy. All threads, core ones included, stop after 10 idle seconds.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        executor =  new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);

        this.emptyLayout = (RelativeLayout) rootView.findViewById(R.id.noOrder);
        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task object is built for every swipe and run on this fragment's executor
                // instead of a default one.
                GetAllCouponTask allCouponTask = new GetAllCouponTask(activity);

                allCouponTask.executeOnExecutor(executor);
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
     * A null argument means "keep the current coupons". In that case the adapter's currency is
     * refreshed from a freshly read container and the existing items are redrawn. For example,
     * with [p1, p2] showing, null gives a copy [p1, p2]; the list is cleared and refilled from
     * that copy, so the grid still shows p1 and p2.
     */
    public void setPromos(ArrayList<Product> promos) {

        Log.d("getAddCouponCompleted", "1");
        if (promos == null) {
            Log.d("getAddCouponCompleted", "2");
            // The copy is required because the clear() below would otherwise empty the very list
            // being added back, leaving the grid empty.
            promos = new ArrayList<>();
            promos.addAll(this.promos);
            container = ((GideonApplication) activity.getApplication()).getContainer();
            adapter.updateCurrencyValue(container.getShopCurrency());
        }

        Log.d("getAddCouponCompleted", "3");
        this.promos.clear();
        this.promos.addAll(promos);

        adapter.notifyDataSetChanged();

        // After the refill the argument and this.promos hold the same items, so either one gives
        // the same empty check.
        updateEmptyState(promos);
    }

    /**
     * Takes a non-null list. Size zero hides the grid and shows the empty layout; any other size
     * does the reverse.
     */
    public void updateEmptyState(ArrayList<Product> coupons) {
        if (coupons.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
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
