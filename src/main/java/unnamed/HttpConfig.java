package unnamed;

/**
 * The backend settings that EncryptedConfigLoader.loadConfig() reads: the root URL the four
 * backend clients are pointed at, and the timeout that Constants.setHttpTimeout puts on each of
 * their requests.
 */
public class HttpConfig {

    private final String rootUrl;
    private final int timeoutMillis;

    public HttpConfig(String rootUrl, int timeoutMillis) {
        this.rootUrl = rootUrl;
        this.timeoutMillis = timeoutMillis;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }
}
