package unnamed;

import com.google.api.client.util.GenericData;

import java.util.List;

public final class DeviceGroup extends bkp {

    static {
        // Runs once at class initialization, passing the element type of the devices list.
        blv.a(SmartDevice.class);
    }

    @bma
    private List<SmartDevice> devices;
    @bma
    private String id;
    @bma
    private String name;
    @bma
    private String type;
    @bma(a = "home_id")
    private String homeId;

    /**
     * Returns the stored list itself, not a copy. Changes made through it alter this group, and it
     * is null if never set.
     */
    public List<SmartDevice> getDevices() {
        return devices;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show up here.
     */
    public DeviceGroup setDevices(List<SmartDevice> devices) {
        this.devices = devices;
        return this;
    }

    public DeviceGroup setHomeId(String homeId) {
        this.homeId = homeId;
        return this;
    }

    public String getId() {
        return id;
    }

    public DeviceGroup setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public DeviceGroup setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public DeviceGroup setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public bkp b() {
        return copy();
    }

    @Override
    public bkp b(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericData c() {
        return copy();
    }

    @Override
    public GenericData c(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public Object clone() {
        return copy();
    }

    public DeviceGroup setField(final String name, final Object value) {
        return (DeviceGroup) super.b(name, value);
    }

    public DeviceGroup copy() {
        return (DeviceGroup) super.b();
    }
}
