/*
 * Pairs a device type string with the count of devices of that type.
 */
package unnamed;

public class DeviceTypeGroup {

    private String type;

    private int numberDevices;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNumberDevices() {
        return numberDevices;
    }

    public void setNumberDevices(int numberDevices) {
        this.numberDevices = numberDevices;
    }

    @Override
    public String toString() {
        // The label reads DeviceGroup rather than the class name, which matters when searching
        // logs.
        return "DeviceGroup{" +
                "type='" + type + '\'' +
                ", numberDevices=" + numberDevices +
                '}';
    }
}
