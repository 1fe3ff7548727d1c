/*
 * Replaces server-value placeholders in data before it is applied locally. addTimestamp copies a
 * map of server values and adds the local clock under "timestamp" when that key is absent.
 * resolveNode walks a Node2 tree and swaps every value or priority that is a map with a ".sv" key
 * for the matching entry of the server-value map, and resolveServerValues applies this to each
 * value stored in a SnapshotTree.
 */
package unnamed;

import com.firebase.client.core.Path;
import com.firebase.client.snapshot.ChildKey;
import java.util.HashMap;
import java.util.Map;

public class ServerValues {

    public static Map<String, Object> addTimestamp(Map<String, Object> update) {
        Map rep = new HashMap();
        for (Map.Entry entry : update.entrySet()) {
            rep.put(entry.getKey(), entry.getValue());
        }
        // A "timestamp" already present in the input is kept, not overwritten.
        if (!rep.containsKey("timestamp")) {
            rep.put("timestamp", System.currentTimeMillis());
        }
        return rep;
    }

    public static Object resolveServerValue(Object value, Map<String, Object> serverValues) {
        if (value instanceof Map) {
            Map node = (Map) value;
            // A map with a ".sv" key whose name is missing from serverValues is returned
            // unchanged.
            if (node.containsKey(".sv")) {
                String actionName = (String) node.get(".sv");

                if (serverValues.containsKey(actionName)) {
                    return serverValues.get(actionName);
                }
            }
        }
        return value;
    }

    public static SnapshotTree resolveServerValues(SnapshotTree snapshotTree, final Map<String, Object> serverValues) {
        final SnapshotTree resolved = new SnapshotTree();
        snapshotTree.forEachValueUnder(new Path(""), new SnapshotTree.ValueVisitor() {
            @Override
            public void visitValue(Path path, Node2 value) {
                resolved.setAt(path, resolveNode(value, serverValues));
            }
        });
        return resolved;
    }

    public static Node2 resolveNode(Node2 node, final Map<String, Object> serverValues) {
        Object currentPriority = node.getPriority().getValue();
        if (currentPriority instanceof Map) {
            Map priorityMap = (Map) currentPriority;
            if (priorityMap.containsKey(".sv")) {
                // For the priority, the ".sv" name is looked up without checking that serverValues
                // contains it.
                currentPriority = serverValues.get((String) priorityMap.get(".sv"));
            }
        }
        final Priority priority = PriorityUtilities.priorityFromObject(currentPriority);
        if (node.isLeafNode()) {
            Object value = resolveServerValue(node.getValue(), serverValues);
            // When neither value nor priority changed, the same node object is returned, which
            // lets the caller's identity check below spot unchanged children.
            if (value.equals(node.getValue()) && priority.equals(node.getPriority())) {
                return node;
            }
            return NodeFactory.createNode(value, priority);
        }
        final ChildrenNode childrenNode = (ChildrenNode) node;
        final NodeHolder holder = new NodeHolder(childrenNode);
        childrenNode.forEachChild(new ChildrenNode.ChildVisitor() {
            public void visit(ChildKey childKey, Node2 child) {
                Node2 newChild = resolveNode(child, serverValues);
                // Only children whose resolved node differs by identity are written back through
                // the holder, so an unchanged subtree is kept as the same object.
                if (newChild != child) {
                    holder.updateChild(new Path(childKey.asString()), newChild);
                }
            }
        });
        if (!holder.getNode().getPriority().equals(priority)) {
            return holder.getNode().withPriority(priority);
        }
        return holder.getNode();
    }


}
