/*
 * Models a partial update of one trick as a diff. It lists new actions and conditions to add,
 * existing ones to update and the ids of ones to remove, together with the trick and home ids, the
 * new action order and the rule. The lists reuse TrickAction and TrickCondition2, so each entry
 * serializes exactly as it does in Trick, while the removal lists hold plain id strings. Fields
 * left null are omitted, so a request can carry only some of the lists.
 */
package unnamed;

import java.util.List;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

public final class TrickUpdateRequest extends GenericJson {
    @Key("action_order") private String actionOrder;
    @Key("home_id") private String homeId;
    /**
     * Setters store the passed list itself and getters return it, so adding to a list after
     * calling its setter changes what is serialized.
     */
    @Key("new_trick_action") private List<TrickAction> newTrickAction;
    @Key("new_trick_condition") private List<TrickCondition2> newTrickCondition;
    @Key private String rule;
    /**
     * The removal lists carry ids only, for example ["a1", "a2"]. An empty list is written as [],
     * while a null list is left out.
     */
    @Key("trick_action_id_to_remove") private List<String> trickActionIdToRemove;
    /**
     * Entries in the update lists are whole TrickAction or TrickCondition2 objects. This class
     * does not check that their ids are absent from the removal lists.
     */
    @Key("trick_action_to_update") private List<TrickAction> trickActionToUpdate;
    @Key("trick_condition_id_to_remove") private List<String> trickConditionIdToRemove;
    @Key("trick_condition_to_update") private List<TrickCondition2> trickConditionToUpdate;
    /**
     * trick_id has both a getter and a setter, unlike home_id, action_order and rule, which have
     * setters only.
     */
    @Key("trick_id") private String trickId;

    // Registers the list element types.
    static {
        Data.nullOf(TrickAction.class);
        Data.nullOf(TrickCondition2.class);
        Data.nullOf(TrickAction.class);
        Data.nullOf(TrickCondition2.class);
    }

    @Override // BaseJsonModel
    public TrickUpdateRequest set(String fieldName, Object value) {
        return (TrickUpdateRequest) super.set(fieldName, value);
    }

    @Override // BaseJsonModel
    public TrickUpdateRequest clone() {
        return (TrickUpdateRequest) super.clone();
    }

    public TrickUpdateRequest setActionOrder(final String actionOrder) {
        this.actionOrder = actionOrder;
        return this;
    }

    public TrickUpdateRequest setHomeId(final String homeId) {
        this.homeId = homeId;
        return this;
    }

    public List<TrickAction> getNewTrickAction() {
        return newTrickAction;
    }

    public TrickUpdateRequest setNewTrickAction(final List<TrickAction> newTrickAction) {
        this.newTrickAction = newTrickAction;
        return this;
    }

    public List<TrickCondition2> getNewTrickCondition() {
        return newTrickCondition;
    }

    public TrickUpdateRequest setNewTrickCondition(final List<TrickCondition2> newTrickCondition) {
        this.newTrickCondition = newTrickCondition;
        return this;
    }

    public TrickUpdateRequest setRule(final String rule) {
        this.rule = rule;
        return this;
    }

    public List<String> getTrickActionIdToRemove() {
        return trickActionIdToRemove;
    }

    public TrickUpdateRequest setTrickActionIdToRemove(final List<String> trickActionIdToRemove) {
        this.trickActionIdToRemove = trickActionIdToRemove;
        return this;
    }

    public List<TrickAction> getTrickActionToUpdate() {
        return trickActionToUpdate;
    }

    public TrickUpdateRequest setTrickActionToUpdate(final List<TrickAction> trickActionToUpdate) {
        this.trickActionToUpdate = trickActionToUpdate;
        return this;
    }

    public List<String> getTrickConditionIdToRemove() {
        return trickConditionIdToRemove;
    }

    public TrickUpdateRequest setTrickConditionIdToRemove(
            final List<String> trickConditionIdToRemove) {
        this.trickConditionIdToRemove = trickConditionIdToRemove;
        return this;
    }

    public List<TrickCondition2> getTrickConditionToUpdate() {
        return trickConditionToUpdate;
    }

    public TrickUpdateRequest setTrickConditionToUpdate(
            final List<TrickCondition2> trickConditionToUpdate) {
        this.trickConditionToUpdate = trickConditionToUpdate;
        return this;
    }

    public String getTrickId() {
        return trickId;
    }

    public TrickUpdateRequest setTrickId(final String trickId) {
        this.trickId = trickId;
        return this;
    }

}
