package mobile.alfred.com.alfredmobile.util.api;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import mobile.alfred.com.alfredmobile.util.Log;
import unnamed.HttpConfig;

/**
 * Loads the backend settings the controllers are built with. They are read from the plain
 * properties asset that ships with the app (backend_config.properties: backend_url and
 * http_timeout_ms). The system property gideon.backend.url, when set, overrides backend_url, so a
 * run on the JVM (Robolectric tests) can point the app at a server of its own.
 * The outside web services the app calls directly (Google Places, Geocoding and Time Zone,
 * Spotify token, Netatmo pictures, Ring recordings, public IP, uploads, Hue discovery) are all
 * reached under one more setting, services_url, overridden by the system property
 * gideon.services.url; each keeps its own path under that root.
 */
public class EncryptedConfigLoader {

    public static final String CONFIG_ASSET = "backend_config.properties";
    public static final String BACKEND_URL_PROPERTY = "gideon.backend.url";
    public static final String SERVICES_URL_PROPERTY = "gideon.services.url";
    public static final String DEFAULT_SERVICES_URL = "http://127.0.0.1:8089/";

    private static final String KEY_BACKEND_URL = "backend_url";
    private static final String KEY_HTTP_TIMEOUT = "http_timeout_ms";
    private static final String KEY_SERVICES_URL = "services_url";
    private static final int DEFAULT_HTTP_TIMEOUT = 60000;
    private static final String TAG = "EncryptedConfigLoader";

    private final Context context;

    /** The application's context, kept by the last loader made, for callers that have none at hand. */
    private static Context applicationContext;

    public EncryptedConfigLoader(Context context) {
        this.context = context;
        if (context != null && context.getApplicationContext() != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    /**
     * The root of the outside web services (ends in '/'), for the static helpers and tasks that
     * have no context: read from the settings through the application's context once a loader has
     * been made (the start screen makes one before any such call), else from the system property,
     * else the default.
     */
    public static String servicesUrl() {
        if (applicationContext != null) {
            return new EncryptedConfigLoader(applicationContext).loadConfig().getServicesUrl();
        }
        String url = System.getProperty(SERVICES_URL_PROPERTY);
        return url == null || url.trim().isEmpty() ? DEFAULT_SERVICES_URL : url.trim();
    }

    /**
     * Reads the settings again on every call. Throws IllegalStateException when neither the
     * system property nor the asset gives a backend URL.
     */
    public HttpConfig loadConfig() {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_ASSET);
            properties.load(in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read the asset " + CONFIG_ASSET, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close the asset " + CONFIG_ASSET, e);
                }
            }
        }

        String rootUrl = System.getProperty(BACKEND_URL_PROPERTY);
        if (rootUrl == null || rootUrl.trim().isEmpty()) {
            rootUrl = properties.getProperty(KEY_BACKEND_URL);
        }
        if (rootUrl == null || rootUrl.trim().isEmpty()) {
            throw new IllegalStateException("No backend URL: set " + KEY_BACKEND_URL + " in the asset "
                    + CONFIG_ASSET + " or the system property " + BACKEND_URL_PROPERTY);
        }

        int timeout = DEFAULT_HTTP_TIMEOUT;
        String timeoutValue = properties.getProperty(KEY_HTTP_TIMEOUT);
        if (timeoutValue != null) {
            timeout = Integer.parseInt(timeoutValue.trim());
        }
        String servicesUrl = System.getProperty(SERVICES_URL_PROPERTY);
        if (servicesUrl == null || servicesUrl.trim().isEmpty()) {
            servicesUrl = properties.getProperty(KEY_SERVICES_URL, DEFAULT_SERVICES_URL);
        }
        return new HttpConfig(rootUrl.trim(), timeout, servicesUrl.trim());
    }
}
