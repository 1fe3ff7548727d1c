/*
 * Reads the "supportedCardTypes" array from a JSON object into a set of strings and exposes that
 * set read-only. A null object, or one without that array, gives an empty set.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportedCardTypes {

    private final Set<String> supportedCardTypes = new HashSet<String>();

    public static SupportedCardTypes fromJson(final JSONObject jsonObject) {
        final JSONObject deviceJson = (jsonObject == null ? new JSONObject() : jsonObject);
        final SupportedCardTypes supportedCardTypes =  new SupportedCardTypes();
        final JSONArray supportedCardTypesJsonArray = deviceJson.optJSONArray("supportedCardTypes");
        if (supportedCardTypesJsonArray != null) {
            for (int index = 0; index < supportedCardTypesJsonArray.length(); index += 1) {
                // optString turns a null element into an empty string, and the set collapses
                // duplicate entries.
                supportedCardTypes.supportedCardTypes.add(supportedCardTypesJsonArray.optString(index, ""));
            }
        }
        return supportedCardTypes;
    }

    public Set<String> getSupportedCardTypes() {
        // The caller gets an unmodifiable view: it reflects the internal set but cannot change it.
        return Collections.unmodifiableSet(supportedCardTypes);
    }


}
