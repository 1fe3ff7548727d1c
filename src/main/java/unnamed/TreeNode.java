/*
 * Holds one value and a map of named children. PathTree shares and links these nodes, and describe
 * renders a subtree as indented text.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class TreeNode<T> {
  public T value;
  public Map<String, TreeNode<T>> children = new HashMap<String, TreeNode<T>>();

  String describe(String prefix) {
    String value = prefix + "<value>: " + this.value + "\n";
    // A node without children ends with an <empty> marker instead of child lines.
    if (children.isEmpty()) {
      return value + prefix + "<empty>";
    } else {
      for (Map.Entry<String, TreeNode<T>> entry : this.children.entrySet()) {
        value = value + prefix + entry.getKey() + ":\n" + entry.getValue().describe(
            prefix + "\t") + "\n";
      }
      return value;
    }

  }
}
