/*
 * Models one action of a trick. It is the element type of Trick.actions and of the add and update
 * lists in TrickUpdateRequest. Besides its flat fields it nests three optional objects
 * (other_action, time_action and user_action), each parsed into its own GenericJson type. Every
 * field except trickId has both a getter and a chaining setter.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class TrickAction extends GenericJson {
    /**
     * action_type and type are separate keys stored independently. This class keeps no link
     * between them, or between them and whichever nested object is set.
     */
    @Key("action_type") private String actionType;
    @Key("home_id") private String homeId;
    @Key private String id;
    /**
     * local is boxed, so an absent key reads as null; code that tests getLocal() must check for
     * null before unboxing.
     */
    @Key private Boolean local;
    @Key("local_uuid") private String localUuid;
    @Key private String method;
    @Key("object_id") private String objectId;
    /**
     * The three nested action objects are independent fields. Nothing here requires exactly one of
     * them, so any combination, including none, serializes as given.
     */
    @Key("other_action") private TrickActionRecord otherAction;
    /**
     * parameters is carried as one opaque string; this class does not parse it.
     */
    @Key private String parameters;
    @Key("time_action") private TimeAction timeAction;
    @Key("trick_id") private String trickId;
    @Key private String type;
    @Key("user_action") private UserAction userAction;

    @Override // BaseJsonModel
    public TrickAction set(String fieldName, Object value) {
        return (TrickAction) super.set(fieldName, value);
    }

    @Override // BaseJsonModel
    public TrickAction clone() {
        return (TrickAction) super.clone();
    }

    public String getActionType() {
        return actionType;
    }

    public TrickAction setActionType(final String actionType) {
        this.actionType = actionType;
        return this;
    }

    public String getHomeId() {
        return homeId;
    }

    public TrickAction setHomeId(final String homeId) {
        this.homeId = homeId;
        return this;
    }

    public String getId() {
        return id;
    }

    public TrickAction setId(final String id) {
        this.id = id;
        return this;
    }

    public Boolean getLocal() {
        return local;
    }

    public TrickAction setLocal(final Boolean local) {
        this.local = local;
        return this;
    }

    public String getLocalUuid() {
        return localUuid;
    }

    public TrickAction setLocalUuid(final String localUuid) {
        this.localUuid = localUuid;
        return this;
    }

    public String getMethod() {
        return method;
    }

    public TrickAction setMethod(final String method) {
        this.method = method;
        return this;
    }

    public String getObjectId() {
        return objectId;
    }

    public TrickAction setObjectId(final String objectId) {
        this.objectId = objectId;
        return this;
    }

    public TrickActionRecord getOtherAction() {
        return otherAction;
    }

    public TrickAction setOtherAction(final TrickActionRecord otherAction) {
        this.otherAction = otherAction;
        return this;
    }

    public String getParameters() {
        return parameters;
    }

    public TrickAction setParameters(final String parameters) {
        this.parameters = parameters;
        return this;
    }

    public TimeAction getTimeAction() {
        return timeAction;
    }

    public TrickAction setTimeAction(final TimeAction timeAction) {
        this.timeAction = timeAction;
        return this;
    }

    /**
     * trickId has no getter; read it back with get("trick_id") on the GenericJson map.
     */
    public TrickAction setTrickId(final String trickId) {
        this.trickId = trickId;
        return this;
    }

    public String getType() {
        return type;
    }

    public TrickAction setType(final String type) {
        this.type = type;
        return this;
    }

    public UserAction getUserAction() {
        return userAction;
    }

    public TrickAction setUserAction(final UserAction userAction) {
        this.userAction = userAction;
        return this;
    }

}
