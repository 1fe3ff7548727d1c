/*
 * Leaf holding a server-value map. Its hash covers the priority prefix, a "deferredValue:" tag and
 * the map's string form, so two nodes with the same priority and maps that print alike hash the
 * same.
 */
package unnamed;

import com.firebase.client.utilities.Utilities;
import java.util.Map;

/**
 * Leaf node holding a deferred value that is resolved by the server.
 */
public class DeferredValueNode extends LeafNode {
    private Map<Object, Object> value;

    @Override
    public Node2 withPriority(Priority priority) {

        return copyWithPriority(priority);
    }

    public DeferredValueNode(Map<Object, Object> value, Priority priority) {
        super(priority);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public String getHash() {
        return Utilities.sha1HexDigest(getPriorityPrefix() + "deferredValue:" + this.value);
    }

    public DeferredValueNode copyWithPriority(Priority priority) {
        return new DeferredValueNode(this.value, priority);
    }
}
