/*
 * Plain holder for one access record that links an access person to an accessible item, with each
 * side named by an id and a type. All six fields are strings set through setters and read back
 * only by toString.
 */
package unnamed;

public class AttributesPersonAccess {

    /**
     * Timestamps are kept as strings and are never parsed here.
     */
    private String createdAt;

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    private String updatedAt;

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    private String accessPersonId;

    public void setAccessPersonId(String accessPersonId) {
        this.accessPersonId = accessPersonId;
    }

    private String accessPersonType;

    public void setAccessPersonType(String accessPersonType) {
        this.accessPersonType = accessPersonType;
    }

    private String accessibleId;

    public void setAccessibleId(String accessibleId) {
        this.accessibleId = accessibleId;
    }

    private String accessibleType;

    public void setAccessibleType(String accessibleType) {
        this.accessibleType = accessibleType;
    }

    @Override
    public String toString() {
        // The labels use snake_case, such as created_at, rather than the Java field names.
        return "AttributesPersonAccess{" +
                "created_at='" + createdAt + '\'' +
                ", updated_at='" + updatedAt + '\'' +
                ", access_person_id='" + accessPersonId + '\'' +
                ", access_person_type='" + accessPersonType + '\'' +
                ", accessible_id='" + accessibleId + '\'' +
                ", accessible_type='" + accessibleType + '\'' +
                '}';
    }
}
