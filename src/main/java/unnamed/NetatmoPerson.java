/*
 * Describes a known person: id, pseudo, out-of-sight state, last-seen time and a linked face
 * record, each with a getter and setter.
 */
package unnamed;

public class NetatmoPerson {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String pseudo;

    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    /**
     * Held as a string, not a boolean, so callers have to compare text.
     */
    private String outOfSight;

    public String getOutOfSight() {
        return outOfSight;
    }

    public void setOutOfSight(String outOfSight) {
        this.outOfSight = outOfSight;
    }

    /**
     * A long, unlike the other fields, and no unit is fixed here.
     */
    private long lastSeen;

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * May stay null, and toString then prints the face field as null.
     */
    private NetatmoFace netatmoFace;

    public NetatmoFace getNetatmoFace() {
        return netatmoFace;
    }

    public void setNetatmoFace(NetatmoFace netatmoFace) {
        this.netatmoFace = netatmoFace;
    }

    @Override
    public String toString() {
        return "NetatmoPerson{" +
                "id='" + id + '\'' +
                ", pseudo='" + pseudo + '\'' +
                ", outOfSight='" + outOfSight + '\'' +
                ", lastSeen=" + lastSeen +
                ", netatmoFace=" + netatmoFace +
                '}';
    }
}
