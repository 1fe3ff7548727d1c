/*
 * Maps one home record between JSON and Java objects. GenericJson reflection reads and writes each
 * @Key field under its given key, or under the field name when no key is given, so parsing fills
 * these private fields and serializing writes them back. Keys with no matching field go into the
 * inherited unknown-key map. The list fields hold LinkedAccount, DeviceGroup, RuleDefinition,
 * Scenario, Trick and User objects, which are parsed the same way. Setters return this for
 * chaining, and set and clone are routed through setField and copy so that callers get a Home
 * back.
 */
package unnamed;

import java.util.List;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

public final class Home extends GenericJson
{
    static {
        // Runs once, when Home is first loaded. For each element type of the list fields below,
        // Data.nullOf builds and caches the library's null placeholder instance, which needs a
        // no-arg constructor on that type. If a type lacks one, loading Home fails.
        Data.nullOf(LinkedAccount.class);
        Data.nullOf(DeviceGroup.class);
        Data.nullOf(RuleDefinition.class);
        Data.nullOf(Scenario.class);
        Data.nullOf(Trick.class);
        Data.nullOf(User.class);
    }

    /**
     * Filled from the JSON array under 'accounts'. If the key is absent, the field stays null, not
     * an empty list, so check for null before iterating; the other list fields behave the same
     * way.
     */
    @Key
    private List<LinkedAccount> accounts;

    @Key
    private String address;

    @Key("admin_id")
    private String adminId;

    @Key
    private String category;

    @Key
    private String city;

    @Key
    private String country;

    /**
     * Stored as a plain String under 'data_wrapper'; nothing here parses its contents.
     */
    @Key("data_wrapper")
    private String dataWrapper;

    @Key("home_preferences")
    private String homePreferences;

    @Key
    private String id;

    /**
     * lat and lon are Strings, so callers must convert them, for example with Double.parseDouble,
     * before doing any arithmetic.
     */
    @Key
    private String lat;

    @Key
    private String lon;

    @Key
    private String name;

    /**
     * Stored as text under 'notification_enabled', not as a Boolean, so a check has to compare
     * strings rather than test a flag.
     */
    @Key("notification_enabled")
    private String notificationEnabled;

    @Key
    private String offer;

    @Key("postal_code")
    private String postalCode;

    @Key
    private String province;

    @Key
    private String removed;

    @Key
    private List<DeviceGroup> rooms;

    @Key
    private List<RuleDefinition> rules;

    @Key
    private List<Scenario> scenarios;

    @Key
    private String timezone;

    @Key
    private String token;

    @Key
    private List<Trick> tricks;

    @Key
    private List<User> users;

    @Override
    public GenericJson set(String name, Object value) {
        // Makes the inherited generic setter return through setField. setField must call
        // super.set; if it called this.set, the two methods would call each other forever.
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        // Follows the same pattern as set: clone delegates to copy, and copy calls super.clone, so
        // the two never loop into each other.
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
        // GenericData.set matches name against the JSON keys, such as 'admin_id', not against Java
        // field names. A match writes the field by reflection, and any other name is stored in the
        // unknown-key map. super.set returns this object, so the cast holds.
        return (Home) super.set(name, object);
    }

    public Home copy() {
        // Object cloning keeps the runtime class, so the result of super.clone is a Home and the
        // cast cannot fail.
        return (Home) super.clone();
    }
}
