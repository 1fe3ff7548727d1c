/*
 * Sorts orders newest first: both timestamps become Long and rhs is compared to lhs, so timestamp
 * 50 comes before 20.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.Order;

public class OrdersComparator implements Comparator<Order> {

    @Override
    public int compare(Order lhs, Order rhs) {
        Long time1 = Long.valueOf(lhs.getTimestamp());
        Long time2 = Long.valueOf(rhs.getTimestamp());
        return time2.compareTo(time1);
    }
}
