package mobile.alfred.com.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One irrigation zone (port) of a sprinkler controller, as listed in the sprinkler status. The
 * zone is sent back to the device as the JSON text of toString(), with the same keys it was read
 * from.
 */
public class ZoneSprinkler implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean active;
    // "Auto", "On", "Off" or the program that drives the zone
    private String configuration;
    private String endTime;
    private String name;
    // The zone (port) number on the controller
    private int number;
    // "True" or "False": hidden zones are not listed on the dashboard
    private String shown;
    private String presentationIndex;
    private int progress;
    // Minutes of a manual run; null when no run was asked for
    private String duration;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getShown() {
        return shown;
    }

    public void setShown(String shown) {
        this.shown = shown;
    }

    public String getPresentationIndex() {
        return presentationIndex;
    }

    public void setPresentationIndex(String presentationIndex) {
        this.presentationIndex = presentationIndex;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * The zone as device JSON (keys active, configuration, end_time, name, number, shown,
     * presentation_index, progress and duration); a null duration is written as JSON null.
     */
    @Override
    public String toString() {
        JSONObject zone = new JSONObject();
        try {
            zone.put("active", active);
            zone.put("configuration", configuration);
            zone.put("end_time", endTime);
            zone.put("name", name);
            zone.put("number", number);
            zone.put("shown", shown);
            zone.put("presentation_index", presentationIndex);
            zone.put("progress", progress);
            zone.put("duration", duration != null ? duration : JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zone.toString();
    }
}
