/*
 * Models the JSON body of a schedule for a scenario. It is filled through chained setters and
 * serialized by the Google HTTP client JSON layer. The class has setters only, so values are read
 * back through the GenericJson get method by JSON key. Unset fields stay null and are left out of
 * the JSON.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class ScheduleRequest extends GenericJson {
    @Key private String days;
    @Key("home_id") private String homeId;
    @Key private String id;
    @Key private Boolean isApplied;
    @Key private Boolean isRepeated;
    @Key("scenario_id") private String scenarioId;
    @Key("task_name") private String taskName;
    /**
     * time and days are plain strings passed through unchanged; this class applies no format or
     * range check to them.
     */
    @Key private String time;

    @Override // BaseJsonModel
    public ScheduleRequest set(String fieldName, Object value) {
        return (ScheduleRequest) super.set(fieldName, value);
    }

    @Override // BaseJsonModel
    public ScheduleRequest clone() {
        return (ScheduleRequest) super.clone();
    }

    public ScheduleRequest setDays(final String days) {
        this.days = days;
        return this;
    }

    public ScheduleRequest setHomeId(final String homeId) {
        this.homeId = homeId;
        return this;
    }

    public ScheduleRequest setId(final String id) {
        this.id = id;
        return this;
    }

    public ScheduleRequest setIsApplied(final Boolean isApplied) {
        this.isApplied = isApplied;
        return this;
    }

    public ScheduleRequest setIsRepeated(final Boolean isRepeated) {
        this.isRepeated = isRepeated;
        return this;
    }

    public ScheduleRequest setScenarioId(final String scenarioId) {
        this.scenarioId = scenarioId;
        return this;
    }

    public ScheduleRequest setTaskName(final String taskName) {
        this.taskName = taskName;
        return this;
    }

    public ScheduleRequest setTime(final String time) {
        this.time = time;
        return this;
    }

}
