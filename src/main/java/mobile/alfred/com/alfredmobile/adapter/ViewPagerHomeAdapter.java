/*
 * Supplies the home screen tabs: devices, rooms, groups and tricks at positions 0 to 3, with
 * titles and page count taken from tabsTitles. Each getItem call creates a new fragment and keeps
 * it in a field that a getter exposes, and each getter returns null until the pager has asked for
 * that position.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import unnamed.DevicesFragment;
import unnamed.GroupsFragment;
import unnamed.RoomsFragment;
import unnamed.TricksFragment;

public class ViewPagerHomeAdapter extends FragmentPagerAdapter
{
    /**
     * Page titles in tab order; its length is the page count, so it should hold at most four
     * entries, since getItem builds fragments only for positions 0 to 3.
     */
    private String[] tabsTitles;

    private TricksFragment trickFragmentCard;
    private DevicesFragment devicesFragmentCard;
    private RoomsFragment roomsFragmentCard;
    private GroupsFragment groupsFragmentCard;

    public ViewPagerHomeAdapter(FragmentManager fm, String[] tabsTitles)
    {
        super(fm);
        this.tabsTitles = tabsTitles;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return tabsTitles[position];
    }

    @Override
    public Fragment getItem(int position)
    {
        // Each case overwrites its field, so after a recreation the getter returns the newest
        // fragment built here.
        switch (position)
        {
            case 0:
                devicesFragmentCard = new DevicesFragment();
               return devicesFragmentCard;
            case 1:
                roomsFragmentCard = new RoomsFragment();
                return roomsFragmentCard;
            case 2:
                groupsFragmentCard = new GroupsFragment();
                return groupsFragmentCard;
            case 3:
                trickFragmentCard = new TricksFragment();
                return trickFragmentCard;
        }
        return null;
    }

    @Override
    public int getCount()
    {
        return tabsTitles.length;
    }

    /**
     * Null until position 0 has been created.
     */
    public DevicesFragment getDevicesFragmentCard() {
        return devicesFragmentCard;
    }

    public RoomsFragment getRoomsFragmentCard() {
        return roomsFragmentCard;
    }

    public TricksFragment getTrickFragmentCard() {
        return trickFragmentCard;
    }

    public GroupsFragment getGroupsFragmentCard() {
        return groupsFragmentCard;
    }
}
