/*
 * Models a time-based condition of a trick, nested in TrickCondition2 under the time_condition key
 * and mapped to JSON through the @Key fields. Setters return this for chaining. Getters are
 * provided only for days, params, repeated and type; the other fields are reachable through the
 * GenericJson get and set methods by JSON key.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class TimeCondition extends GenericJson {
    @Key private String days;
    @Key("home_id") private String homeId;
    @Key private String id;
    /**
     * params is an opaque string; any structure inside it is not parsed here.
     */
    @Key private String params;
    /**
     * repeated is a Boolean so that null, meaning the key was absent, stays distinct from false.
     * Callers that unbox getRepeated() must handle null.
     */
    @Key private Boolean repeated;
    @Key("task_name") private String taskName;
    @Key("trick_condition_id") private String trickConditionId;
    @Key("trick_id") private String trickId;
    @Key private String type;

    @Override // BaseJsonModel
    public TimeCondition set(String fieldName, Object value) {
        return (TimeCondition) super.set(fieldName, value);
    }

    @Override // BaseJsonModel
    public TimeCondition clone() {
        return (TimeCondition) super.clone();
    }

    public String getDays() {
        return days;
    }

    public TimeCondition setDays(final String days) {
        this.days = days;
        return this;
    }

    public TimeCondition setHomeId(final String homeId) {
        this.homeId = homeId;
        return this;
    }

    public TimeCondition setId(final String id) {
        this.id = id;
        return this;
    }

    public String getParams() {
        return params;
    }

    public TimeCondition setParams(final String params) {
        this.params = params;
        return this;
    }

    public Boolean getRepeated() {
        return repeated;
    }

    public TimeCondition setRepeated(final Boolean repeated) {
        this.repeated = repeated;
        return this;
    }

    public TimeCondition setTaskName(final String taskName) {
        this.taskName = taskName;
        return this;
    }

    public TimeCondition setTrickConditionId(final String trickConditionId) {
        this.trickConditionId = trickConditionId;
        return this;
    }

    public TimeCondition setTrickId(final String trickId) {
        this.trickId = trickId;
        return this;
    }

    public String getType() {
        return type;
    }

    public TimeCondition setType(final String type) {
        this.type = type;
        return this;
    }

}
