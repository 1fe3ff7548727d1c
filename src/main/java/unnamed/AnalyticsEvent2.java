package unnamed;

/**
 * An event for the sign-up analytics, with the same fields as the login event.
 */
public class AnalyticsEvent2 extends AnalyticsEvent {

    @Override
    public AnalyticsEvent2 setMethod(String method) {
        super.setMethod(method);
        return this;
    }

    @Override
    public AnalyticsEvent2 setSuccess(boolean success) {
        super.setSuccess(success);
        return this;
    }

    @Override
    public AnalyticsEvent2 putAttribute(String key, String value) {
        super.putAttribute(key, value);
        return this;
    }

    @Override
    protected String getType() {
        return "sign_up";
    }
}
