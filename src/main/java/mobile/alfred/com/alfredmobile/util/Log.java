/*
 * Thin wrapper over android.util.Log: every method forwards its call only when IS_LOG_VISIBLE is
 * true, and because that constant is false, all calls do nothing.
 */
package mobile.alfred.com.alfredmobile.util;

public class Log {

    /**
     * Set at compile time; switching it to true turns on forwarding for every level at once.
     */
    private static final boolean IS_LOG_VISIBLE = false;

    public static void d(String tag, String msg) {
        if (IS_LOG_VISIBLE)
            android.util.Log.d(tag, msg);
    }

    /**
     * Log with exception
     *
     * @param tag
     * @param msg
     * @param e   exception
     */
    public static void d(String tag, String msg, Exception e) {
        if (IS_LOG_VISIBLE)
            android.util.Log.d(tag, msg, e);
    }

    public static void i(String tag, String msg) {
        if (IS_LOG_VISIBLE)
            android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (IS_LOG_VISIBLE)
            android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (IS_LOG_VISIBLE)
            android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        if (IS_LOG_VISIBLE)
            android.util.Log.e(tag, msg, e);
    }

    public static void v(String tag, String msg) {
        if (IS_LOG_VISIBLE)
            android.util.Log.v(tag, msg);
    }

    public static void wtf(String tag, String msg) {
        if (IS_LOG_VISIBLE)
            android.util.Log.wtf(tag, msg);
    }
}
