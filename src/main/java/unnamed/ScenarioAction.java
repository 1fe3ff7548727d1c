package unnamed;

import com.google.api.client.util.GenericData;

public final class ScenarioAction extends bkp {

    @bma(a = "action_type")
    private String actionType;
    @bma(a = "device_id")
    private String deviceId;
    /**
     * doubleValue, intValue and stringValue are separate boxed fields. Setting one leaves the
     * others as they were, so more than one can be non-null at once.
     */
    @bma(a = "double_value")
    private Double doubleValue;
    @bma(a = "home_id")
    private String homeId;
    @bma
    private String id;
    /**
     * Boxed Boolean, null when unset. Unboxing it in a condition throws NullPointerException.
     */
    @bma
    private Boolean local;
    @bma
    private String method;
    @bma(a = "object_id")
    private String objectId;
    @bma
    private String parameters;
    @bma(a = "scenario_id")
    private String scenarioId;
    @bma(a = "int_value")
    private Integer intValue;
    @bma
    private String type;
    @bma(a = "string_value")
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

    public ScenarioAction setField(final String name, final Object value) {
        return (ScenarioAction) super.b(name, value);
    }

    /**
     * Casts super.b(). The copy must be a ScenarioAction, or this throws ClassCastException.
     */
    public ScenarioAction copy() {
        return (ScenarioAction) super.b();
    }
}
