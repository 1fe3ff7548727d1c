/*
 * Holds one computed change for a view: an event type, the node it carries, and optionally the
 * child key and the key of the preceding child. ValueView builds one with only a type and a node.
 * After construction only the child and previous names can change.
 */
package unnamed;

import com.firebase.client.core.view.Event;
import com.firebase.client.snapshot.ChildKey;


public class Change {
  private Event.EventType eventType;
  private Node2 node;
  private ChildKey childName;
  private ChildKey prevName;

  /**
   * @param eventType The kind of the event change
   * @param node The new data node
   */
  public Change(Event.EventType eventType, Node2 node) {
    this.eventType = eventType;
    this.node = node;
  }

  public Change(Event.EventType eventType, Node2 node, ChildKey childName) {
    this.eventType = eventType;
    this.node = node;
    this.childName = childName;
    this.prevName = null;
  }

  public Change(Event.EventType eventType, Node2 node, ChildKey childName, ChildKey prevName) {
    this.eventType = eventType;
    this.node = node;
    this.childName = childName;
    this.prevName = prevName;
  }

  public ChildKey getChildName() {
    return this.childName;
  }

  public void setChildName(ChildKey childName) {
    this.childName = childName;
  }

  public Event.EventType getEventType() {
    return eventType;
  }

  public Node2 getNode() {
    return node;
  }


  public void setPrevName(ChildKey prevName) {
    this.prevName = prevName;
  }

  @Override
  public String toString() {
    // Only the event type and the child name appear here; the node and the previous name are left
    // out.
    return "Change: " + eventType + " " + childName;
  }
}
