/*
 * Holds one camera event as fields filled one by one through setters, with getters only for the
 * message, time, type, person URL, unknown and video id.
 */
package unnamed;

/**
 * One event of a Netatmo camera's timeline, as MyParser reads it: the message shown (with
 * HTML bold), the time as epoch seconds in a string, the event type, the person seen and the
 * recorded video.
 */
public class NetatmoEventCamera {

    /**
     * id, cameraId, personId and videoStatus have setters but no getters, so they appear only in
     * toString.
     */
    private String id;
    private String cameraId;
    private String message;
    /**
     * Stored as given with no parsing, so a caller turning it into a date must cope with null or
     * non-numeric text.
     */
    private String time;
    private String type;
    private String personId;
    private String personUrl;
    private String unknown;
    private String videoId;
    private String videoStatus;
    /**
     * Kept as the reference passed in; toString prints it through its own toString, or as null
     * while unset.
     */
    private NetatmoFace snapshot;

    public void setId(String id) {
        this.id = id;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonUrl() {
        return personUrl;
    }

    public void setPersonUrl(String personUrl) {
        this.personUrl = personUrl;
    }

    public String getUnknown() {
        return unknown;
    }

    public void setUnknown(String unknown) {
        this.unknown = unknown;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public void setSnapshot(NetatmoFace snapshot) {
        this.snapshot = snapshot;
    }

    @Override
    public String toString() {
        // message, personUrl and unknown are left out, and a null string field prints as null
        // inside the quotes, for example time='null'.
        return "NetatmoEventCamera{id='" + id + "', cameraId='" + cameraId + "', type='" + type
                + "', time='" + time + "', personId='" + personId + "', videoId='" + videoId
                + "', videoStatus='" + videoStatus + "', snapshot=" + snapshot + "}";
    }
}
