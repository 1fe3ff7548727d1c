/*
 * Orders homes alphabetically by name, lowering both names first so letter case does not affect
 * their order.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.Home;

public class HomeComparator implements Comparator<Home> {

    @Override
    public int compare(Home home1, Home home2) {
        return home1.getName().toLowerCase().compareTo(home2.getName().toLowerCase());
    }
}
