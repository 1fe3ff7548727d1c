/*
 * Holds one Node2 in a mutable field and replaces it with whatever updateChild returns, so visitor
 * callbacks can accumulate child changes into one node.
 */
package unnamed;

import com.firebase.client.core.Path;

public class NodeHolder {

    private Node2 node;

    public NodeHolder() {
        node = Nodes.getEmptyNode();
    }

    public NodeHolder(Node2 node) {
        this.node = node;
    }

    public Node2 getNode() {
        return node;
    }

    public Node2 getChild(Path child) {
        return node.getChild(child);
    }

    public void updateChild(Path child, Node2 newChildNode) {
        node = node.updateChild(child, newChildNode);
    }
}
