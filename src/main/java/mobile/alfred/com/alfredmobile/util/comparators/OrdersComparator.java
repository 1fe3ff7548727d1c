package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.Purchase2;

public class OrdersComparator implements Comparator<Purchase2> {

    @Override
    public int compare(Purchase2 lhs, Purchase2 rhs) {
        Long time1 = Long.valueOf(lhs.getTimestamp());
        Long time2 = Long.valueOf(rhs.getTimestamp());
        // Newest purchase first, since rhs is compared against lhs.
        return time2.compareTo(time1);
    }
}
