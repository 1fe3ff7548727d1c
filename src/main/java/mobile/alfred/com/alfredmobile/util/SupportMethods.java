/*
 * Swaps an updated device into the current room of the container's current home, matching the old
 * one by id ignoring case, then stores the user back.
 */
package mobile.alfred.com.alfredmobile.util;

import unnamed.DeviceGroup;
import unnamed.Home;
import unnamed.SmartDevice;
import unnamed.User;

public class SupportMethods {

    public void updateDevice(Container container, DeviceGroup currentRoom, SmartDevice device){

        Home currentHome = container.getCurrentHome();
        User u = container.getUser();

        u.getHomes().remove(currentHome);
        currentHome.getRooms().remove(currentRoom);
        SmartDevice deviceToRemove = null;

        for (SmartDevice d : currentRoom.getDevices()){
            if (d.getId().equalsIgnoreCase(device.getId())) {
                deviceToRemove = d;
                break;
            }
        }

        // With no id match, deviceToRemove stays null and the new device is still added.
        currentRoom.getDevices().remove(deviceToRemove);
        currentRoom.getDevices().add(device);

        currentHome.getRooms().add(currentRoom);
        u.getHomes().add(currentHome);

        container.setUser(u);
    }

}
