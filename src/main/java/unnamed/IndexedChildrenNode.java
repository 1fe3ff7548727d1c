/*
 * ChildrenNode variant that keeps a second map, indexedChildren, keyed by a NamedNode built from
 * each child's name and priority and ordered by namedComparator. The inherited children map still
 * serves lookups by name and exportValue. Iteration, forEachChild, forEachChildUntil, first and
 * last keys, predecessor lookups and, through forEachChild, getHash all follow the index order
 * instead. Both maps are replaced together on every update, and once a node is indexed, its
 * updates and priority changes keep it indexed.
 */
package unnamed;

import com.firebase.client.collection.ImmutableSortedMap;
import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.collection.LLRBNode;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

/**
 * An implementation of ChildrenNode that maintains a priority based index
 *
 */
public class IndexedChildrenNode extends ChildrenNode {

    @Override
    public ChildrenNode copyWithPriority(Priority priority) {

        // Overridden so that changing this node's own priority keeps the index, instead of falling
        // back to ChildrenNode's plain copy.
        return withPriorityIndex(priority);
    }

    @Override
    public Node2 withPriority(Priority priority) {

        return withPriorityIndex(priority);
    }
    /**
     * Holds the same children as the inherited map, keyed by NamedNode(name, priority); its
     * entries have to match the children map one for one.
     */
    private ImmutableSortedMap<NamedNode, Node2> indexedChildren;

    public static IndexedChildrenNode fromChildrenNode(ChildrenNode childrenNode) {
        // Built by iterating the source node, with one NamedNode per child carrying that child's
        // current priority.
        ImmutableSortedMap<NamedNode, Node2> newIndexedChildren = ImmutableSortedMap.Builder.emptyMap(namedComparator);
        for (Map.Entry<ChildKey, Node2> child : childrenNode) {
            Node2 childNode = child.getValue();
            newIndexedChildren = newIndexedChildren.insert(new NamedNode(child.getKey(), childNode.getPriority()), childNode);
        }
        // Reuses the source's children map and priority; only the index is new.
        return new IndexedChildrenNode(childrenNode.priority, childrenNode.children, newIndexedChildren);
    }

    public IndexedChildrenNode(Priority priority, ImmutableSortedMap<ChildKey, Node2> children, ImmutableSortedMap<NamedNode, Node2> indexedChildren) {
        super(priority, children);
        this.indexedChildren = indexedChildren;
    }

    public IndexedChildrenNode withPriorityIndex(Priority priority) {
        // Shares both maps; only this node's own priority changes.
        return new IndexedChildrenNode(priority, children, indexedChildren);
    }



    @Override
    public Node2 updateImmediateChild(ChildKey name, Node2 newChildNode) {
        Node2 oldChild = getImmediateChild(name);
        ImmutableSortedMap<ChildKey, Node2> newChildren = children.remove(name);
        // The index key includes the priority, so the old entry is removed using the old child's
        // priority; removing with the new one would leave a stale entry. For a name that isn't
        // present, oldChild is the empty node with the null priority.
        ImmutableSortedMap<NamedNode, Node2> newIndexedChildren = indexedChildren.remove(new NamedNode(name, oldChild.getPriority()));
        // An empty new child deletes the name from both maps. Unlike ChildrenNode, the result
        // stays indexed even when no child has a priority left.
        if (!newChildNode.isEmpty()) {
            newChildren = newChildren.insert(name, newChildNode);
            newIndexedChildren = newIndexedChildren.insert(new NamedNode(name, newChildNode.getPriority()), newChildNode);
        }
        return new IndexedChildrenNode(priority, newChildren, newIndexedChildren);
    }

    @Override
    public ChildKey getPredecessorChildKey(ChildKey childKey, Node2 childNode) {
        // The caller has to pass the child with the priority it is stored under, since that
        // priority is part of the lookup key; a null result from the index is returned as null.
        NamedNode namedNode = this.indexedChildren.getPredecessorKey(new NamedNode(childKey, childNode.getPriority()));
        return namedNode == null ? null : namedNode.getName();
    }

    @Override
    public Iterator<Map.Entry<ChildKey, Node2>> iterator() {
        // Wraps the index iterator and exposes only the name of each NamedNode; both the entries
        // and the iterator reject changes.
        final Iterator<Map.Entry<NamedNode, Node2>> iter = this.indexedChildren.iterator();
        return new Iterator<Map.Entry<ChildKey, Node2>>() {
            @Override
            public boolean hasNext() {
                return iter.hasNext();
            }

            @Override
            public Map.Entry<ChildKey, Node2> next() {
                final Map.Entry<NamedNode, Node2> entry = iter.next();
                return new Map.Entry<ChildKey, Node2>() {
                    @Override
                    public ChildKey getKey() {
                        return entry.getKey().getName();
                    }

                    @Override
                    public Node2 getValue() {
                        return entry.getValue();
                    }

                    @Override
                    public Node2 setValue(Node2 value) {
                        throw new UnsupportedOperationException("setValue called on immutable collection");
                    }
                };

            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("remove called on immutable collection");
            }
        };
    }

    @Override
    public void forEachChild(final ChildVisitor visitor) {
        // Unwraps each NamedNode so ChildVisitor callers still receive plain ChildKeys, in index
        // order.
        LLRBNode.NodeVisitor<NamedNode, Node2> wrappedVisitor = new LLRBNode.NodeVisitor<NamedNode, Node2>() {
            @Override
            public void visitEntry(NamedNode key, Node2 value) {
                visitor.visitEntry(key.getName(), value);
            }
        };

        this.indexedChildren.inOrderTraversal(wrappedVisitor);
    }

    @Override
    public void forEachChildUntil(final ChildPredicate predicate, boolean reverse) {
        LLRBNode.ShortCircuitingNodeVisitor<NamedNode, Node2> wrappedPredicate = new LLRBNode.ShortCircuitingNodeVisitor<NamedNode, Node2>() {
            @Override
            public boolean shouldContinue(NamedNode key, Node2 value) {
                return predicate.shouldContinue(key.getName(), value);
            }
        };
        // Reverse walks the index from its last entry back to its first.
        if (reverse) {
            forEachUntil(this.indexedChildren.reverseIterator(), wrappedPredicate);
        } else {
            forEachUntil(this.indexedChildren.iterator(), wrappedPredicate);
        }
    }

    @Override
    public ChildKey getFirstChildKey() {
        // Null when the index is empty; otherwise the name at the start of index order.
        NamedNode namedNode = this.indexedChildren.getMinKey();
        if (namedNode != null) {
            return namedNode.getName();
        } else {
            return null;
        }
    }

    @Override
    public ChildKey getLastChildKey() {
        NamedNode namedNode = this.indexedChildren.getMaxKey();
        if (namedNode != null) {
            return namedNode.getName();
        } else {
            return null;
        }
    }

    /**
     * Orders NamedNodes by their own compareTo; fromChildrenNode builds every index with this
     * comparator.
     */
    public static Comparator<NamedNode> namedComparator = new Comparator<NamedNode>() {
        @Override
        public int compare(NamedNode o1, NamedNode o2) {
            return compareNodes(o1, o2);
        }

        public int compareNodes(NamedNode o1, NamedNode o2) {
            return o1.compareTo(o2);
        }
    };
}
