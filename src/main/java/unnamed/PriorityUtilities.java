/*
 * Converts raw Java values into Priority objects, and hands out the null-priority singleton.
 */
package unnamed;

import com.firebase.client.FirebaseException;

import java.util.Map;

public class PriorityUtilities {
    public static Priority getNullPriority(){
        return NullPriority.getInstance();
    }

    public static Priority priorityFromObject(Object o) {
        // Null input maps to the shared NullPriority rather than to a new object.
        if (o == null) {
            return getNullPriority();
        } else if (o instanceof String) {
            return new StringPriority((String) o);
        } else if (o instanceof Double) {
            return new DoublePriority((Double) o);
        } else if (o instanceof Integer) {
            // Integer and Long are widened to double, so 3 becomes DoublePriority(3.0).
            return new DoublePriority(((Integer) o).doubleValue());
        } else if (o instanceof Long) {
            return new DoublePriority(((Long) o).doubleValue());
        } else if (o instanceof Map) {
            // a map with a ".sv" key is a server value placeholder
            Map<?, ?> m = (Map<?, ?>) o;
            if (m.containsKey(".sv")) {
                return new DeferredValuePriority((Map<Object, Object>) m);
            }
        }

        // Reached for any other type, and for maps that lack a ".sv" key.
        throw new FirebaseException("Invalid Firebase priority (must be a string, double, ServerValue, or null)");
    }
}
