/*
 * Describes one home rule as JSON: its conditions as RuleCondition objects, untyped actions, a
 * name, a description and flags. It has no typed accessors, so fields are filled by parsing and
 * read or written by JSON name.
 */
package unnamed;

import java.util.List;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

public final class RuleDefinition extends GenericJson {

    static {
        Data.nullOf(RuleCondition.class);
    }

    @Key
    private List<Object> actions;
    @Key
    private List<RuleCondition> conditions;
    @Key
    private String description;
    @Key("home_id")
    private String homeId;
    @Key
    private String id;
    @Key
    private String name;
    /**
     * isApplied and isEnabled have no explicit key, so their JSON names are the camelCase
     * "isApplied" and "isEnabled", unlike the snake_case home_id.
     */
    @Key
    private Boolean isApplied;
    @Key
    private Boolean isEnabled;

    @Override
    public GenericJson set(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    public RuleDefinition setField(final String name, final Object value) {
        return (RuleDefinition) super.set(name, value);
    }

    public RuleDefinition copy() {
        return (RuleDefinition) super.clone();
    }
}
