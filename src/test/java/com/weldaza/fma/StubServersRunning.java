package com.weldaza.fma;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

    /** Restarts the stub servers on the seed with one change: the first match of regex replaced. */
    protected static void startServersWithSeed(String regex, String replacement) throws Exception {
        Path changed = Files.createTempFile("seed", ".xml");
        String seed = new String(Files.readAllBytes(Paths.get("stubs/seed.xml")), StandardCharsets.UTF_8);
        Files.write(changed, seed.replaceFirst(regex, replacement).getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.seed", changed.toString());
        try {
            StubServers.start();
        } finally {
            System.clearProperty("stubserver.seed");
            Files.delete(changed);
        }
    }
}
