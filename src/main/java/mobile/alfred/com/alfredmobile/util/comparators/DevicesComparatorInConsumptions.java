/*
 * Orders smart devices by name alone, ignoring case, so devices of different types mix in one
 * alphabetical list.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.SmartDevice;

public class DevicesComparatorInConsumptions implements Comparator<SmartDevice> {

    @Override
    public int compare(SmartDevice device1, SmartDevice device2) {
        return device1.getName().toLowerCase().compareTo(device2.getName().toLowerCase());
    }
}
