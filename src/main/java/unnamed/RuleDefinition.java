package unnamed;

import com.google.api.client.util.GenericData;

import java.util.List;

public final class RuleDefinition extends bkp {

    static {
        // Runs once at class initialization, passing the element type of conditions.
        blv.a(RuleCondition.class);
    }

    @bma
    private List<Object> actions;
    @bma
    private List<RuleCondition> conditions;
    @bma
    private String description;
    @bma(a = "home_id")
    private String homeId;
    @bma
    private String id;
    @bma
    private String name;
    /**
     * Boxed Booleans, so null means unset. Unboxing either one in a condition throws
     * NullPointerException.
     */
    @bma
    private Boolean isApplied;
    @bma
    private Boolean isEnabled;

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

    public RuleDefinition setField(final String name, final Object value) {
        return (RuleDefinition) super.b(name, value);
    }

    public RuleDefinition copy() {
        return (RuleDefinition) super.b();
    }
}
