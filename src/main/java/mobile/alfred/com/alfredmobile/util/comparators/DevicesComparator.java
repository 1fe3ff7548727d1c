/*
 * Orders smart devices by type, then by name among devices of equal type, both ignoring case;
 * ("Light","b") and ("light","a") tie on type, so name "a" comes first.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.SmartDevice;

public class DevicesComparator implements Comparator<SmartDevice> {

    @Override
    public int compare(SmartDevice device1, SmartDevice device2) {
        if (device1.getType().toLowerCase().compareTo(device2.getType().toLowerCase()) == 0) {
            return device1.getName().toLowerCase().compareTo(device2.getName().toLowerCase());
        }
        return device1.getType().toLowerCase().compareTo(device2.getType().toLowerCase());
    }
}
