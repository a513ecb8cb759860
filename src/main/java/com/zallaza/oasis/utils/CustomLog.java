/*
 * Logging and toast helpers whose bodies are all empty, so every call returns at once and discards
 * its message, exception or context.
 */
package com.zallaza.oasis.utils;

import android.content.Context;

public class CustomLog {

    public static void e(Exception e) {
    }

    public static void w(Exception e) {
    }

    public static void e(String errMsg) {
    }

    public static void w(String warnMsg) {
    }

    public static void d(String debugMsg) {
    }

    public static void i(String infoMsg) {
    }

    public static void showToast(final Context context, final String message) {
    }
}
