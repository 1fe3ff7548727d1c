package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.DeviceGroup2;

public class GroupsComparator implements Comparator<DeviceGroup2> {

    @Override
    public int compare(DeviceGroup2 group1, DeviceGroup2 group2) {
        // Orders groups by type, not name, ignoring case.
        return group1.getType().toLowerCase().compareTo(group2.getType().toLowerCase());
    }
}
