/*
 * Plain holder of one zone program's settings, with getters and setters and no logic: nothing is
 * parsed, checked or defaulted, so any field never set stays null. Each value is kept as text, so
 * comparing or sorting numbers such as program or port number needs parsing by the caller.
 */
package mobile.alfred.com.entity;

import java.io.Serializable;

/**
 * An irrigation program of one sprinkler zone (port). Which schedule fields are filled depends on
 * scheduleBy: "weekdays" (on/off time and weekdays), "every_x_minutes" / "every_x_hours" /
 * "every_x_days" (starting from, interval and on time) or "odd_even_days" (on/off time and odd or
 * even value). All values are the text the device sends.
 */
public class ProgramSprinkler implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay compatible while the field set is unchanged; an
     * incompatible change to the fields needs a new value.
     */
    private static final long serialVersionUID = 1L;

    private String programNumber;
    /**
     * The zone (port) this program drives, as text; a program belongs to exactly one port.
     */
    private String portNumber;
    private String enable;
    private String shown;
    private String duration;
    private String weatherDependancy;
    private String scheduleBy;
    private String onTime;
    private String offTime;
    private String weekdays;
    /**
     * Left null unless set; only the every_x_* schedules fill it.
     */
    private StartingFromSprinkler startingFrom;
    /**
     * Count of units between runs, the unit following from scheduleBy: "every_x_hours" with
     * interval "6" runs every six hours.
     */
    private String interval;
    /**
     * Filled only for "odd_even_days"; other schedules leave it null.
     */
    private String oddEvenValue;

    public String getProgramNumber() {
        return programNumber;
    }

    public void setProgramNumber(String programNumber) {
        this.programNumber = programNumber;
    }

    public String getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getWeatherDependancy() {
        return weatherDependancy;
    }

    public void setWeatherDependancy(String weatherDependancy) {
        this.weatherDependancy = weatherDependancy;
    }

    public String getScheduleBy() {
        return scheduleBy;
    }

    public void setScheduleBy(String scheduleBy) {
        this.scheduleBy = scheduleBy;
    }

    public String getOnTime() {
        return onTime;
    }

    public void setOnTime(String onTime) {
        this.onTime = onTime;
    }

    public void setOffTime(String offTime) {
        this.offTime = offTime;
    }

    public String getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    public StartingFromSprinkler getStartingFrom() {
        return startingFrom;
    }

    public void setStartingFrom(StartingFromSprinkler startingFrom) {
        this.startingFrom = startingFrom;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getOddEvenValue() {
        return oddEvenValue;
    }

    public void setOddEvenValue(String oddEvenValue) {
        this.oddEvenValue = oddEvenValue;
    }
}
