/*
 * Supplies a two-tab pager of incoming and outgoing invitation lists, creating an
 * IncomingNotificationsFragment at position 0 and an OutgoingInvitationsFragment at position 1.
 * Each page it creates is stored so that the hosting screen can reach it. A getter returns null
 * until getItem has run for its position.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import unnamed.IncomingNotificationsFragment;
import unnamed.OutgoingInvitationsFragment;

public class PagerNotificationsSentAndReceived extends FragmentPagerAdapter {

    private IncomingNotificationsFragment incomingNotificationsFragment;
    private OutgoingInvitationsFragment outgoingNotificationsFragment;
    private String[] tabsTitles;

    public PagerNotificationsSentAndReceived(FragmentManager fm, String[] tabsTitles) {
        super(fm);
        this.tabsTitles = tabsTitles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexed by position, so tabsTitles needs at least the two entries that getCount reports.
        return tabsTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Each time getItem runs for a position, a new fragment replaces the stored one.
                incomingNotificationsFragment = new IncomingNotificationsFragment();
                return incomingNotificationsFragment;
            case 1:
                outgoingNotificationsFragment = new OutgoingInvitationsFragment();
                return outgoingNotificationsFragment;
            default:
                return null;
        }
    }

    public IncomingNotificationsFragment getIncomingNotificationsFragment() {
        return incomingNotificationsFragment;
    }

    public OutgoingInvitationsFragment getOutgoingNotificationsFragment() {
        return outgoingNotificationsFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

}
