package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event for the login analytics: how the user signed in, whether it worked, and any other
 * attributes (user id, name, email). Analytics.logEvent writes it to the log.
 */
public class AnalyticsEvent {

    private String method;
    private Boolean success;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public AnalyticsEvent setMethod(String method) {
        this.method = method;
        return this;
    }

    public AnalyticsEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public AnalyticsEvent putAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    /** The kind of event, as it appears in the log. */
    protected String getType() {
        return "login";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getType());
        if (method != null) {
            sb.append(" method=").append(method);
        }
        if (success != null) {
            sb.append(" success=").append(success);
        }
        sb.append(' ').append(attributes);
        return sb.toString();
    }
}
