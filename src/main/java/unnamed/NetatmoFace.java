/*
 * Identifies one face record by id and key, with a version string that can only be set and is
 * shown only in toString.
 */
package unnamed;

public class NetatmoFace {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private String version;

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * This text also appears nested inside the person record's toString output.
     */
    @Override
    public String toString() {
        return "NetatmoFace{" +
                "id='" + id + '\'' +
                ", key='" + key + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
