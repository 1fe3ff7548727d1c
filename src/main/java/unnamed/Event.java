package unnamed;

import com.firebase.client.core.Path;

/**
 * The data a value listener at a path is to receive: the node now held there.
 */
public class Event {

    private final Node2 node;
    private final Path path;

    public Event(Node2 node, Path path) {
        this.node = node;
        this.path = path;
    }

    public Node2 getNode() {
        return node;
    }

    public Path getPath() {
        return path;
    }
}
