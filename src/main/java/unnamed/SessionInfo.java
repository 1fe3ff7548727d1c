/*
 * Holds an access token and a URL read from a JSON object, with an empty string as the default for
 * each.
 */
package unnamed;

import com.braintreepayments.api.Json;

import android.text.TextUtils;

import org.json.JSONObject;

public class SessionInfo {
    private String accessToken;
    private String url;

    static SessionInfo fromJson(JSONObject obj) {
        // A null object is replaced by an empty one, so both fields take the empty default instead
        // of throwing.
        if (obj == null) {
            obj = new JSONObject();
        }
        SessionInfo info = new SessionInfo();
        info.accessToken = Json.optString(obj, "accessToken", "");
        info.url = Json.optString(obj, "url", "");
        return info;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasAccessToken() {
        // False for both a null and an empty token.
        return !TextUtils.isEmpty(accessToken);
    }

}
