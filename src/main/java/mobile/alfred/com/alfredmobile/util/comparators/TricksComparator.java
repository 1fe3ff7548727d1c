/*
 * Orders tricks alphabetically by name, lowering both names first so letter case does not decide
 * the order.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.Trick;

public class TricksComparator implements Comparator<Trick> {

    @Override
    public int compare(Trick trick1, Trick trick2) {
        return trick1.getName().toLowerCase().compareTo(trick2.getName().toLowerCase());
    }
}
