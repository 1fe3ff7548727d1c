/*
 * One day's entry, with a day name, day number and hours, all stored as strings.
 */
package unnamed;

public class TemperatureDayItem {
    
    private String day;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * The day number is text, so "07" and "7" compare as different.
     */
    private String numberDay;

    public String getNumberDay() {
        return numberDay;
    }

    public void setNumberDay(String numberDay) {
        this.numberDay = numberDay;
    }

    /**
     * Hours is one string, and any format inside it is left to callers.
     */
    private String hours;

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    @Override
    public String toString() {
        return "TemperatureDayItem{" +
                "day='" + day + '\'' +
                ", number_day='" + numberDay + '\'' +
                ", hours='" + hours + '\'' +
                '}';
    }
}
