/*
 * Orders tracker phones by ascending number: numbers 4 and 7 give -3, so the first phone stays
 * ahead.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.TrackerPhone;

public class PhoneWeenectComparator implements Comparator<TrackerPhone> {

    @Override
    public int compare(TrackerPhone phone1, TrackerPhone phone2) {
        return phone1.getNumber() - phone2.getNumber();
    }
}
