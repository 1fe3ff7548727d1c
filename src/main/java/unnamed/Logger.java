package unnamed;

/**
 * Tagged logging at the levels of android.util.Log; isLoggable decides whether a message of a
 * level is written.
 */
public interface Logger {

    boolean isLoggable(String tag, int level);

    void logDebug(String tag, String message);

    void logDebug(String tag, String message, Throwable throwable);

    void logVerbose(String tag, String message);

    void logInfo(String tag, String message);

    void logWarn(String tag, String message);

    void logWarn(String tag, String message, Throwable throwable);

    void logError(String tag, String message);

    void logError(String tag, String message, Throwable throwable);

    void logPrintln(int level, String tag, String message);
}
