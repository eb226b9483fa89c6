/*
 * Console logger: each level method puts a bracketed tag before the message and prints it to
 * standard output, so info(42) prints "[Info] 42".
 */
package com.quavodor.modules.offline.vendor.mnoffline;

public class Logger {
    /**
     * Public and mutable, so callers can silence every method at run time; it is a separate flag
     * from Constants.DEBUG.
     */
    public static boolean DEBUG = true;

    public static void warning(String msg) {
        if (DEBUG) log("Warning", msg);
    }

    public static void notice(String msg) {
        if (DEBUG) log("Notice", msg);
    }

    public static void error(String msg) {
        if (DEBUG) log("Error", msg);
    }

    public static void info(String msg) {
        if (DEBUG) log("Info", msg);
    }

    public static void info(int msg) {
        if (DEBUG) log("Info", "" + msg);
    }

    public static void httpResponse(String msg) {
        if (DEBUG) log("HttpResponse", msg);
    }

    /**
     * Checks DEBUG again, so direct calls with any custom tag are silenced too.
     */
    public static void log(String type, String msg) {
        if (DEBUG) System.out.println("[" + type + "] " + msg);
    }
}
