/*
 * Orders sprinkler zones alphabetically by name, lowering both names first so letter case does not
 * decide the order.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import mobile.alfred.com.entity.ZoneSprinkler;

public class ZoneSprinklerComparator implements Comparator<ZoneSprinkler> {

    @Override
    public int compare(ZoneSprinkler s1, ZoneSprinkler s2) {
        return s1.getName().toLowerCase().compareTo(s2.getName().toLowerCase());
    }
}
