package unnamed;

import com.firebase.client.FirebaseException;

import java.util.Map;

/**
 * Builds the leaf node that holds a plain value: a string, a whole number, a decimal number, or a
 * server value placeholder (a map with ".sv").
 */
public class NodeFactory {

    @SuppressWarnings("unchecked")
    public static Node2 createNode(Object value, Priority priority) {
        if (value instanceof String) {
            return new StringNode((String) value, priority);
        } else if (value instanceof Long || value instanceof Integer) {
            return new LongNode(((Number) value).longValue(), priority);
        } else if (value instanceof Double || value instanceof Float) {
            return new DoubleNode(((Number) value).doubleValue(), priority);
        } else if (value instanceof Map) {
            return new DeferredValueNode((Map<Object, Object>) value, priority);
        }
        throw new FirebaseException("Invalid leaf value: " + value);
    }
}
