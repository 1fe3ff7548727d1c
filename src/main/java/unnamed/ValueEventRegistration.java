/*
 * Adapts a ValueEventListener to the event system for VALUE events only. createEvent wraps the
 * changed node in an ErrorInfo stored on a runner, and getEventRunnable later hands that object to
 * onDataChange; getCancelRunnable delivers a cancellation error to onCancelled.
 */
package unnamed;

import com.firebase.client.FirebaseError;
import com.firebase.client.core.view.Event;


public class ValueEventRegistration extends EventRegistration {
    private final ValueEventListener listener;

    public ValueEventRegistration(ValueEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean respondsTo(Event.EventType eventType) {
        return eventType == Event.EventType.VALUE;
    }

    @Override
    public boolean matches(EventRegistration o) {
        // Two registrations match when both are of this type and their listeners are equal by
        // equals.
        return (o instanceof ValueEventRegistration) && ((ValueEventRegistration)o).listener.equals(listener);
    }

    @Override
    public EventRegistrationRunner createEvent(Change change, EventSource eventSource) {
        Query querySpec = new Query(eventSource.getPath(), eventSource.getRepo());
        EventRegistrationRunner evt = new EventRegistrationRunner(Event.EventType.VALUE, this);
        // The ErrorInfo built from the query and the changed node is stored through setError, and
        // getEventRunnable reads it back with getError.
        ErrorInfo snapshot = new ErrorInfo(querySpec, change.getNode());
        evt.setError(snapshot);
        return evt;
    }

    @Override
    public Runnable getEventRunnable(final EventRegistrationRunner eventData) {
        // The returned Runnable calls the listener only when it is run, not when it is created.
        return new Runnable() {
            public void run() {
                listener.onDataChange(eventData.getError());
            }
        };
    }

    @Override
    public Runnable getCancelRunnable(final FirebaseError error) {
        return new Runnable() {
            public void run() {
                listener.onCancelled(error);
            }
        };
    }

    @Override
    public String toString() {
        return "Value Event Listener";
    }
}
