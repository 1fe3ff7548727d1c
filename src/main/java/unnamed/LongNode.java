/*
 * Leaf holding a primitive long. It hashes with the same "number:" tag and
 * Utilities.doubleToHashString helper that DoubleNode uses, so numeric leaves share one hash
 * format.
 */
package unnamed;

import com.firebase.client.utilities.Utilities;

public class LongNode extends LeafNode {
    private long value;

    @Override
    public Node2 withPriority(Priority priority) {

        return copyWithPriority(priority);
    }

    public LongNode(Long value, Priority priority) {
        super(priority);
        // Unboxing happens here, so a null Long throws NullPointerException.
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

    public LongNode copyWithPriority(Priority priority) {
        return new LongNode(value, priority);
    }
}
