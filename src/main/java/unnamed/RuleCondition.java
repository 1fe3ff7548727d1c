/*
 * Maps one rule condition to JSON keys: the device, home and rule it belongs to, and an operator,
 * parameter and value. It has no typed accessors, so values go in and out by JSON name through
 * get() and set(), or through parsing.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class RuleCondition extends GenericJson {

    @Key("device_id")
    private String deviceId;
    @Key("home_id")
    private String homeId;
    @Key
    private String id;
    @Key
    private String operator;
    @Key
    private String parameter;
    @Key("rule_id")
    private String ruleId;
    /**
     * value is held as a String, so a numeric threshold arrives as text and is not checked here.
     */
    @Key
    private String value;
    @Key
    private String type;

    @Override
    public GenericJson set(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    public RuleCondition setField(final String name, final Object value) {
        return (RuleCondition) super.set(name, value);
    }

    /**
     * Casts super.clone(). The copy must be a RuleCondition, or this throws ClassCastException.
     */
    public RuleCondition copy() {
        return (RuleCondition) super.clone();
    }
}
