/*
 * Stand-in for the push service's device registration, which can't be had here: it hands out a
 * generated device token.
 */
package stubs;

import java.util.UUID;

public class Push {
  public static String register() {
    return UUID.randomUUID().toString();
  }
}
