/*
 * Describes one device record. It holds the device's identity and brand, where it sits (home_id,
 * room_id) and how it is reached (ip, port, local and remote addresses, URLs). It also holds
 * capabilities such as heating, cooling, a color model and a kelvin range, and three action slots.
 * Most values are Strings, with four nullable Booleans, and GenericJson reflection maps them to
 * JSON keys. Setters chain, and set and clone route through setField and copy so that they return
 * a SmartDevice.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class SmartDevice extends GenericJson
{
    @Key("account_id")
    private String accountId;

    @Key("additional_id")
    private String additionalId;

    @Key("app_url")
    private String appUrl;

    @Key("brain_mode")
    private String brainMode;

    @Key
    private String brand;

    /**
     * No key name is given, so the JSON key is literally 'canCool', in camelCase, unlike the
     * snake_case keys around it; canHeat and isRecording work the same way. The type is Boolean
     * rather than boolean, so an absent key leaves null, and unboxing it in a condition throws a
     * NullPointerException.
     */
    @Key
    private Boolean canCool;

    @Key
    private Boolean canHeat;

    @Key("color_model")
    private String colorModel;

    @Key("device_manufacturer")
    private String deviceManufacturer;

    /**
     * first_action, second_action and third_action are three independent String slots; nothing
     * here links them or checks their order.
     */
    @Key("first_action")
    private String firstAction;

    @Key("home_id")
    private String homeId;

    @Key
    private String id;

    @Key
    private String ip;

    @Key
    private Boolean isRecording;

    /**
     * kelvin_max and kelvin_min are Strings such as "6500". Comparing them as text puts "900"
     * after "6500", so parse them to numbers before comparing or range-checking.
     */
    @Key("kelvin_max")
    private String kelvinMax;

    @Key("kelvin_min")
    private String kelvinMin;

    @Key("local_address")
    private String localAddress;

    @Key
    private String name;

    @Key
    private Boolean notification;

    /**
     * The port is a String, so it needs Integer.parseInt before use; nothing here checks that it
     * is numeric or within 0 to 65535.
     */
    @Key
    private String port;

    @Key
    private String product;

    @Key("proprietary_id")
    private String proprietaryId;

    @Key("remote_address")
    private String remoteAddress;

    @Key("room_id")
    private String roomId;

    @Key("second_action")
    private String secondAction;

    /**
     * Stored as one opaque String under 'settings'; nothing in this class reads or parses it.
     */
    @Key
    private String settings;

    @Key("third_action")
    private String thirdAction;

    @Key
    private String type;

    @Key
    private String unit;

    @Key
    private String url;

    @Override
    public GenericJson set(String name, Object value) {
        // Routes the inherited setter through setField, which calls super.set. Keys are matched by
        // JSON name, such as 'room_id' or 'canCool', not by Java name.
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        // Delegates to copy, which calls super.clone, so the two overrides never loop into each
        // other.
        return copy();
    }

    public String getAccountId() {
        return this.accountId;
    }
    public SmartDevice setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public String getAdditionalId() {
        return this.additionalId;
    }
    public SmartDevice setAdditionalId(String additionalId) {
        this.additionalId = additionalId;
        return this;
    }

    public String getAppUrl() {
        return this.appUrl;
    }
    public SmartDevice setAppUrl(String appUrl) {
        this.appUrl = appUrl;
        return this;
    }

    public String getBrainMode() {
        return this.brainMode;
    }
    public SmartDevice setBrainMode(String brainMode) {
        this.brainMode = brainMode;
        return this;
    }

    public String getBrand() {
        return this.brand;
    }
    public SmartDevice setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public SmartDevice setCanCool(Boolean canCool) {
        this.canCool = canCool;
        return this;
    }

    public SmartDevice setCanHeat(Boolean canHeat) {
        this.canHeat = canHeat;
        return this;
    }

    public SmartDevice setColorModel(String colorModel) {
        this.colorModel = colorModel;
        return this;
    }

    public String getDeviceManufacturer() {
        return this.deviceManufacturer;
    }
    public SmartDevice setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
        return this;
    }

    public String getFirstAction() {
        return this.firstAction;
    }
    public SmartDevice setFirstAction(String firstAction) {
        this.firstAction = firstAction;
        return this;
    }

    public String getHomeId() {
        return this.homeId;
    }
    public SmartDevice setHomeId(String homeId) {
        this.homeId = homeId;
        return this;
    }

    public String getId() {
        return this.id;
    }
    public SmartDevice setId(String id) {
        this.id = id;
        return this;
    }

    public String getIp() {
        return this.ip;
    }
    public SmartDevice setIp(String ip) {
        this.ip = ip;
        return this;
    }

    /**
     * Returns the boxed value as parsed, which is null when the JSON had no 'isRecording' key.
     */
    public Boolean getIsRecording() {
        return this.isRecording;
    }
    public SmartDevice setIsRecording(Boolean isRecording) {
        this.isRecording = isRecording;
        return this;
    }

    public SmartDevice setKelvinMax(String kelvinMax) {
        this.kelvinMax = kelvinMax;
        return this;
    }

    public SmartDevice setKelvinMin(String kelvinMin) {
        this.kelvinMin = kelvinMin;
        return this;
    }

    public String getLocalAddress() {
        return this.localAddress;
    }
    public SmartDevice setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
        return this;
    }

    public String getName() {
        return this.name;
    }
    public SmartDevice setName(String name) {
        this.name = name;
        return this;
    }

    public Boolean getNotification() {
        return this.notification;
    }
    public SmartDevice setNotification(Boolean notification) {
        this.notification = notification;
        return this;
    }

    public String getPort() {
        return this.port;
    }
    public SmartDevice setPort(String port) {
        this.port = port;
        return this;
    }

    public String getProduct() {
        return this.product;
    }
    public SmartDevice setProduct(String product) {
        this.product = product;
        return this;
    }

    public String getProprietaryId() {
        return this.proprietaryId;
    }
    public SmartDevice setProprietaryId(String proprietaryId) {
        this.proprietaryId = proprietaryId;
        return this;
    }

    public SmartDevice setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
        return this;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public SmartDevice setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public String getSecondAction() {
        return this.secondAction;
    }
    public SmartDevice setSecondAction(String secondAction) {
        this.secondAction = secondAction;
        return this;
    }

    public String getSettings() {
        return this.settings;
    }
    public SmartDevice setSettings(String settings) {
        this.settings = settings;
        return this;
    }

    public String getThirdAction() {
        return this.thirdAction;
    }
    public SmartDevice setThirdAction(String thirdAction) {
        this.thirdAction = thirdAction;
        return this;
    }

    public String getType() {
        return this.type;
    }
    public SmartDevice setType(String type) {
        this.type = type;
        return this;
    }

    public SmartDevice setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public String getUrl() {
        return this.url;
    }
    public SmartDevice setUrl(String url) {
        this.url = url;
        return this;
    }

    public SmartDevice setField(String name, Object object) {
        // super.set returns this, so the cast always holds. A name that matches no key is stored
        // in the unknown-key map.
        return (SmartDevice) super.set(name, object);
    }

    public SmartDevice copy() {
        // Object cloning keeps the runtime class, so the result is a SmartDevice.
        return (SmartDevice) super.clone();
    }
}
