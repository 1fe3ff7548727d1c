package unnamed;

import com.google.api.client.util.GenericData;

public final class TrickCondition extends BaseJsonModel
{
    @JsonField(name="device_id")
    private String deviceId;

    @JsonField(name="home_id")
    private String homeId;

    @JsonField
    private String id;

    @JsonField
    private Boolean local;

    @JsonField
    private String operator;

    @JsonField
    private String parameter;

    @JsonField(name="trick_condition_id")
    private String trickConditionId;

    @JsonField(name="trick_id")
    private String trickId;

    @JsonField
    private String type;

    @JsonField
    private String value;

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
        return (TrickCondition) super.set(name, object);
    }

    public TrickCondition copy() {
        return (TrickCondition) super.cloneModel();
    }
}
