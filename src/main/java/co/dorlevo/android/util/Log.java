package co.dorlevo.android.util;

/**
 * The app's logging front. Every call goes to android.util.Log; calls without a tag log under the
 * app's own tag.
 */
public class Log {

    public static final String TAG = "DorleVo";

    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void info(String message) {
        info(TAG, message);
    }

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    /**
     * Logs the throwable's message with its stack trace as an error.
     */
    public static void exception(String tag, Throwable throwable) {
        exception(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void exception(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
