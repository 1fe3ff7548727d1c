/*
 * Singleton meaning "no priority": it equals only NullPriority objects, hashes to 0, and compares
 * as -1 against every non-null priority.
 */
package unnamed;

/** Singleton class. */
public class NullPriority implements Priority {

    private NullPriority() {
        // INSTANCE is still null while the static initializer runs, so only that first
        // construction passes; any later one throws.
        if (INSTANCE != null) {
            throw new IllegalStateException("Instance already initialized!");
        }
    }

    private static final NullPriority INSTANCE = new NullPriority();


    public static NullPriority getInstance() {
        return INSTANCE;
    }

    @Override
    public String getHashRepresentation() {
        // LeafNode.getPriorityPrefix and ChildrenNode.getHash check isNull before calling this.
        return null;
    }


    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {

        return (o instanceof NullPriority);

    }

    public int compareToPriority(Priority other) {
        return other.isNull() ? 0 : -1;
    }

    @Override
    public boolean isNull() {
        return true;
    }

    @Override
    public Object getValue() {

        return null;
    }

    @Override
    public int compareTo(Priority other) {
        return compareToPriority(other);
    }
}
