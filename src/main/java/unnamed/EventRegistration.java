package unnamed;

import com.firebase.client.FirebaseError;
import com.firebase.client.core.view.Event;

/**
 * A listener registered on a view. The view asks it which event types it wants, turns each change
 * it wants into a runner, and posts the runner's runnable; errors reach it through the cancel
 * runnable.
 */
public abstract class EventRegistration {

    public abstract boolean respondsTo(Event.EventType eventType);

    /**
     * True when other stands for the same listener, so removing other removes this registration.
     */
    public abstract boolean matches(EventRegistration other);

    public abstract EventRegistrationRunner createEvent(Change change, EventSource eventSource);

    public abstract Runnable getEventRunnable(EventRegistrationRunner eventData);

    public abstract Runnable getCancelRunnable(FirebaseError error);
}
