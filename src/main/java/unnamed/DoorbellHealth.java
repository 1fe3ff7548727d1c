/*
 * Snapshot of a doorbell's health readings: network name, battery, signal strength, firmware state
 * and last update time. Every field has a setter, but only wifiName, latestSignalCategory,
 * firmware, firmwareOutOfDate and updatedAt can be read back, and the rest show up only through
 * toString. Setter parameters use snake_case names that match the toString labels.
 */
package unnamed;

public class DoorbellHealth {

    /**
     * Numeric here, unlike the string ids used in the other doorbell classes.
     */
    private int id;

    private String wifiName;

    /**
     * Battery readings are strings while signal strengths are ints, so callers must parse a
     * percentage before comparing it.
     */
    private String batteryPercentage;

    /**
     * Each reading is paired with a category string, but the two are set independently and nothing
     * here keeps them consistent.
     */
    private String batteryPercentageCategory;

    private String batteryVoltage;

    private String batteryVoltageCategory;

    /**
     * The latest and average strengths are separate ints, and each has its own category.
     */
    private int latestSignalStrength;

    private String  latestSignalCategory;

    private int averageSignalStrength;

    private String averageSignalCategory;

    private String firmware;

    /**
     * A separate flag set by its own setter, not computed from the firmware string.
     */
    private boolean firmwareOutOfDate;

    /**
     * Kept as a raw string, with no date parsing done here.
     */
    private String updatedAt;

    private boolean wifiIsRingNetwork;

    public void setId(int id) {
        this.id = id;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifi_name) {
        this.wifiName = wifi_name;
    }

    public void setBatteryPercentage(String battery_percentage) {
        this.batteryPercentage = battery_percentage;
    }

    public void setBatteryPercentageCategory(String battery_percentage_category) {
        this.batteryPercentageCategory = battery_percentage_category;
    }

    public void setBatteryVoltage(String battery_voltage) {
        this.batteryVoltage = battery_voltage;
    }

    public void setBatteryVoltageCategory(String battery_voltage_category) {
        this.batteryVoltageCategory = battery_voltage_category;
    }

    public void setLatestSignalStrength(int latest_signal_strength) {
        this.latestSignalStrength = latest_signal_strength;
    }

    public String getLatestSignalCategory() {
        return latestSignalCategory;
    }

    public void setLatestSignalCategory(String latest_signal_category) {
        this.latestSignalCategory = latest_signal_category;
    }

    public void setAverageSignalStrength(int average_signal_strength) {
        this.averageSignalStrength = average_signal_strength;
    }

    public void setAverageSignalCategory(String average_signal_category) {
        this.averageSignalCategory = average_signal_category;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public boolean isFirmwareOutOfDate() {
        return firmwareOutOfDate;
    }

    public void setFirmwareOutOfDate(boolean firmware_out_of_date) {
        this.firmwareOutOfDate = firmware_out_of_date;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updated_at) {
        this.updatedAt = updated_at;
    }

    public void setWifiIsRingNetwork(boolean wifi_is_ring_network) {
        this.wifiIsRingNetwork = wifi_is_ring_network;
    }

    /**
     * Includes every field, so it is the only way to see the values that have no getter.
     */
    @Override
    public String toString() {
        return "DoorbellHealth{" +
                "id=" + id +
                ", wifi_name='" + wifiName + '\'' +
                ", battery_percentage='" + batteryPercentage + '\'' +
                ", battery_percentage_category='" + batteryPercentageCategory + '\'' +
                ", battery_voltage='" + batteryVoltage + '\'' +
                ", battery_voltage_category='" + batteryVoltageCategory + '\'' +
                ", latest_signal_strength=" + latestSignalStrength +
                ", latest_signal_category='" + latestSignalCategory + '\'' +
                ", average_signal_strength=" + averageSignalStrength +
                ", average_signal_category='" + averageSignalCategory + '\'' +
                ", firmware='" + firmware + '\'' +
                ", firmware_out_of_date=" + firmwareOutOfDate +
                ", updated_at='" + updatedAt + '\'' +
                ", wifi_is_ring_network=" + wifiIsRingNetwork +
                '}';
    }
}
