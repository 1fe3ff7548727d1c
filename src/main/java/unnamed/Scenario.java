package unnamed;

import com.google.api.client.util.GenericData;

import java.util.List;

public final class Scenario extends bkp {

    @bma
    private List<ScenarioAction> actions;
    /**
     * default is a Java keyword, hence default__. The annotation's value carries the plain word,
     * and setDefault writes this field.
     */
    @bma(a = "default")
    private Boolean default__;
    @bma
    private Boolean enabled;
    @bma(a = "home_id")
    private String homeId;
    @bma
    private String id;
    /**
     * location and time hold the objects passed in, not copies, so later changes to them affect
     * this scenario.
     */
    @bma
    private LocationTriggerRequest location;
    @bma
    private String name;
    @bma
    private String state;
    @bma
    private ScheduleRequest time;

    /**
     * Stores the caller's list reference. Later edits to it show through this scenario.
     */
    public Scenario setActions(List<ScenarioAction> actions) {
        this.actions = actions;
        return this;
    }

    public Scenario setDefault(Boolean default__) {
        this.default__ = default__;
        return this;
    }

    public Scenario setEnabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Scenario setHomeId(String homeId) {
        this.homeId = homeId;
        return this;
    }

    public Scenario setId(String id) {
        this.id = id;
        return this;
    }

    public Scenario setLocation(LocationTriggerRequest location) {
        this.location = location;
        return this;
    }

    public String getName() {
        return name;
    }

    public Scenario setName(String name) {
        this.name = name;
        return this;
    }

    public Scenario setState(String state) {
        this.state = state;
        return this;
    }

    public Scenario setTime(ScheduleRequest time) {
        this.time = time;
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

    public Scenario setField(final String name, final Object value) {
        return (Scenario) super.b(name, value);
    }

    public Scenario copy() {
        return (Scenario) super.b();
    }
}
