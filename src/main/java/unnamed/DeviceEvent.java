package unnamed;

import com.google.api.client.util.GenericData;

/**
 * Fluent event holder. Setters store values as given and return this. Related pairs are
 * independent fields: setting roomId never fills roomName, and setting deviceId never fills
 * deviceName.
 */
public final class DeviceEvent extends bkp {

    @bma
    private String action;
    @bma
    private String attribute;
    @bma
    private String brand;
    @bma(a = "device_name")
    private String deviceName;
    @bma(a = "device_id")
    private String deviceId;
    @bma(a = "device_type")
    private String deviceType;
    @bma(a = "room_type")
    private String roomType;
    @bma
    private String id;
    @bma
    private String message;
    @bma(a = "home_id")
    private String homeId;
    @bma(a = "account_id")
    private String accountId;
    @bma(a = "device_product")
    private String deviceProduct;
    @bma(a = "rule_id")
    private String ruleId;
    @bma(a = "rule_name")
    private String ruleName;
    /**
     * Boxed Long, so it is null until set, and unboxing it to long then throws
     * NullPointerException. Compare values with equals rather than ==. Two Long objects holding
     * 1000 can be different references, because only -128..127 are cached.
     */
    @bkv
    @bma
    private Long timestamp;
    @bma
    private String timezone;
    @bma
    private String type;
    @bma(a = "room_name")
    private String roomName;
    @bma(a = "room_id")
    private String roomId;
    @bma(a = "scenario_type")
    private String scenarioType;
    @bma(a = "scenario_id")
    private String scenarioId;
    @bma(a = "scenario_name")
    private String scenarioName;
    @bma(a = "user_name")
    private String userName;
    @bma(a = "user_id")
    private String userId;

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

    /**
     * Accepts null, which clears any earlier timestamp rather than leaving it as it was.
     */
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
     * b(), c() and clone() all funnel into copy(). A copy taken through any of them is therefore a
     * DeviceEvent, and callers can cast it back.
     */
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

    /**
     * Returns the result of super.b(name, value) cast to DeviceEvent, so chaining can continue
     * after a by-name set. The cast throws ClassCastException if the superclass returns another
     * type.
     */
    public DeviceEvent setField(final String name, final Object value) {
        return (DeviceEvent) super.b(name, value);
    }

    /**
     * Same cast rule as setField: the copy must come back as a DeviceEvent, or this throws
     * ClassCastException.
     */
    public DeviceEvent copy() {
        return (DeviceEvent) super.b();
    }
}
