/*
 * computeChanges walks a PathTree of watched locations in order. For each watched path on the same
 * branch as the changed path, it compares the hashes of the old and new subtrees there. Only when
 * they differ does childChanges build the list of events, which the ChangeListener receives with
 * the new subtree. The list covers immediate children only: additions, changes, priority moves and
 * removals.
 */
package unnamed;

import com.firebase.client.core.Path;
import com.firebase.client.core.view.Event;
import com.firebase.client.snapshot.ChildKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Compares two versions of the data and reports, for each watched location touched by the change,
 * how the children there differ.
 */
public class ChangeCalculator {

    public interface ChangeListener {
        void onDiff(Path path, Node2 node, List<Change> changes);
    }

    /**
     * A watched location is a node of tree holding a value. Those at, above or below changedPath
     * whose data differs between oldNode and newNode are reported with the new data there.
     */
    public static <T> void computeChanges(final Node2 oldNode, final Node2 newNode, final Path changedPath,
                                          PathTree<T> tree, final ChangeListener listener) {
        tree.forEachDescendantInOrder(new PathTree.NodeVisitor<T>() {
            @Override
            public void visit(PathTree<T> node) {
                if (node.getValue() == null) {
                    return;
                }
                Path path = node.getPath();
                // Paths on other branches are skipped: with a change at /a/b, watchers at /a, /a/b
                // and /a/b/c are checked, but one at /a/c is not.
                if (!path.contains(changedPath) && !changedPath.contains(path)) {
                    return;
                }
                Node2 oldChild = oldNode.getChild(path);
                Node2 newChild = newNode.getChild(path);
                // Equal hashes mean no call at all. A differing hash can still give an empty list,
                // for example when a leaf value changes, since a leaf has no children to compare.
                if (!oldChild.getHash().equals(newChild.getHash())) {
                    listener.onDiff(path, newChild, childChanges(oldChild, newChild));
                }
            }
        }, true, true);
    }

    private static List<Change> childChanges(Node2 oldNode, Node2 newNode) {
        List<Change> changes = new ArrayList<Change>();
        if (!newNode.isLeafNode()) {
            // A node that is not a leaf is iterated as a ChildrenNode, giving each child key with
            // its node.
            for (Map.Entry<ChildKey, Node2> child : (ChildrenNode) newNode) {
                Node2 oldChild = oldNode.getImmediateChild(child.getKey());
                Node2 newChild = child.getValue();
                // A child absent from the old data comes back as an empty node rather than null,
                // and that marks an addition.
                if (oldChild.isEmpty()) {
                    changes.add(new Change(Event.EventType.CHILD_ADDED, newChild, child.getKey()));
                } else if (!oldChild.getHash().equals(newChild.getHash())) {
                    changes.add(new Change(Event.EventType.CHILD_CHANGED, newChild, child.getKey()));
                    // Only a child whose hash changed is checked for a move; it is then reported
                    // as CHILD_CHANGED followed by CHILD_MOVED.
                    if (oldChild.getPriority().compareTo(newChild.getPriority()) != 0) {
                        changes.add(new Change(Event.EventType.CHILD_MOVED, newChild, child.getKey()));
                    }
                }
            }
        }
        // Removals come after all additions and changes and carry the old child node, since the
        // new one is empty.
        if (!oldNode.isLeafNode()) {
            for (Map.Entry<ChildKey, Node2> child : (ChildrenNode) oldNode) {
                if (newNode.getImmediateChild(child.getKey()).isEmpty()) {
                    changes.add(new Change(Event.EventType.CHILD_REMOVED, child.getValue(), child.getKey()));
                }
            }
        }
        return changes;
    }
}
