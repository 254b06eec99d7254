/*
 * Writes debug and error lines under one log tag. e logs the throwable's message, or the text
 * "null" when there is none, together with its stack trace.
 */
package com.veltaren.android.helper;

import android.util.Log;

/**
 * The app's log.
 */
public class L {
  private static final String TAG = "Veltaren";

  public static void d(String message) {
    Log.d(TAG, message);
  }

  public static void d(String format, Object... args) {
    Log.d(TAG, String.format(format, args));
  }

  public static void e(Throwable throwable) {
    Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
  }
}
