/*
 * Models one condition of a trick. It is the element type of Trick.conditions and of the condition
 * lists in TrickUpdateRequest. It wraps up to four nested condition objects (device_condition,
 * location_condition, other_condition and time_condition), each parsed into its own type,
 * alongside a condition_type string and ids. Every field but trickId has a getter, and setters
 * return this for chaining.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class TrickCondition2 extends GenericJson {
    /**
     * condition_type is stored as a plain string. This class does not check it against which
     * nested condition field is set.
     */
    @Key("condition_type") private String conditionType;
    @Key("device_condition") private TrickCondition deviceCondition;
    @Key("home_id") private String homeId;
    @Key private String id;
    /**
     * local_uuid is a separate key from id, so an entry can carry both values at once.
     */
    @Key("local_uuid") private String localUuid;
    @Key("location_condition") private ArrivalGeofence locationCondition;
    @Key("other_condition") private TrickConditionRecord otherCondition;
    @Key("time_condition") private TimeCondition timeCondition;
    @Key("trick_id") private String trickId;

    @Override // BaseJsonModel
    public TrickCondition2 set(String fieldName, Object value) {
        return (TrickCondition2) super.set(fieldName, value);
    }

    @Override // BaseJsonModel
    public TrickCondition2 clone() {
        return (TrickCondition2) super.clone();
    }

    public String getConditionType() {
        return conditionType;
    }

    public TrickCondition2 setConditionType(final String conditionType) {
        this.conditionType = conditionType;
        return this;
    }

    public TrickCondition getDeviceCondition() {
        return deviceCondition;
    }

    public TrickCondition2 setDeviceCondition(final TrickCondition deviceCondition) {
        this.deviceCondition = deviceCondition;
        return this;
    }

    public String getHomeId() {
        return homeId;
    }

    public TrickCondition2 setHomeId(final String homeId) {
        this.homeId = homeId;
        return this;
    }

    public String getId() {
        return id;
    }

    public TrickCondition2 setId(final String id) {
        this.id = id;
        return this;
    }

    public String getLocalUuid() {
        return localUuid;
    }

    public TrickCondition2 setLocalUuid(final String localUuid) {
        this.localUuid = localUuid;
        return this;
    }

    public ArrivalGeofence getLocationCondition() {
        return locationCondition;
    }

    public TrickCondition2 setLocationCondition(final ArrivalGeofence locationCondition) {
        this.locationCondition = locationCondition;
        return this;
    }

    public TrickConditionRecord getOtherCondition() {
        return otherCondition;
    }

    public TrickCondition2 setOtherCondition(final TrickConditionRecord otherCondition) {
        this.otherCondition = otherCondition;
        return this;
    }

    public TimeCondition getTimeCondition() {
        return timeCondition;
    }

    public TrickCondition2 setTimeCondition(final TimeCondition timeCondition) {
        this.timeCondition = timeCondition;
        return this;
    }

    /**
     * trickId can only be set here; reading it back requires get("trick_id") on the GenericJson
     * map.
     */
    public TrickCondition2 setTrickId(final String trickId) {
        this.trickId = trickId;
        return this;
    }

}
