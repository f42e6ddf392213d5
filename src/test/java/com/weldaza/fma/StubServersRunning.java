package com.weldaza.fma;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServers;

/**
 * What the tests that run the app share: the two stub servers run, on the seed, while a test
 * class runs (a class that needs a fresh seed for each test starts them again in its @Before).
 */
public abstract class StubServersRunning {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }
}
