package unnamed;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base of every VideoSurveillanceClient request: a google-api-client JSON request whose path is
 * relative to videosurveillanceController/v1/videosurveillance/.
 */
public abstract class VideoSurveillanceRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    public VideoSurveillanceRequest(VideoSurveillanceClient client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }
}
