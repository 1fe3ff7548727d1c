/*
 * Orders camera events newest first: both times become Long and rhs is compared to lhs, so time
 * 200 sorts before time 100.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.NetatmoEventCamera;

public class NetatmoEventCameraComparator implements Comparator<NetatmoEventCamera> {

    @Override
    public int compare(NetatmoEventCamera lhs, NetatmoEventCamera rhs) {
        Long time1 = Long.valueOf(lhs.getTime());
        Long time2 = Long.valueOf(rhs.getTime());
        return time2.compareTo(time1);
    }
}
