/*
 * One entry in a doorbell's event history: id, creation time, kind, answered and favorite flags,
 * an events string, a snapshot url and an attached recording. Only id, createdAt, answered and
 * kind have getters, and the rest can only be seen through toString.
 */
package unnamed;

public class HistoryDataDoorbell {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String createdAt;

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String created_at) {
        this.createdAt = created_at;
    }

    private boolean answered;

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    /**
     * The events are held as one unparsed string.
     */
    private String events;

    public void setEvents(String events) {
        this.events = events;
    }

    private String kind;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    private boolean favorite;

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    private String snapshotUrl;

    public void setSnapshotUrl(String snapshot_url) {
        this.snapshotUrl = snapshot_url;
    }

    /**
     * A nested object whose own toString is embedded below, printed as null when no recording has
     * been set.
     */
    private RecordingDoorbell recording;

    public void setRecording(RecordingDoorbell recording) {
        this.recording = recording;
    }

    @Override
    public String toString() {
        // Booleans are printed inside quotes like the strings, for example answered='true'.
        return "HistoryDataDoorbell{" +
                "id='" + id + '\'' +
                ", created_at='" + createdAt + '\'' +
                ", answered='" + answered + '\'' +
                ", events='" + events + '\'' +
                ", kind='" + kind + '\'' +
                ", favorite='" + favorite + '\'' +
                ", snapshot_url='" + snapshotUrl + '\'' +
                ", recording='" + recording + '\'' +
                '}';
    }
}
