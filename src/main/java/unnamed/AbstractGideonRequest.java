package unnamed;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base of every GideonController request: a google-api-client JSON request bound to its client.
 * The request classes override three parameter setters under their own names; all of them end in
 * the library's set, which stores the value under its JSON key.
 */
public abstract class AbstractGideonRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * uriTemplate is relative to the client's root URL and service path; content is the JSON body,
     * or null for none.
     */
    public AbstractGideonRequest(GideonController client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }

    /**
     * Calls the library's set directly, so a subclass that routes set here does not loop.
     */
    @SuppressWarnings("unchecked")
    public AbstractGideonRequest<T> setRequestParameter(String parameterName, Object value) {
        return (AbstractGideonRequest<T>) super.set(parameterName, value);
    }

    public AbstractGoogleClientRequest<T> setClientParameter(String parameterName, Object value) {
        return setRequestParameter(parameterName, value);
    }

    public AbstractGoogleJsonClientRequest<T> setJsonParameter(String parameterName, Object value) {
        return setRequestParameter(parameterName, value);
    }
}
