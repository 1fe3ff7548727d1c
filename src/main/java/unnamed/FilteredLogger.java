package unnamed;

import com.firebase.client.Logger;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A logger to filter log entries by level / component.
 *
 */
public class FilteredLogger implements Logger {
    private final Set<String> allowedComponents;
    private final Level level;

    /**
     * @param level             The minimum log level. Log entries with a level below will be filtered out
     * @param allowedComponents If non-null, only components in this list will be allowed through
     */
    public FilteredLogger(Level level, List<String> allowedComponents) {
        // Copied into a HashSet for lookup, so later changes to the list have no effect. Null
        // allows every component, while an empty list allows none.
        if (allowedComponents != null) {
            this.allowedComponents = new HashSet<String>(allowedComponents);
        } else {
            this.allowedComponents = null;
        }
        this.level = level;
    }

    @Override
    public Level getLogLevel() {
        return this.level;
    }

    @Override
    public void onLogMessage(Level level, String tag, String message, long msTimestamp) {
        if (shouldLog(level, tag)) {
            String logMessage = formatMessage(level, tag, message, msTimestamp);

            // Any level other than ERROR, WARN, INFO or DEBUG can pass the filter yet prints nothing.
            switch (level) {
                case ERROR:
                    logError(tag, logMessage);
                    break;
                case WARN:
                    logWarn(tag, logMessage);
                    break;
                case INFO:
                    logInfo(tag, logMessage);
                    break;
                case DEBUG:
                    logDebug(tag, logMessage);
            }
        }
    }

    protected String formatMessage(Level level, String tag, String message, long msTimestamp) {
        // Produces "<Date.toString()> [INFO] Tag: message", using the default time zone.
        return new Date(msTimestamp).toString() + " [" + level + "] " + tag + ": " + message;
    }

    /**
     * Errors go to stderr; warnings, info and debug messages go to stdout.
     */
    protected void logError(String tag, String message) {
        System.err.println(message);
    }

    protected void logWarn(String tag, String message) {
        System.out.println(message);
    }

    protected void logInfo(String tag, String message) {
        System.out.println(message);
    }

    protected void logDebug(String tag, String message) {
        System.out.println(message);
    }

    protected boolean shouldLog(Level level, String tag) {
        // Depends on Level's declaration order: a message passes when its ordinal is at least the
        // configured one.
        return (level.ordinal() >= this.level.ordinal() && (this.allowedComponents == null || this.allowedComponents
                .contains(tag)));
    }
}
