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
 */
public class EncryptedConfigLoader {

    public static final String CONFIG_ASSET = "backend_config.properties";
    public static final String BACKEND_URL_PROPERTY = "gideon.backend.url";

    private static final String KEY_BACKEND_URL = "backend_url";
    private static final String KEY_HTTP_TIMEOUT = "http_timeout_ms";
    private static final int DEFAULT_HTTP_TIMEOUT = 60000;
    private static final String TAG = "EncryptedConfigLoader";

    private final Context context;

    public EncryptedConfigLoader(Context context) {
        this.context = context;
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
        return new HttpConfig(rootUrl.trim(), timeout);
    }
}
