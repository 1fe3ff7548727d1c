/*
 * Base class for nodes that hold one value plus a priority and have no children. Reads below a
 * leaf return the shared empty node. Writing a non-empty child into a leaf replaces it with a
 * children node that keeps the leaf's priority but drops its value. Subclasses supply getValue,
 * withPriority and getHash, the last built on getPriorityPrefix.
 */
package unnamed;

import com.firebase.client.core.Path;
import com.firebase.client.snapshot.ChildKey;
import java.util.HashMap;
import java.util.Map;

public abstract class LeafNode implements Node2 {

    LeafNode(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    private Priority priority;


    @Override
    public boolean isLeafNode() {
        return true;
    }

    @Override
    public Node2 getChild(Path path) {
        if (path.getFront() == null) {
            return this;
        } else {
            return Nodes.getEmptyNode();
        }
    }

    @Override
    public Node2 updateChild(Path path, Node2 newChildNode) {

        ChildKey front = path.getFront();
        if ((front == null)) {
            return newChildNode;
        } else {
            // Builds the subtree below the first key starting from the empty node, then attaches
            // it, which turns this leaf into a children node.
            return this.updateImmediateChild(front, Nodes.getEmptyNode().updateChild(path.popFront(), newChildNode));
        }
    }

    @Override
    public boolean isEmpty() {
        return false;
    }


    public ChildKey getPredecessorChildKey(ChildKey childKey, Node2 childNode) {

        return null;
    }

    @Override
    public int numChildren() {
        return 0;
    }

    @Override
    public Node2 getImmediateChild(ChildKey name) {
        return Nodes.getEmptyNode();
    }

    @Override
    public Node2 updateImmediateChild(ChildKey name, Node2 newChildNode) {
        // Setting an empty child on a leaf changes nothing, so the leaf itself is returned.
        if (newChildNode.isEmpty()) {
            return this;
        }
        Node2 msg = Nodes.getEmptyNode();
        // withPriority carries the leaf's priority over to the new children node.
        return msg.updateImmediateChild(name, newChildNode).withPriority(priority);
    }

    @Override
    public Object exportValue(boolean includePriority) {
        // When priorities are requested, a leaf that has one exports as a map with ".value" and
        // ".priority" entries.
        if (includePriority && !priority.isNull()) {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put(".value", this.getValue());
            result.put(".priority", this.priority.getValue());
            return result;
        } else {
            return this.getValue();
        }
    }

    protected String getPriorityPrefix() {


        // A null priority adds nothing, so the hash input is just the tagged value.
        if(priority.isNull()){

            return "";
        }else {
            return  "priority:" + priority.getHashRepresentation() + ":";
        }
    }
}
