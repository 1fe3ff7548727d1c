package unnamed;

import com.google.api.client.util.GenericData;

import java.util.List;

public final class RuleBundle extends bkp {

    static {
        // Runs once at class initialization, before any instance exists. The classes passed are
        // element types of list fields declared below.
        blv.a(RuleCondition.class);
        blv.a(TrickAction.class);
        blv.a(TrickCondition2.class);
    }

    @bma
    private List<SmartDevice> deviceList;
    @bma
    private List<RuleCondition> ruleConditionList;
    @bma
    private List<TrickCondition2> trickConditionList;
    @bma
    private List<ScenarioAction> scenarioActionList;
    @bma
    private List<TrickAction> trickActionList;
    /**
     * Elements are untyped, so readers must check and cast each one themselves.
     */
    @bma
    private List<Object> ruleActionList;
    @bma
    private List<String> ruleConditionToRemove;
    @bma
    private List<String> trickConditionToRemove;
    @bma
    private List<String> scenarioActionToRemove;
    @bma
    private List<String> trickActionToRemove;
    @bma
    private List<String> ruleActionToRemove;
    @bma
    private String rule;

    /**
     * Stores the caller's list itself, so later changes to that list show through this object.
     */
    public RuleBundle setDeviceList(List<SmartDevice> deviceList) {
        this.deviceList = deviceList;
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

    public RuleBundle setField(final String name, final Object value) {
        return (RuleBundle) super.b(name, value);
    }

    public RuleBundle copy() {
        return (RuleBundle) super.b();
    }
}
