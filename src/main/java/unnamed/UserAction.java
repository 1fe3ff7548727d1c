package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for UserAction.
 */
public final class UserAction extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key("home_id")
  private String homeId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String state;

  /**
   * The value may be {@code null}.
   */
  @Key("trick_action_id")
  private String trickActionId;

  /**
   * The value may be {@code null}.
   */
  @Key("trick_id")
  private String trickId;

  /**
   * The value may be {@code null}.
   */
  @Key("user_ids")
  private String userIds;

  /**
   * As in the other models, every copy path and every name-based set path ends in copy or
   * setFieldValue.
   */
  @Override
  public GenericJson set(String name, Object value) {
    return setFieldValue(name, value);
  }

  @Override
  public GenericJson clone() {
    return copy();
  }

  /**
   * @return value or {@code null} for none
   */
  public String getHomeId() {
    return homeId;
  }

  /**
   * @param homeId homeId or {@code null} for none
   */
  public UserAction setHomeId(String homeId) {
    this.homeId = homeId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public UserAction setId(String id) {
    this.id = id;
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
  public UserAction setState(String state) {
    this.state = state;
    return this;
  }

  /**
   * @param trickActionId trickActionId or {@code null} for none
   */
  public UserAction setTrickActionId(String trickActionId) {
    this.trickActionId = trickActionId;
    return this;
  }

  /**
   * @param trickId trickId or {@code null} for none
   */
  public UserAction setTrickId(String trickId) {
    this.trickId = trickId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUserIds() {
    return userIds;
  }

  /**
   * @param userIds userIds or {@code null} for none
   */
  public UserAction setUserIds(String userIds) {
    // userIds is one String, not a List like User.homes. The value is stored as given.
    this.userIds = userIds;
    return this;
  }

  /**
   * super.set is required here. set is overridden to call this method, so a plain set call would
   * never return.
   */
  public UserAction setFieldValue(String name, Object value) {
    return (UserAction) super.set(name, value);
  }

  /**
   * super.clone is required for the same reason. The cast throws ClassCastException unless the
   * base returns a UserAction.
   */
  public UserAction copy() {
    return (UserAction) super.clone();
  }
}
