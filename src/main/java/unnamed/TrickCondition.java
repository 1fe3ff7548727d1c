/*
 * Holds one condition record: a device id and a parameter, an operator and a value, a type, a
 * local flag, and ids that tie it to a trick and a home. Everything except the Boolean flag is a
 * String. GenericJson reflection maps the fields to JSON keys, setters chain, and set and clone
 * route through setField and copy.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class TrickCondition extends GenericJson
{
    @Key("device_id")
    private String deviceId;

    @Key("home_id")
    private String homeId;

    /**
     * 'id' and 'trick_condition_id' are separate keys, and each field is filled only from its own
     * key.
     */
    @Key
    private String id;

    /**
     * The type is Boolean, so an absent 'local' key leaves null, which is neither true nor false.
     */
    @Key
    private Boolean local;

    /**
     * The operator and the value are free text; nothing here checks the operator or converts the
     * value to a number.
     */
    @Key
    private String operator;

    @Key
    private String parameter;

    @Key("trick_condition_id")
    private String trickConditionId;

    @Key("trick_id")
    private String trickId;

    @Key
    private String type;

    @Key
    private String value;

    @Override
    public GenericJson set(String name, Object value) {
        // Routes through setField, which calls super.set rather than this.set, so the two methods
        // cannot recurse.
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    public String getDeviceId() {
        return this.deviceId;
    }
    public TrickCondition setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public TrickCondition setHomeId(String homeId) {
        this.homeId = homeId;
        return this;
    }

    public TrickCondition setId(String id) {
        this.id = id;
        return this;
    }

    public TrickCondition setLocal(Boolean local) {
        this.local = local;
        return this;
    }

    public String getOperator() {
        return this.operator;
    }
    public TrickCondition setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    public String getParameter() {
        return this.parameter;
    }
    public TrickCondition setParameter(String parameter) {
        this.parameter = parameter;
        return this;
    }

    public TrickCondition setTrickConditionId(String trickConditionId) {
        this.trickConditionId = trickConditionId;
        return this;
    }

    public TrickCondition setTrickId(String trickId) {
        this.trickId = trickId;
        return this;
    }

    public String getType() {
        return this.type;
    }
    public TrickCondition setType(String type) {
        this.type = type;
        return this;
    }

    public String getValue() {
        return this.value;
    }
    public TrickCondition setValue(String value) {
        this.value = value;
        return this;
    }

    public TrickCondition setField(String name, Object object) {
        // Matches names against JSON keys such as 'trick_id'. super.set returns this, so the cast
        // holds.
        return (TrickCondition) super.set(name, object);
    }

    public TrickCondition copy() {
        // Object cloning keeps the runtime class, so the result is a TrickCondition.
        return (TrickCondition) super.clone();
    }
}
