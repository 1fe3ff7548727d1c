package unnamed;

/**
 * An event for the sign-up analytics, with the same fields as the login event.
 */
public class SignUpEvent extends AnalyticsEvent {

    @Override
    public SignUpEvent setMethod(String method) {
        super.setMethod(method);
        return this;
    }

    @Override
    public SignUpEvent setSuccess(boolean success) {
        super.setSuccess(success);
        return this;
    }

    @Override
    public SignUpEvent putAttribute(String key, String value) {
        super.putAttribute(key, value);
        return this;
    }

    @Override
    protected String getType() {
        return "sign_up";
    }
}
