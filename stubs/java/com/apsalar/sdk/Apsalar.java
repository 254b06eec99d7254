/*
 * Stand-in for the Apsalar analytics SDK, whose service can't be had here: an event is written to
 * the log under the tag "Apsalar" instead of being sent.
 */
package com.apsalar.sdk;

import android.util.Log;

import org.json.JSONObject;

public class Apsalar {
  public static void event(String name, JSONObject data) {
    Log.i("Apsalar", name + " " + data);
  }
}
