/*
 * Models a trick: a named rule with a list of conditions (TrickCondition2) and a list of actions
 * (TrickAction), plus flags and display data, mapped to and from JSON through the @Key fields.
 * Parsing fills the nested lists element by element using the declared element types. The static
 * block touches those types with Data.nullOf when the class is first initialized. Getters hand out
 * the stored lists, so edits made through them change this object.
 */
package unnamed;

import java.util.List;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

public final class Trick extends GenericJson {
    /**
     * action_order and rule are kept as raw strings. This class neither interprets them nor checks
     * them against the actions and conditions lists.
     */
    @Key("action_order") private String actionOrder;
    @Key private List<TrickAction> actions;
    /**
     * applied has a setter but no getter, unlike enabled. Both are boxed, so null marks an absent
     * key rather than false.
     */
    @Key private Boolean applied;
    @Key private List<TrickCondition2> conditions;
    @Key private String description;
    @Key private Boolean enabled;
    @Key("home_id") private String homeId;
    @Key private String id;
    @Key("img_url") private String imgUrl;
    @Key private String name;
    @Key private String rule;

    // Registers the list element types.
    static {
        Data.nullOf(TrickAction.class);
        Data.nullOf(TrickCondition2.class);
    }

    @Override // BaseJsonModel
    public Trick set(String fieldName, Object value) {
        return (Trick) super.set(fieldName, value);
    }

    @Override // BaseJsonModel
    public Trick clone() {
        return (Trick) super.clone();
    }

    public String getActionOrder() {
        return actionOrder;
    }

    public Trick setActionOrder(final String actionOrder) {
        this.actionOrder = actionOrder;
        return this;
    }

    public List<TrickAction> getActions() {
        return actions;
    }

    /**
     * The list is stored as given, so later edits to the caller's list show up when this trick is
     * serialized.
     */
    public Trick setActions(final List<TrickAction> actions) {
        this.actions = actions;
        return this;
    }

    public Trick setApplied(final Boolean applied) {
        this.applied = applied;
        return this;
    }

    public List<TrickCondition2> getConditions() {
        return conditions;
    }

    public Trick setConditions(final List<TrickCondition2> conditions) {
        this.conditions = conditions;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Trick setDescription(final String description) {
        this.description = description;
        return this;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Trick setEnabled(final Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Trick setHomeId(final String homeId) {
        this.homeId = homeId;
        return this;
    }

    public String getId() {
        return id;
    }

    public Trick setId(final String id) {
        this.id = id;
        return this;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Trick setImgUrl(final String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public String getName() {
        return name;
    }

    public Trick setName(final String name) {
        this.name = name;
        return this;
    }

    public String getRule() {
        return rule;
    }

    public Trick setRule(final String rule) {
        this.rule = rule;
        return this;
    }

}
