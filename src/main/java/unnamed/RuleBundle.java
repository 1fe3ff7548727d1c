/*
 * Collects, in one JSON body, lists of devices, rule and trick conditions, scenario, trick and
 * rule actions, plus lists of ids to remove, all keyed by their Java field names. Only deviceList
 * has a typed setter, so the other lists are filled by parsing or by name through set().
 */
package unnamed;

import java.util.List;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

public final class RuleBundle extends GenericJson {

    static {
        // Each Data.nullOf call builds and caches the JSON-null placeholder for that class when
        // RuleBundle is initialized.
        Data.nullOf(RuleCondition.class);
        Data.nullOf(TrickAction.class);
        Data.nullOf(TrickCondition2.class);
    }

    @Key
    private List<SmartDevice> deviceList;
    @Key
    private List<RuleCondition> ruleConditionList;
    @Key
    private List<TrickCondition2> trickConditionList;
    @Key
    private List<ScenarioAction> scenarioActionList;
    @Key
    private List<TrickAction> trickActionList;
    /**
     * The element type is Object, so parsed rule actions stay as generic maps or values rather
     * than a model class.
     */
    @Key
    private List<Object> ruleActionList;
    /**
     * The ToRemove lists are List<String>, so each entry of those JSON arrays is taken as a
     * string.
     */
    @Key
    private List<String> ruleConditionToRemove;
    @Key
    private List<String> trickConditionToRemove;
    @Key
    private List<String> scenarioActionToRemove;
    @Key
    private List<String> trickActionToRemove;
    @Key
    private List<String> ruleActionToRemove;
    @Key
    private String rule;

    public RuleBundle setDeviceList(List<SmartDevice> deviceList) {
        this.deviceList = deviceList;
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

    public RuleBundle setField(final String name, final Object value) {
        return (RuleBundle) super.set(name, value);
    }

    public RuleBundle copy() {
        return (RuleBundle) super.clone();
    }
}
