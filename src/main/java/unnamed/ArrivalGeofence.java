/*
 * Maps one geofence JSON object onto typed fields through google-http-client @Key annotations, so
 * a JSON parser fills them and a generator writes them back under their JSON names. Setters return
 * this, so a caller can chain them while building a body. The coordinates and radius are held as
 * strings, so any numeric conversion happens outside this class.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class ArrivalGeofence extends GenericJson {

    @Key
    private String address;
    @Key
    private String from;
    @Key
    private String id;
    /**
     * Latitude, longitude and radius are Strings rather than numbers, so a caller that needs
     * arithmetic must parse them, and an unparsable value fails there, not here.
     */
    @Key
    private String latitude;
    @Key
    private String longitude;
    @Key
    private String radius;
    @Key
    private String to;
    /**
     * user_ids maps to a single String, not a List, so it is read and written as one JSON string.
     */
    @Key("user_ids")
    private String userIds;
    /**
     * Boolean rather than boolean, so null means the key was absent and differs from false; null
     * fields are left out when the object is written.
     */
    @Key
    private Boolean arriving;
    /**
     * homeId, trickConditionId and trickId have setters but no getters, so after parsing they are
     * read by JSON name, for example get("home_id").
     */
    @Key("home_id")
    private String homeId;
    @Key("trick_condition_id")
    private String trickConditionId;
    @Key("trick_id")
    private String trickId;

    public String getAddress() {
        return address;
    }

    public ArrivalGeofence setAddress(String address) {
        this.address = address;
        return this;
    }

    public Boolean getArriving() {
        return arriving;
    }

    public ArrivalGeofence setArriving(Boolean arriving) {
        this.arriving = arriving;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public ArrivalGeofence setFrom(String from) {
        this.from = from;
        return this;
    }

    public ArrivalGeofence setHomeId(String homeId) {
        this.homeId = homeId;
        return this;
    }

    public String getId() {
        return id;
    }

    public ArrivalGeofence setId(String id) {
        this.id = id;
        return this;
    }

    public String getLatitude() {
        return latitude;
    }

    public ArrivalGeofence setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public String getLongitude() {
        return longitude;
    }

    public ArrivalGeofence setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getRadius() {
        return radius;
    }

    public ArrivalGeofence setRadius(String radius) {
        this.radius = radius;
        return this;
    }

    public String getTo() {
        return to;
    }

    public ArrivalGeofence setTo(String to) {
        this.to = to;
        return this;
    }

    public ArrivalGeofence setTrickConditionId(String trickConditionId) {
        this.trickConditionId = trickConditionId;
        return this;
    }

    public ArrivalGeofence setTrickId(String trickId) {
        this.trickId = trickId;
        return this;
    }

    public String getUserIds() {
        return userIds;
    }

    public ArrivalGeofence setUserIds(String userIds) {
        this.userIds = userIds;
        return this;
    }

    /**
     * set() goes through setField() and clone() through copy(), so both yield an ArrivalGeofence
     * whatever static type the caller holds.
     */
    @Override
    public GenericJson set(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    public ArrivalGeofence setField(final String name, final Object value) {
        return (ArrivalGeofence) super.set(name, value);
    }

    /**
     * The cast holds only while super.clone() returns this runtime type. Otherwise it throws
     * ClassCastException.
     */
    public ArrivalGeofence copy() {
        return (ArrivalGeofence) super.clone();
    }
}
