/*
 * Represents a named, typed group in a home together with the SmartDevice objects it contains, all
 * bound to JSON keys by @Key. Parsing builds each element of the devices array as a SmartDevice,
 * and getDevices() returns that same list object, not a copy.
 */
package unnamed;

import java.util.List;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

public final class DeviceGroup extends GenericJson {

    static {
        Data.nullOf(SmartDevice.class);
    }

    /**
     * The declared element type drives parsing, so each array item becomes a SmartDevice. A
     * missing devices key leaves the field null rather than an empty list.
     */
    @Key
    private List<SmartDevice> devices;
    @Key
    private String id;
    @Key
    private String name;
    @Key
    private String type;
    @Key("home_id")
    private String homeId;

    public List<SmartDevice> getDevices() {
        return devices;
    }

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
    public GenericJson set(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    public DeviceGroup setField(final String name, final Object value) {
        return (DeviceGroup) super.set(name, value);
    }

    public DeviceGroup copy() {
        return (DeviceGroup) super.clone();
    }
}
