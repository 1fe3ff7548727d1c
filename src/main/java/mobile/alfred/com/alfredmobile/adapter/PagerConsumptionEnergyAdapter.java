/*
 * Supplies three energy-consumption tab pages, created with
 * EnergyConsumptionFragment.newInstance(0), (1) and (2). It keeps the last instance made for each
 * page so that callers can reach it. FragmentPagerAdapter calls getItem only when it has no
 * fragment for a position yet, so a getter returns null until its page has been created here.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import unnamed.EnergyConsumptionFragment;

public class PagerConsumptionEnergyAdapter extends FragmentPagerAdapter {

    private EnergyConsumptionFragment homeFragment;
    private EnergyConsumptionFragment deviceFragment;
    private EnergyConsumptionFragment groupFragment;
    private String[] tabsTitles;

    public PagerConsumptionEnergyAdapter(FragmentManager fm, String[] tabsTitles) {
        super(fm);
        this.tabsTitles = tabsTitles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabsTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                homeFragment = EnergyConsumptionFragment.newInstance(0);
                return homeFragment;
            case 1:
                deviceFragment = EnergyConsumptionFragment.newInstance(1);
                return deviceFragment;
            case 2:
                groupFragment = EnergyConsumptionFragment.newInstance(2);
                return groupFragment;
            default:
                return null;
        }
    }



    @Override
    public int getCount() {
        // The tab count follows the title array, while getItem builds pages only for positions 0
        // to 2.
        return tabsTitles.length;
    }

    public EnergyConsumptionFragment getHomeFragment() {
        return homeFragment;
    }

    public EnergyConsumptionFragment getDeviceFragment() {
        return deviceFragment;
    }

    public EnergyConsumptionFragment getGroupFragment() {
        return groupFragment;
    }

}
