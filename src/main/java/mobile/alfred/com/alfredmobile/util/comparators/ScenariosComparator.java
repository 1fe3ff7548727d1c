/*
 * Orders scenarios alphabetically by name, lowering both names first so letter case does not
 * decide the order.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.Scenario;

public class ScenariosComparator implements Comparator<Scenario> {

    @Override
    public int compare(Scenario scenario1, Scenario scenario2) {
        return scenario1.getName().toLowerCase().compareTo(scenario2.getName().toLowerCase());
    }
}
