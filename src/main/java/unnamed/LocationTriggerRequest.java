/*
 * Models the JSON body that describes a location trigger. It is built by chaining the fluent
 * setters, then serialized by the Google HTTP client JSON layer through the @Key-annotated fields.
 * Each setter assigns one field and returns the same instance, so calls can be chained in any
 * order. Fields left null are omitted from the output.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class LocationTriggerRequest extends GenericJson {
    @Key private String address;
    @Key private String from;
    @Key("home_id") private String homeId;
    @Key private String id;
    @Key private Boolean isApplied;
    @Key private Boolean isArriving;
    /**
     * Latitude, longitude and radius are held as strings, so they are written as JSON strings
     * rather than numbers, for example "52.5" and not 52.5.
     */
    @Key private String latitude;
    @Key private String longitude;
    @Key private String radius;
    @Key("scenario_id") private String scenarioId;
    @Key private String to;
    @Key("user_ids") private String userIds;

    @Override // BaseJsonModel
    public LocationTriggerRequest set(String fieldName, Object value) {
        return (LocationTriggerRequest) super.set(fieldName, value);
    }

    @Override // BaseJsonModel
    public LocationTriggerRequest clone() {
        return (LocationTriggerRequest) super.clone();
    }

    public LocationTriggerRequest setAddress(final String address) {
        this.address = address;
        return this;
    }

    public LocationTriggerRequest setFrom(final String from) {
        this.from = from;
        return this;
    }

    public LocationTriggerRequest setHomeId(final String homeId) {
        this.homeId = homeId;
        return this;
    }

    public LocationTriggerRequest setId(final String id) {
        this.id = id;
        return this;
    }

    public LocationTriggerRequest setIsArriving(final Boolean isArriving) {
        this.isArriving = isArriving;
        return this;
    }

    public LocationTriggerRequest setLatitude(final String latitude) {
        this.latitude = latitude;
        return this;
    }

    public LocationTriggerRequest setLongitude(final String longitude) {
        this.longitude = longitude;
        return this;
    }

    public LocationTriggerRequest setRadius(final String radius) {
        this.radius = radius;
        return this;
    }

    public LocationTriggerRequest setScenarioId(final String scenarioId) {
        this.scenarioId = scenarioId;
        return this;
    }

    public LocationTriggerRequest setTo(final String to) {
        this.to = to;
        return this;
    }

    public LocationTriggerRequest setUserIds(final String userIds) {
        this.userIds = userIds;
        return this;
    }

}
