/*
 * A view that records the snapshot on each update and, once complete, appends a VALUE change
 * carrying the whole snapshot to the change list.
 */
package unnamed;


import com.firebase.client.core.Context;
import com.firebase.client.core.view.Event;
import java.util.List;

public class ValueView extends View {
  public ValueView(EventSource query, Node2 serverNode, Context context) {
    super(query, serverNode, context);
  }

  @Override
  protected List<Change> addValueEventIfNeeded(Node2 snapshot, List<Change> viewChanges) {
    // The snapshot is recorded even while the view is incomplete. A null change list is returned
    // as null, with no VALUE change added.
    this.snapshot = snapshot;
    if (complete && viewChanges != null) {
      viewChanges.add(new Change(Event.EventType.VALUE, snapshot));
    }
    return viewChanges;
  }
}
