/*
 * Wraps shared TreeNode objects in lightweight PathTree handles that know their name and parent,
 * so callers can address any path, read or set its value, and walk descendants or ancestors.
 * subTree may return handles over fresh, detached nodes. setValue then links them into the real
 * tree bottom-up through propagateUpdate, and unlinks nodes that become empty.
 */
package unnamed;

import com.firebase.client.core.Path;
import com.firebase.client.snapshot.ChildKey;
import java.util.Map;

/**
 * Represents a tree of an abstract object type. Each tree node may have a value at it. Non-leaf paths may have no value.
 * Each node in the tree is represented by a Path from the root of the tree (represented by the empty path).
 */
public class PathTree<T> {
  public static interface NodeVisitor<T> {
    void visit(PathTree<T> node);
  }

  public static interface NodeMatcher<T> {
    boolean matches(PathTree<T> node);
  }

  private String name;
  private PathTree<T> parent;
  private TreeNode<T> node;

  public PathTree(String name, PathTree<T> parent, TreeNode<T> node) {
    this.name = name;
    this.parent = parent;
    this.node = node;
  }

  public PathTree() {
    this("", null, new TreeNode<T>());
  }

  /**
   * Descends one key at a time and stops at the first missing child, so it returns the deepest
   * existing node on the path rather than null. With only a present, the path a/b/c yields the
   * node for a; the empty path yields the root.
   */
  public TreeNode<T> findNode(Path path) {
    TreeNode<T> current = this.node;
    String next = path.isEmpty() ? null : path.getFront().asString();
    while (next != null) {
      TreeNode<T> child = null;
      if (current.children.containsKey(next)) {
        child = current.children.get(next);
      }
      if (child == null) {
        return current;
      } else {
        current = child;
        path = path.popFront();
        next = path.isEmpty() ? null : path.getFront().asString();
      }
    }
    return current;
  }

  /**
   * Never fails: a missing child gets a new TreeNode that stays detached from its parent until a
   * non-empty value is set at or below it. Reading through such a handle gives a null value and no
   * children.
   */
  public PathTree<T> subTree(Path path) {
    String next = path.isEmpty() ? null : path.getFront().asString();
    Path currentPath = path;
    PathTree<T> currentTree = this;
    while (next != null) {
      TreeNode<T> nextNode = currentTree.node.children.containsKey(next) ? currentTree.node.children.get(next) : new TreeNode<T>();
      currentTree = new PathTree<T>(next, currentTree, nextNode);
      currentPath = currentPath.popFront();
      next = currentPath.isEmpty() ? null : currentPath.getFront().asString();
    }
    return currentTree;
  }

  public T getValue() {
    return node.value;
  }

  public void setValue(T value) {
    node.value = value;
    // Must come after the assignment, because the parent checks this node's updated emptiness to
    // decide whether to attach it or remove it.
    this.propagateUpdate();
  }

  public PathTree<T> getParent() {
    return this.parent;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Rebuilds the path from the parents' names; the root's empty name gives the empty path.
   */
  public Path getPath() {
    if (this.parent != null) {
      return this.parent.getPath().child(ChildKey.fromString(this.name));
    } else {
      return new Path(this.name);
    }
  }

  public boolean hasChildren() {
    return !node.children.isEmpty();
  }

  public boolean isEmpty() {
    return (node.value == null && node.children.isEmpty());
  }

  public void forEachDescendant(NodeVisitor<T> nodeVisitor) {
    this.forEachDescendantInOrder(nodeVisitor, false, false);
  }

  /**
   * With childrenFirst true, a node is visited after all its descendants; otherwise it is visited
   * before them. includeSelf only controls this node, since every descendant is always visited.
   */
  public void forEachDescendantInOrder(final NodeVisitor<T> nodeVisitor, boolean includeSelf,
      final boolean childrenFirst) {
    if (includeSelf && !childrenFirst) {
      nodeVisitor.visit(this);
    }

    this.forEachChild(new NodeVisitor<T>() {
      @Override
      public void visit(PathTree<T> node) {
        node.forEachDescendantInOrder(nodeVisitor, true, childrenFirst);
      }
    });

    if (includeSelf && childrenFirst) {
      nodeVisitor.visit(this);
    }
  }

  public boolean anyAncestorMatches(NodeMatcher<T> matcher) {
    return this.anyMatch(matcher, false);
  }

  public boolean anyMatch(NodeMatcher<T> matcher, boolean includeSelf) {
    PathTree<T> node;
    if (includeSelf) {
      node = this;
    } else {
      node = this.parent;
    }
    while (node != null) {
      if (matcher.matches(node)) {
        return true;
      } else {
        node = node.parent;
      }
    }
    return false;
  }

  public void forEachChild(NodeVisitor<T> nodeVisitor) {
    // The entries are copied to an array first, so a visitor can add or remove children of this
    // node during the loop.
    Object[] childObjects = node.children.entrySet().toArray();
    for (int i = 0; i < childObjects.length; i++) {
      Map.Entry<String, TreeNode<T>> entry = (Map.Entry<String, TreeNode<T>>) childObjects[i];
      nodeVisitor.visit(new PathTree<T>(entry.getKey(), this, entry.getValue()));
    }
  }

  private void propagateUpdate() {
    if (this.parent != null) {
      this.parent.updateChild(name, this);
    }
  }

  /**
   * Only a change in presence matters. An empty child that is still linked is removed, and a
   * non-empty child that is not linked is put in. Either case recurses upward, so ancestors
   * created by subTree get linked too, and ancestors that become empty get pruned.
   */
  private void updateChild(String name, PathTree<T> child) {
    boolean childEmpty = child.isEmpty();
    boolean childExists = this.node.children.containsKey(name);
    if (childEmpty && childExists) {
      this.node.children.remove(name);
      this.propagateUpdate();
    } else if (!childEmpty && !childExists) {
      this.node.children.put(name, child.node);
      this.propagateUpdate();
    }
  }

  @Override
  public String toString() {
    return this.describe("");
  }

  String describe(String prefix) {
    String header = this.name.equals("") ? "<anon>" : this.name;
    return prefix + header + "\n" + this.node.describe(prefix + "\t");
  }
}
