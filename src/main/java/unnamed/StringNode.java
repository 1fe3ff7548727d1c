/*
 * Leaf holding a String. Its hash is SHA-1 of the priority prefix, "string:" and the value, so the
 * tag keeps the string "5" from hashing like the number 5.
 */
package unnamed;

import com.firebase.client.utilities.Utilities;

public class StringNode extends LeafNode {
    private String value;

    @Override
    public Node2 withPriority(Priority priority) {

        return copyWithPriority(priority);
    }

    public StringNode(String value, Priority priority) {
        super(priority);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }


    @Override
    public String getHash() {
        return Utilities.sha1HexDigest(getPriorityPrefix()+ "string:"+ this.value);
    }

    public StringNode copyWithPriority(Priority priority) {
        return new StringNode(value, priority);
    }


}
