/*
 * Orders days by ascending weight: weights 2 and 5 give -3, which puts the first day ahead.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import mobile.alfred.com.alfredmobile.util.Day;

public class DaysComparator implements Comparator<Day> {

    @Override
    public int compare(Day day1, Day day2) {
        return day1.getWeight() - day2.getWeight();
    }
}
