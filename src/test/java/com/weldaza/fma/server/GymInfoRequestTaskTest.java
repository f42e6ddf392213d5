/*
 * Runs the gym-info request asynchronously against the stub JSON server, records its listener
 * callbacks in Recorder, and spins the main looper with waitFor until a callback arrives or time
 * runs out. setUp starts the servers and configures the credentials manager singleton with null
 * before each test, and tearDown stops the servers. The tests check three things: a success
 * arrives once on the main thread and fills the credentials; an error payload becomes an
 * ApplicationException, both asynchronously and through syncExecute; and cancelling after the
 * result was computed suppresses the callback.
 */
package com.weldaza.fma.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * The request task's callbacks (success, error, none after cancel) through the gym info request,
 * against the stub JSON server on the address the app's properties give.
 */
@RunWith(RobolectricTestRunner.class)
public class GymInfoRequestTaskTest {

    /**
     * A gym id the stub knows, with site 5001 in its credentials.
     */
    private static final String GYM_ID = "2001";
    /**
     * An id the stub does not know, so it answers with an error payload.
     */
    private static final String UNKNOWN_GYM_ID = "9999";

    /**
     * Singleton shared with the request, which writes the gym info and credentials into it.
     */
    private CredentialsManager mgr;

    /** Records the callbacks a task delivers, and the thread the last one came on. */
    private static class Recorder implements ServerRequestTaskListener<GymInfo> {
        /**
         * Each callback overwrites these fields, so they hold the last delivery only. calls counts
         * every delivery.
         */
        GymInfo response;
        Exception error;
        String tag;
        int calls;
        boolean onMainThread;

        @Override
        public void onServerRequestTaskComplete(GymInfo response, String taskTag) {
            this.response = response;
            record(taskTag);
        }

        @Override
        public void onServerRequestTaskError(Exception exception, String taskTag) {
            this.error = exception;
            record(taskTag);
        }

        private void record(String taskTag) {
            tag = taskTag;
            calls++;
            // Compares the calling thread's looper with the main looper. It is true only when the
            // callback ran on the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        mgr = CredentialsManager.getInstance(RuntimeEnvironment.getApplication());
        // The error test expects no gym info afterwards, so this call must not leave any from an
        // earlier test.
        mgr.configure(null);
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    /** Lets the main looper run until the listener was called or the time is up. */
    private static void waitFor(Recorder recorder, long millis) throws InterruptedException {
        // Idling runs the tasks already posted to the main looper, and the sleep gives the
        // request's background work time to post more. On timeout the method simply returns, and
        // the following count assertions fail.
        long deadline = System.currentTimeMillis() + millis;
        while (recorder.calls == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void successConfiguresCredentialsAndIsReportedOnTheMainThread() throws Exception {
        final AsyncGetGymInfoRequest request = new AsyncGetGymInfoRequest("GetGymInfo", GYM_ID, mgr);
        final Recorder recorder = new Recorder();
        // Started from a worker thread, as the push helper does.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // execute is called off the main thread, yet the callback must still arrive on it.
                request.execute(recorder);
            }
        });
        worker.start();
        // join only guarantees that execute has returned. The callback is still queued on the main
        // looper, so waitFor has to run it.
        worker.join();
        waitFor(recorder, 10000);

        // Exactly one callback, so a result is neither delivered twice nor reported both as
        // success and error.
        assertEquals(1, recorder.calls);
        assertTrue(recorder.onMainThread);
        assertEquals("GetGymInfo", recorder.tag);
        assertEquals(GYM_ID, recorder.response.getGymId());
        assertTrue(recorder.response.getSettings().getEnableWorkshops());
        assertEquals(GYM_ID, mgr.getGymInfo().getGymId());
        // These values come from the stub's gym record and show that the response configured the
        // credentials.
        assertEquals("HarborFitnessApp", mgr.getGymCredentials().getSourcename());
        assertEquals("5001", mgr.getGymCredentials().getSiteid());
        assertEquals("1", mgr.getGymCredentials().getLocationid());
    }

    @Test
    public void errorPayloadIsReportedAsApplicationException() throws Exception {
        Recorder recorder = new Recorder();
        new AsyncGetGymInfoRequest("GetGymInfo", UNKNOWN_GYM_ID, mgr).execute(recorder);
        waitFor(recorder, 10000);

        assertEquals(1, recorder.calls);
        assertTrue(recorder.onMainThread);
        assertEquals("GetGymInfo", recorder.tag);
        assertTrue(recorder.error instanceof ApplicationException);
        assertEquals("Unknown gym " + UNKNOWN_GYM_ID, ((ApplicationException) recorder.error).getErrorMessage());
        // The failed request must not configure gym info.
        assertNull(mgr.getGymInfo());

        try {
            new AsyncGetGymInfoRequest("GetGymInfo", UNKNOWN_GYM_ID, mgr).syncExecute();
            // AssertionError is not an ApplicationException, so the catch does not swallow it when
            // syncExecute returns normally.
            throw new AssertionError("no exception");
        } catch (ApplicationException expected) {
            assertEquals("Unknown gym " + UNKNOWN_GYM_ID, expected.getErrorMessage());
        }
    }

    @Test
    public void noCallbackAfterCancel() throws Exception {
        Recorder recorder = new Recorder();
        AsyncGetGymInfoRequest request = new AsyncGetGymInfoRequest("GetGymInfo", GYM_ID, mgr);
        request.execute(recorder);
        // The request configures the credentials just before its result is posted to the main
        // looper; cancel while the result waits there.
        long deadline = System.currentTimeMillis() + 10000;
        // This loop sleeps without idling the main looper, so a result posted there cannot be
        // delivered yet. Gym info becoming non-null marks that the result is nearly ready.
        while (mgr.getGymInfo() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // The extra wait lets the post itself happen, so cancel hits a result that is already
        // queued.
        Thread.sleep(200);
        request.cancel();
        // Idling for a second gives a queued callback every chance to run. None may.
        waitFor(recorder, 1000);

        // The credentials stay configured because that happened before the cancel.
        assertEquals(GYM_ID, mgr.getGymInfo().getGymId());
        assertEquals(0, recorder.calls);
    }
}
