/*
 * Holds one key, value and unit triple for a device, all as strings, so a reading and its unit
 * arrive unparsed.
 */
package unnamed;

public class DeviceAttribute {
    
    private String key;
    
    private String value;

    private String unit;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
            return unit;
        }

    public void setUnit(String unit) {
            this.unit = unit;
        }
}
