/*
 * Orders people by last-seen time, most recent first, because rhs's value is compared to lhs's;
 * 300 sorts ahead of 150.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.NetatmoPerson;

public class NetatmoPersonComparator implements Comparator<NetatmoPerson> {

    @Override
    public int compare(NetatmoPerson lhs, NetatmoPerson rhs) {
        Long time1 = lhs.getLastSeen();
        Long time2 = rhs.getLastSeen();
        return time2.compareTo(time1);
    }
}
