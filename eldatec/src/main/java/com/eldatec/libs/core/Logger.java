/*
 * Sends tagged log messages to Android's Log and to one replaceable LogListener, but only after
 * setEnabled(true); until then every call does nothing. adjust turns the sender object into a tag,
 * and format applies printf-style parameters. Each message then goes to logcat and afterwards to
 * the listener with its priority.
 */
package com.eldatec.libs.core;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;


public class Logger {

    /**
     * Written as a class with an empty method rather than as an interface, so subclasses override
     * it only where needed and EMPTY_LISTENER can act as a no-op.
     */
    public static class LogListener {

        /**
         * Receives a log message
         * @param level the priority level of the log message
         * @param tag The associated class name.
         * @param message The log message.
         */
        public void onLogReceived(int level, String tag, String message) { }
    }

    private static final String BASE_PACKAGE = "com.eldatec.libs.";
    private static final LogListener EMPTY_LISTENER = new LogListener();
    private static LogListener listener = EMPTY_LISTENER;
    private static boolean enabled = false;

    /**
     * Classes under BASE_PACKAGE are tagged subpackage:SimpleName, e.g.
     * com.eldatec.libs.core.Broadcaster becomes core:Broadcaster, and com.eldatec.libs.Foo becomes
     * Foo:Foo. An anonymous class has an empty simple name, so EventManager's inner Runnable
     * yields core:. A null sender gives ?, and a String is used unchanged as the tag.
     */
    private static String adjust(Object object) {
        if(object == null) return "?";
        if(object instanceof String) return (String) object;
        Class clazz = object instanceof Class ? (Class) object : object.getClass();
        String name = clazz.getName();
        if(name.startsWith(BASE_PACKAGE)) {
            int nextDot = name.indexOf('.', BASE_PACKAGE.length());
            name = name.substring(BASE_PACKAGE.length(), nextDot < 0 ? name.length() : nextDot) + ":" + clazz.getSimpleName();
        } else {
            name = clazz.getSimpleName();
        }
        return name;
    }

    private static String format(String message, Object... params) {
        try {
            // Locale.US keeps number formatting the same across device locales. A message with a
            // stray %, such as "100%", throws here and is returned unformatted.
            return String.format(Locale.US, message, params);
        } catch(IllegalFormatException ife) {
            return message;
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(Object object, String message, Object... params) {
        if(enabled) {
            String sender = adjust(object);
            String builtMessage = format(message, params);
            Log.v(sender, builtMessage);
            listener.onLogReceived(Log.DEBUG, sender, builtMessage);
        }
    }

    public static void setEnabled(boolean logging) {
        enabled = logging;
    }

    public static void setListener(LogListener newListener) {
        // Replacing null with EMPTY_LISTENER lets the logging methods call listener without a null
        // check.
        if(newListener == null) newListener = EMPTY_LISTENER;
        listener = newListener;
    }

    /**
     * Chosen over the varargs overload when the third argument is a Throwable. cause must be
     * non-null because its message is read unconditionally, and a null message shows up as the
     * text null.
     */
    public static void warn(Object object, String message, Throwable cause) {
        if(enabled) {
            String sender = adjust(object);
            Log.w(sender, message, cause);
            listener.onLogReceived(Log.WARN, sender, message + " - " + cause.getMessage());
        }
    }

    public static void warn(Object object, String message, Object... params) {
        if(enabled) {
            String sender = adjust(object);
            String builtMessage = format(message, params);
            Log.w(sender, builtMessage);
            listener.onLogReceived(Log.WARN, sender, builtMessage);
        }
    }

    public static void warn(Object object, Throwable cause) {
        if(enabled) {
            String sender = adjust(object);
            Log.w(sender, cause);
            listener.onLogReceived(Log.WARN, sender, cause.getMessage());
        }
    }
}
