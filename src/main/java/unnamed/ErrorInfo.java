package unnamed;

/**
 * What a value listener receives: the location that was read and the node found there.
 */
public class ErrorInfo {

    private final Query query;
    private final Node2 node;

    public ErrorInfo(Query query, Node2 node) {
        this.query = query;
        this.node = node;
    }

    public Query getQuery() {
        return query;
    }

    public Node2 getNode() {
        return node;
    }
}
