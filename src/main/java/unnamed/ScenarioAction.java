/*
 * Describes one scenario action as JSON: the target device or object, the method or action type,
 * and a value stored in one of three typed slots. No getters exist, so values are read back by
 * JSON name through get(), while each setter returns this for chaining.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class ScenarioAction extends GenericJson {

    @Key("action_type")
    private String actionType;
    @Key("device_id")
    private String deviceId;
    /**
     * The value is split by type across double_value, int_value and string_value. Each setter
     * touches only its own slot, and slots left null are omitted when the action is serialized.
     */
    @Key("double_value")
    private Double doubleValue;
    @Key("home_id")
    private String homeId;
    @Key
    private String id;
    /**
     * Boolean local, so an absent value (null) is kept distinct from false.
     */
    @Key
    private Boolean local;
    @Key
    private String method;
    @Key("object_id")
    private String objectId;
    /**
     * parameters is a single String, so any structured parameters travel as text that this class
     * does not parse.
     */
    @Key
    private String parameters;
    @Key("scenario_id")
    private String scenarioId;
    @Key("int_value")
    private Integer intValue;
    @Key
    private String type;
    @Key("string_value")
    private String stringValue;

    public ScenarioAction setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ScenarioAction setDoubleValue(Double doubleValue) {
        this.doubleValue = doubleValue;
        return this;
    }

    public ScenarioAction setHomeId(String homeId) {
        this.homeId = homeId;
        return this;
    }

    public ScenarioAction setId(String id) {
        this.id = id;
        return this;
    }

    public ScenarioAction setIntValue(Integer intValue) {
        this.intValue = intValue;
        return this;
    }

    public ScenarioAction setLocal(Boolean local) {
        this.local = local;
        return this;
    }

    public ScenarioAction setMethod(String method) {
        this.method = method;
        return this;
    }

    public ScenarioAction setScenarioId(String scenarioId) {
        this.scenarioId = scenarioId;
        return this;
    }

    public ScenarioAction setStringValue(String stringValue) {
        this.stringValue = stringValue;
        return this;
    }

    @Override
    public GenericJson set(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    /**
     * set("int_value", 5) fills intValue because the name matches its key; the value must fit the
     * field's type, so an Integer goes here and a String would not.
     */
    public ScenarioAction setField(final String name, final Object value) {
        return (ScenarioAction) super.set(name, value);
    }

    /**
     * Casts super.clone(). The copy must be a ScenarioAction, or this throws ClassCastException.
     */
    public ScenarioAction copy() {
        return (ScenarioAction) super.clone();
    }
}
