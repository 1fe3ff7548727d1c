/*
 * Groups measurement points into lists keyed by string, with a separate map of double totals by
 * key. Both maps stay null until they are set.
 */
package unnamed;

public class MeasureSeries {

    private java.util.HashMap<String, java.util.ArrayList<MeasurePoint>> pointsByKey;
    private java.util.HashMap<String, Double> totalsByKey;

    public MeasureSeries() {}

    /**
     * Returns the stored map itself, so changes made by the caller alter this series.
     */
    public java.util.HashMap<String, java.util.ArrayList<MeasurePoint>> getPointsByKey() {
        return pointsByKey;
    }

    public void setPointsByKey(java.util.HashMap<String, java.util.ArrayList<MeasurePoint>> pointsByKey) {
        this.pointsByKey = pointsByKey;
    }

    public java.util.HashMap<String, Double> getTotalsByKey() {
        return totalsByKey;
    }

    public void setTotalsByKey(java.util.HashMap<String, Double> totalsByKey) {
        this.totalsByKey = totalsByKey;
    }
}
