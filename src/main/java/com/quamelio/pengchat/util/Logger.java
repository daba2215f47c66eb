/*
 * Forwards messages to android.util.Log at info, warn, error and debug levels. Overloads without a
 * tag log under the fixed tag debug, the Object overloads derive a tag from the object passed in,
 * and the rest pass the given tag through.
 */
package com.quamelio.pengchat.util;

import android.util.Log;

public class Logger {
    /**
     * A String argument becomes the tag itself; any other object gives its class name without the
     * package, so com.x.Foo becomes Foo.
     */
    private static String getTag(Object object) {
        String tag = object.getClass().getName();
        if ("java.lang.String".equals(tag)) {
            tag = object.toString();
        } else {
            int idx = tag.lastIndexOf('.');
            if (idx > 0) {
                tag = tag.substring(idx + 1);
            }
        }
        return tag;
    }

    public static void info(Object object, String message) {
        Log.i(getTag(object), message);
    }

    public static void error(String message) {
        Log.e("debug", message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void debug(String tag, String message, Throwable tr) {
        Log.d(tag, message, tr);
    }

    public static void warn(Object object, String message) {
        Log.w(getTag(object), message);
    }

    public static void debug(String message) {
        Log.d("debug", message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String message) {
        Log.i("debug", message);
    }

    public static void warn(String message) {
        Log.w("debug", message);
    }
}
