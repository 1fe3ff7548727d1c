package unnamed;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base of every DeviceController request: a google-api-client JSON request whose path is relative
 * to deviceController/v1/device/.
 */
public abstract class DeviceControllerRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    public DeviceControllerRequest(DeviceController client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }
}
