package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two tabs of the quick-action and group-widget set-up: one device (DevicesWidgetFragment)
 * and a group of devices (WidgetConfigFragment).
 */
public class QuickActionsPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private DevicesWidgetFragment devicesFragment;
    private WidgetConfigFragment groupsFragment;

    public QuickActionsPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    /**
     * The fields keep the last fragment made for each tab and stay null until the pager asks for
     * it.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            devicesFragment = new DevicesWidgetFragment();
            return devicesFragment;
        }
        groupsFragment = new WidgetConfigFragment();
        return groupsFragment;
    }

    public DevicesWidgetFragment getDevicesFragment() {
        return devicesFragment;
    }

    public WidgetConfigFragment getGroupsFragment() {
        return groupsFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
