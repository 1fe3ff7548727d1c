/*
 * One measurement sample that holds a timestamp, value, unit and label as strings, filled through
 * setters after the empty constructor.
 */
package unnamed;

public class MeasurePoint {

    /**
     * The timestamp is kept as text, with no parsing or time zone handling.
     */
    private String timestamp;

    private String value;

    private String unit;

    private String label;

    public MeasurePoint() {
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
