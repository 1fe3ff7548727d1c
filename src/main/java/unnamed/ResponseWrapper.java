package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for ResponseWrapper.
 */
public final class ResponseWrapper extends GenericJson {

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
    // outputObject is typed Object, so callers must check its runtime type before casting.
    return outputObject;
  }

  /**
   * There are no typed setters, so this name-based path is the only write path shown. It calls
   * super.set so that the overridden set does not loop back.
   */
  public ResponseWrapper setFieldValue(String name, Object value) {
    return (ResponseWrapper) super.set(name, value);
  }

  public ResponseWrapper copy() {
    return (ResponseWrapper) super.clone();
  }
}
