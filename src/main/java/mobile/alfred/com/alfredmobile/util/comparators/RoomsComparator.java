/*
 * Orders device groups alphabetically by name, lowering both names first so letter case does not
 * decide the order.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.DeviceGroup;

public class RoomsComparator implements Comparator<DeviceGroup> {

    @Override
    public int compare(DeviceGroup room1, DeviceGroup room2) {
        return room1.getName().toLowerCase().compareTo(room2.getName().toLowerCase());
    }
}
