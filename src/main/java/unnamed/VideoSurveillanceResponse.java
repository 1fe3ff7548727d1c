package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for the response returned by the videosurveillanceController.
 */
public final class VideoSurveillanceResponse extends GenericJson {

    /**
     * The code of the response.
     */
    @Key
    private Integer code;

    /**
     * The message of the response.
     */
    @Key
    private String message;

    /**
     * The payload of the response.
     */
    @Key
    private Object outputObject;

    /**
     * Returns the code of the response.
     *
     * @return value or {@code null} for none
     */
    public Integer getCode() {
        // Every field stays null when the response omits it, so callers must null-check the code
        // before unboxing it.
        return code;
    }


    /**
     * Returns the message of the response.
     *
     * @return value or {@code null} for none
     */
    public String getMessage() {
        return message;
    }


    /**
     * Returns the payload of the response.
     *
     * @return value or {@code null} for none
     */
    public Object getOutputObject() {
        return outputObject;
    }


    /**
     * Both overrides only narrow the return type to VideoSurveillanceResponse.
     */
    @Override
    public VideoSurveillanceResponse set(String key, Object value) {
        return (VideoSurveillanceResponse) super.set(key, value);
    }

    @Override
    public VideoSurveillanceResponse clone() {
        return (VideoSurveillanceResponse) super.clone();
    }

}
