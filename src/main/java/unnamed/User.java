package unnamed;

import java.util.List;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for User.
 */
public final class User extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean active;

  /**
   * The value may be {@code null}.
   */
  @Key("age_range")
  private String ageRange;

  /**
   * The value may be {@code null}.
   */
  @Key("app_version")
  private String appVersion;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String email;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String expires;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String firstName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String gender;

  /**
   * The value may be {@code null}.
   */
  @Key("home_preferences")
  private String homePreferences;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<Home> homes;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key("image_orientation")
  private Integer imageOrientation;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String imageUrl;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String lastName;

  /**
   * The value may be {@code null}.
   */
  @Key("notification_enabled")
  private String notificationEnabled;

  /**
   * The value may be {@code null}.
   */
  @Key("notification_id")
  private String notificationId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String os;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String preferences;

  /**
   * The value may be {@code null}.
   */
  @Key
  private PasswordRecord psw;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean rated;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String removed;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String role;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String state;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uuid;

  /**
   * set goes through setFieldValue, which calls the base class set directly.
   * Routing it through this.set instead would recurse without end.
   */
  @Override
  public GenericJson set(String name, Object value) {
    return setFieldValue(name, value);
  }

  /**
   * clone goes through copy rather than Object.clone, so it follows the base class clone and
   * not the runtime's field-by-field copy.
   */
  @Override
  public GenericJson clone() {
    return copy();
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getActive() {
    return active;
  }

  /**
   * @param active active or {@code null} for none
   */
  public User setActive(Boolean active) {
    // The type is Boolean, not boolean, so null stays distinct from false.
    this.active = active;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getAgeRange() {
    return ageRange;
  }

  /**
   * @param ageRange ageRange or {@code null} for none
   */
  public User setAgeRange(String ageRange) {
    this.ageRange = ageRange;
    return this;
  }

  /**
   * @param appVersion appVersion or {@code null} for none
   */
  public User setAppVersion(String appVersion) {
    this.appVersion = appVersion;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEmail() {
    return email;
  }

  /**
   * @param email email or {@code null} for none
   */
  public User setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getExpires() {
    return expires;
  }

  /**
   * @param expires expires or {@code null} for none
   */
  public User setExpires(String expires) {
    // expires is kept as raw text, and no date parsing or check happens here.
    this.expires = expires;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getFirstName() {
    return firstName;
  }

  /**
   * @param firstName firstName or {@code null} for none
   */
  public User setFirstName(String firstName) {
    this.firstName = firstName;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getGender() {
    return gender;
  }

  /**
   * @param gender gender or {@code null} for none
   */
  public User setGender(String gender) {
    this.gender = gender;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getHomePreferences() {
    return homePreferences;
  }

  /**
   * @param homePreferences homePreferences or {@code null} for none
   */
  public User setHomePreferences(String homePreferences) {
    this.homePreferences = homePreferences;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<Home> getHomes() {
    // Returns the stored list itself, so changes the caller makes to it reach this User.
    return homes;
  }

  /**
   * @param homes homes or {@code null} for none
   */
  public User setHomes(List<Home> homes) {
    // Stores the caller's list as given, with no copy. Later changes to that list show through
    // getHomes.
    this.homes = homes;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    return id;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUuid() {
    return uuid;
  }

  /**
   * @param id id or {@code null} for none
   */
  public User setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getImageUrl() {
    return imageUrl;
  }

  /**
   * @param imageUrl imageUrl or {@code null} for none
   */
  public User setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getImageOrientation() {
    // Integer rather than int keeps null apart from 0.
    return imageOrientation;
  }

  /**
   * @param imageOrientation imageOrientation or {@code null} for none
   */
  public User setImageOrientation(Integer imageOrientation) {
    this.imageOrientation = imageOrientation;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLastName() {
    return lastName;
  }

  /**
   * @param lastName lastName or {@code null} for none
   */
  public User setLastName(String lastName) {
    this.lastName = lastName;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNotificationEnabled() {
    return notificationEnabled;
  }

  /**
   * @param notificationEnabled notificationEnabled or {@code null} for none
   */
  public User setNotificationEnabled(String notificationEnabled) {
    // Kept as a String, unlike active and rated, which are Boolean. No conversion is done here.
    this.notificationEnabled = notificationEnabled;
    return this;
  }

  /**
   * @param notificationId notificationId or {@code null} for none
   */
  public User setNotificationId(String notificationId) {
    this.notificationId = notificationId;
    return this;
  }

  /**
   * @param os os or {@code null} for none
   */
  public User setOs(String os) {
    this.os = os;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPreferences() {
    return preferences;
  }

  /**
   * @param preferences preferences or {@code null} for none
   */
  public User setPreferences(String preferences) {
    this.preferences = preferences;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public PasswordRecord getPassword() {
    // The accessor pair is named for password, but it reads and writes the psw field.
    return psw;
  }

  /**
   * @param psw psw or {@code null} for none
   */
  public User setPassword(PasswordRecord psw) {
    this.psw = psw;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getRated() {
    return rated;
  }

  /**
   * @param rated rated or {@code null} for none
   */
  public User setRated(Boolean rated) {
    this.rated = rated;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getRemoved() {
    return removed;
  }

  /**
   * @param removed removed or {@code null} for none
   */
  public User setRemoved(String removed) {
    // removed is a String, not a Boolean flag. Whatever text is given is stored unchanged.
    this.removed = removed;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getRole() {
    return role;
  }

  /**
   * @param role role or {@code null} for none
   */
  public User setRole(String role) {
    this.role = role;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getState() {
    return state;
  }

  /**
   * @param state state or {@code null} for none
   */
  public User setState(String state) {
    this.state = state;
    return this;
  }

  /**
   * Must call super.set, not set: set is overridden to land here, so calling it would loop until
   * the stack overflows. The cast throws ClassCastException if the base returns anything other
   * than a User.
   */
  public User setFieldValue(String name, Object value) {
    return (User) super.set(name, value);
  }

  /**
   * Same rule as setFieldValue: super.clone is required because clone is overridden to
   * call copy. The cast fails unless the base returns a User.
   */
  public User copy() {
    return (User) super.clone();
  }
}
