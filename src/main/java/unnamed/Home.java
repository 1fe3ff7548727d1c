package unnamed;

import com.google.api.client.util.GenericData;

import java.util.List;

public final class Home extends BaseJsonModel
{
    static {
        JsonClassRegistry.register(LinkedAccount.class);
        JsonClassRegistry.register(DeviceGroup.class);
        JsonClassRegistry.register(RuleDefinition.class);
        JsonClassRegistry.register(Scenario.class);
        JsonClassRegistry.register(Trick.class);
        JsonClassRegistry.register(User.class);
    }

    @JsonField
    private List<LinkedAccount> accounts;

    @JsonField
    private String address;

    @JsonField(name="admin_id")
    private String adminId;

    @JsonField
    private String category;

    @JsonField
    private String city;

    @JsonField
    private String country;

    @JsonField(name="data_wrapper")
    private String dataWrapper;

    @JsonField(name="home_preferences")
    private String homePreferences;

    @JsonField
    private String id;

    @JsonField
    private String lat;

    @JsonField
    private String lon;

    @JsonField
    private String name;

    @JsonField(name="notification_enabled")
    private String notificationEnabled;

    @JsonField
    private String offer;

    @JsonField(name="postal_code")
    private String postalCode;

    @JsonField
    private String province;

    @JsonField
    private String removed;

    @JsonField
    private List<DeviceGroup> rooms;

    @JsonField
    private List<RuleDefinition> rules;

    @JsonField
    private List<Scenario> scenarios;

    @JsonField
    private String timezone;

    @JsonField
    private String token;

    @JsonField
    private List<Trick> tricks;

    @JsonField
    private List<User> users;

    @Override
    public BaseJsonModel cloneModel() {
        return copy();
    }

    @Override
    public BaseJsonModel set(String name, Object value) {
        return setField(name, value);
    }

    @Override
    public GenericData c() {
        return copy();
    }

    @Override
    public GenericData c(String name, Object value) {
        return setField(name, value);
    }

    @Override
    public Object clone() {
        return copy();
    }

    public List<LinkedAccount> getAccounts() {
        return this.accounts;
    }
    public Home setAccounts(List<LinkedAccount> accounts) {
        this.accounts = accounts;
        return this;
    }

    public String getAddress() {
        return this.address;
    }
    public Home setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getAdminId() {
        return this.adminId;
    }
    public Home setAdminId(String adminId) {
        this.adminId = adminId;
        return this;
    }

    public String getCategory() {
        return this.category;
    }
    public Home setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getCity() {
        return this.city;
    }
    public Home setCity(String city) {
        this.city = city;
        return this;
    }

    public String getCountry() {
        return this.country;
    }
    public Home setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getDataWrapper() {
        return this.dataWrapper;
    }
    public Home setDataWrapper(String dataWrapper) {
        this.dataWrapper = dataWrapper;
        return this;
    }

    public String getHomePreferences() {
        return this.homePreferences;
    }

    public Home setHomePreferences(String homePreferences) {
        this.homePreferences = homePreferences;
        return this;
    }

    public String getId() {
        return this.id;
    }
    public Home setId(String id) {
        this.id = id;
        return this;
    }

    public String getLat() {
        return this.lat;
    }
    public Home setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public String getLon() {
        return this.lon;
    }
    public Home setLon(String lon) {
        this.lon = lon;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public Home setName(String name) {
        this.name = name;
        return this;
    }

    public String getNotificationEnabled() {
        return this.notificationEnabled;
    }
    public Home setNotificationEnabled(String notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
        return this;
    }

    public Home setOffer(String offer) {
        this.offer = offer;
        return this;
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public Home setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public String getProvince() {
        return this.province;
    }
    public Home setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getRemoved() {
        return this.removed;
    }
    public Home setRemoved(String removed) {
        this.removed = removed;
        return this;
    }

    public List<DeviceGroup> getRooms() {
        return this.rooms;
    }
    public Home setRooms(List<DeviceGroup> rooms) {
        this.rooms = rooms;
        return this;
    }

    public Home setRules(List<RuleDefinition> rules) {
        this.rules = rules;
        return this;
    }

    public List<Scenario> getScenarios() {
        return this.scenarios;
    }
    public Home setScenarios(List<Scenario> scenarios) {
        this.scenarios = scenarios;
        return this;
    }

    public String getTimezone() {
        return this.timezone;
    }
    public Home setTimezone(String timezone) {
        this.timezone = timezone;
        return this;
    }

    public List<Trick> getTricks() {
        return this.tricks;
    }
    public Home setTricks(List<Trick> tricks) {
        this.tricks = tricks;
        return this;
    }

    public List<User> getUsers() {
        return this.users;
    }
    public Home setUsers(List<User> users) {
        this.users = users;
        return this;
    }

    public Home setField(String name, Object object) {
        return (Home) super.set(name, object);
    }

    public Home copy() {
        return (Home) super.cloneModel();
    }
}
