package mobile.alfred.com.entity;

import java.io.Serializable;

/**
 * The date and time from which an interval program of a sprinkler runs ("starting_from"), each
 * part kept as the text the device sends.
 */
public class StartingFromSprinkler implements Serializable {
    private static final long serialVersionUID = 1L;

    private String year;
    private String month;
    private String day;
    private String hour;
    private String minute;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }
}
