package unnamed;

import com.firebase.client.FirebaseError;
import com.firebase.client.core.Context;
import com.firebase.client.core.view.Event;
import com.firebase.client.snapshot.ChildKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The data one query shows and the listeners registered on it. Changes applied to the view are
 * turned into events (generateEvents, then addValueEventIfNeeded) and raised to every listener
 * that responds to their type. A view is complete once the server has sent its data.
 */
public class View {

    protected final EventSource query;
    /** What the view shows now. */
    protected Node2 viewNode;
    /** The last node the view was given. */
    protected Node2 snapshot;
    protected boolean complete;
    /** Whether any listener responds to VALUE events. */
    protected boolean sendValueEvents;

    private final List<EventRegistration> eventRegistrations = new ArrayList<EventRegistration>();
    private final EventRaiser eventRaiser;

    public View(EventSource query, Node2 initialNode, Context context) {
        this.query = query;
        this.viewNode = initialNode;
        this.snapshot = initialNode;
        this.eventRaiser = new EventRaiser(context);
    }

    public EventSource getQuery() {
        return query;
    }

    public QueryParams getQueryParams() {
        return query.getParams();
    }

    public Node2 getVisibleNode() {
        return viewNode;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * The first call raises the value event the view now owes its listeners; later calls do
     * nothing.
     */
    public void markComplete() {
        if (!complete) {
            complete = true;
            raiseEvents(addValueEventIfNeeded(viewNode, new ArrayList<Change>()), eventRegistrations);
        }
    }

    /**
     * A listener added to a complete view is sent what the view already shows.
     */
    public void addEventRegistration(EventRegistration eventRegistration) {
        eventRegistrations.add(eventRegistration);
        if (eventRegistration.respondsTo(Event.EventType.VALUE)) {
            sendValueEvents = true;
        }
        if (complete) {
            List<EventRegistration> newRegistration = new ArrayList<EventRegistration>();
            newRegistration.add(eventRegistration);
            raiseEvents(addValueEventIfNeeded(viewNode, childAddedChanges(viewNode)), newRegistration);
        }
    }

    /**
     * A null registration removes every listener.
     */
    public void removeEventRegistration(EventRegistration eventRegistration) {
        Iterator<EventRegistration> iterator = eventRegistrations.iterator();
        while (iterator.hasNext()) {
            EventRegistration registered = iterator.next();
            if (eventRegistration == null || eventRegistration.matches(registered)) {
                iterator.remove();
            }
        }
        sendValueEvents = false;
        for (EventRegistration registered : eventRegistrations) {
            if (registered.respondsTo(Event.EventType.VALUE)) {
                sendValueEvents = true;
            }
        }
    }

    public boolean hasEventRegistrations() {
        return !eventRegistrations.isEmpty();
    }

    /**
     * Every listener is told of the error; the view keeps no listener afterwards.
     */
    public void raiseError(FirebaseError error) {
        eventRaiser.notifyListenersOfError(new ArrayList<EventRegistration>(eventRegistrations), error);
        eventRegistrations.clear();
        sendValueEvents = false;
    }

    /**
     * newNode is the node now at the view's location; changes are its child changes.
     */
    public void applyChanges(Node2 newNode, List<Change> changes) {
        this.snapshot = newNode;
        raiseEvents(addValueEventIfNeeded(newNode, generateEvents(newNode, changes)), eventRegistrations);
    }

    /**
     * The view shows newViewNode in full, so every change is an event.
     */
    protected List<Change> generateEvents(Node2 newViewNode, List<Change> changes) {
        this.viewNode = newViewNode;
        return changes;
    }

    /**
     * Views that send value events add them here; this one sends none.
     */
    protected List<Change> addValueEventIfNeeded(Node2 snapshot, List<Change> viewChanges) {
        return viewChanges;
    }

    /**
     * The events that move the view from what it shows now to node: one CHILD_ADDED per child.
     */
    protected List<Change> getInitialEvents(Node2 node) {
        return generateEvents(node, childAddedChanges(node));
    }

    /**
     * Takes node as the view's data and raises the events that led to it.
     */
    protected void reset(Node2 node, List<Change> events) {
        this.snapshot = node;
        raiseEvents(events, eventRegistrations);
    }

    private List<Change> childAddedChanges(Node2 node) {
        List<Change> changes = new ArrayList<Change>();
        if (!node.isLeafNode()) {
            for (Map.Entry<ChildKey, Node2> child : (ChildrenNode) node) {
                changes.add(new Change(Event.EventType.CHILD_ADDED, child.getValue(), child.getKey()));
            }
        }
        return changes;
    }

    private void raiseEvents(List<Change> changes, List<EventRegistration> registrations) {
        if (changes == null || changes.isEmpty() || registrations.isEmpty()) {
            return;
        }
        List<EventRegistrationRunner> runners = new ArrayList<EventRegistrationRunner>();
        for (Change change : changes) {
            for (EventRegistration registration : registrations) {
                if (registration.respondsTo(change.getEventType())) {
                    runners.add(registration.createEvent(change, query));
                }
            }
        }
        eventRaiser.raiseEvents(runners);
    }
}
