package mobile.alfred.com.alfredmobile.util.constants;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;

import unnamed.HttpConfig;

/**
 * Settings shared by the backend controllers.
 */
public class Constants {

    /**
     * Request initializer for the backend clients: every request they build gets the connect and
     * read timeout of the loaded config.
     */
    public static HttpRequestInitializer setHttpTimeout(final HttpConfig config) {
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
                httpRequest.setConnectTimeout(config.getTimeoutMillis());
                httpRequest.setReadTimeout(config.getTimeoutMillis());
            }
        };
    }
}
