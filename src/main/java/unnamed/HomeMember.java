/*
 * Carries one membership record with an admin's and a user's id, name, email and image, plus a
 * home id and name, role, permission and state, all as Strings. GenericJson reflection maps each
 * field to its @Key name, so parsing and serializing need no code here. The set and clone
 * overrides route through setField and copy so that they return a HomeMember.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class HomeMember extends GenericJson
{
    /**
     * The admin fields and the user fields have the same four-part shape, under keys prefixed
     * 'admin_' and 'user_'.
     */
    @Key("admin_email")
    private String adminEmail;

    @Key("admin_id")
    private String adminId;

    @Key("admin_img")
    private String adminImg;

    @Key("admin_name")
    private String adminName;

    @Key("home_id")
    private String homeId;

    @Key("home_name")
    private String homeName;

    /**
     * Uses the plain key 'id', which is separate from 'home_id' and 'user_id'; parsing fills each
     * field only from its own key.
     */
    @Key
    private String id;

    @Key
    private String permission;

    @Key
    private String role;

    @Key
    private String state;

    @Key("user_email")
    private String userEmail;

    @Key("user_id")
    private String userId;

    @Key("user_img")
    private String userImg;

    @Key("user_name")
    private String userName;

    @Override
    public GenericJson set(String name, Object value) {
        // Must stay routed through setField, which calls super.set rather than this.set, so the
        // call cannot recurse. Names are matched against JSON keys such as 'user_email', not
        // against Java names.
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    public String getAdminEmail() {
        return this.adminEmail;
    }
    public HomeMember setAdminEmail(String adminEmail) {
        this.adminEmail = adminEmail;
        return this;
    }

    public String getAdminId() {
        return this.adminId;
    }
    public HomeMember setAdminId(String adminId) {
        this.adminId = adminId;
        return this;
    }

    public String getAdminImg() {
        return this.adminImg;
    }
    public HomeMember setAdminImg(String adminImg) {
        this.adminImg = adminImg;
        return this;
    }

    public HomeMember setAdminName(String adminName) {
        this.adminName = adminName;
        return this;
    }

    public String getHomeId() {
        return this.homeId;
    }
    public HomeMember setHomeId(String homeId) {
        this.homeId = homeId;
        return this;
    }

    public String getHomeName() {
        return this.homeName;
    }
    public HomeMember setHomeName(String homeName) {
        this.homeName = homeName;
        return this;
    }

    public String getId() {
        return this.id;
    }
    public HomeMember setId(String id) {
        this.id = id;
        return this;
    }

    public HomeMember setPermission(String permission) {
        this.permission = permission;
        return this;
    }

    public String getRole() {
        return this.role;
    }
    public HomeMember setRole(String role) {
        this.role = role;
        return this;
    }

    public String getState() {
        return this.state;
    }
    public HomeMember setState(String state) {
        this.state = state;
        return this;
    }

    public String getUserEmail() {
        return this.userEmail;
    }
    public HomeMember setUserEmail(String userEmail) {
        this.userEmail = userEmail;
        return this;
    }

    public String getUserId() {
        return this.userId;
    }
    public HomeMember setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserImg() {
        return this.userImg;
    }
    public HomeMember setUserImg(String userImg) {
        this.userImg = userImg;
        return this;
    }

    public HomeMember setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public HomeMember setField(String name, Object object) {
        // super.set returns the same object, so the cast always succeeds. A name that matches no
        // key goes into the unknown-key map instead of causing an error.
        return (HomeMember) super.set(name, object);
    }

    public HomeMember copy() {
        // Object cloning keeps the runtime class, so the copy is a HomeMember.
        return (HomeMember) super.clone();
    }
}
