package unnamed;

/**
 * The backend settings that EncryptedConfigLoader.loadConfig() reads: the root URL the four
 * backend clients are pointed at, and the timeout that Constants.setHttpTimeout puts on each of
 * their requests, and the root of the outside web services (maps, music, camera and upload
 * services) the app calls directly.
 */
public class HttpConfig {

    private final String rootUrl;
    private final int timeoutMillis;
    private final String servicesUrl;

    public HttpConfig(String rootUrl, int timeoutMillis) {
        this(rootUrl, timeoutMillis, null);
    }

    public HttpConfig(String rootUrl, int timeoutMillis, String servicesUrl) {
        this.rootUrl = rootUrl;
        this.timeoutMillis = timeoutMillis;
        this.servicesUrl = servicesUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    /** Root of the outside web services, ending in '/': each service's path is appended to it. */
    public String getServicesUrl() {
        return servicesUrl;
    }
}
