/*
 * Leaf holding a primitive double; getValue boxes it back, and the hash is SHA-1 of the priority
 * prefix, "number:" and Utilities.doubleToHashString of the value.
 */
package unnamed;

import com.firebase.client.utilities.Utilities;

/** A node that holds a double value, and no children */
public class DoubleNode extends LeafNode {
    private double value;

    @Override
    public Node2 withPriority(Priority priority) {

        return copyWithPriority(priority);
    }

    public DoubleNode(Double value, Priority priority) {
        super(priority);
        // Unboxing happens here, so a null Double throws NullPointerException.
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }


    @Override
    public String getHash() {
        String toHash = getPriorityPrefix() + "number:";
        toHash += Utilities.doubleToHashString(this.value);
        return Utilities.sha1HexDigest(toHash);
    }

    public DoubleNode copyWithPriority(Priority priority) {
        return new DoubleNode(value, priority);
    }


}
