package mobile.alfred.com.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A lighting program of a sprinkler controller's light output. "on" and "off" hold the JSON text
 * of the switching rule (method and time). The program is sent to the device as the JSON text of
 * toString(), under the keys it was read from plus its program number.
 */
public class LightProgramSprinkler implements Serializable {
    private static final long serialVersionUID = 1L;

    private String programNumber;
    private String enable;
    private String shown;
    // read from and written to "duration"
    private String timeSlot;
    // read from and written to "weather_dependancy"
    private String extraInfo;
    private String on;
    private String off;
    private String weekdays;
    private String scheduleBy;

    public String getProgramNumber() {
        return programNumber;
    }

    public void setProgramNumber(String programNumber) {
        this.programNumber = programNumber;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getShown() {
        return shown;
    }

    public void setShown(String shown) {
        this.shown = shown;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getOn() {
        return on;
    }

    public void setOn(String on) {
        this.on = on;
    }

    public String getOff() {
        return off;
    }

    public void setOff(String off) {
        this.off = off;
    }

    public String getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    public String getScheduleBy() {
        return scheduleBy;
    }

    public void setScheduleBy(String scheduleBy) {
        this.scheduleBy = scheduleBy;
    }

    /**
     * The program as device JSON: program_number, enable, shown, duration, weather_dependancy,
     * on, off, weekdays and schedule_by. on and off go out as JSON objects when their text parses
     * as one, else as the text itself.
     */
    @Override
    public String toString() {
        JSONObject program = new JSONObject();
        try {
            program.put("program_number", programNumber);
            program.put("enable", enable);
            program.put("shown", shown);
            program.put("duration", timeSlot);
            program.put("weather_dependancy", extraInfo);
            program.put("on", asJson(on));
            program.put("off", asJson(off));
            program.put("weekdays", weekdays);
            program.put("schedule_by", scheduleBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return program.toString();
    }

    private static Object asJson(String text) {
        if (text == null) {
            return JSONObject.NULL;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return text;
        }
    }
}
