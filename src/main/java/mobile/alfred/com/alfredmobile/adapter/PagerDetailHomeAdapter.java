/*
 * Supplies a two-tab pager in which position 0 builds an AcceptedUsersFragment and position 1 a
 * HomeDetailFragment, each kept in a field for its getter. A getter returns null until
 * FragmentPagerAdapter has asked getItem for that position.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import unnamed.AcceptedUsersFragment;
import unnamed.HomeDetailFragment;

public class PagerDetailHomeAdapter extends FragmentPagerAdapter {

    private AcceptedUsersFragment usersInHomeFragment;
    private HomeDetailFragment detailHomeFragment;
    private String[] tabsTitles;

    public PagerDetailHomeAdapter(FragmentManager fm, String[] tabsTitles) {
        super(fm);
        this.tabsTitles = tabsTitles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read by position, so the array must hold at least two entries to match
        // getCount.
        return tabsTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                usersInHomeFragment = new AcceptedUsersFragment();
                return usersInHomeFragment;

            case 1:
                detailHomeFragment = new HomeDetailFragment();
                return detailHomeFragment;
            default:
                return null;
        }
    }

    public HomeDetailFragment getDetailHomeFragment() {
        return detailHomeFragment;
    }

    public AcceptedUsersFragment getUsersInHomeFragment() {
        return usersInHomeFragment;
    }


    @Override
    public int getCount() {
        return 2;
    }

}
