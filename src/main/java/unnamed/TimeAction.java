/*
 * Models a timed step attached to a trick action; TrickAction reaches it through its time_action
 * key. It is parsed from or written to JSON through the @Key fields. Getters exist only for
 * deltaTime, homeId, id and trickActionId. taskName and trickId are write-only here and can be
 * read back only through the GenericJson map.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class TimeAction extends GenericJson {
    /**
     * delta_time is stored as a string exactly as received, so any arithmetic on it must parse it
     * first.
     */
    @Key("delta_time") private String deltaTime;
    @Key("home_id") private String homeId;
    @Key private String id;
    @Key("task_name") private String taskName;
    @Key("trick_action_id") private String trickActionId;
    @Key("trick_id") private String trickId;

    @Override // BaseJsonModel
    public TimeAction set(String fieldName, Object value) {
        return (TimeAction) super.set(fieldName, value);
    }

    @Override // BaseJsonModel
    public TimeAction clone() {
        return (TimeAction) super.clone();
    }

    public String getDeltaTime() {
        return deltaTime;
    }

    public TimeAction setDeltaTime(final String deltaTime) {
        this.deltaTime = deltaTime;
        return this;
    }

    public String getHomeId() {
        return homeId;
    }

    public TimeAction setHomeId(final String homeId) {
        this.homeId = homeId;
        return this;
    }

    public String getId() {
        return id;
    }

    public TimeAction setId(final String id) {
        this.id = id;
        return this;
    }

    public TimeAction setTaskName(final String taskName) {
        this.taskName = taskName;
        return this;
    }

    public String getTrickActionId() {
        return trickActionId;
    }

    public TimeAction setTrickActionId(final String trickActionId) {
        this.trickActionId = trickActionId;
        return this;
    }

    public TimeAction setTrickId(final String trickId) {
        this.trickId = trickId;
        return this;
    }

}
