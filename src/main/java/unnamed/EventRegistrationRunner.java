/*
 * Pairs an event type with the registration that will handle it, plus an optional error;
 * createRunnable lets the registration build the runnable from this runner.
 */
package unnamed;

import com.firebase.client.core.view.Event;


public class EventRegistrationRunner {
  private ErrorInfo error;
  private Event.EventType eventType;
  private EventRegistration listener;

  public EventRegistrationRunner(Event.EventType eventType, EventRegistration listener) {
    this.eventType = eventType;
    this.listener = listener;
  }

  public ErrorInfo getError() {
    return error;
  }

  public void setError(ErrorInfo rejectInfo) {
    this.error = rejectInfo;
  }

  public Runnable createRunnable() {
    return this.listener.getEventRunnable(this);
  }
}
