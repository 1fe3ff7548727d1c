package unnamed;

/**
 * Holds the shared empty node.
 */
public class Nodes {
    /**
     * One shared empty ChildrenNode with null priority, returned wherever a child is missing.
     */
    private static Node2 EMPTY_NODE = new ChildrenNode();

    public static Node2 getEmptyNode() {

        return EMPTY_NODE;
    }

}
