package unnamed;

import com.firebase.client.snapshot.ChildKey;

/**
 * A child key paired with its priority. Ordered by priority first and by key among equal
 * priorities: the order IndexedChildrenNode keeps its children in and QueryView bounds a range by.
 */
public class NamedNode implements Comparable<NamedNode> {

    private final ChildKey name;
    private final Priority priority;

    public NamedNode(ChildKey name, Priority priority) {
        this.name = name;
        this.priority = priority;
    }

    public ChildKey getName() {
        return name;
    }

    @Override
    public int compareTo(NamedNode other) {
        int byPriority = priority.compareTo(other.priority);
        return byPriority != 0 ? byPriority : name.compareTo(other.name);
    }
}
