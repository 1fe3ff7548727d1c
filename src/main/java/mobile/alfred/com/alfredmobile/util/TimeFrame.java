/*
 * Pairs a time-slot label with an ordering weight; the constructor stores the label and derives
 * the weight once, so the eight three-hour slots from "00:00 - 03:00" to "21:00 - 24:00" sort as 1
 * to 8.
 */
package mobile.alfred.com.alfredmobile.util;

public class TimeFrame {
    String timeFrame;
    int weight;


    public TimeFrame(String timeFrame) {
        this.timeFrame = timeFrame;
        setWeight(timeFrame);
    }

    /**
     * Compares against the eight fixed labels, ignoring case; e.g. "09:00 - 12:00" gives 4, while
     * any other text, such as "9:00 - 12:00", leaves weight at 0. A null label throws
     * NullPointerException.
     */
    private void setWeight(String timeFrame) {
        if (timeFrame.equalsIgnoreCase("00:00 - 03:00")) {
            weight = 1;
        }
        if (timeFrame.equalsIgnoreCase("03:00 - 06:00")) {
            weight = 2;
        }
        if (timeFrame.equalsIgnoreCase("06:00 - 09:00")) {
            weight = 3;
        }
        if (timeFrame.equalsIgnoreCase("09:00 - 12:00")) {
            weight = 4;
        }
        if (timeFrame.equalsIgnoreCase("12:00 - 15:00")) {
            weight = 5;
        }
        if (timeFrame.equalsIgnoreCase("15:00 - 18:00")) {
            weight = 6;
        }
        if (timeFrame.equalsIgnoreCase("18:00 - 21:00")) {
            weight = 7;
        }
        if (timeFrame.equalsIgnoreCase("21:00 - 24:00")) {
            weight = 8;
        }
    }

    public String getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(String timeFrame) {
        this.timeFrame = timeFrame;
    }

    public int getWeight() {
        return weight;
    }
}
