/*
 * Contract for tree nodes: ChildrenNode and IndexedChildrenNode hold children, and LeafNode
 * subclasses hold values. Their update and withPriority methods return new nodes and leave the
 * receiver unchanged.
 */
package unnamed;

import com.firebase.client.core.Path;
import com.firebase.client.snapshot.ChildKey;

public interface Node2  {

    Node2 withPriority(Priority priority);
    String getHash();


    Node2 getChild(Path path);


    Node2 updateChild(Path path, Node2 newChildNode);


    Node2 getImmediateChild(ChildKey name);



    boolean isEmpty();
    ChildKey getPredecessorChildKey(ChildKey childKey, Node2 childNode);

    int numChildren();


    Object exportValue(boolean includePriority);


    boolean isLeafNode();


    Priority getPriority();


    Node2 updateImmediateChild(ChildKey name, Node2 newChildNode);
    Object getValue();

}
