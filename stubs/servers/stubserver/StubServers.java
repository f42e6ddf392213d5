package stubserver;

import java.io.File;

/**
 * Starts and stops the stand-ins for the two servers the app talks to: the gym chain's JSON server
 * (JsonServer, 127.0.0.1:18080) and the SOAP booking API (SoapServer, 127.0.0.1:18081), both working on
 * stubs/seed.xml, loaded fresh at each start. The seed is found through the system property
 * stubserver.seed, else as stubs/seed.xml in the working directory or one of its parents.
 */
public final class StubServers {

    public static final int JSON_PORT = 18080;
    public static final int SOAP_PORT = 18081;

    private static JsonServer json;
    private static SoapServer soap;

    private StubServers() {
    }

    /** Starts both servers on a fresh copy of the seed; stops running ones first. */
    public static synchronized void start() throws Exception {
        stop();
        Seed seed = Seed.load(seedFile());
        json = new JsonServer(seed);
        soap = new SoapServer(seed, "http://127.0.0.1:" + JSON_PORT + "/images/");
        try {
            json.start(JSON_PORT);
            soap.start(SOAP_PORT);
        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    public static synchronized void stop() {
        if (json != null) {
            json.stop();
        }
        if (soap != null) {
            soap.stop();
        }
        json = null;
        soap = null;
    }

    /** The running JSON server (e.g. to read the registered devices), or null. */
    public static synchronized JsonServer json() {
        return json;
    }

    private static File seedFile() {
        String path = System.getProperty("stubserver.seed");
        if (path != null) {
            return new File(path);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/seed.xml");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/seed.xml not found; set -Dstubserver.seed=<path>");
    }

    /** Runs both servers until the process is stopped, for using the app by hand. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("JSON server on http://127.0.0.1:" + JSON_PORT + ", SOAP server on http://127.0.0.1:"
                + SOAP_PORT + " (Ctrl-C stops them)");
        Thread.currentThread().join();
    }
}
