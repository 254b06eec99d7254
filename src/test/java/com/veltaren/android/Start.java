package com.veltaren.android;

import android.content.ComponentName;

import org.junit.Test;

/**
 * Starts the app and prints the screen that the splash routed to; a bearer token given as
 * -Dtoken=... is stored before the start: mvn -q test -Dtest=Start -Dtoken=ann-token
 */
public class Start extends AppTest {
  @Test
  public void start() throws Exception {
    // Without -Dtoken the property is null, and launch then stores no token.
    ComponentName screen = launch(System.getProperty("token"), null).getComponent();
    System.out.println("Routed to " + screen.getShortClassName() + ": " + app().getPackageManager()
        .getActivityInfo(screen, 0).loadLabel(app().getPackageManager()));
  }
}
