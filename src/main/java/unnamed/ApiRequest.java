package unnamed;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base of every PaymentController request: a google-api-client JSON request whose path is relative
 * to paymentController/v1/payment/. The request classes override the parameter setters below
 * under their own names; all of them end in the library's set.
 */
public abstract class ApiRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    public ApiRequest(PaymentController client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }

    /**
     * Calls the library's set directly, so a subclass that routes set here does not loop.
     */
    @SuppressWarnings("unchecked")
    public ApiRequest<T> setRequestParameter(String paramName, Object value) {
        return (ApiRequest<T>) super.set(paramName, value);
    }

    public AbstractGoogleClientRequest<T> setParameter(String paramName, Object value) {
        return setRequestParameter(paramName, value);
    }

    public AbstractGoogleJsonClientRequest<T> setJsonParameter(String paramName, Object value) {
        return setRequestParameter(paramName, value);
    }
}
