/*
 * Orders smart devices by type only, ignoring case; devices sharing a type compare equal, so a
 * stable sort keeps their earlier order.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.SmartDevice;

public class DevicesComparatorPerType implements Comparator<SmartDevice> {

    @Override
    public int compare(SmartDevice device1, SmartDevice device2) {
        return  device1.getType().toLowerCase().compareTo(device2.getType().toLowerCase());
    }
}
