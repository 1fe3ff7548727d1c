/*
 * Mutable holder for one device's id, name, status, kind, label, value and url, all strings, with
 * a getter and setter for each.
 */
package unnamed;

public class DeviceInfo {
    
    private String id;

    private String name;

    /**
     * Status and kind are free strings, and nothing here checks them against a fixed set.
     */
    private String status;

    private String kind;

    private String label;

    /**
     * The value is stored as text, so callers must convert it before doing any arithmetic.
     */
    private String value;

    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
