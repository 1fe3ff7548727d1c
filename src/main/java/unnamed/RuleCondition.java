package unnamed;

import com.google.api.client.util.GenericData;

public final class RuleCondition extends bkp {

    @bma(a = "device_id")
    private String deviceId;
    @bma(a = "home_id")
    private String homeId;
    @bma
    private String id;
    @bma
    private String operator;
    @bma
    private String parameter;
    @bma(a = "rule_id")
    private String ruleId;
    /**
     * value and operator are free text. Nothing here validates or converts them against parameter.
     */
    @bma
    private String value;
    @bma
    private String type;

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

    public RuleCondition setField(final String name, final Object value) {
        return (RuleCondition) super.b(name, value);
    }

    /**
     * Casts super.b(). The copy must be a RuleCondition, or this throws ClassCastException.
     */
    public RuleCondition copy() {
        return (RuleCondition) super.b();
    }
}
