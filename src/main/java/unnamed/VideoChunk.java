/*
 * Describes one recorded video segment: date, start and end hour, id, url, protocol, a list of
 * progressive entries and a frame string. The url can only be set and protocol has no accessor, so
 * both are visible only in toString.
 */
package unnamed;

import java.util.ArrayList;

public class VideoChunk {

    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The hours are strings, and no order between start and end is enforced.
     */
    private String startHour;

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    private String endHour;

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    private String protocol;

    private ArrayList<String> progressive;

    /**
     * Returns the stored list itself, so edits made by the caller change this chunk.
     */
    public ArrayList<String> getProgressive() {
        return progressive;
    }

    public void setProgressive(ArrayList<String> progressive) {
        this.progressive = progressive;
    }

    private String frame;

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    @Override
    public String toString() {
        // progressive is printed with the list's own toString, without quotes.
        return "VideoChunk{" +
                "date='" + date + '\'' +
                ", startHour='" + startHour + '\'' +
                ", endHour='" + endHour + '\'' +
                ", id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", protocol='" + protocol + '\'' +
                ", progressive=" + progressive +
                ", frame='" + frame + '\'' +
                '}';
    }
}
