package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for ApiResponse.
 */
public final class ApiResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer code;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String message;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Object outputObject;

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
  public Integer getCode() {
    return code;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getMessage() {
    return message;
  }

  /**
   * @return value or {@code null} for none
   */
  public Object getOutputObject() {
    // Typed Object, so a caller has to test the runtime type before any cast.
    return outputObject;
  }

  /**
   * No typed setters exist, so this name-based path is the only write path shown. It calls
   * super.set because set is overridden to come back here.
   */
  public ApiResponse setFieldValue(String name, Object value) {
    return (ApiResponse) super.set(name, value);
  }

  public ApiResponse copy() {
    return (ApiResponse) super.clone();
  }
}
