/*
 * Two-page shop pager: position 0 shows coupons, position 1 shows orders, and page titles are read
 * from the array by position, so it needs at least two entries. FragmentPagerAdapter calls getItem
 * only when the FragmentManager holds no fragment for that position. The remembered fragments
 * therefore stay null until a page is first built, and they point at the instance created last.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ShopPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private MyOrdersFragment ordersFragment;
    private AllPromoFragment promoFragment;

    public ShopPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                promoFragment = new AllPromoFragment();
                return promoFragment;
            case 1:
                ordersFragment = new MyOrdersFragment();
                return ordersFragment;
        }
        // Unreachable while getCount returns 2, since positions stay within 0 and 1.
        return null;
    }

    public AllPromoFragment getPromoFragment() {
        return promoFragment;
    }

    public MyOrdersFragment getOrdersFragment() {
        return ordersFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }
}
