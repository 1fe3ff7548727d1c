/*
 * Builds a settings object from a JSON object through the static fromJson factory, the only shown
 * way to fill its fields. A null input is treated as an empty object, so each field takes its
 * default: enabled is false, the fingerprint and environment are null, displayName is empty and
 * supportedNetworks is an empty array.
 */
package unnamed;

import com.braintreepayments.api.Json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChimeSettings {

    private boolean enabled;

    private String googleAuthorizationFingerprint;

    private String environment;

    private String displayName;

    private String[] supportedNetworks;

    public static ChimeSettings fromJson(JSONObject obj) {
        if (obj == null) obj = new JSONObject();

        ChimeSettings chimeSettings = new ChimeSettings();
        chimeSettings.enabled = obj.optBoolean("enabled", false);
        chimeSettings.googleAuthorizationFingerprint = Json.optString(obj, "googleAuthorizationFingerprint",null);
        chimeSettings.environment = Json.optString(obj, "environment",null);
        chimeSettings.displayName = Json.optString(obj, "displayName","");
        // supportedNetworks is never left null, because it is either sized to the JSON array or
        // set to an empty array.
        JSONArray array = obj.optJSONArray("supportedNetworks");
        if (array != null) {
            chimeSettings.supportedNetworks = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                try {
                    // An element that getString rejects leaves that slot null, and the loop goes
                    // on to the rest.
                    chimeSettings.supportedNetworks[i] = array.getString(i);
                } catch (JSONException ignored) {
                }
            }
        } else {
            chimeSettings.supportedNetworks = new String[0];
        }
        return chimeSettings;
    }
}
