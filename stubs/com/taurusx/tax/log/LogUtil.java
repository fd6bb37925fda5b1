/*
 * Stand-in for TaurusX's LogUtil (not the real SDK): keeps whether logging is enabled.
 */
package com.taurusx.tax.log;

public class LogUtil {

    private static boolean logEnable;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }
}
