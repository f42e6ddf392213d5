package com.weldaza.fma;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the two stub servers, then the app's launcher activity under
 * Robolectric (the app's host here), and prints the screen the app reached.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends StubServersRunning {

    @Test
    public void start() {
        AppDriver app = new AppDriver();
        app.start();
        System.out.println("The app reached:\n" + app.screen());
    }
}
