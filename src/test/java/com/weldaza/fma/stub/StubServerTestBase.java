package com.weldaza.fma.stub;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;

import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * Starts both stub servers on a fresh seed before each test and stops them after; the app's own
 * requests then talk to them on the addresses its properties give.
 */
public abstract class StubServerTestBase {

    protected CredentialsManager mgr;

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        mgr = CredentialsManager.getInstance(RuntimeEnvironment.getApplication());
        mgr.configure(null);
        mgr.setClient(null);
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    /** Picks a gym the way the app does: its info configures the SOAP credentials. */
    protected void selectGym(String gymId) throws Exception {
        new AsyncGetGymInfoRequest("GetGymInfo", gymId, mgr).syncExecute();
    }

    /** Logs a seed client in and keeps it as the app's client. */
    protected Client login(String username, String password) throws Exception {
        ValidateLoginResponse response = new AsyncValidateLoginRequest("ValidateLogin", mgr, username, password)
                .syncExecute();
        mgr.setClient(response.getClient());
        return response.getClient();
    }

    /** Midnight of the day that many days from today. */
    protected static Date day(int offset) {
        return at(offset, 0, 0);
    }

    protected static Date at(int offset, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
