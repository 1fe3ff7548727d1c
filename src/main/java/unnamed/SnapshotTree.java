/*
 * Stores Node2 values at paths as a tree of string-keyed children, where a node that holds a value
 * stands for its whole subtree. setAt either replaces this level, updates inside the stored value,
 * or creates child trees and descends one key at a time. forEachValueUnder reports the highest
 * stored value on each branch together with its full path.
 */
package unnamed;

import com.firebase.client.core.Path;
import com.firebase.client.snapshot.ChildKey;
import java.util.HashMap;
import java.util.Map;

public class   SnapshotTree {

    private Node2 value = null;
    private Map<String, SnapshotTree> children = null;

    public SnapshotTree() {
    }

    public interface ChildVisitor {
        void visitChild(String key, SnapshotTree tree);
    }

    public interface ValueVisitor {
        void visitValue(Path path, Node2 value);
    }

    public void setAt(Path relativePath, Node2 newSnapshotNode) {
        if (relativePath.isEmpty()) {
            this.value = newSnapshotNode;
            // Setting a value here drops the child trees, because the new value now covers every
            // path below.
            this.children = null;
        } else if (this.value != null) {
            // Once a level holds a value, deeper writes go into that node instead of into new
            // child trees.
            this.value = this.value.updateChild(relativePath, newSnapshotNode);
        } else {
            if (this.children == null) {
                this.children = new HashMap();
            }
            String front = relativePath.getFront().asString();
            if (!this.children.containsKey(front)) {
                this.children.put(front, new SnapshotTree());
            }
            this.children.get(front).setAt(relativePath.popFront(), newSnapshotNode);
        }
    }

    public void forEachValueUnder(final Path prefixPath, final ValueVisitor visitor) {
        // Children are visited only when this level has no value; with a value at "a" and nothing
        // else, only ("a", value) is reported.
        if (this.value != null) {
            visitor.visitValue(prefixPath, this.value);
        } else {
            forEachChild(new ChildVisitor() {
                @Override
                public void visitChild(String key, SnapshotTree tree) {
                    tree.forEachValueUnder(prefixPath.child(ChildKey.fromString(key)), visitor);
                }
            });
        }
    }

    public void forEachChild(ChildVisitor visitor) {
        if (this.children != null) {
            for (Map.Entry<String, SnapshotTree> entry : this.children.entrySet()) {
                visitor.visitChild(entry.getKey(), entry.getValue());
            }
        }
    }
}
