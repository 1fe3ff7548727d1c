/*
 * Hands event work to the context's event target. raiseEvents posts one runnable per runner, in
 * list order. notifyListenersOfError posts each registration's cancel runnable for one shared
 * error.
 */
package unnamed;

import com.firebase.client.EventTarget;
import com.firebase.client.FirebaseError;
import com.firebase.client.core.Context;
import com.firebase.client.utilities.LogWrapper;
import java.util.Iterator;
import java.util.List;

public class EventRaiser {
  private EventTarget executor;
  private LogWrapper logger;

  EventRaiser(Context ctx) {
    this.executor = ctx.getEventTarget();
    this.logger = ctx.getLogger("EventRaiser");
  }

  void raiseEvents(List<EventRegistrationRunner> eventRegistrationRunners) {
    if (this.logger.logsDebug()) {
      this.logger.debug("Raising " + eventRegistrationRunners.size() + " event(s)");
    }

    for (int i = 0; i < eventRegistrationRunners.size(); i++) {
      EventRegistrationRunner eventRegistrationRunner = eventRegistrationRunners.get(i);
      // createRunnable asks the runner's registration for its runnable. The runnable is posted
      // rather than run, so the event target decides when it executes.
      this.executor.postEvent(eventRegistrationRunner.createRunnable());
    }
  }

  void notifyListenersOfError(List<EventRegistration> eventRegistrations, FirebaseError error) {
    Iterator<EventRegistration> iterator = eventRegistrations.iterator();
    while (iterator.hasNext()) {
      EventRegistration eventRegistration = iterator.next();
      // Every registration in the list gets the same error.
      this.executor.postEvent(eventRegistration.getCancelRunnable(error));
    }
  }

}
