/*
 * Orders device type groups alphabetically by type, lowering both types before comparing so that
 * case is ignored.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.DeviceTypeGroup;

public class GroupsComparator implements Comparator<DeviceTypeGroup> {

    @Override
    public int compare(DeviceTypeGroup group1, DeviceTypeGroup group2) {
        return group1.getType().toLowerCase().compareTo(group2.getType().toLowerCase());
    }
}
