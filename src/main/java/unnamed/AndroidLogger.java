/*
 * Forwards log messages to android.util.Log and drops any whose level is below a minimum set at
 * construction, which is INFO by default. Every level method checks isLoggable first. The
 * two-argument forms pass a null throwable, and logPrintln can be forced past the level check.
 */
package unnamed;

/**
 * Logger implementation that forwards messages to {@link android.util.Log} when their level
 * is at or above the configured minimum level.
 */
public class AndroidLogger implements Logger {
    private int level;

    public AndroidLogger(int level) {
        this.level = level;
    }

    public AndroidLogger() {
        this.level = android.util.Log.INFO;
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        // Compares only the numeric level and ignores the tag; with the default INFO, WARN passes
        // and DEBUG is dropped, because Log's constants rise from VERBOSE to ERROR.
        return this.level <= level;
    }

    @Override
    public void logDebug(String tag, String message, Throwable throwable) {
        if (isLoggable(tag, android.util.Log.DEBUG)) {
            android.util.Log.d(tag, message, throwable);
        }
    }

    public void logVerbose(String tag, String message, Throwable throwable) {
        if (isLoggable(tag, android.util.Log.VERBOSE)) {
            android.util.Log.v(tag, message, throwable);
        }
    }

    public void logInfo(String tag, String message, Throwable throwable) {
        if (isLoggable(tag, android.util.Log.INFO)) {
            android.util.Log.i(tag, message, throwable);
        }
    }

    @Override
    public void logWarn(String tag, String message, Throwable throwable) {
        if (isLoggable(tag, android.util.Log.WARN)) {
            android.util.Log.w(tag, message, throwable);
        }
    }

    @Override
    public void logError(String tag, String message, Throwable throwable) {
        if (isLoggable(tag, android.util.Log.ERROR)) {
            android.util.Log.e(tag, message, throwable);
        }
    }

    @Override
    public void logDebug(String tag, String message) {
        // With a null throwable, Log.d writes just the message.
        logDebug(tag, message, null);
    }

    @Override
    public void logVerbose(String tag, String message) {
        logVerbose(tag, message, null);
    }

    @Override
    public void logInfo(String tag, String message) {
        logInfo(tag, message, null);
    }

    @Override
    public void logWarn(String tag, String message) {
        logWarn(tag, message, null);
    }

    @Override
    public void logError(String tag, String message) {
        logError(tag, message, null);
    }

    @Override
    public void logPrintln(int level, String tag, String message) {
        // This three-argument form never forces, so it obeys the minimum level.
        logPrintln(level, tag, message, false);
    }

    public void logPrintln(int level, String tag, String message, boolean force) {
        // force skips the level check, so a VERBOSE line is written even when the minimum is INFO.
        if (force || isLoggable(tag, level)) {
            android.util.Log.println(level, tag, message);
        }
    }
}
