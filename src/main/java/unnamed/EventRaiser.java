package unnamed;

import java.util.Iterator;
import java.util.List;

public class EventRaiser {
  private EventExecutor executor;
  private LogWrapper logger;

  EventRaiser(ClientContext ctx) {
    this.executor = ctx.getEventExecutor();
    this.logger = ctx.getLogger("EventRaiser");
  }

  /**
   * Submits one runnable per runner in list order. Whether they run in that order, and on which
   * thread, is up to the executor.
   */
  void raiseEvents(List<EventRegistrationRunner> eventRegistrationRunners) {
    if (this.logger.logsDebug()) {
      this.logger.debug("Raising " + eventRegistrationRunners.size() + " event(s)");
    }

    for (int i = 0; i < eventRegistrationRunners.size(); i++) {
      EventRegistrationRunner eventRegistrationRunner = eventRegistrationRunners.get(i);
      this.executor.execute(eventRegistrationRunner.createRunnable());
    }
  }

  /**
   * Each registration gets its own error runnable through the same executor.
   */
  void notifyListenersOfError(List<EventRegistration> eventRegistrations, DatabaseError error) {
    Iterator<EventRegistration> iterator = eventRegistrations.iterator();
    while (iterator.hasNext()) {
      EventRegistration eventRegistration = iterator.next();
      this.executor.execute(eventRegistration.createErrorRunnable(error));
    }
  }

}
