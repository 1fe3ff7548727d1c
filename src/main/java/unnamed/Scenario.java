/*
 * Models a scenario as JSON: its actions, an optional location trigger and time schedule, flags
 * and identifiers. Setters return this, so a whole scenario, nested objects included, can be built
 * in one chain before it is written out. Only name has a getter; other values are read by JSON
 * name.
 */
package unnamed;

import java.util.List;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class Scenario extends GenericJson {

    @Key
    private List<ScenarioAction> actions;
    @Key("default")
    private Boolean default__;
    @Key
    private Boolean enabled;
    @Key("home_id")
    private String homeId;
    @Key
    private String id;
    /**
     * location and time are nested objects. A null one is left out of the output, so a scenario
     * can carry either, both or neither.
     */
    @Key
    private LocationTriggerRequest location;
    @Key
    private String name;
    @Key
    private String state;
    @Key
    private ScheduleRequest time;

    /**
     * Stores the given list itself, not a copy, so later changes to that list show up when this
     * object is written.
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
    public GenericJson set(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    public Scenario setField(final String name, final Object value) {
        return (Scenario) super.set(name, value);
    }

    public Scenario copy() {
        return (Scenario) super.clone();
    }
}
