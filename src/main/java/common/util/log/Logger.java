/*
 * A static facade that funnels every overload into one private print, which hands priority,
 * optional tag, text and throwable to the orhanobut Logger. The varargs overloads first join their
 * parts with single spaces, and trace finds its caller from a fresh stack trace. The class keeps
 * no state and cannot be instantiated.
 */
package common.util.log;

/**
 * The app's own logger. Every line is handed on to the orhanobut Logger (com.orhanobut.logger),
 * with the tag where the caller gives one; it prints through the adapters registered at start.
 */
public final class Logger {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Logger() {
    }

    public static void d(Object message) {
        print(com.orhanobut.logger.Logger.DEBUG, null, message, null);
    }

    public static void e(Object message) {
        print(com.orhanobut.logger.Logger.ERROR, null, message, null);
    }

    public static void i(Object message) {
        print(com.orhanobut.logger.Logger.INFO, null, message, null);
    }

    public static void v(Object message) {
        print(com.orhanobut.logger.Logger.VERBOSE, null, message, null);
    }

    public static void debug(Object message) {
        print(com.orhanobut.logger.Logger.DEBUG, null, message, null);
    }

    public static void debug(String tag, String message) {
        print(com.orhanobut.logger.Logger.DEBUG, tag, message, null);
    }

    /**
     * Here the second argument is a Throwable; with a String second argument, the call resolves to
     * debug(tag, message) instead.
     */
    public static void debug(String message, Throwable throwable) {
        print(com.orhanobut.logger.Logger.DEBUG, null, message, throwable);
    }

    public static void info(Object message) {
        print(com.orhanobut.logger.Logger.INFO, null, message, null);
    }

    public static void info(String tag, String message) {
        print(com.orhanobut.logger.Logger.INFO, tag, message, null);
    }

    public static void info(String message, Throwable throwable) {
        print(com.orhanobut.logger.Logger.INFO, null, message, throwable);
    }

    public static void warn(Object message) {
        print(com.orhanobut.logger.Logger.WARN, null, message, null);
    }

    public static void warn(String tag, String message) {
        print(com.orhanobut.logger.Logger.WARN, tag, message, null);
    }

    public static void error(Object message) {
        print(com.orhanobut.logger.Logger.ERROR, null, message, null);
    }

    public static void verbose(String message) {
        print(com.orhanobut.logger.Logger.VERBOSE, null, message, null);
    }

    /**
     * Each part goes through StringBuilder.append, so a null part shows as "null": verbose("T",
     * "a", 1, null) logs "a 1 null" under tag T.
     */
    public static void verbose(String tag, Object... messages) {
        print(com.orhanobut.logger.Logger.VERBOSE, tag, join(messages), null);
    }

    public static void log(String message) {
        print(com.orhanobut.logger.Logger.DEBUG, null, message, null);
    }

    /**
     * With no parts, join returns an empty string, so log("T") logs empty text at DEBUG.
     */
    public static void log(String tag, Object... messages) {
        print(com.orhanobut.logger.Logger.DEBUG, tag, join(messages), null);
    }

    public static void logDebug(String message) {
        print(com.orhanobut.logger.Logger.DEBUG, null, message, null);
    }

    public static void logBody(String body) {
        print(com.orhanobut.logger.Logger.DEBUG, null, body, null);
    }

    public static void logValue(String tag, Object value) {
        print(com.orhanobut.logger.Logger.DEBUG, tag, value, null);
    }

    /**
     * The throwable goes in as the message, so print sends it as the log's throwable with null
     * text, which keeps its stack trace.
     */
    public static void logException(Throwable throwable) {
        print(com.orhanobut.logger.Logger.ERROR, null, throwable, null);
    }

    public static void exception(Throwable throwable) {
        print(com.orhanobut.logger.Logger.ERROR, null, throwable, null);
    }

    /** Logs that the calling method was reached, naming it. */
    public static void trace() {
        // stack[0] is trace itself, so stack[1] is the caller; with one frame or none, only the
        // word "trace" is logged.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String where = stack.length > 1
                ? stack[1].getClassName() + "." + stack[1].getMethodName() + "(" + stack[1].getFileName() + ":" + stack[1].getLineNumber() + ")"
                : "trace";
        print(com.orhanobut.logger.Logger.VERBOSE, null, where, null);
    }

    private static String join(Object[] messages) {
        // A null array, as in log(tag, (Object[]) null), gives the text "null" rather than
        // failing.
        if (messages == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object message : messages) {
            // A space goes only between parts, never before the first one.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(message);
        }
        return sb.toString();
    }

    /** A Throwable given as the message is logged with its stack trace. */
    private static void print(int priority, String tag, Object message, Throwable throwable) {
        // This applies only when no separate throwable is given; a Throwable message together with
        // a throwable is logged as String.valueOf text, with the second throwable attached.
        if (throwable == null && message instanceof Throwable) {
            com.orhanobut.logger.Logger.log(priority, tag, null, (Throwable) message);
        } else {
            // String.valueOf turns a null message into the text "null".
            com.orhanobut.logger.Logger.log(priority, tag, String.valueOf(message), throwable);
        }
    }
}
