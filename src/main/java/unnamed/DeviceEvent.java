/*
 * Holds one logged device event as JSON: the device, room, scenario, rule, account and user
 * involved, what happened and when. Each value is bound by @Key to a snake_case or plain key. A
 * JSON parser fills the fields and a generator writes back the ones that are not null, with the
 * timestamp carried as a quoted string. Typed setters return this for chaining, and the by-name
 * set() and clone() go through setField() and copy(), so they keep the DeviceEvent type.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

public final class DeviceEvent extends GenericJson {

    @Key
    private String action;
    @Key
    private String attribute;
    @Key
    private String brand;
    @Key("device_name")
    private String deviceName;
    @Key("device_id")
    private String deviceId;
    @Key("device_type")
    private String deviceType;
    @Key("room_type")
    private String roomType;
    @Key
    private String id;
    @Key
    private String message;
    @Key("home_id")
    private String homeId;
    @Key("account_id")
    private String accountId;
    @Key("device_product")
    private String deviceProduct;
    @Key("rule_id")
    private String ruleId;
    @Key("rule_name")
    private String ruleName;
    @JsonString
    @Key
    private Long timestamp;
    /**
     * timezone is a separate plain string that nothing in this class combines with the timestamp,
     * so any conversion to local time is up to the caller.
     */
    @Key
    private String timezone;
    @Key
    private String type;
    @Key("room_name")
    private String roomName;
    @Key("room_id")
    private String roomId;
    @Key("scenario_type")
    private String scenarioType;
    @Key("scenario_id")
    private String scenarioId;
    @Key("scenario_name")
    private String scenarioName;
    @Key("user_name")
    private String userName;
    @Key("user_id")
    private String userId;
    /**
     * Stored under "originating_device". It has a setter but no getter, so it is read back with
     * get("originating_device").
     */
    @Key("originating_device")
    private String originatingDevice;

    public String getAccountId() {
        return accountId;
    }

    public DeviceEvent setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public String getAction() {
        return action;
    }

    public DeviceEvent setAction(String action) {
        this.action = action;
        return this;
    }

    public DeviceEvent setAttribute(String attribute) {
        this.attribute = attribute;
        return this;
    }

    public DeviceEvent setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public DeviceEvent setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public DeviceEvent setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public DeviceEvent setDeviceProduct(String deviceProduct) {
        this.deviceProduct = deviceProduct;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public DeviceEvent setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public DeviceEvent setHomeId(String homeId) {
        this.homeId = homeId;
        return this;
    }

    public DeviceEvent setId(String id) {
        this.id = id;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public DeviceEvent setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getRoomId() {
        return roomId;
    }

    public DeviceEvent setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public DeviceEvent setRoomName(String roomName) {
        this.roomName = roomName;
        return this;
    }

    public String getRoomType() {
        return roomType;
    }

    public DeviceEvent setRoomType(String roomType) {
        this.roomType = roomType;
        return this;
    }

    public DeviceEvent setRuleId(String ruleId) {
        this.ruleId = ruleId;
        return this;
    }

    public DeviceEvent setRuleName(String ruleName) {
        this.ruleName = ruleName;
        return this;
    }

    public DeviceEvent setScenarioId(String scenarioId) {
        this.scenarioId = scenarioId;
        return this;
    }

    public String getScenarioName() {
        return scenarioName;
    }

    public DeviceEvent setScenarioName(String scenarioName) {
        this.scenarioName = scenarioName;
        return this;
    }

    public DeviceEvent setScenarioType(String scenarioType) {
        this.scenarioType = scenarioType;
        return this;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public DeviceEvent setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public DeviceEvent setTimezone(String timezone) {
        this.timezone = timezone;
        return this;
    }

    public String getType() {
        return type;
    }

    public DeviceEvent setType(String type) {
        this.type = type;
        return this;
    }

    public DeviceEvent setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public DeviceEvent setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * The phone the logged action was made from.
     */
    public DeviceEvent setOriginatingDevice(String originatingDevice) {
        this.originatingDevice = originatingDevice;
        return this;
    }

    /**
     * set() and clone() funnel into setField() and copy(), so what either returns is a
     * DeviceEvent, and callers can cast it back.
     */
    @Override
    public GenericJson set(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    /**
     * Returns the result of super.set(name, value) cast to DeviceEvent, so chaining can continue
     * after a by-name set. The cast throws ClassCastException if the superclass returns another
     * type.
     */
    public DeviceEvent setField(final String name, final Object value) {
        // Because the match is on the JSON key, set("room_id", "r1") fills roomId, while
        // set("roomId", "r1") adds an unknown key and leaves roomId untouched.
        return (DeviceEvent) super.set(name, value);
    }

    /**
     * super.clone() makes a deep copy that includes unknown keys, so changing the copy by name or
     * through its setters leaves this event unchanged.
     */
    public DeviceEvent copy() {
        return (DeviceEvent) super.clone();
    }
}
