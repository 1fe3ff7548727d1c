/*
 * Orders time frames by ascending weight: weights 6 and 2 give 4, which puts the second frame
 * first.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import mobile.alfred.com.alfredmobile.util.TimeFrame;

public class TimeFramesComparator implements Comparator<TimeFrame> {

    @Override
    public int compare(TimeFrame timeFrame1, TimeFrame timeFrame2) {
        return timeFrame1.getWeight() - timeFrame2.getWeight();
    }
}
