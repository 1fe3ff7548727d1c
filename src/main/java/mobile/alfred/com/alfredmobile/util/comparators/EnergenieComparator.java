/*
 * Orders value holders alphabetically by name, lowering both names first so letter case does not
 * decide their order.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.ValueHolder;

public class EnergenieComparator implements Comparator<ValueHolder> {

    @Override
    public int compare(ValueHolder socket1, ValueHolder socket2) {
        return socket1.getName().toLowerCase().compareTo(socket2.getName().toLowerCase());
    }
}
