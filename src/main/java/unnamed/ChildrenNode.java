/*
 * Immutable tree node whose children live in an ImmutableSortedMap ordered by ChildKey, alongside
 * a Priority of its own. Every change returns a new node. updateChild walks the Path recursively,
 * taking missing levels from the shared empty node. updateImmediateChild rebuilds one level, and
 * switches to IndexedChildrenNode as soon as an inserted child carries a non-null priority. Reads
 * fall back to the empty node instead of null, exportValue turns the tree into plain maps, lists
 * and leaf values, and getHash digests the priority plus the non-empty child hashes.
 */
package unnamed;

import com.firebase.client.collection.ImmutableSortedMap;
import com.firebase.client.core.Path;
import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.utilities.Utilities;
import com.firebase.client.collection.LLRBNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Node2 implementation for nodes with children. Leaf values have their own implementation.
 */
public class ChildrenNode implements Iterable<Map.Entry<ChildKey, Node2>>, Node2 {

    /**
     * Orders children by ChildKey's own compareTo; every map this class creates uses it, including
     * the one behind the shared empty node.
     */
    protected static Comparator<ChildKey> childKeyComparator = new Comparator<ChildKey>() {
        @Override
        public int compare(ChildKey o1, ChildKey o2) {
            return compareKeys(o1, o2);
        }

        public int compareKeys(ChildKey o1, ChildKey o2) {
            return o1.compareTo(o2);
        }
    };

    @Override
    public Node2 withPriority(Priority priority) {
        return copyWithPriority(priority);
    }


    /**
     * Empty node with the null priority; Nodes keeps one of these as the shared empty node.
     */
    public ChildrenNode() {
        this.children = ImmutableSortedMap.Builder.emptyMap(childKeyComparator);
        this.priority = PriorityUtilities.getNullPriority();
    }

    /**
     * Takes the map as given; the maps passed in here come from childKeyComparator-ordered maps,
     * so lookups and ordering stay consistent.
     */
    protected ChildrenNode(Priority priority, ImmutableSortedMap<ChildKey, Node2> children) {
        this.priority = priority;
        this.children = children;
    }

    /**
     * Assigned only in constructors; an update builds a new map with insert or remove and puts it
     * in a new node.
     */
    protected ImmutableSortedMap<ChildKey, Node2> children;
    protected Priority priority;

    @Override
    public boolean isLeafNode() {
        return false;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean isEmpty() {
        return this.children.isEmpty();
    }

    @Override
    public int numChildren() {
        return this.children.size();
    }

    @Override
    public Object getValue() {
        // Same as exportValue(false), so integer-keyed children can come back as a List.
        return this.exportValue(false);
    }

    @Override
    public Object exportValue(boolean includePriority) {
        // An empty node exports as null, not as an empty map.
        if (this.isEmpty()) {
            return null;
        } else {
            Map<String, Object> result = new HashMap<String, Object>();
            int numKeys = 0;
            boolean isArray = true;
            int maxKey = 0;
            // Children are visited in key order, and each value is exported recursively with the
            // same includePriority flag.
            for (Map.Entry<ChildKey, Node2> entry : this.children) {
                String key = entry.getKey().asString();
                result.put(key, entry.getValue().exportValue(includePriority));
                numKeys++;
                if (isArray) {
                    // keys with a leading zero or that are not non-negative integers rule out an array
                    if (key.length() > 1 && key.charAt(0) == '0') {
                        isArray = false;
                    } else {
                        Integer intKey = Utilities.tryParseInt(key);
                        if (intKey != null && intKey >= 0) {
                            if (intKey > maxKey) {
                                maxKey = intKey;
                            }
                        } else {
                            isArray = false;
                        }
                    }
                }
            }
            // A list needs every key to qualify, no priorities requested, and dense keys: maxKey
            // must be below twice the count. Keys "0","1","3" give numKeys 3 and maxKey 3, and 3 <
            // 6, so the result is [v0, v1, null, v3]. Keys "0","10" give 10 < 4, which is false,
            // so the result is a map.
            if (!includePriority && isArray && maxKey < 2 * numKeys) {
                // convert to array
                List<Object> asList = new ArrayList<Object>(maxKey + 1);
                for (int i = 0; i <= maxKey; i++) {
                    // Missing indexes become null, because result.get returns null for absent
                    // keys.
                    asList.add(result.get("" + i));
                }
                return asList;
            } else {
                // When priorities are requested the map form is always used, even for integer
                // keys, and ".priority" is added only when this node has one.
                if (includePriority && !this.priority.isNull()) {
                    result.put(".priority", this.priority.getValue());
                }
                return result;
            }

        }
    }

    @Override
    public ChildKey getPredecessorChildKey(ChildKey childKey, Node2 node) {
        // The key just before childKey in the children map's key order.
        return this.children.getPredecessorKey(childKey);
    }

    @Override
    public String getHash() {
        final StringBuilder toHash = new StringBuilder();
        // A null priority adds no prefix, so a node with no priority and no hashed children
        // produces an empty string.
        toHash.append(this.priority.isNull() ? "" : "priority:" + this.priority.getHashRepresentation() + ":");
        // forEachChild can be overridden, so IndexedChildrenNode feeds its children here in
        // priority-index order instead of key order.
        this.forEachChild(new ChildVisitor() {
            @Override
            public void visit(ChildKey key, Node2 childNode) {
                String childHash = childNode.getHash();
                // A child with an empty hash, such as an empty node, adds nothing, so it does not
                // change the parent's hash.
                if (!childHash.equals("")) {

                    toHash.append(":");
                    toHash.append(key.asString());
                    toHash.append(":");
                    toHash.append(childHash);

                }
            }
        });
        String hashString = toHash.toString();
        // Empty input stays "" instead of being digested; for example, a node with no priority and
        // only empty children hashes to "".
        return hashString.equals("") ? "" : Utilities.sha1HexDigest(hashString);
    }

    public ChildrenNode copyWithPriority(Priority priority) {
        // Shares the existing children map and changes only the priority; the result is always a
        // plain ChildrenNode, which is why IndexedChildrenNode overrides this.
        return new ChildrenNode(priority, this.children);
    }

    @Override
    public Node2 getChild(Path path) {
        ChildKey front = path.getFront();
        // A null front means the path is used up, so this node is the target.
        if (front == null) {
            return this;
        } else {
            // A missing child is the empty node, so the walk keeps going and ends on an empty node
            // rather than null.
            return this.getImmediateChild(front).getChild(path.popFront());
        }
    }

    @Override
    public Node2 updateChild(Path path, Node2 newChildNode) {
        ChildKey front = path.getFront();
        if (front == null) {
            // An empty path replaces this whole node, including its priority.
            return newChildNode;
        } else {
            ChildKey childKey = front;
            // Recurses first and then rebuilds this level, so only the nodes along the path are
            // copied.
            Node2 newImmediateChild = this.getImmediateChild(childKey).updateChild(path.popFront(), newChildNode);
            return this.updateImmediateChild(childKey, newImmediateChild);
        }
    }

    @Override
    public Node2 getImmediateChild(ChildKey name) {
        if (this.children.containsKey(name)) {
            return this.children.get(name);
        } else {
            // An absent name yields the shared empty node, never null.
            return Nodes.getEmptyNode();
        }
    }

    @Override
    public Iterator<Map.Entry<ChildKey, Node2>> iterator() {
        return this.children.iterator();
    }

    @Override
    public Node2 updateImmediateChild(ChildKey name, Node2 newChildNode) {
        ImmutableSortedMap<ChildKey, Node2> newChildren = this.children;
        // Removing first makes the later insert a replacement, and lets an empty new child act as
        // a plain delete.
        if (newChildren.containsKey(name)) {
            newChildren = newChildren.remove(name);
        }

        // An empty child means deletion: the name is dropped and nothing is inserted.
        if (newChildNode.isEmpty()) {
            return new ChildrenNode(this.priority, newChildren);
        }

        newChildren = newChildren.insert(name, newChildNode);

        // While the inserted child has no priority, the result stays a plain ChildrenNode keyed
        // only by name.
        if (newChildNode.getPriority().isNull()) {
            return new ChildrenNode(this.priority, newChildren);
        } else {
            // a child with a priority switches to the priority-indexed variant
            return IndexedChildrenNode.fromChildrenNode(new ChildrenNode(this.priority, newChildren));
        }
    }

    /**
     * Visits children in key order through the map's in-order traversal.
     */
    public void forEachChild(ChildVisitor visitor) {
        this.children.inOrderTraversal(visitor);
    }

    /**
     * Stops at the first child for which the predicate returns false; reverse walks from the
     * largest key down.
     */
    public void forEachChildUntil(ChildPredicate predicate, boolean reverse) {
        if (reverse) {
            forEachUntil(this.children.reverseIterator(), predicate);
        } else {
            forEachUntil(this.children.iterator(), predicate);
        }
    }

    /**
     * Walks the entries in the iterator's order until the predicate asks to stop.
     */
    protected static <K> void forEachUntil(Iterator<Map.Entry<K, Node2>> entries, LLRBNode.ShortCircuitingNodeVisitor<K, Node2> predicate) {
        while (entries.hasNext()) {
            Map.Entry<K, Node2> entry = entries.next();
            if (!predicate.shouldContinue(entry.getKey(), entry.getValue())) {
                return;
            }
        }
    }

    /**
     * Smallest key in key order; IndexedChildrenNode overrides this to use its index order.
     */
    public ChildKey getFirstChildKey() {
        return this.children.getMinKey();
    }

    public ChildKey getLastChildKey() {
        return this.children.getMaxKey();
    }

    /**
     * Adapts the tree's short-circuiting visitor to child keys and nodes for use with
     * forEachChildUntil: test returns false to stop the walk.
     */
    public abstract static class ChildPredicate implements LLRBNode.ShortCircuitingNodeVisitor<ChildKey, Node2> {
        public abstract boolean test(ChildKey key, Node2 value);

        @Override
        public boolean shouldContinue(ChildKey key, Node2 value) {
            return test(key, value);
        }
    }

    /**
     * Forwards the tree's visitEntry callback to visit.
     */
    public abstract static class ChildVisitor extends LLRBNode.NodeVisitor<ChildKey, Node2> {
        public abstract void visit(ChildKey key, Node2 value);

        @Override
        public void visitEntry(ChildKey key, Node2 value) {
            visit(key, value);
        }
    }
}
