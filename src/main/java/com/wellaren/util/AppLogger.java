/*
 * Logs an exception at error level under the AppLogger tag; String.valueOf turns a null message
 * into "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class AppLogger {
    private AppLogger() {
    }

    public static void log(Throwable throwable) {
        Log.e("AppLogger", String.valueOf(throwable.getMessage()), throwable);
    }
}
